/*
 * Builds one book row in code inside a RelativeLayout. A rounded cover sits on the left, the name
 * and description are stacked to its right, and a small icon is placed at the layout's top-left
 * over the cover. The setters write into those child views. setBookPic shows a placeholder and
 * swaps in the downloaded cover only if the row still wants that path.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.Util;

public class ShelfAlbumListView extends RelativeLayout {

    public RadiusImageView coverImage = null;
    public TextView nameView = null;
    public TextView descView = null;
    public ImageView iconView = null;

    /**
     * Last requested cover path, checked when a download finishes.
     */
    private String mCoverPath = null;

    public ShelfAlbumListView(Context context) {
        this(context, null);
    }

    public ShelfAlbumListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfAlbumListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        // With a null context no children are built, so the public view fields stay null. That is
        // why each setter checks for null.
        if (context == null) {
            return;
        }

        // The row is 110dp tall, and its 22dp top padding is applied here.
        ViewGroup.MarginLayoutParams selfLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(110));
        setPadding(0, Util.dipToPixel2(22), 0, 0);
        setLayoutParams(selfLp);

        coverImage = new RadiusImageView(context);
        LayoutParams imgLp = new LayoutParams(Util.dipToPixel2(56), Util.dipToPixel2(72));
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgLp.setMargins(Util.dipToPixel2(10), Util.dipToPixel2(8), Util.dipToPixel2(10), Util.dipToPixel2(0));
        // The id is needed so the text column can be placed RIGHT_OF the cover.
        coverImage.setId(R.id.iv_item_view);
        coverImage.setLayoutParams(imgLp);
        addView(coverImage);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams linLp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(72));
        linLp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_item_view);
        linLp.leftMargin = Util.dipToPixel2(4);
        // The 60dp right margin keeps the text column clear of the row's right side.
        linLp.rightMargin = Util.dipToPixel2(60);
        linLp.topMargin = Util.dipToPixel2(8);
        addView(linearLayout, linLp);

        nameView = new TextView(context);
        nameView.setMaxLines(1);
        // ARGB color. The description reuses the same RGB with a lower alpha so it reads lighter.
        nameView.setTextColor(0xFF181A22);
        nameView.setText("");
        nameView.setTextSize(16);
        nameView.setPadding(0, Util.dipToPixel2(16), 0, 0);
        nameView.setId(R.id.id_tv_book_name);
        linearLayout.addView(nameView);

        descView = new TextView(context);
        descView.setMaxLines(1);
        descView.setTextColor(0x59181A22);
        descView.setTextSize(12);
        descView.setId(R.id.id_tv_desc);
        descView.setPadding(0, Util.dipToPixel2(4), 0, 0);
        linearLayout.addView(descView);

        iconView = new ImageView(context);
        // This icon has no position rule, so it sits at the top-left at its margins. Added after
        // the cover, it draws above it.
        LayoutParams iconLp = new LayoutParams(Util.dipToPixel2(26), Util.dipToPixel2(15));
        iconLp.setMargins(Util.dipToPixel2(13), Util.dipToPixel2(11), Util.dipToPixel2(3), Util.dipToPixel2(3));
        iconView.setImageResource(R.drawable.icon_album_list);
        iconView.setLayoutParams(iconLp);
        addView(iconView);

        // Placeholder cover shown until setBookPic loads a real one.
        coverImage.setImageResource(R.drawable.cover_default_2);
    }

    public void setBookDesc(String desc) {
        if (descView != null) {
            descView.setText(desc);
        }
    }

    public void setBookName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * No target size is passed, unlike the grid view's requests. The bitmap is applied when it
     * arrives, unless the row has since been rebound to a different book.
     */
    public void setBookPic(final String path) {
        if (coverImage != null) {
            mCoverPath = path;
            // Resetting to the placeholder first means a reused row does not show the previous
            // book's cover while loading. A failed load leaves the placeholder.
            coverImage.setImageResource(R.drawable.cover_default_2);
            VolleyLoader vl = VolleyLoader.getInstance();
            vl.get(path, "", new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }

                @Override
                public void onResponse(ImageContainer response, boolean isFromCache) {
                    if (response != null && TextUtils.equals(path, mCoverPath)) {
                        Bitmap bm = response.mBitmap;
                        if (bm != null) {
                            coverImage.setImageBitmap(bm);
                        }
                    }
                }
            });
        }
    }
}
