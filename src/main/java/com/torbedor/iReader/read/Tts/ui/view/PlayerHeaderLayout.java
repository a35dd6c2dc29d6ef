/*
 * Builds the header of the text-to-speech player entirely in code. It stacks a large book cover on
 * a framed background, the chapter title, a row with a voice-status pill and a read-original pill,
 * and a rounded card holding a small cover, the book name and a shelf action. The constructor
 * chain ends in initView, which creates every child and stores it in a field, so the update
 * methods depend on it having run. bindPlayInfo fills in the texts, restyles the voice pill
 * through updateVoiceStatus, resizes the big cover and switches the card's action through
 * updateShelfState. setViewOnClickListener gives one listener to all clickable parts, so the
 * caller tells them apart by the clicked view.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Tts.bean.TTSPlayPage;
import com.torbedor.iReader.tools.Util;

import ui.ContainerBackground;

public class PlayerHeaderLayout extends LinearLayout {
    /**
     * Small cover shown in the info card row, beside the book name.
     */
    public ImageView titleCoverView;

    public TextView bookNameView;

    /**
     * Arrow to the right of the "书籍详情" text; updateShelfState shows it only while the book is on
     * the shelf.
     */
    private ImageView arrowView;

    public TextView bookDetailText;
    public TextView addToShelfText;

    /**
     * Clickable area of 70 x 24 dp at the right of the info card. It holds either bookDetailText
     * with the arrow or addToShelfText.
     */
    public RelativeLayout actionContainer;
    public LinearLayout bookInfoCard;

    public BookCoverView coverView;
    public LineTextView chapterTitleView;

    public LinearLayout originalTextButton;
    public LinearLayout voiceStatusLayout;
    /**
     * Text and icon inside voiceStatusLayout. createButton fills both in during initView, and
     * updateVoiceStatus restyles them.
     */
    private TextView voiceStatusText;
    private ImageView voiceStatusIcon;

    public ContainerBackground containerBackground;
    public RelativeLayout bookViewContainer;

    /**
     * Base size of the large cover, computed once from the app context when the class loads.
     * bindPlayInfo may enlarge the cover while keeping this ratio.
     */
    private static final int COVER_WIDTH = Util.dipToPixel(PluginRely.getAppContext(), 122f);
    private static final int COVER_HEIGHT = Util.dipToPixel(PluginRely.getAppContext(), 160.5f);

    public PlayerHeaderLayout(Context context) {
        this(context, null);
    }

    public PlayerHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Rounded rectangle with 8 dp corners filled with color_80FFFFFF, used as the info card
     * background.
     */
    private Drawable createRoundBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Util.dipToPixel(getContext(), 8));
        drawable.setColor(getResources().getColor(R.color.color_80FFFFFF));
        return drawable;
    }

    /**
     * The card holds one horizontal row 45 dp tall. A region with weight 1 and width 0 takes
     * whatever space the fixed-width action container leaves, so a long book name is ellipsized
     * instead of pushing the action out of view.
     */
    private LinearLayout createInfoCard(Context context) {

        LinearLayout bookInfoCard = new LinearLayout(context);
        LinearLayout.LayoutParams lp_bookInfoCard = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_bookInfoCard.leftMargin = Util.dipToPixel(context, 20);
        lp_bookInfoCard.rightMargin = Util.dipToPixel(context, 20);
        lp_bookInfoCard.topMargin = Util.dipToPixel(context, 28);
        bookInfoCard.setLayoutParams(lp_bookInfoCard);
        bookInfoCard.setOrientation(LinearLayout.VERTICAL);
        bookInfoCard.setPadding(Util.dipToPixel(context, 14), 0, Util.dipToPixel(context, 14), 0);
        bookInfoCard.setBackgroundDrawable(createRoundBackground());

        int bookInfoHeight = Util.dipToPixel(context, 45);
        LinearLayout lowerRegion = new LinearLayout(context);
        lowerRegion.setOrientation(LinearLayout.HORIZONTAL);
        lowerRegion.setGravity(Gravity.CENTER_VERTICAL);
        lowerRegion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bookInfoHeight));

        bookInfoCard.addView(lowerRegion);
        ///book info view
        LinearLayout bookInfoRegion = new LinearLayout(context);
        bookInfoRegion.setOrientation(LinearLayout.HORIZONTAL);
        // The thumbnail's size and right margin come from dimension resources. The cover_default
        // drawable is set as its background.
        LinearLayout.LayoutParams lp_bookInfoCover = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.cover_in_title_row_width), getResources().getDimensionPixelSize(R.dimen.cover_in_title_row_height));
        lp_bookInfoCover.rightMargin = getResources().getDimensionPixelSize(R.dimen.cover_in_title_row_margin_right);
        lp_bookInfoCover.gravity = Gravity.CENTER_VERTICAL;
        titleCoverView = new ImageView(context);
        titleCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
        titleCoverView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cover_default));
        titleCoverView.setId(R.id.id_iv_cover_in_title_row);
        bookInfoRegion.addView(titleCoverView, lp_bookInfoCover);

        LinearLayout.LayoutParams lp_bookInfoRegion = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        bookInfoRegion.setGravity(Gravity.CENTER_VERTICAL);
        lp_bookInfoRegion.weight = 1;
        bookInfoRegion.setLayoutParams(lp_bookInfoRegion);
        lowerRegion.addView(bookInfoRegion);

        bookNameView = new TextView(context);
        bookNameView.setTextColor(getResources().getColor(R.color.item_h1_text_color));
        bookNameView.getPaint().setFakeBoldText(true);
        bookNameView.setTextSize(14);
        bookNameView.setSingleLine();
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        bookNameView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams lp_nameView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bookNameView.setLayoutParams(lp_nameView);
        bookInfoRegion.addView(bookNameView);

        //book operation view
        actionContainer = new RelativeLayout(context);
        int actionContainerWidth = Util.dipToPixel(context, 70);
        int actionContainerHeight = Util.dipToPixel(context, 24);
        int arrowViewWidthAndHeight = Util.dipToPixel(context, 16);
        LinearLayout.LayoutParams lp_actionContainer = new LinearLayout.LayoutParams(actionContainerWidth, actionContainerHeight);

        arrowView = new ImageView(context);
        arrowView.setId(R.id.id_play_controller_iv_arrow);
        arrowView.setVisibility(GONE);
        arrowView.setBackgroundResource(R.drawable.tts_arrow_next);
        // The rules are added after setLayoutParams, but to the same params object, so they still
        // take effect.
        RelativeLayout.LayoutParams lp_imageView = new RelativeLayout.LayoutParams(arrowViewWidthAndHeight, arrowViewWidthAndHeight);
        arrowView.setLayoutParams(lp_imageView);
        lp_imageView.addRule(RelativeLayout.CENTER_VERTICAL);
        lp_imageView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionContainer.addView(arrowView);

        bookDetailText = new TextView(context);
        bookDetailText.setTextColor(getResources().getColor(R.color.color_A6222222));
        bookDetailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bookDetailText.setMaxLines(1);
        RelativeLayout.LayoutParams lp_textView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The detail text sits to the left of the arrow, so the arrow's id must be set before this
        // rule is added.
        lp_textView.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
        lp_textView.addRule(RelativeLayout.CENTER_VERTICAL);
        lp_textView.rightMargin = Util.dipToPixel(getContext(), 1);
        actionContainer.addView(bookDetailText, lp_textView);

        addToShelfText = new TextView(context);
        addToShelfText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addToShelfText.setMaxLines(1);
        addToShelfText.setTextColor(getResources().getColor(R.color.color_A6222222));
        RelativeLayout.LayoutParams lp_addTextView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered in the container so the text sits inside the outlined pill that
        // updateShelfState draws.
        lp_addTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
        addToShelfText.setLayoutParams(lp_addTextView);
        actionContainer.addView(addToShelfText);
        lowerRegion.addView(actionContainer, lp_actionContainer);

        return bookInfoCard;
    }

    private void initView(Context context) {

        int margin = Util.dipToPixel(context, 20);
        int marginSmall = Util.dipToPixel(context, 8);
        int marginSmall2 = Util.dipToPixel(context, 4);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, 0, 0, Util.dipToPixel(context, 24));

        // The frame wraps the cover container so that container's horizontal gravity and top
        // margin can position it.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(frameLayout);

        // 封面容器
        int paddingLeft = Util.dipToPixel(context, 12);
        int paddingRight = Util.dipToPixel(context, 6);
        bookViewContainer = new RelativeLayout(context);
        bookViewContainer.setId(R.id.id_book_view_container);
        bookViewContainer.setClipChildren(false);
        // The padding is 12 dp on the left and 6 dp on the right, and the container is shifted
        // left by the right padding of 6 dp. Child clipping is off, and a ContainerBackground
        // built for this container becomes its background.
        bookViewContainer.setTranslationX(-paddingRight);
        bookViewContainer.setPadding(paddingLeft, 0, paddingRight, marginSmall2);
        FrameLayout.LayoutParams lp_bookViewContainer = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_bookViewContainer.gravity = Gravity.CENTER_HORIZONTAL;
        lp_bookViewContainer.topMargin = Util.dipToPixel(context, 8);
        bookViewContainer.setLayoutParams(lp_bookViewContainer);
        containerBackground = new ContainerBackground(bookViewContainer, 0);
        containerBackground.setEnabled(true);
        bookViewContainer.setBackgroundDrawable(containerBackground);
        frameLayout.addView(bookViewContainer);

        // 书籍封面View
        coverView = new BookCoverView(context);
        coverView.setId(R.id.id_iv_cover);
        coverView.setLayoutParams(new ViewGroup.LayoutParams(COVER_WIDTH, COVER_HEIGHT));
        coverView.setShadow(false, false, false, false);
        bookViewContainer.addView(coverView);

        // 章节名称
        chapterTitleView = new LineTextView(context);
        chapterTitleView.setMaxLines(2);
        chapterTitleView.setEllipsize(TextUtils.TruncateAt.END);
        chapterTitleView.setTextSize(18);
        chapterTitleView.setGravity(Gravity.CENTER);
        chapterTitleView.setLineSpacing(Util.dipToPixel(context, 6), 1f);
        chapterTitleView.setIncludeFontPadding(false);
        chapterTitleView.setTextColor(getResources().getColor(R.color.item_h1_text_color));
        chapterTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lp_bookNameView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_bookNameView.topMargin = Util.dipToPixel(context, 12);
        // Margins of 34 dp on each side keep the centered two-line title away from the edges. The
        // one-argument setTextSize above interprets 18 as sp.
        lp_bookNameView.leftMargin = lp_bookNameView.rightMargin = Util.dipToPixel(context, 34);
        chapterTitleView.setLayoutParams(lp_bookNameView);
        addView(chapterTitleView);

        // 阅读原文按钮、语音状态按钮
        int defaultColorRes = getResources().getColor(R.color.item_h2_text_color);

        LinearLayout outerRegion = new LinearLayout(context);
        outerRegion.setClipChildren(false);
        outerRegion.setGravity(Gravity.CENTER);
        outerRegion.setOrientation(LinearLayout.HORIZONTAL);
        outerRegion.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 30)));

        // The voice button is handed its own TextView so the field can keep a reference to it. Its
        // text stays null until updateVoiceStatus sets a voice name.
        TextView textView = new TextView(getContext());
        LinearLayout voiceStatusButton = createButton(defaultColorRes, null, R.drawable.ic_tts_right_arrow, textView, true);
        voiceStatusLayout = voiceStatusButton;
        voiceStatusText = textView;
        outerRegion.addView(voiceStatusButton);

        LinearLayout originalButton = createButton(defaultColorRes, "阅读原文", R.drawable.ic_tts_readpage, null, false);
        originalTextButton = originalButton;
        outerRegion.addView(originalButton);

        LinearLayout.LayoutParams lp_outerRegion = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_outerRegion.topMargin = Util.dipToPixel(context, 28);
        addView(outerRegion, lp_outerRegion);

        // The info card is added last, so it sits below the button row.
        bookInfoCard = createInfoCard(context);
        addView(bookInfoCard);
    }

    /**
     * Builds a 100 dp wide pill with 15 dp corners and a #0D000000 fill. The voice variant places
     * its icon after the text and stores it in voiceStatusIcon; the other variant places the icon
     * first.
     */
    private LinearLayout createButton(int mainColorRes, String title, @DrawableRes int iconRes, TextView textView, boolean isVoice) {
        LinearLayout button = new LinearLayout(getContext());
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, Util.dipToPixel2(8), 0, Util.dipToPixel2(8));
        LinearLayout.LayoutParams lp_originButton = new LinearLayout.LayoutParams(Util.dipToPixel2(100), ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins depend on the title: "阅读原文" gets a 10 dp left margin, "真人讲书" gets none, and any
        // other title gets a 10 dp right margin. The voice button's null title falls into that
        // last case, so the two pills in initView sit 20 dp apart.
        if ("阅读原文".equals(title)) {
            lp_originButton.leftMargin = Util.dipToPixel2(10);
        } else if ("真人讲书".equals(title)) {
            // 无额外边距
        } else {
            lp_originButton.rightMargin = Util.dipToPixel2(10);
        }
        button.setLayoutParams(lp_originButton);

        Drawable background = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(15),
                Color.parseColor("#0D000000"));
        button.setBackground(background);

        ImageView imageIcon = new ImageView(getContext());
        imageIcon.setImageResource(iconRes);
        LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(Util.dipToPixel2(12), Util.dipToPixel2(12));
        if (isVoice) {
            lp_image.leftMargin = Util.dipToPixel2(4);
        } else {
            lp_image.rightMargin = Util.dipToPixel2(4);
        }
        imageIcon.setLayoutParams(lp_image);
        if (!isVoice) {
            button.addView(imageIcon, lp_image);
        }
        if (isVoice) {
            voiceStatusIcon = imageIcon;
        }

        // Buttons without a supplied TextView get a new one that no field keeps.
        if (textView == null) {
            textView = new TextView(getContext());
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // mainColorRes holds an already resolved color value, not a resource id, because initView
        // passes the result of getColor.
        textView.setTextColor(mainColorRes);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(title);
        textView.setIncludeFontPadding(false);
        button.addView(textView);

        if (isVoice) {
            button.addView(imageIcon, lp_image);
        }

        return button;
    }


    //===================== update UI method =======================/
    public void bindPlayInfo(TTSPlayPage.VoicePlay data) {
        // Null data leaves every view unchanged.
        if (data == null) {
            return;
        }
        chapterTitleView.setText(data.chapterName); // 章节名称
        bookNameView.setText(data.bookName); // 书籍名称
        updateVoiceStatus(data.voiceName, data.isForbidTTS); // 声音状态切换，包括文案和图标状态

        // 封面处理
        int coverWidth = COVER_WIDTH;
        // The big cover is at least COVER_WIDTH wide and grows to a third of the display width
        // when that is larger, keeping the COVER_HEIGHT/COVER_WIDTH ratio. For example, with a 300
        // x 400 px base and a 1080 px wide display, the width becomes 360 and the height 480.
        int desWidth = Math.max(PluginRely.getDisplayWidth() / 3, coverWidth);
        float factor = COVER_HEIGHT * 1.0f / coverWidth;
        // Writes into the layout params object set on coverView in initView rather than replacing
        // it.
        coverView.getLayoutParams().height = (int) (desWidth * factor);
        coverView.getLayoutParams().width = desWidth;
        //书籍信息区域
        updateShelfState(data.isInBookShelf);
    }

    /**
     * On the shelf, the action shows a "书籍详情" link with the arrow and no background. Otherwise it
     * shows "加入书架" inside an outlined pill with 20 dp corners and a color_A6222222 stroke, and
     * hides the detail text and arrow.
     */
    public void updateShelfState(boolean isShelf) {
        if (isShelf) {
            arrowView.setVisibility(VISIBLE);
            actionContainer.setBackgroundDrawable(null);
            bookDetailText.setVisibility(VISIBLE);
            addToShelfText.setVisibility(GONE);
            bookDetailText.setText("书籍详情");
        } else {
            //加入书架
            int corner = Util.dipToPixel(getContext(), 20);
            actionContainer.setBackgroundDrawable(Util.getShapeRoundBg((int) (Util.dipToPixel(getContext(), 0.67f) + 0.5f), getResources().getColor(R.color.color_A6222222), corner, 0));
            addToShelfText.setVisibility(VISIBLE);
            addToShelfText.setText("加入书架");
            bookDetailText.setVisibility(GONE);
            arrowView.setVisibility(GONE);
        }
    }

    public void setChapterTitle(String title) {
        chapterTitleView.setText(title); // 章节名称
    }

    /**
     * The second argument is passed on as isForbidTTS, so true gives the faded, forbidden style.
     */
    public void setTextVoiceStatus(String statusText, boolean isHost) {
        updateVoiceStatus(statusText, isHost); // 声音状态切换，包括文案和图标状态
    }

    /**
     * An empty or null voiceName returns early and keeps the previous text and style. When TTS is
     * forbidden, the pill gets the neutral background with faded text and a light icon tint. The
     * name "机器朗读" gets the neutral background with the icon tint removed. Any other name gets a
     * color_4DFAC900 background with the icon tinted like the text.
     */
    private void updateVoiceStatus(final String voiceName, boolean isForbidTTS) {
        if (TextUtils.isEmpty(voiceName)) {
            return;
        }
        voiceStatusText.setText(voiceName);
        if (isForbidTTS) {
            voiceStatusLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(15), Color.parseColor("#0D000000")));
            voiceStatusText.setTextColor(this.getResources().getColor(R.color.color_1A222222));
            voiceStatusIcon.setColorFilter(this.getResources().getColor(R.color.color_ccf5f5f5));
        } else {
            if ("机器朗读".equals(voiceName)) {
                voiceStatusText.setTextColor(getResources().getColor(R.color.item_h2_text_color));
                voiceStatusIcon.setColorFilter(null);
                voiceStatusLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(15),
                        Color.parseColor("#0D000000")));
            } else {
                voiceStatusLayout.setBackground(
                        Util.getShapeRoundBg(0, 0, Util.dipToPixel2(15),
                                APP.getResources().getColor(R.color.color_4DFAC900)));
                voiceStatusText.setTextColor(getResources().getColor(R.color.item_h2_text_color));
                voiceStatusIcon.setColorFilter(
                        getResources().getColor(R.color.item_h2_text_color));
            }
        }
    }

    /**
     * All five views share the one listener. Every target is created in initView, so this works
     * right after construction.
     */
    public void setViewOnClickListener(View.OnClickListener onClickListener) {
        bookNameView.setOnClickListener(onClickListener);
        actionContainer.setOnClickListener(onClickListener);
        bookInfoCard.setOnClickListener(onClickListener);
        originalTextButton.setOnClickListener(onClickListener);
        voiceStatusLayout.setOnClickListener(onClickListener);
    }

}
