/*
 * Builds, entirely in code, a fixed-size dialog body that recommends one book when the reader
 * tries to leave. It holds a header with cover, title, author, description line and rating, a
 * scrollable chapter preview, a bottom bar with one or two action buttons, a reward tip strip, and
 * a decorative row in the frame's top-left corner. The constructor stores showExitButton before
 * initView runs, because initView reads it to choose the button bar. Callers fill the view through
 * the set methods after construction and attach their own click handlers to the views the getters
 * return. setChapterContent and setEmptyContent switch between the preview and the empty hint.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CardBookDetailLayout;

import app.util.CoverImageLoader;

/**
 * 阅读退出挽留弹窗布局
 */
public class WindowReadExitStay extends FrameLayout {

    /**
     * Outer container that holds the card and the tip strip below it; inside initView a local
     * LinearLayout of the same name shadows it, so there the card is the unqualified name and this
     * field is reached only as this.contentLayout.
     */
    public RelativeLayout contentLayout;
    /**
     * Read once in initView; changing it later does not rebuild the button bar.
     */
    public boolean showExitButton;// 是否展示退出按钮
    /**
     * exitText stays null when showExitButton is false.
     */
    public TextView readText, exitText, changeText; // 去阅读  继续退出  换一本
    public ImageView changeImage;
    public TextView bookNameText, authorText, bookDescText, ratingText;
    public BookCoverView coverView;
    public CardBookDetailLayout chapterDetailLayout;
    public ScrollView scrollView;
    public TextView emptyText;

