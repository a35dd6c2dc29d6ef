/*
 * Builds a share card by inflating a layout into this frame and tinting it for a page. init must
 * run before anything else, because it inflates the layout and fills the three public view fields.
 * It then shows or hides the comment row, picks a card colour from the night flag or the page
 * index, and sets text colours to contrast with that colour. When it is building a share image, it
 * measures and lays itself out at a fixed width so it has a size without being attached to a
 * window. getBackground reads back the card's colour drawable.
 */
package com.torbedor.iReader.Platform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import h3.ImageTarget;

public class SharePageView extends FrameLayout {

    /**
     * Day card colours, picked by page index; index 2 is the only dark one, so text over it turns
     * light.
     */
    private static final int[] DAY_COLORS = {0xFFFFFFFF, 0xFFF6EFE3, 0xFF3B3F47, 0xFFE9F1EA};
    private static final int NIGHT_COLOR = 0xFF2B2B2B;
    private static final int SHARE_WIDTH_DP = 360;

    public TextView digestView;
    public View ideaLayout;
    public View userInfoLayout;

    public SharePageView(Context context) {
        super(context);
    }

    public void init(boolean forShare, boolean comment, boolean night, int pageIndex) {
        // Clearing first lets init be called again on the same view without stacking a second copy
        // of the layout.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.share_page_view, this, true);
        digestView = findViewById(R.id.id_book_digest);
        ideaLayout = findViewById(R.id.id_book_idea_layout);
        userInfoLayout = findViewById(R.id.id_user_info_layout);
        findViewById(R.id.id_share_comment).setVisibility(comment ? View.VISIBLE : View.GONE);

        View card = findViewById(R.id.share_book_scroll_layout);
        // The absolute value keeps negative indices in range, so pageIndex -5 gives 5 % 4 = 1 and
        // the colour 0xFFF6EFE3.
        int color = night ? NIGHT_COLOR : DAY_COLORS[Math.abs(pageIndex) % DAY_COLORS.length];
        card.setBackground(new ImageTarget(color));
        // A dark card, whether night or the third day colour, gets light text; every other card
        // gets dark text.
        boolean dark = night || color == DAY_COLORS[2];
        // The secondary colour is the primary one with 0x99 alpha, so time and author read dimmer
        // than the main text.
        applyTextColor(dark ? 0xFFE6E6E6 : 0xFF222222, dark ? 0x99E6E6E6 : 0x99222222);

        if (forShare) {
            // The width is exact at 360 dp and the height is unspecified, so the card grows to fit
            // its content; layout then places it at the origin with that measured size.
            int width = Util.dipToPixel(getContext(), SHARE_WIDTH_DP);
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public ImageTarget getBackground() {
        View card = findViewById(R.id.share_book_scroll_layout);
        Drawable background = card == null ? null : card.getBackground();
        return background instanceof ImageTarget ? (ImageTarget) background : null;
    }

    /**
     * Each id is cast to TextView and used directly, so this only works after the layout holding
     * all six views has been inflated.
     */
    private void applyTextColor(int main, int sub) {
        int[] mainIds = {R.id.id_user_name, R.id.id_book_idea, R.id.id_book_digest, R.id.id_book_name};
        int[] subIds = {R.id.id_share_time, R.id.id_book_author};
        for (int id : mainIds) {
            ((TextView) findViewById(id)).setTextColor(main);
        }
        for (int id : subIds) {
            ((TextView) findViewById(id)).setTextColor(sub);
        }
    }
}
