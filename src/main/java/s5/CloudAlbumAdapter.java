/*
 * Album adapter: the info line is the author, and the status is a fixed label for albums already
 * on the shelf, empty otherwise.
 */
package s5;

import android.content.Context;

import com.torbedor.iReader.cloud3.vo.CloudAlbum;

public class CloudAlbumAdapter extends CloudListAdapter<CloudAlbum> {

    public CloudAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    protected String describe(CloudAlbum item) {
        return item.author;
    }

    @Override
    protected String state(CloudAlbum item) {
        return item.mIsInBookShelf ? "已在书架" : "";
    }
}
