/*
 * Adapts a flat list of FileItem rows, in which label items head groups of files from the same
 * folder, to a list view. getView sends labels to getLabelView and, in LIST mode, files to
 * getFileView, which binds the icon, the type and a selection checkbox. Selection is stored in
 * each item's mSelected, and selectedCount keeps a running total that sendSelectionMessage reports
 * to the supplied handler. addScanResult inserts results under their folder label, and labelIndex
 * is only current after rebuildIndex has run following a change to items.
 */
package filelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FileListAdapter extends BaseAdapter {
    /**
     * 列表
     */
    public static final int LIST = 1;

    /**
     * 显示模式 1:FileListAdapter 列表 2:ImageFileListAdapter 网格
     */
    public int viewMode = 2;

    /**
     * 需要展示的list
     */
    public ArrayList<FileItem> items;
    /**
     * 上下文
     */
    public Context context;

    /**
     * Layout Inflater
     */
    public LayoutInflater inflater = null;

    /**
     * HANDLER
     */
    public Handler handler;
    /**
     * 选择的数量
     */
    public int selectedCount;

    /**
     * Maps each label's mLabel to its position in items; only rebuildIndex fills it, so any other
     * insert or removal leaves it stale.
     */
    public LinkedHashMap<String, Integer> labelIndex = new LinkedHashMap<String, Integer>();

    /**
     * The viewMode passed here replaces the field's default of 2; in this class only LIST (1)
     * makes getView build file rows.
     */
    public FileListAdapter(Context context, Handler handler, ArrayList<FileItem> items,
                           int viewMode) {
        this.items = items;
        this.viewMode = viewMode;
        this.context = context;
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Posts what 808 with the view mode in obj and the current count in arg1; when there is no
     * handler the change goes unreported.
     */
    private void sendSelectionMessage() {

        if (handler == null) {
            return;
        }

        Message message = new Message();
        message.what = 808;
        message.obj = viewMode;
        message.arg1 = selectedCount;
        handler.sendMessage(message);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 从列表中删除FileItem，并且相应的删除标签 item
     */
    private void removeItem(FileItem item) {
        // Treats the list as groups, each a label followed by its files, and drops a label left
        // without files. In [L1, a, L2, b], removing b also removes L2, leaving [L1, a]; removing
        // a, which sits between two labels, leaves [L2, b].
        int pos = items.indexOf(item);

        /*
         * 如果是列表里的最后一个，则判断前一条是否是标签。如果是的，都删除
         */
        if (pos == (items.size() - 1)) {
            int befPos = pos - 1;
            if (befPos >= 0) {

                FileItem befItem = items.get(befPos);

                if (befItem.isLabel()) {
                    // The later index is removed first so that befPos still points at the label;
                    // the reverse order would shift the file into befPos and delete the wrong
                    // entry.
                    items.remove(pos);
                    items.remove(befPos);
                } else {
                    items.remove(pos);
                }
            } else {
                items.remove(pos);
            }
        } else {

            int befPos = pos - 1;
            int aftPos = pos + 1;

            // A file at position 0 fails this test and is removed alone, as is any file whose
            // neighbours are not both labels.
            if ((befPos >= 0) && (aftPos <= (items.size() - 1))) {

                FileItem befItem = items.get(befPos);
                FileItem aftItem = items.get(aftPos);

                if (befItem.isLabel() && aftItem.isLabel()) {
                    items.remove(pos);
                    items.remove(befPos);
                } else {
                    items.remove(pos);
                }

            } else {
                items.remove(pos);
            }
        }
    }

    /**
     * 绑定view
     */
    private void bindFileView(final int pos, View v, final FileItem item) {

        ImageView imgICon = (ImageView) v.findViewById(R.id.icon);
        // 修改文件大小显示
        TextView fileSize = (TextView) v.findViewById(com.vellelor.iReaderFree.R.id.item_size);
        // 显示是否已经选择
        final CheckBox selectOn = (CheckBox) v.findViewById(com.vellelor.iReaderFree.R.id.selectBox);
        // 文件名字
        TextView fileName = (TextView) v.findViewById(R.id.text);
        // 文件类型
        TextView fileType = (TextView) v.findViewById(com.vellelor.iReaderFree.R.id.item_type);
        // 已经添加在书架那个按钮
        View addIncludeTip = v.findViewById(com.vellelor.iReaderFree.R.id.tvinclude);

        // Only LIST mode sets visibility: importable items show their lower-cased type and either
        // the already-added tip (mImport) or the checkbox, and other items hide all three.
        if (viewMode == LIST) {
            if (item.canImport()) {

                fileType.setVisibility(View.VISIBLE);

                selectOn.setChecked(item.mSelected);
                fileType.setText(item.mStrType.toLowerCase());

                if (item.mImport) {
                    addIncludeTip.setVisibility(View.VISIBLE);
                    selectOn.setVisibility(View.INVISIBLE);
                } else {
                    addIncludeTip.setVisibility(View.INVISIBLE);
                    selectOn.setVisibility(View.VISIBLE);
                }
            } else {
                addIncludeTip.setVisibility(View.INVISIBLE);
                fileType.setVisibility(View.GONE);
                selectOn.setVisibility(View.INVISIBLE);
            }
        }

        int ico_id = 0;
        // Each book type code picks an icon drawable; codes 4 and 6 leave ico_id at 0, and any
        // unlisted code falls back to the txt icon.
        switch (item.mBookType) {
            case 2:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_umd;
                break;
            case 3:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_chm;
                break;
            case 4:
            case 6:
                break;
            case 5:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_epub;
                break;
            case 8:
            case 9:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_ebk;
                break;
            case 12:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_pdf;
                break;
            case 14:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_doc;
                break;
            case 15:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_docx;
                break;
            case 16:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_wps;
                break;
            case 17:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_xls;
                break;
            case 18:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_xlsx;
                break;
            case 19:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_et;
                break;
            case 20:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_ppt;
                break;
            case 21:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_pptx;
                break;
            case 22:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_dps;
                break;
            default:
                ico_id = com.vellelor.iReaderFree.R.drawable.file_type_txt;
                break;

        }

        imgICon.setImageResource(ico_id);
        fileName.setText(item.mFileName);
        if (selectOn != null) {
            // The listener is set again on every bind because rows are recycled; it captures this
            // item, so a reused row toggles the item it now shows.
            selectOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (item.mSelected) {
                        item.mSelected = false;
                        // The count follows clicks and is rebuilt from the items only by
                        // deselectExcept, so any other path that changes mSelected must adjust
                        // selectedCount itself.
                        selectedCount--;
                    } else {
                        item.mSelected = true;
                        selectedCount++;
                    }

                    sendSelectionMessage();
                }
            });

        }
    }

    /**
     * 添加文件到列表
     */
    public void addItem(FileItem item) {
        // Creates the backing list on first use, so an adapter built with null items can still be
        // filled; the view is not notified here.
        if (items == null) {
            items = new ArrayList<FileItem>();
        }

        items.add(item);
    }

    /**
     * 减少选中的数量
     */
    public void reduceSelectedCount(int reduceCount) {
        // Changes only the counter and no item's flag; the result is clamped at zero, so 2 minus 5
        // gives 0, not -3.
        selectedCount -= reduceCount;
        selectedCount = (selectedCount <= 0) ? 0 : selectedCount;
        sendSelectionMessage();
    }

    /**
     * 清除当前选择的内容
     */
    public void clearSelection() {
        // Resets the counter and every item's flag, then reports a count of 0 and invalidates the
        // views.
        selectedCount = 0;

        if (items != null && items.size() > 0) {
            int length = items.size();
            for (int i = 0; i < length; i++) {
                FileItem item = items.get(i);
                if (item.mSelected) {
                    item.mSelected = false;
                }
            }
        }
        sendSelectionMessage();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {

        if (items == null || items.size() <= 0) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions, and file rows when viewMode is not LIST, get convertView back
        // unchanged, which may be null.
        if (items != null && items.size() > 0 && position < items.size()) {

            FileItem item = items.get(position);
            if (item.isLabel()) {
                return getLabelView(position, convertView, parent);
            }

            if (viewMode == LIST) {
                return getFileView(position, convertView, parent);
            }
        }
        return convertView;
    }

    /**
     * Stops after clearing the first other selected item, so it keeps single selection only when
     * at most one other item was selected. It recounts the items still selected and sends no message.
     */
    public void deselectExcept(String except) {
        selectedCount = 0;
        if (items != null && items.size() > 0) {
            FileItem item;
            int length = items.size();

            for (int i = 0; i < length; i++) {
                item = items.get(i);
                if (!item.getFullPath().equals(except)){
                    if (item.mSelected){
                        item.mSelected = false;
                        break;
                    }
                }
            }

            for (int i = 0; i < length; i++) {
                if (items.get(i).mSelected) {
                    selectedCount++;
                }
            }

        }
    }

    @SuppressLint("InflateParams")
    public View getFileView(int pos, View v, ViewGroup p) {

        final FileItem item = (FileItem) getItem(pos);
        final View view;
        try {
            // A recycled view is reused only if it contains selectBox, that is, only if it was
            // built as a file row; a recycled label row is replaced by a fresh inflation.
            if (v != null) {
                view = v.findViewById(com.vellelor.iReaderFree.R.id.selectBox) != null ? v : null;
            } else {
                view = null;
            }

            if (view == null) {

                v = inflater.inflate(com.vellelor.iReaderFree.R.layout.file_browser_edititem, null);

            } else {
                v = view;
            }

            bindFileView(pos, v, item);
            v.setTag(item);

        } catch (Exception e) {
            LOG.e(e);
        }

        return v;
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    /**
     * 传入一个file item,获取它之前的label item
     */
    public FileItem findLabelBefore(FileItem currentItem) {

        if (items == null) {
            return null;
        }
        // Walks backwards from the item's own index, so a label passed in returns itself; an item
        // absent from the list gives index -1, and the result is null.
        int index = items.indexOf(currentItem);

        while (index >= 0) {
            FileItem item = items.get(index);
            if (item.isLabel()) {
                return item;
            }
            index--;
        }
        return null;
    }

    /**
     * 计算列表内未导入文件的数量（不含标签和文件夹）
     */
    public int countFiles() {
        // For [label, a (imported), b, folder], only b is counted, giving 1.
        int count = 0;

        if (items == null) {
            return count;
        }

        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {

            FileItem item = items.get(i);
            if (!item.isLabel()) {
                if (!item.isDirectory() && !item.mImport) {
                    count++;
                }
            }
        }
        return count;
    }

    @SuppressLint("InflateParams")
    public View getLabelView(int pos, View v, ViewGroup p) {

        if (pos >= getCount() || pos < 0) {
            return null;
        }

        final FileItem item = (FileItem) getItem(pos);
        View view = null;
        // Uses the same reuse rule as getFileView, keyed on the label text view, so a recycled
        // file row is never used as a label.
        if (v != null) {
            view = v.findViewById(com.vellelor.iReaderFree.R.id.file_list_label_text) != null ? v : null;
        }

        if (view == null) {
            v = inflater.inflate(com.vellelor.iReaderFree.R.layout.file_browser_label_layout, null);
        } else {
            v = view;
        }

        TextView textView = (TextView) v.findViewById(com.vellelor.iReaderFree.R.id.file_list_label_text);
        textView.setText(item.mFileName);
        v.setTag(item);
        return v;
    }

    /**
     * 删除一个item
     */
    public void deleteItem(FileItem it) {

        if ((items == null) || (items.size() <= 0)) {
            return;
        }
        // removeItem may also drop the item's label; the counter is lowered and a message sent
        // only when the deleted item was selected, while the view is always notified.
        removeItem(it);
        if (it.mSelected) {
            selectedCount--;
            sendSelectionMessage();
        }

        notifyDataSetChanged();

    }

    public void removeLabels() {
        int i = 0;

        if (items == null) {
            return;
        }

        // i advances only when nothing was removed, because remove shifts the next entry into
        // position i; labelIndex is left untouched.
        while (items != null && i < items.size()) {
            if (items.get(i).isLabel()) {
                items.remove(i);
            } else {
                i++;
            }
        }
    }

    public void setItems(ArrayList<FileItem> items) {
        // Replaces the list and refreshes the view; selectedCount and labelIndex are not
        // recomputed.
        this.items = items;

        notifyDataSetChanged();
    }

    public void update(FileItem item, String fullpath) {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }
        // The loop stops at the first entry whose full path equals that of item, and the passed
        // item is then pointed at fullpath; the view is notified whether or not an entry matched.
        for (int i = 0; i < items.size(); i++) {

            if (item.getFullPath().equals(items.get(i).getFullPath())) {
                item.setFile(new File(fullpath), null);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void addScanResult(ArrayList<FileItem> results) {
        if (results == null) {
            return;
        }
        for (FileItem result : results) {
            // Results already present, by FileItem equality, are skipped, so scanning again adds
            // no duplicate rows.
            if (items != null && items.contains(result)) {
                continue;
            }
            String folder = result.mFile.getParent();
            // A probe label for the result's parent folder is built and found with indexOf, which
            // relies on FileItem equality to match an existing label.
            FileItem label = new FileItem(null);
            label.setFile(null, folder);
            int labelPos = items == null ? -1 : items.indexOf(label);
            if (labelPos < 0) {
                addItem(label);
                addItem(result);
            } else {
                // The result goes at the end of its folder's group: in [L/a, x, L/b, y], a new
                // file in /a starts at index 1, passes x, stops at L/b and is inserted at 2.
                int insertAt = labelPos + 1;
                while (insertAt < items.size() && !items.get(insertAt).isLabel()) {
                    insertAt++;
                }
                items.add(insertAt, result);
            }
        }
        // The inserts shift later labels, so positions are recomputed once after the whole batch.
        rebuildIndex();
    }

    public void prepareSort() {
        removeLabels();
        rebuildIndex();
    }

    public void rebuildIndex() {
        // Clearing first drops removed labels; a duplicate mLabel keeps its later position, while
        // the key stays in the order it was first seen.
        labelIndex.clear();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item.isLabel()) {
                labelIndex.put(item.mLabel, i);
            }
        }
    }
}
