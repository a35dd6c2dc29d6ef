/*
 * List adapter over the phone's photo albums: each row shows an album's cover and its name with
 * the photo count. Tapping a row records its position and sets the shared list mode. It then sends
 * ActivityUploadIcon.MSG_SHOW_PHOTOS with that album's photos.
 */
package qb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.Album;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

public class BookContent extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<Album> mAlbums;

    public BookContent(Activity activity, ArrayList<Album> albums) {
        mActivity = activity;
        mAlbums = albums;
    }

    @Override
    public int getCount() {
        return mAlbums.size();
    }

    @Override
    public Album getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only a null convertView inflates a new row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.upload_icon_album_item, parent, false);
        final Album album = mAlbums.get(position);
        // Shares PhotoAdapter's loader, whose tag check keeps a recycled row from showing another
        // album's cover.
        PhotoAdapter.showPhoto((ImageView) view.findViewById(R.id.upload_icon_album_cover), album.mCoverUrl);
        ((TextView) view.findViewById(R.id.upload_icon_album_name)).setText(album.mAlbumName + "（" + album.mPhotos.size() + "）");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per bind, so a reused row's new listener records the
                // position the row now shows.
                UploadHelper.lastPosition = position;
                // This BookPresenter is the qb class of static fields, not the presenter package's
                // singleton.
                BookPresenter.listMode = 1;
                APP.sendMessage(ActivityUploadIcon.MSG_SHOW_PHOTOS, album.mPhotos);
            }
        });
        return view;
    }
}
