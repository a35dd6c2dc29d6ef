package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;

public class DramaImageView extends BookImageView {

    public DramaImageView(Context context) {
        super(context);
    }
}
