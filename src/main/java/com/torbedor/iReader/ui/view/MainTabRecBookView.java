/*
 * Builds a recommendation bubble: a rounded translucent card with a close icon, a title, three
 * equal-width book slots and a centered add-to-shelf button. initView builds this tree and must
 * run before setRecBookInfoBean, which reads titleView and the children of bookContainer.
 * setRecBookInfoBean fills the slots from a recommendation group, hides the ones with no book, and
 * wires each visible slot to open its book and log click events. It then reports one
 * window-exposure event and one per-book exposure event, built by the static showPageEvent.
 * dispatchDraw adds a night-mode overlay over the card.
 */
package com.torbedor.iReader.ui.view;

import a7.PaintHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import e8.BookOpener;
import wa.BookRecommendData;

public class MainTabRecBookView extends MainTabBubbleView {

    /**
     * These are public so callers can reach the parts directly; this class sets no click listener
     * on closeIcon or addBookView, so the caller must attach those.
     */
    public ImageView closeIcon;
    public TextView titleView;
    public LinearLayout bookContainer;
    public TextView addBookView;

    public MainTabRecBookView(Context context) {
        this(context,null,0);
    }

    public MainTabRecBookView(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MainTabRecBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds one slot: a vertical column with width 0 and weight 1, so every slot added to the
     * same row gets an equal share of its width. The cover and name views get the same fixed ids
     * in every slot. That works because setBookInfoBean looks them up with findViewById on one
     * slot only, never on the whole container.
     */
    private void addBookItem(Context context,LinearLayout group){

        LinearLayout itemlayout = new LinearLayout(context);
        itemlayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.gravity = Gravity.CENTER_HORIZONTAL;
        itemParams.weight = 1;
        group.addView(itemlayout,itemParams);

        BookCoverView imageView = new BookCoverView(context);
        imageView.setId(R.id.id_book_cover);
        // The cover is shown flat, with no press effect, decoration or shadow on any side, and
        // only a 4dp corner radius.
        imageView.setPressEffect(false);
        imageView.setDecorationEnabled(false);
        imageView.setShadow(false,false,false,false);
        imageView.setRadius(true, Util.dipToPixel2(4));
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParams.rightMargin = Util.dipToPixel(context.getResources(),10);
        imgParams.leftMargin = Util.dipToPixel(context.getResources(),10);
        itemlayout.addView(imageView,imgParams);

        TextView nameView = new TextView(context);
        nameView.setId(R.id.id_book_name);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        // Long book names wrap to at most two lines and end with an ellipsis.
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.rightMargin = Util.dipToPixel(context.getResources(),10);
        nameParams.leftMargin = Util.dipToPixel(context.getResources(),10);
        nameParams.topMargin = Util.dipToPixel(context.getResources(),8);
        itemlayout.addView(nameView,nameParams);
    }

    @Override
    public void initView(Context context) {
        // The bubble's own padding insets the card from both side edges; the top and bottom
        // padding are zero.
        setOrientation(LinearLayout.HORIZONTAL);
        int padding24dp = Util.dipToPixel(getContext(), 20);
        Util.dipToPixel(getContext(), 24);
        this.setPadding(padding24dp, 0, padding24dp, 0);

        RelativeLayout content = new RelativeLayout(context);
        // The card's 6.6dp corner radius is the same value dispatchDraw uses for the night
        // overlay, so the overlay's corners line up with the card's.
        content.setBackgroundDrawable( Util.getShapeRoundBg(0,0,Util.dipToPixel(context,6.6f),context.getResources().getColor(R.color.color_D957595B)));
        addView(content,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.icon_read_history_close);
        RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no vertical rule, the close icon sits in the card's top-right corner.
        rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        content.addView(closeIcon,rightIconParams);

        titleView = new TextView(context);
        // The title needs an id because bookContainer is placed with a BELOW rule that points to
        // titleView.getId(); without it that rule has no anchor.
        titleView.setId(R.id.id_tv_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText("猜你喜欢");
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = Util.dipToPixel2(20);
        titleParams.bottomMargin = Util.dipToPixel2(16);
        content.addView(titleView,titleParams);

        bookContainer = new LinearLayout(context);
        bookContainer.setOrientation(LinearLayout.HORIZONTAL);
        // This id is the anchor for addBookView's BELOW rule. The resulting vertical order is
        // title, then book row, then button.
        bookContainer.setId(R.id.book_container);
        RelativeLayout.LayoutParams bookGroupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookGroupParams.addRule(RelativeLayout.BELOW,titleView.getId());
        bookGroupParams.bottomMargin = Util.dipToPixel2(16);
        bookGroupParams.leftMargin = Util.dipToPixel2(14);
        bookGroupParams.rightMargin = Util.dipToPixel2(14);
        content.addView(bookContainer,bookGroupParams);

        addBookView = new TextView(context);
        addBookView.setId(R.id.add_book);
        addBookView.setGravity(Gravity.CENTER);
        addBookView.setTextColor(0xfffcfcfc);
        addBookView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        addBookView.setText("加入书架");
        addBookView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_read_history_add_bookshelf));
        // The add-to-shelf button has a fixed size of 200dp by 32dp and is centered below the book
        // row.
        RelativeLayout.LayoutParams addBookParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(200),Util.dipToPixel2( 32));
        addBookParams.addRule(RelativeLayout.BELOW,bookContainer.getId());
        addBookParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addBookParams.bottomMargin =Util.dipToPixel2(20);
        content.addView(addBookView,addBookParams);

