/*
 * One row of a price reminder list. It inflates price_remind_item into itself and exposes the
 * cover, name, price, reduce and action views as public fields for the caller to fill.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.vellelor.iReaderFree.R;

public class PriceRemindItem extends LinearLayout {

    public CoverView coverView;
    public TextView nameView;
    public TextView priceView;
    public TextView remindView;
    public TextView actionView;

    public PriceRemindItem(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.price_remind_item, this);
        coverView = findViewById(R.id.price_remind_cover);
        nameView = findViewById(R.id.price_remind_name);
        priceView = findViewById(R.id.price_remind_price);
        remindView = findViewById(R.id.price_remind_reduce);
        actionView = findViewById(R.id.price_remind_action);
    }
}
