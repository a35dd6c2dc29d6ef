/*
 * Binds one ranked row of the shelf recommendation list: cover image, rank badge, name,
 * description, reason and rating for a RecommendItem. bind stores the item and position and fills
 * the item's exposure fields. It then shows a cached cover or starts a VolleyLoader request whose
 * callbacks draw only if this holder still shows the same book. Taps report the stored position
 * and item to the RecommendClickListener set through setListener.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.ui2.RecommendCoverView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import ia.BitmapUtil;
import com.torbedor.iReader.tools.Util;

import shelflistener.RecommendClickListener;

import shelfrecommend.RecommendItem;

public class ShelfRecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Position and item from the latest bind. onClick reports them, and isCurrentKey reads item to
     * discard late cover responses.
     */
    private int                 position;
    private RecommendItem       item;
    private RecommendCoverView  coverView;
    private TextView            positionView;
    private TextView            nameView;
    private TextView            descView;
    private TextView            reasonView;
    private TextView            rateView;
    private TextView            rateStrView;
    private RecommendClickListener listener;

    public ShelfRecommendHolder(View itemView) {
        super(itemView);
        coverView = (RecommendCoverView) itemView.findViewById(R.id.Id_recommend_list_cover);
        positionView = (TextView) itemView.findViewById(R.id.Id_recommend_book_position);
        nameView = (TextView) itemView.findViewById(R.id.Id_recommend_book_name);
        descView = (TextView) itemView.findViewById(R.id.Id_recommend_book_desc);
        reasonView = (TextView) itemView.findViewById(R.id.Id_recommend_book_reason);
        rateView = (TextView) itemView.findViewById(R.id.Id_recommend_book_rate);
        rateStrView = (TextView) itemView.findViewById(R.id.Id_recommend_book_rate_str);

        // Reason tag background: a shape with a 2 dp radius and a translucent yellow fill.
        reasonView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(2), 0x33ffd76e));

        itemView.setOnClickListener(this);
    }

    /**
     * A null item sets the row to GONE and returns early, leaving item and position from the
     * previous bind in place.
     */
    public void bind(final RecommendItem item, final int position) {
        if (item == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        this.item = item;
        this.position = position;
        item.setItemId(String.valueOf(item.id));
        item.setItemType("book");
        item.setPosNumber(position);
        item.setResStyle(item.name);
        item.setShowLocation("书架推荐区");

        coverView.setExposeEvent(item);
        // Cache key of kind 9 for this book id; the network callbacks check it against the holder's
        // current book so a late response for a recycled row cannot overwrite a newer cover.
        final String key = BookCoverManager.getCoverPath(9, item.id);

        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(key);

        // On a cache miss the server-provided coverUrl is used, falling back to the kind 0 cover
        // path for the id. Both requests are cached under the kind 9 key.
        if (BitmapUtil.isEmpty(bitmap)) {
            //优先用服务上返回的coverUrl
            String coverUrl = item.coverUrl;
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = BookCoverManager.getCoverPath(0, item.id);
            }
            VolleyLoader.getInstance().get(coverUrl, key, new ImageListener() {

                @Override
                public void onErrorResponse(ErrorVolley error) {
                    // The error path draws the default cover only when the error's cache key
                    // matches this request and the holder still shows that book.
                    if (error != null && error.mCacheKey.equals(key) && isCurrentKey(key)) {
                        Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.cover_default);
                        coverView.setImageBitmap(defaultBitmap);
                    }
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // A non-empty bitmap is drawn only for a matching key. An empty bitmap falls
                    // back to the default cover, checking only that the holder still shows the
                    // book.
                    if (!BitmapUtil.isEmpty(response.mBitmap) && response.mCacheKey.equals(key) && isCurrentKey(key)) {
                        coverView.setImageBitmap(response.mBitmap);
                    } else if (BitmapUtil.isEmpty(response.mBitmap) && isCurrentKey(key)) {
                        Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.cover_default);
                        coverView.setImageBitmap(defaultBitmap);
                    }
                }
            });
        } else {
            // A cached hit is drawn synchronously, with no request or callback.
            coverView.setImageBitmap(bitmap);
        }

        // The badge is 1-based, so position 0 shows "1".
        positionView.setText(String.valueOf(position + 1));

        // Positions 0, 1 and 2 get distinct badge backgrounds; every later position uses the
        // default one.
        if (position == 0) {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_first);
        } else if (position == 1) {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_second);
        } else if (position == 2) {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_third);
        } else {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_default);
        }

        nameView.setText(item.name);

        descView.setText(item.getDesc());

        // INVISIBLE rather than GONE keeps the layout the same whether or not a reason is present.
        if (TextUtils.isEmpty(item.reason)) {
            reasonView.setVisibility(View.INVISIBLE);
        } else {
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(item.reason);
        }

        // The rating and its label are shown or hidden together.
        if (TextUtils.isEmpty(item.rate)) {
            rateView.setVisibility(View.INVISIBLE);
            rateStrView.setVisibility(View.INVISIBLE);
        } else {
            rateView.setText(item.rate);
            rateStrView.setVisibility(View.VISIBLE);
            rateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The key is recomputed from the currently bound item, so it stops matching as soon as the
     * holder is rebound to a different id.
     */
    private boolean isCurrentKey(String key) {
        return item != null && key.equals(BookCoverManager.getCoverPath(9, item.id));
    }

    public void setListener(RecommendClickListener listener){
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (this.listener != null) {
            // The listener receives the clicked row view rather than the cover, plus the stored
            // position and item.
            listener.onItemClick(v, position, item);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