    public WindowReadExitStay(Context context,boolean showExitButton) {
        super(context);
        this.showExitButton = showExitButton;
        initView(context);
    }
    /**
     * Builds the whole tree once. With a null context it returns at once and every view field
     * stays null, so the setters below would then fail on their first view access.
     */
    private void initView(Context context) {
        if (context==null) return;
        contentLayout = new RelativeLayout(context);
        contentLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        int width,height;
        width=Util.dipToPixel2(290);
        // Outer box is 290dp wide and three quarters of the display height, e.g. a 1920 px tall
        // display gives 1440 px, and it is centred in the frame.
        height=DeviceInfor.DisplayHeight()*3/4;
        LayoutParams params =  new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;

        //content
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setId(R.id.exit_stay_dialog_content);
        contentLayout.setBackgroundResource(R.drawable.shape_cloud_window_bg);
        // Card height is the outer height minus 79dp, leaving room below for the 46dp tip strip,
        // e.g. 1440 px minus the pixel value of 79dp.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(Util.dipToPixel2(290), DeviceInfor.DisplayHeight()*3/4- Util.dipToPixel2(79));
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout topRelativeLayout = new RelativeLayout(context);
        // Header is 170dp tall but its background only 140dp, so the 70dp cover row aligned to the
        // header bottom reaches 30dp below the background.
        ViewGroup.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(170));
        topRelativeLayout.setLayoutParams(topLayoutParams);
        View topBg=new View(context);
        RelativeLayout.LayoutParams bgParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(170-30));
        topBg.setBackgroundResource(R.drawable.dialog_exit_book_top_bg);
        topBg.setLayoutParams(bgParams);
        topRelativeLayout.addView(topBg);
        changeText = new TextView(context);
        changeText.setTextColor(getResources().getColor(R.color.color_FF6F2D));
        changeText.setText("换一本");
        changeText.setId(R.id.exit_stay_dialog_change_text);
        changeText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams change_text_params = new RelativeLayout.LayoutParams(Util.dipToPixel2(72), Util.dipToPixel2(20));
        // Text is 20dp tall at 48dp from the top, and the 12dp icon sits at 52dp, i.e. 48 + (20 -
        // 12) / 2, so the icon is vertically centred on the text; both use a 10dp right margin, so
        // the icon overlaps the text's right end.
        change_text_params.topMargin=  Util.dipToPixel2(48);
        change_text_params.rightMargin= Util.dipToPixel2(10);
        change_text_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // White fading to fully transparent left to right, so the pill fades out toward the icon
        // side.
        setGradientBackground(changeText, Color.parseColor("#FFFFFF"), Color.parseColor("#00000000"), false);
        changeImage = new ImageView(context);
        changeImage.setImageResource(R.drawable.dialog_exit_book_change);
        RelativeLayout.LayoutParams change_image_params = new RelativeLayout.LayoutParams(Util.dipToPixel2(12), Util.dipToPixel2(12));
        change_image_params.rightMargin= Util.dipToPixel2(10);
        change_image_params.topMargin=  Util.dipToPixel2(52);
        change_image_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topRelativeLayout.addView(changeText, change_text_params);
        topRelativeLayout.addView(changeImage, change_image_params);


        LinearLayout pictureLayout = new LinearLayout(context);
        pictureLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(70));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Util.dipToPixel2(52), Util.dipToPixel2(70));
        coverView = new BookCoverView(context);
        imageParams.rightMargin= Util.dipToPixel2(8);
        imageParams.leftMargin=Util.dipToPixel2(16);

        // Default cover stays until setBookPic gets a non-empty URL.
        coverView.setImageResource(R.drawable.cover_default);
        coverView.setLayoutParams(imageParams);

        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bookNameText = new TextView(context);
        // These initial texts stay until replaced; setBookName, setAuthor and setBookRating keep
        // them when given null or empty input, since TextUtils.isEmpty treats both alike.
        bookNameText.setText("天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃");
        bookNameText.setTextSize(11);
        bookNameText.setMaxLines(1);
        bookNameText.setEllipsize(TextUtils.TruncateAt.END);
        bookNameText.setTextColor(context.getResources().getColor(R.color.color_181A22));
        bookNameText.setMaxWidth(Util.dipToPixel2(200));
        bookNameText.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.topMargin =Util.dipToPixel2(2);
        authorText = new TextView(context);
        authorText.setText("作者名称");
        authorText.setTextColor(context.getResources().getColor(R.color.color_59181A22));
        authorText.setTextSize(11);
        authorText.setMaxLines(1);
        authorText.setEllipsize(TextUtils.TruncateAt.END);

        bookDescText = new TextView(context);
        bookDescText.setText("都市·已完结·519万字");
        bookDescText.setTextColor(context.getResources().getColor(R.color.color_59181A22));
        bookDescText.setTextSize(11);
        bookDescText.setMaxLines(1);
        bookDescText.setEllipsize(TextUtils.TruncateAt.END);

        ratingText = new TextView(context);
        ratingText.setText("9.2分");
        ratingText.setTextSize(14);
        ratingText.setTextColor(context.getResources().getColor(R.color.color_FFFF6F2D));
        subLayout.addView(bookNameText, subParams);
        subLayout.addView(authorText, infoParams);
        subLayout.addView(bookDescText, infoParams);
        subLayout.addView(ratingText, infoParams);
        pictureLayout.addView(coverView);
        pictureLayout.addView(subLayout);
        topRelativeLayout.addView(pictureLayout,relativeLayoutParams);
        contentLayout.addView(topRelativeLayout);

        //预览部分
        chapterDetailLayout =new CardBookDetailLayout(context);
        LinearLayout.LayoutParams detailParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        chapterDetailLayout.setLayoutParams(detailParams);
        // contentText must already exist after CardBookDetailLayout's constructor, since it is
        // dereferenced here without a check.
        chapterDetailLayout.contentText.setTextSize(12);

        scrollView = new ScrollView(context);
        // Zero height with weight 1 lets the scroll view take whatever height the 170dp header and
        // the 64dp button bar leave in the card.
        LinearLayout.LayoutParams scrollParams =new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0);
        scrollParams.weight = 1;
        scrollView.setLayoutParams(scrollParams);
        scrollView.setId(R.id.exit_stay_scroll_view);
        scrollView.addView(chapterDetailLayout);
        contentLayout.addView(scrollView);

        emptyText = new TextView(context);
        // Reuses the same weighted params object, so when visible the hint also claims a share of
        // the leftover height; it starts GONE and only setEmptyContent shows it.
        emptyText.setLayoutParams(scrollParams);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("无内容");
        emptyText.setTextColor(Color.parseColor("#F4F4F4"));
        emptyText.setTextSize(16);
        emptyText.setVisibility(GONE);
        contentLayout.addView(emptyText);
        //底部按钮
        LinearLayout horizontalLinearLayout = new LinearLayout(context);
        horizontalLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(64)));
        horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLinearLayout.setGravity(Gravity.CENTER);
        horizontalLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

        readText = new TextView(context);
        // With the exit button, the two buttons split the width equally by weight 1, with 20dp
        // outer and 5dp inner margins; without it, the read button alone spans the width less 25dp
        // on each side.
        if(showExitButton){
            exitText = new TextView(context);
            exitText.setText("继续退出");
            exitText.setGravity(Gravity.CENTER);
            exitText.setTextColor(context.getResources().getColor(R.color.color_F97A29));
            setGradientBackground(exitText, Color.parseColor("#F4F4F4"), Color.parseColor("#F4F4F4"), false);
            LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams( 0, Util.dipToPixel2(32),1);
            exitParams.leftMargin=Util.dipToPixel2(20);
            exitParams.rightMargin=Util.dipToPixel2(5);
            horizontalLinearLayout.addView(exitText, exitParams);
            setGradientBackground(readText, Color.parseColor("#FF6F2D"), Color.parseColor("#FEAF46"), false);
            readText.setText("去阅读");
            readText.setTextColor(Color.WHITE);
            readText.setGravity(Gravity.CENTER);
            readText.setPressed(true);
            LinearLayout.LayoutParams readParamsT = new LinearLayout.LayoutParams(0, Util.dipToPixel2(32) ,1);
            readParamsT.rightMargin=Util.dipToPixel2(20);
            readParamsT.leftMargin=Util.dipToPixel2(5);
            horizontalLinearLayout.addView(readText, readParamsT);

        }else {
            setGradientBackground(readText, Color.parseColor("#FF6F2D"), Color.parseColor("#FEAF46"), false);
            readText.setText("去阅读");
            LinearLayout.LayoutParams readParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(32));
            readParams.leftMargin=Util.dipToPixel2(25);
            readParams.rightMargin=Util.dipToPixel2(25);
            readText.setGravity(Gravity.CENTER);
            readText.setTextColor(Color.WHITE);
            horizontalLinearLayout.addView(readText, readParams);
        }

        contentLayout.addView(horizontalLinearLayout);

        //底部提示
        LinearLayout descLayout = new LinearLayout(context);
        descLayout.setOrientation(LinearLayout.VERTICAL);
        descLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        descLayout.setBackgroundResource(R.drawable.dialog_exit_book_bottom_bg);
        descLayout.setId(R.id.exit_stay_dialog_bottom_tip);

        // Spacer heights 22dp, 18dp for the tip text and 6dp add up to the 46dp height given to
        // this strip further down.
        View tab = new View(context);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Util.dipToPixel2(22)));
        descLayout.addView(tab);

        TextView remarkText = new TextView(context);
        remarkText.setText("【小编推荐】阅读有奖");
        remarkText.setTextColor(Color.WHITE);
        remarkText.setGravity(Gravity.CENTER);
        remarkText.setId(R.id.exit_stay_reward_text);
        remarkText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_exit_red_packet, 0, 0, 0);
        LinearLayout.LayoutParams remarkParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,Util.dipToPixel2(18));
        remarkText.setLayoutParams(remarkParams);

        View tab2 = new View(context);
        tab2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Util.dipToPixel2(6)));
        descLayout.addView(remarkText);
        descLayout.addView(tab2);

        // The strip is 300dp wide, 10dp wider than the card, and is anchored under the card by the
        // id set on the card earlier; the BELOW rule needs that id to find its anchor.
        RelativeLayout.LayoutParams descParams= new RelativeLayout.LayoutParams(Util.dipToPixel2(300), Util.dipToPixel2(46));
        descParams.addRule(RelativeLayout.BELOW, contentLayout.getId());

        // Unqualified contentLayout here is the local card, added into the RelativeLayout field
        // first; the tip strip follows with its BELOW rule.
        this.contentLayout.addView(contentLayout);
        this.contentLayout.addView(descLayout, descParams);
        this.addView(this.contentLayout,params);

        // No gravity is set, so this 330dp by 90dp row sits at the frame's default top-start
        // corner, drawn over the dialog because it is added last.
        FrameLayout.LayoutParams bottomBookParams = new FrameLayout.LayoutParams(Util.dipToPixel2(330), Util.dipToPixel2(90));
        LinearLayout bottomBookLayout = new LinearLayout(context);
        bottomBookLayout.setOrientation(LinearLayout.HORIZONTAL);

        View blankSpace = new View(context);
        // 200dp of empty space pushes the 140dp decorated view toward the right end; that view is
        // not kept in a field, so callers cannot reach it through this class.
        blankSpace.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(200), -1));
        View changeBookBtn = new View(context);
        LinearLayout.LayoutParams changeBookBtnParam = new LinearLayout.LayoutParams(Util.dipToPixel2(140), -1);
        changeBookBtn.setLayoutParams(changeBookBtnParam);
        changeBookBtn.setBackgroundResource(R.drawable.dialog_exit_book_change_book);
        bottomBookLayout.addView(blankSpace);
        bottomBookLayout.addView(changeBookBtn);

        this.addView(bottomBookLayout, bottomBookParams);

    }

    /**
     * Builds a left-to-right two-colour gradient with 23dp rounded corners and replaces the view's
     * background; isLeft does not affect the result.
     */
    private void setGradientBackground(TextView textView, int color1, int color2, boolean isLeft) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color1, color2});
        gradientDrawable.setCornerRadius(Util.dipToPixel2(23));
        textView.setBackground(gradientDrawable);
    }

    public View getChangeImage() {
        return changeImage;
    }

    public View getChangeTV() {
        return changeText;
    }

    /**
     * Returns null when the view was built with showExitButton false.
     */
    public View getExitTextView() {
        return exitText;
    }

    public View getReadTextView() {
        return readText;
    }


    public void setAuthor(String author) {
        if (!TextUtils.isEmpty(author)) {
            authorText.setText(author);
        }
    }

    /**
     * No null check: string concatenation turns a null part into the text "null"; e.g. ("都市",
     * "已完结", "519万字") gives "都市·已完结·519万字".
     */
    public void setBookDescInfo(String category, String state, String wordNumber) {
        bookDescText.setText(category+"·"+state+"·"+wordNumber);
    }

    public void setBookName(String bookName) {
        if (!TextUtils.isEmpty(bookName)) {
            bookNameText.setText(bookName);
        }
    }

    /**
     * Empty URL leaves the current cover; otherwise CoverImageLoader loads the image into the
     * cover view with the ARGB_4444 config, which uses two bytes per pixel.
     */
    public void setBookPic(String url) {
        if (!TextUtils.isEmpty(url)) {
            CoverImageLoader.loadCover(coverView,url,Bitmap.Config.ARGB_4444);
        }
    }

    public void setBookRating(String rating) {
        if (!TextUtils.isEmpty(rating)) {
            ratingText.setText(rating);
        }
    }

    /**
     * Content is shown only if, after trimming, it starts with the title. The title line is then
     * removed by cutting up to prefix.length() characters, which counts title plus newline. For example,
     * title "第一章" with content "第一章\n正文" shows "正文". If the check fails, nothing changes; the
     * empty hint is not shown either.
     */
    public void setChapterContent(String content,String title) {
        String prefix = title + "\n";
        // Comparing with the trimmed prefix means only the title itself must match the start of
        // the content.
        if (!TextUtils.isEmpty(content)&&content.trim().startsWith(prefix.trim())){
            // Either null check failing skips the update silently, leaving whatever was shown
            // before.
            if (chapterDetailLayout!=null && chapterDetailLayout.contentText !=null){
                chapterDetailLayout.setVisibility(VISIBLE);
                // Math.min guards content that is only the title: title "A" and content "A" give a
                // prefix length of 2 but a trimmed length of 1, so substring(1) yields an empty
                // string instead of throwing.
                chapterDetailLayout.contentText.setText(content.trim().substring(Math.min(prefix.length(), content.trim().length())));
                if (chapterDetailLayout.titleText!=null){
                    chapterDetailLayout.titleText.setText(title);
                }
                emptyText.setVisibility(GONE);
            }
        }

    }

    /**
     * Shows the hint and hides the preview inside the scroll view; setChapterContent reverses both
     * when its check passes.
     */
    public void setEmptyContent(){
        if (emptyText!=null&&chapterDetailLayout!=null){
            emptyText.setVisibility(VISIBLE);
            chapterDetailLayout.setVisibility(GONE);
        }

    }

    /**
     * StateListDrawable uses the first entry whose states match, so the not-pressed faint
     * translucent black is listed first and the orange gradient applies only while the view is
     * pressed.
     */
    public void setPressBg(TextView textView) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#08000000"), Color.parseColor("#08000000")});
        gradientDrawable.setCornerRadius(Util.dipToPixel2(23));
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, gradientDrawable);
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#FF6F2D"), Color.parseColor("#FEAF46")});
        gradientDrawable.setCornerRadius(Util.dipToPixel2(23));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);
        textView.setBackground(stateListDrawable);
    }

    /**
     * Jumps the preview back to the top, e.g. after new chapter text has been set, so it is not
     * shown from the old scroll offset.
     */
    public void setScrollToPosition() {
        if (scrollView!=null){
            scrollView.scrollTo(0,0);
        }
    }
}
