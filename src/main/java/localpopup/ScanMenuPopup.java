/*
 * Builds a plain vertical menu of two tappable text rows for local scanning. The first row hands
 * the image extension list to the callback's onPathsChosen; the second asks the callback to show
 * its folder dialog. Each getView call builds fresh views. Clicks read mCallback at tap time, so a
 * callback set after the view is built is still used.
 */
package localpopup;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import filelist.FileExtensionFilter;
import filelist.LocalPageCallback;

public class ScanMenuPopup {

    private final Context mContext;
    private LocalPageCallback mCallback;

    public ScanMenuPopup(Context context, boolean showHidden) {
        mContext = context;
    }

    public void setCallback(LocalPageCallback callback) {
        mCallback = callback;
    }

    public View getView() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.addView(item(R.string.local_scan_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, the tap does nothing.
                if (mCallback != null) {
                    mCallback.onPathsChosen(FileExtensionFilter.imageExtensions);
                }
            }
        }));
        layout.addView(item(R.string.local_scan_folders, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.showFolderDialog();
                }
            }
        }));
        return layout;
    }

    /**
     * Each row uses 15dip text with padding from Util.dipToPixel2(14), doubled on the right side.
     */
    private TextView item(int textRes, View.OnClickListener listener) {
        TextView view = new TextView(mContext);
        view.setText(textRes);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.setTextColor(0xFF222222);
        int padding = Util.dipToPixel2(14);
        view.setPadding(padding, padding, padding * 2, padding);
        view.setOnClickListener(listener);
        return view;
    }
}
