/*
 * Builds a reading-history row entirely in code. From left to right it holds a cover with a small
 * overlay icon, a title-and-description column, and a right-hand slot where a status button and a
 * checkbox sit in the same place. The constructor builds every child view, and the public setters
 * then dereference those views. setIsEdit swaps the status button for the checkbox.
 * setIsInBookShelf restyles the status button, and setType shows or hides the overlay icon.
 */
package com.torbedor.iReader.history.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ReadHistoryItemView extends LinearLayout {
    public ImageView coverView;
    public TextView  nameView;
    public TextView  descView;
    public TextView  statusView;
    public ImageView voiceIcon;
    public CheckBox  checkBox;
    public boolean   isEditing = false;

    public ReadHistoryItemView(Context context) {
        this(context, null);
    }

    public ReadHistoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadHistoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The names don't match the sizes: padding5 holds 4 dp. The row gets 20 dp horizontal
        // padding and 8 dp vertical padding.
        int padding5 = Util.dipToPixel(getContext(), 4);
        int padding8 = Util.dipToPixel(getContext(), 8);
        int padding20 = Util.dipToPixel(getContext(), 20);
        int padding13 = Util.dipToPixel(getContext(), 13);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(padding20, padding8, padding20, padding8);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_water_wave_rectangle));
        FrameLayout frameLayout = new FrameLayout(getContext());

        coverView = new ImageView(getContext());
        coverView.setId(R.id.id_book_cover);
        // The cover is 52 dp wide with a 13 dp right margin. The same params object is reused to
        // add the frame to the row, so the frame gets that width and that gap too.
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(Util.dipToPixel(getContext(), 52.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        coverParams.rightMargin=padding13;
        frameLayout.addView(coverView, coverParams);
        voiceIcon = new ImageView(getContext());
        voiceIcon.setImageResource(R.drawable.cover_voice);
        // A 14 by 14 dp icon in the bottom-left corner of the cover, inset 4 dp from the bottom
        // and left edges.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(Util.dipToPixel(getContext(), 14), Util.dipToPixel(getContext(), 14));
        iconParams.gravity = Gravity.BOTTOM;
        iconParams.bottomMargin = padding5;
        iconParams.leftMargin = padding5;
        frameLayout.addView(voiceIcon, iconParams);
        addView(frameLayout, coverParams);
        LinearLayout descLayout = new LinearLayout(getContext());
        descLayout.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(getContext());
        nameView.setId(R.id.id_book_name);
        nameView.setTextColor(0xFF181A22);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams nameParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descLayout.addView(nameView, nameParams);

        descView = new TextView(getContext());
        descView.setId(R.id.id_book_desc);
        // The alpha byte 0x59 is 89 of 255, about 35% opacity, applied to the same colour as the
        // title.
        descView.setTextColor(0x59181A22);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // Adds 6 dp between lines and keeps the multiplier at 1. Text past two lines is cut off
        // with an ellipsis.
        descView.setLineSpacing(Util.dipToPixel(getContext(), 6), 1);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams descParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = Util.dipToPixel(getResources(), 6);
        descParams.rightMargin=Util.dipToPixel(getResources(), 16);
        descLayout.addView(descView, descParams);
        LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With weight 1, this column takes the horizontal space left between the cover frame and
        // the status slot.
        layoutParams1.weight = 1;
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        addView(descLayout, layoutParams1);
        RelativeLayout statusLayout = new RelativeLayout(getContext());
        // The slot is as tall as the row, so the vertically centred status button and checkbox
        // line up with the row's middle.
        LayoutParams statusLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        statusLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        addView(statusLayout, statusLayoutParams);
        statusView = new TextView(getContext());
        statusView.setId(R.id.iv_download_status);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(0xFFFF8E46);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // The initial text and the add-to-shelf background stay in place until setIsInBookShelf
        // restyles the button.
        statusView.setText("继续阅读");
        statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_read_history_add_bookshelf));
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(Util.dipToPixel(getContext(), 64), Util.dipToPixel(getContext(), 24));
        statusParams.addRule(RelativeLayout.CENTER_VERTICAL);
        statusLayout.addView(statusView, statusParams);

        checkBox = new CheckBox(getContext());
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The checkbox starts hidden, so a new row shows the status button until setIsEdit(true)
        // is called.
        checkBox.setVisibility(GONE);
        checkBox.setLayoutParams(checkParams);
        checkBox.setButtonDrawable(R.drawable.switch_read_history_selector);
        // The rule is added to checkParams, and checkParams is passed again to addView on the next
        // line, so the checkbox is vertically centred.
        checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        statusLayout.addView(checkBox, checkParams);
    }

    public void setBookDesc(String desc) {
        descView.setText(desc);
    }

    public void setBookName(String name) {
        nameView.setText(name);
    }

    public void setIsEdit(boolean isEdit, boolean isSelected) {
        isEditing = isEdit;
        // The checked state is applied only when entering edit mode. Leaving edit mode hides the
        // checkbox without changing whether it is checked.
        if (isEdit) {
            statusView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isSelected);
        } else {
            statusView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }
    }

    public void setIsInBookShelf(boolean isInBookShelf) {
        if (statusView == null) {
            return;
        }
        // In the shelf, the button gets orange text on the continue background. Otherwise it gets
        // the add-to-shelf string resource in light text on the add-to-shelf background.
        if (isInBookShelf) {
            statusView.setText("继续阅读");
            statusView.setTextColor(0xFFFF8E46);
            statusView.setBackgroundResource(R.drawable.bg_read_history_continue);
        } else {
            statusView.setText(APP.getString(R.string.add_to_bookshelf));
            statusView.setTextColor(0xFFFCFCFC);
            statusView.setBackgroundResource(R.drawable.bg_read_history_add_bookshelf);
        }
    }

    /**
     * 听书类型的有声封面图
     */
    public void setType(int type) {
        // Every other type value hides the overlay icon.
        if (type == 27 || type == 26) {
            voiceIcon.setVisibility(VISIBLE);
        }else {
            voiceIcon.setVisibility(GONE);
        }
    }


}