        // Exactly three slots are created here, and setRecBookInfoBean fills at most these three,
        // whatever the length of the book list.
        for (int i = 0; i < 3; i++) {
            addBookItem(context,bookContainer);
        }
    }

    /**
     * The overlay is drawn after super.dispatchDraw, so it covers the children as well as the
     * card. It is only drawn while the night setting is on. Its rounded rectangle spans the
     * horizontal padding box and uses the night-mode paint.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            RectF mRectF = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getBottom());
            canvas.drawRoundRect(mRectF, Util.dipToPixel(getContext(), 6.6f), Util.dipToPixel(getContext(), 6.6f), PaintHelper.getNightModePaint());
        }
    }

    /**
     * Fills one slot from a book. The name is always set. A null or empty cover URL shows the
     * default cover right away; otherwise the image is loaded through ZyImageLoader and the result
     * is applied in the callback.
     */
    public void setBookInfoBean(ViewGroup bookItem,BookRecommendData.BookItem2 book) {
        BookCoverView imageView = bookItem.findViewById(R.id.id_book_cover);
        TextView nameView = bookItem.findViewById(R.id.id_book_name);

        nameView.setText(book.name);
        if (TextUtils.isEmpty(book.coverUrl)) {
            imageView.setImageResource(R.drawable.cover_default);
        } else {
            // The tag records the URL this cover last asked for. onResponse compares it with the
            // URL that was loaded.
            imageView.setTag(book.coverUrl);
            ZyImageLoader.getInstance().get(book.coverUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception volleyError, String imageUrl, Drawable defaultDrawable) {
                    imageView.setImageResource(R.drawable.cover_default);
                }

                @Override
                public void onResponse(Bitmap response, String imageUrl, boolean isImmediate) {
                    // The bitmap is shown only when it is non-null, not recycled, and the view's
                    // tag is still a String equal to the returned URL. Any other outcome, like a
                    // load error, shows the default cover.
                    if (response != null && !response.isRecycled() && imageView.getTag() != null && imageView.getTag() instanceof String && TextUtils.equals((String) imageView.getTag(), imageUrl)) {
                        imageView.setImageBitmap(response);
                    } else {
                        imageView.setImageResource(R.drawable.cover_default);
                    }
                }
            }, 0, 0);
        }
    }

    /**
     * A null bean returns before anything changes, so no events are sent. bean.books is read with
     * size(), so it must not be null. Example: with two books, slots 0 and 1 are filled and
     * clickable, and slot 2 is hidden with no listener. The window-exposure event and a bk_expose
     * event with res_id holding the two book ids are still sent.
     */
    public void setRecBookInfoBean(BookRecommendData.RecBookGroup bean,String page_type) {
        if (bean == null) {
            return;
        }

        titleView.setText(bean.title);

        // Collects the ids of the books actually shown, in slot order. It goes out as res_id in
        // the per-book exposure event at the end.
        JSONArray arrays = new JSONArray();

        for (int i = 0; i < 3; i++) {
            ViewGroup bookGroup = (ViewGroup) bookContainer.getChildAt(i);
            // If the container has fewer than three children, the loop stops at the first missing
            // one.
            if (bookGroup == null) {
                break;
            }
            if (i < bean.books.size()) {
                BookRecommendData.BookItem2 book = bean.books.get(i);
                setBookInfoBean(bookGroup, book);
                // URL and id are copied into final locals so the click listener below can capture
                // them for this slot.
                final String bookUrl = book.url;
                final int bookId = book.id;
                arrays.add(bookId);
                bookGroup.setVisibility(VISIBLE);
                bookGroup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no current activity the click does nothing at all: no book is
                        // opened and no event is logged.
                        if (APP.getCurrActivity() == null) {
                            return;
                        }
                        // The book is opened through BookOpener only when Util.isGoToReadDetail
                        // returns false for this URL.
                        if (!Util.isGoToReadDetail(bookUrl, APP.getCurrActivity(), null)) {
                            BookOpener.openBook(APP.getCurrActivity(),bookUrl, null, -1, true);
                        }
                        EventMapData mapData = new EventMapData();
                        mapData.page_type = page_type;
                        mapData.cli_res_type = "bk";
                        mapData.cli_res_id = (bookId + "");
                        mapData.cli_res_name = "继续阅读弹窗推书点击书籍";
                        mapData.block_name = "继续阅读弹窗推书";
                        HashMap<String, String> ext = new HashMap<>();
                        ext.put("bookid", String.valueOf(bookId));
                        mapData.ext = ext;
                        // Only the page types freq and bookshelf set a station id and page name.
                        // Any other value leaves both fields unset on the event.
                        if("freq".equals(page_type)){
                            mapData.station_uid = "S162481216382462";
                            mapData.page_name = "书城页";
                        }else if("bookshelf".equals(page_type)){
                            mapData.station_uid = "S16248115102247";
                            mapData.page_name = "书架";
                        }
                        Util.clickEvent(mapData);

                        //神策，书籍点击
                        Util.bookClick2SensorData(null, book.id+"", book.name,null, null, null, null, book.sensorInfo, "书城推书弹窗");
                    }
                });

                //神策，书籍曝光
                Util.bookShow2SensorData(null, book.id+"", book.name, null, null, null, null, book.sensorInfo, "书城推书弹窗",null,null);
            } else {
                // INVISIBLE, not GONE, keeps the empty slot's weighted width, so the visible
                // covers keep the same size and position. Clearing the listener stops a reused
                // slot from opening the book it showed last time.
                bookGroup.setVisibility(INVISIBLE);
                bookGroup.setOnClickListener(null);
            }
        }

        // One window-exposure event is sent on every non-null call, even when the group has no
        // books.
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = page_type;
        eventMapData.cli_res_type = "window_expose";
        eventMapData.cli_res_name = "继续阅读弹窗推书弹窗曝光";

        if("freq".equals(page_type)){
            eventMapData.page_name = "书城";
        }else if("bookshelf".equals(page_type)){
            eventMapData.page_name = "书架";
        }
        Util.showEvent(eventMapData);

        // The collected ids are wrapped under res_id, and showPageEvent sends them as a single
        // bk_expose event.
        HashMap<String,Object> ext = new HashMap<>();
        ext.put("res_id",arrays);
        showPageEvent(page_type,ext);
    }

    /**
     * Sends a bk_expose event for the given page type and passes the ext map on as it is. The page
     * name is set only for freq and bookshelf. It is static, so it can report exposures without an
     * instance of this view.
     */
    public static void showPageEvent(String page_type, HashMap ext){
        EventMapData mapData = new EventMapData();
        mapData.page_type = page_type;
        if("freq".equals(page_type)){
            mapData.page_name = "书城";
        }else if("bookshelf".equals(page_type)){
            mapData.page_name = "书架";
        }
        mapData.cli_res_type = "bk_expose";
        mapData.cli_res_name = "继续阅读弹窗推书弹窗书籍曝光";
        mapData.ext = ext;
        Util.showEvent(mapData);
    }
}
