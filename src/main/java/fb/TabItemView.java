package fb;

/**
 * A bottom tab of the main screen: selection, its red point (or the sign-in badge, a special
 * point), and the drawable that draws a live tab instead of the icon.
 */
public interface TabItemView {
    boolean hasRedPoint();

    boolean isSpecialTab();

    boolean isSelected();

    TabDrawable getLiveTab();

    void setRedPointShow(boolean show);

    void setRedPointType(int type);

    void setSelected(boolean selected);
}
