/*
 * Contract for a tab view that reports and sets its red point, selection and special status and
 * exposes its TabDrawable.
 */
package fb;

public interface TabItemView {
    boolean hasRedPoint();

    boolean isSpecialTab();

    boolean isSelected();

    TabDrawable getLiveTab();

    void setRedPointShow(boolean show);

    void setRedPointType(int type);

    void setSelected(boolean selected);
}
