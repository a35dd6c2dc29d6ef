/*
 * Builds in code one recommended-book card for the bookshelf: a horizontal row with a rounded
 * cover on the left and name, description and badges on the right, plus a hidden empty-state block
 * and a hidden reward tip strip. Children are stacked vertically in the order empty block, content
 * row, tip strip, so showing the empty block puts it above the row. The views are public fields,
 * and this class binds no data: callers fill the texts and the cover and switch the GONE blocks on
 * themselves.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.FixedImageView;

public class BookReadCommendLayout extends LinearLayout {
    /**
     * Shared by all instances and computed once when the class loads; used for all four cover
     * corners.
     */
    public static final int cornerRadius = Util.dipToPixel2(6);
    public TextView nameView;
    public TextView descView;
    public RadiusImageView coverImage;
    public TextView rateView;

    /**
     * Both blocks start GONE, and nothing in this class makes them visible.
     */
    public LinearLayout tipLayout;
    public LinearLayout emptyLayout;
    public TextView hotTagView;
    public LinearLayout contentLayout;
    public TextView tagView;

    public BookReadCommendLayout(Context context) {
        this(context, null);
    }

    public BookReadCommendLayout(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookReadCommendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        selfParams.bottomMargin = Util.dipToPixel2(15);
        setLayoutParams(selfParams);

        Resources resources = getResources();
        // One muted color shared by the description, rating and tag texts so the secondary lines
        // match.
        int descColor = resources.getColor(R.color.color_59181A22);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);

        // 左边的封面图
        coverImage = new RadiusImageView(context);
        coverImage.setRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        coverImage.setId(R.id.read_recommend_panel_iv);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(Util.dipToPixel2(80) ,Util.dipToPixel2(107));
        coverParams.rightMargin = Util.dipToPixel2(12);
        coverImage.setLayoutParams(coverParams);

        //右边内容
        RelativeLayout right_layout = new RelativeLayout(context);
        // Filling the row's height makes the right column as tall as the row, which is at least
        // the cover's dipToPixel2(107). The badges aligned to the column's bottom therefore sit
        // level with the cover's bottom edge.
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        right_layout.setLayoutParams(rightParams);

        // 书籍名称
        nameView = new TextView(context);
        nameView.setTextColor(resources.getColor(R.color.color_181A22));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        nameView.setMaxLines(1);
        nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The id must exist before descParams is built, because descView's BELOW rule points at
        // it. nameView gets no layout params of its own, so RelativeLayout gives it default
        // wrap-content params and places it at the top-left.
        nameView.setId(R.id.read_recommend_panel_bk_name);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        // 简介
        descView = new TextView(context);
        descView.setId(R.id.read_recommend_panel_bk_desc);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        descView.setTextColor(descColor);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setMaxLines(3);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Anchors the description under the name by id, with a dipToPixel2(8) gap.
        descParams.addRule(RelativeLayout.BELOW,nameView.getId());
        descParams.topMargin = Util.dipToPixel2(8);
        descView.setLayoutParams(descParams);

        // 评分
        rateView = new TextView(context);
        rateView.setGravity(Gravity.CENTER);
        rateView.setId(R.id.read_recommend_panel_book_rate);
        rateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        rateView.setTextColor(descColor);
        // Rounded pill background from Util.getShapeRoundBg, with the same tint passed as both
        // color arguments and a dipToPixel2(4) radius.
        Drawable bg = Util.getShapeRoundBg(0, resources.getColor( R.color.color_0F334080), Util.dipToPixel2(4), resources.getColor(R.color.color_0F334080));
        rateView.setBackground(bg);
        rateView.setPadding(resources.getDimensionPixelSize(
                R.dimen.dp_3), resources.getDimensionPixelSize(R.dimen.dp_1), resources.getDimensionPixelSize(R.dimen.dp_3), resources.getDimensionPixelSize(R.dimen.dp_1));
        RelativeLayout.LayoutParams rateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The rating sits at the bottom-left of the right column, and tagView chains to its right
        // through this view's id, so rateView must keep that id.
        rateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rateView.setLayoutParams(rateParams);


        // A second, identical background is built so the tag view gets its own drawable instance
        // rather than sharing one object, and its drawable state, with the rating.
        Drawable bg1 = Util.getShapeRoundBg(0, resources.getColor( R.color.color_0F334080), Util.dipToPixel2(4), resources.getColor(R.color.color_0F334080));
        rateView.setBackground(bg);

        // 标签
        tagView = new TextView(context);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        tagView.setTextColor(descColor);
        tagView.setBackground(bg1);
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(resources.getDimensionPixelSize(
                R.dimen.dp_3), resources.getDimensionPixelSize(R.dimen.dp_1), resources.getDimensionPixelSize(R.dimen.dp_3), resources.getDimensionPixelSize(R.dimen.dp_1));
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        tagParams.leftMargin = Util.dipToPixel2(5);
        tagParams.addRule(RelativeLayout.RIGHT_OF,rateView.getId());
        tagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tagView.setLayoutParams(tagParams);



        hotTagView = new TextView(context);
        hotTagView.setTextColor(resources.getColor(R.color.color_FFFF6F2D));
        // A bare setTextSize is in sp, while the compound padding of 1 below is raw pixels, not
        // converted.
        hotTagView.setTextSize(11);
        hotTagView.setGravity(Gravity.CENTER);
        hotTagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookshelf_hot_iv, 0, 0, 0);
        hotTagView.setCompoundDrawablePadding(1);
        hotTagView.setPadding(resources.getDimensionPixelSize(
                R.dimen.dp_3), resources.getDimensionPixelSize(R.dimen.dp_1), resources.getDimensionPixelSize(R.dimen.dp_3), resources.getDimensionPixelSize(R.dimen.dp_1));
        // setAlpha(25) then draws this background at 25 of 255, roughly ten percent opacity.
        Drawable bg_Hot = Util.getShapeRoundBg(1, 0, Util.dipToPixel2(2),Color.parseColor("#FFFA8443"));
        bg_Hot.setAlpha(25);
        hotTagView.setBackground(bg_Hot);
        RelativeLayout.LayoutParams hotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Pins the hot badge to the bottom-right corner of the column, on the same baseline row as
        // the rating and tag.
        hotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hotTagView.setLayoutParams(hotParams);


        // Children added later draw on top of earlier ones wherever they overlap.
        right_layout.addView(nameView);
        right_layout.addView(descView);
        right_layout.addView(rateView);
        right_layout.addView(tagView);
        right_layout.addView(hotTagView);


        contentLayout.addView(coverImage);
        contentLayout.addView(right_layout);

        //空白布局
        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);
        // The empty block has a fixed height of dipToPixel2(480) and centres the placeholder image
        // and message inside it.
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(480));
        emptyParams.gravity = Gravity.CENTER;

        FixedImageView imageView = new FixedImageView(context);
        imageView.setImageResource(R.drawable.tip_no_book);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Util.dipToPixel2(140) ,Util.dipToPixel2(90));
        emptyLayout.addView(imageView, imageParams);

        TextView emptyTv = new TextView(context);
        emptyTv.setText(resources.getString(R.string.cloudbook_none));
        emptyTv.setTextColor(resources.getColor(R.color.color_59222222));
        emptyTv.setTextSize(13);
        emptyTv.setGravity(Gravity.CENTER);
        emptyLayout.addView(emptyTv);
        // Hidden from the start; GONE also removes its 480-unit height from the vertical measure.
        emptyLayout.setVisibility(GONE);
        emptyLayout.setLayoutParams(emptyParams);
        addView(emptyLayout);

        //底部提示布局
        tipLayout = new LinearLayout(context);
        tipLayout.setOrientation(HORIZONTAL);
        tipLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Util.dipToPixel2(15);
        // setCompoundDrawablesWithIntrinsicBounds draws the red-packet icon to the left of the
        // reward text at the icon's own intrinsic size.
        text.setText("【小编推荐】阅读有奖");
        Drawable draw = getResources().getDrawable(R.drawable.icon_exit_red_packet);
        text.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.parseColor("#FF6F2D"));
        tipLayout.addView(text,textParams);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(31));
        tipLayout.setLayoutParams(tipParams);
        // Assigned after setLayoutParams but still applied, because the view keeps this same
        // params object and reads the margin at layout time.
        tipParams.topMargin = Util.dipToPixel2(10);
        // Both gradient colors are the same, so the strip renders as a flat fill with rounded
        // corners.
        setGradientBackground(tipLayout,Color.parseColor("#F5F5F8"),Color.parseColor("#F5F5F8"),false);
        tipLayout.setVisibility(GONE);




        addView(contentLayout);
        addView(tipLayout);
    }

    /**
     * Replaces the view's background with a left-to-right GradientDrawable from startColor to
     * endColor, with corners of dipToPixel2(14).
     */
    private void setGradientBackground(View view, int startColor, int endColor, boolean leftRight) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setCornerRadius(Util.dipToPixel2(14));
        view.setBackgroundDrawable(drawable);
    }


}
