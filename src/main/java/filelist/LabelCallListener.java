/*
 * Callback with no arguments for a label click.
 */
package filelist;

public interface LabelCallListener {
    void onLabelClick();
}
