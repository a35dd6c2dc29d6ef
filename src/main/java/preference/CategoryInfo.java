/*
 * Holds one reading category: its bit-flag type and display name, fixed at construction, plus a
 * selected flag that can be toggled. CategoryStore creates these objects and reads the flag back.
 */
package preference;

public class CategoryInfo {
    private final int type;
    private final String name;
    private boolean selected;

    public CategoryInfo(int type, String name, boolean selected) {
        this.type = type;
        this.name = name;
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
