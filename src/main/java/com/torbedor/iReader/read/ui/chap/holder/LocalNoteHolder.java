/*
 * Shows one locally stored note in a chapter list. The config constructor inflates the row layout
 * and copies the book and colours from the list config, after the base constructor has already
 * called createHolder to find the child views and register this holder as click and long-click
 * listener. bindHolder then fills those views from a LocalIdeaBean and reapplies the colours.
 * Clicks and long clicks are forwarded by position to the ItemClickListener given through
 * setOnItemClickListener, and a forwarded click also sends an analytics event built from the bound
 * note and book.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import idea.HighlightItem;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import k8.BookContent;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.chap.ChapterViewConfig;
import com.torbedor.iReader.tools.Util;

import listener.ItemClickListener;

public class LocalNoteHolder extends BaseHolder<HighlightItem> implements View.OnClickListener, View.OnLongClickListener {

    private TextView mChapterNameView;
    private TextView mTimeView;
    private TextView mQuotationView;//摘要
    private TextView mNoteView;//笔记
    private View mDividerView;
    private ImageView mStatusView;//状态

    /**
     * Note from the last LocalIdeaBean bind; eventClick reads its id and circle id.
     */
    private LocalIdeaBean mLocalIdeaBean;
    private int mReadFontColor;
    private int mSecondFontColor;
    private int mDividerColor;
    /**
     * Book taken from the config, used for chapter names and for the book id in the click event;
     * it stays null when no config is given.
     */
    private BookContent mBook;

    /**
     * With a null config the colour fields stay 0, so configColor leaves the layout's own colours,
     * and mBook stays null, so setChapterName leaves the chapter text untouched.
     */
    public LocalNoteHolder(Context context, ChapterViewConfig config) {
        this(context, View.inflate(context, R.layout.local_note_item_layout, null));
        if (config != null) {
            mBook = config.getBook();
            mReadFontColor = config.readFontColor;
            mSecondFontColor = config.secondFontColor;
            mDividerColor = config.dividerColor;
        }
    }

    public LocalNoteHolder(Context context, View itemView) {
        super(context, itemView);
    }


    /**
     * Collects the book id, the bound note's id and circle id, and the row position into the event
     * map for BEvent.clickEvent; it is reached only from onClick, so a note must already be bound
     * and mBook set.
     */
    private void eventClick() {
        ArrayMap<String, String> actionBuilder = new ArrayMap<>();
        actionBuilder.put("page_type", "read_note");
        actionBuilder.put("page_name", "阅读页目录想法");
        actionBuilder.put("page_key", String.valueOf(mBook.getBookItem().mBookID));
        actionBuilder.put("cli_res_type", "note");
        actionBuilder.put("cli_res_name", "");
        actionBuilder.put("cli_res_id", String.valueOf(mLocalIdeaBean.getId()));
        actionBuilder.put("cli_res_pos", String.valueOf(mPosition));
        actionBuilder.put("block_type", "note");
        actionBuilder.put("block_name", "个人想法");
        actionBuilder.put("block_id", mLocalIdeaBean.circle_id);
        actionBuilder.put("block_pos", "0");
        BEvent.clickEvent(actionBuilder, true, null);
    }

    /**
     * 设置颜色
     */
    private void getColorSpannableString(SpannableString spannableString) {
        // Colours the first three characters with the secondary colour; setSpan throws if the text
        // is shorter than three characters.
        ForegroundColorSpan headerColor = new ForegroundColorSpan(mSecondFontColor);
        spannableString.setSpan(headerColor, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * An empty or null chapter title clears the view, so a recycled row does not keep the title
     * from its previous binding.
     */
    private void setChapterName(TextView tvChapterName, String curPos) {
        if (mBook != null) {
            String chapterName = mBook.getChapterName(curPos);
            if (!TextUtils.isEmpty(chapterName)) {
                tvChapterName.setText(chapterName);
            } else {
                tvChapterName.setText("");
            }
        }
    }

    private void setImageColor(View lightView, int color) {
        int colorId;
        // Three specific colour values map to matching colour resources; any other value, 0
        // included, falls to the default resource.
        switch (color) {
            case -6004769:
                colorId = APP.getResources().getColor(R.color.color_FFa45fdf);
                break;
            case -11093194:
                colorId = APP.getResources().getColor(R.color.color_FF56bb36);
                break;
            case -12408335:
                colorId = APP.getResources().getColor(R.color.color_FF42a9f1);
                break;
            default:
                colorId = APP.getResources().getColor(R.color.color_FFE8554D);
        }
        // The resolved colour goes through Util.getNightColor and is painted as an oval
        // background, so the view shows a filled dot.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Util.getNightColor(colorId));//背景填充色
        lightView.setBackgroundDrawable(gd);
    }


    @Override
    protected void configColor() {
        // A zero mReadFontColor means no config colours were supplied; the other three colours are
        // applied only together with it.
        if (mReadFontColor != 0) {
            mChapterNameView.setTextColor(mSecondFontColor);
            mTimeView.setTextColor(mSecondFontColor);
            mQuotationView.setTextColor(mReadFontColor);
            mNoteView.setTextColor(mReadFontColor);
            mDividerView.setBackgroundColor(mDividerColor);
        }
    }

    @Override
    protected void createHolder(View view) {
        // mView was set by the base constructor before it called this method, so the listeners can
        // be attached here.
        mView.setOnClickListener(this);
        mView.setOnLongClickListener(this);
        mChapterNameView = (TextView) view.findViewById(R.id.chapter_name_txt);
        mTimeView = (TextView) view.findViewById(R.id.publish_date);
        mQuotationView = (TextView) view.findViewById(R.id.Id_quotation);
        mNoteView = (TextView) view.findViewById(R.id.Id_note);
        mStatusView = (ImageView) view.findViewById(R.id.Id_note_status_iv);
        mDividerView = view.findViewById(R.id.divider);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The analytics event is sent only when a listener exists, and only after the listener has
        // handled the click.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(mPosition);
            eventClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press; with no listener it returns false and the view's
        // default handling continues.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onLongClick(mPosition);
            return true;
        }
        return false;
    }

    @Override
    public void bindHolder(HighlightItem localIdeaBean, int position) {
        // The base call records the position that onClick, onLongClick and eventClick report.
        super.bindHolder(localIdeaBean, position);
        // Other HighlightItem types leave the row showing whatever it held from its previous binding.
        if (localIdeaBean != null && localIdeaBean instanceof LocalIdeaBean) {
            mPosition = position;
            mLocalIdeaBean = (LocalIdeaBean) localIdeaBean;
            setChapterName(mChapterNameView, mLocalIdeaBean.positionS);
            if (mLocalIdeaBean.isPrivate()) {
                // Private notes show a lock icon tinted with the secondary colour; public ones use
                // INVISIBLE, so the icon keeps its space in the row.
                Drawable drawable = APP.getResources().getDrawable(R.drawable.icon_read_note_list_lock);
                Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(wrapDrawable, mSecondFontColor);
                mStatusView.setImageDrawable(drawable);
                mStatusView.setVisibility(View.VISIBLE);
            } else {
                mStatusView.setVisibility(View.INVISIBLE);
            }
            //时间
            long timeGap = Util.getTimePassed(mLocalIdeaBean.style);
            mTimeView.setText(Util.getTimeString(timeGap, mLocalIdeaBean.style));
            //摘要
            String summary = mLocalIdeaBean.summary;
            // When the read config's language flag is set, the summary is converted by
            // core.convertStrFanJian with mode 1 before it is formatted.
            if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                summary = core.convertStrFanJian(summary, 1);
            }
            // The summary is inserted into the cloud_note_summary format, whose first three
            // characters then get the secondary colour, so that format must yield at least three
            // characters.
            SpannableString spannableString = new SpannableString(String.format(APP.getString(R.string.cloud_note_summary), summary));
            getColorSpannableString(spannableString);
            mQuotationView.setText(spannableString);
            //想法
            if (TextUtils.isEmpty(mLocalIdeaBean.remark)) {
                mNoteView.setVisibility(View.GONE);
            } else {
                mNoteView.setVisibility(View.VISIBLE);
                SpannableString spannableString2 = new SpannableString(String.format(APP.getString(R.string.cloud_note_remark), mLocalIdeaBean.remarkSimpleFormat));
                getColorSpannableString(spannableString2);
                mNoteView.setText(spannableString2);
                mNoteView.setVisibility(View.VISIBLE);
            }
            // Colours are reapplied on every bind so a recycled row matches the current config;
            // nothing changes while mReadFontColor is 0.
            configColor();
        }
    }
}
