/*
 * Notebook adapter: the info line is the note count followed by a fixed suffix, and the status
 * gives one label for code 4, another for 1, and a default otherwise.
 */
package s5;

import android.content.Context;

import com.torbedor.iReader.cloud3.vo.CloudNotebookBean;

public class CloudNotebookAdapter extends CloudListAdapter<CloudNotebookBean> {

    public CloudNotebookAdapter(Context context) {
        super(context);
    }

    @Override
    protected String describe(CloudNotebookBean item) {
        return item.noteCount + "条笔记";
    }

    @Override
    protected String state(CloudNotebookBean item) {
        return item.mDownStatus == 4 ? "查看" : item.mDownStatus == 1 ? "下载中" : "下载";
    }
}
