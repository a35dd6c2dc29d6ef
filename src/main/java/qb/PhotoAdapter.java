/*
 * Grid adapter that shows each photo of an album in a cell as tall as the grid column is wide.
 * Tapping a cell sends that photo out as app message 8102. showPhoto, also used by BookContent,
 * puts a placeholder in an ImageView and tags it with the wanted path. It fills the view once the
 * loader answers, as long as the tag still matches.
 */
package qb;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.uploadicon.Album;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    /**
     * Thumbnail width and height in pixels, requested on every loader call.
     */
    private static final int THUMB_SIZE = 240;

    private final Activity mActivity;
    private final ArrayList<Album> mPhotos;
    private final GridView mGridView;

    public PhotoAdapter(Activity activity, ArrayList<Album> photos, GridView gridView) {
        mActivity = activity;
        mPhotos = photos;
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Album getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only an ImageView convertView can be reused; anything else gets a new cell.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mActivity);
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Until the grid reports a column width, cells fall back to 80dp high; after that they
        // match the column width.
        int side = mGridView.getColumnWidth() > 0 ? mGridView.getColumnWidth() : UploadHelper.dipToPx(80);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
        final Album photo = mPhotos.get(position);
        showPhoto(cell, photo.mCoverUrl);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APP.sendMessage(8102, photo);
            }
        });
        return cell;
    }

    static void showPhoto(final ImageView view, final String path) {
        // The placeholder goes in first, so a reused cell drops its previous image while the new
        // one loads.
        view.setImageResource(R.drawable.cover_default_2);
        // The tag records the latest path requested for this view.
        view.setTag(path);
        VolleyLoader.getInstance().get(path, "", new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isFromCache) {
                // A recycled view may have been retagged for another path before this answer came
                // back, and this check keeps a late bitmap off the wrong cell. Errors leave the
                // placeholder in place.
                if (response != null && response.mBitmap != null && TextUtils.equals(path, (String) view.getTag())) {
                    view.setImageBitmap(response.mBitmap);
                }
            }
        }, THUMB_SIZE, THUMB_SIZE);
    }
}
