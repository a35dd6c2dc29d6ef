/*
 * Shows files as image cells with a single apply toggle, and reuses the label rows and selection
 * helpers of FileListAdapter. getView builds these cells for every non-label row, whatever
 * viewMode is. bindImageView fills in the name, the size or child count, the thumbnail and the
 * toggle. A toggle click flips the item's flag, calls deselectExcept to clear another selected
 * item and recount, and then posts a message to the handler.
 */
package filelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.ui.LocalIconImageView;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;

import java.util.ArrayList;

public class ImageFileListAdapter extends FileListAdapter {
    public ImageFileListAdapter(Context context, Handler handler, ArrayList<FileItem> files,
                                int viewMode) {
        super(context, handler, files, viewMode);

    }


    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void bindImageView(View v, final FileItem item) {

        LocalIconImageView img = (LocalIconImageView) v.findViewById(R.id.local_icon);
        final CompoundButton_EX button = (CompoundButton_EX) v.findViewById(R.id.defualt_compoundButton);
        TextView nameView = (TextView) v.findViewById(R.id.image_name_t);
        TextView typeView = (TextView) v.findViewById(R.id.image_type);
        nameView.setText(item.mFileName);
        // File length in bytes divided by 1024 gives kilobytes: 512000 bytes shows "500.00KB",
        // while 1572864 bytes is 1536 KB and shows "1.50MB".
        double size = item.mFile.length();
        size = size / 1024;
        if (item.isDirectory()) {
            img.setSrcBitmap(R.drawable.file_type_folder);
            button.setVisibility(View.INVISIBLE);

            // A folder shows mFileSize followed by the item string, and its toggle is hidden.
            typeView.setText(String.format("%d", item.mFileSize) + APP.getString(R.string.item));
        } else {

            if (size < 1024) {
                typeView.setText(String.format("%.2fKB", size));
            } else {
                typeView.setText(String.format("%.2fMB", size / 1024));
            }
            button.setVisibility(View.VISIBLE);
            img.setSrcBitmapPath(item.getFullPath());

            button.setChecked(item.mSelected);

            if (item.mSelected) {
                button.setText(APP.getResources().getString(R.string.btn_apply_ed));
            } else {
                button.setText(APP.getResources().getString(R.string.btn_apply));
            }
            button.setColorStateList();
            button.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.default_btn_selector_c));
            button.setFocusable(false);
            // Set again on every bind so that a recycled cell acts on the item it now shows.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The flag is flipped before deselectExcept runs; that call skips this item's
                    // path, so it clears another selected item and then recounts selectedCount
                    // from the flags.
                    item.mSelected = !item.mSelected;

                    button.setChecked(item.mSelected);
                    if (item.mSelected) {
                        button.setText(APP.getResources().getString(R.string.btn_apply_ed));
                    } else {
                        button.setText(APP.getResources().getString(R.string.btn_apply));
                    }

                    deselectExcept(item.getFullPath());
                    if (handler != null) {
                        // Unlike sendSelectionMessage, this message puts the button id in arg2
                        // and, in obj, the selected path, or an empty string after deselection.
                        Message message = new Message();
                        message.what = 808;
                        message.arg2 = R.id.defualt_compoundButton;
                        message.obj = item.mSelected ? item.getFullPath() : "";
                        handler.sendMessage(message);
                    }
                }
            });

        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int pos, View v, ViewGroup p) {
        if (items != null && items.size() > 0 && pos < items.size()) {
            FileItem item = items.get(pos);
            if (item.isLabel()) {
                return getLabelView(pos, v, p);
            }
            View result = null;
            if (v != null) {
                // A recycled view is reused only if it has the icon view, otherwise a fresh image
                // cell is inflated; out-of-range positions return v unchanged.
                result = v.findViewById(com.kwad.sdk.R.id.icon) != null ? v : null;
            }
            if (result == null) {
                v = inflater.inflate(R.layout.file_browser_item_image, null);
            } else {
                v = result;
            }
            bindImageView(v, item);
            v.setTag(item);

        }
        return v;
    }

}
