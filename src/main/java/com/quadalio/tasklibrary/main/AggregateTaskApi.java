package com.quadalio.tasklibrary.main;

import android.content.Context;

public interface AggregateTaskApi {
    void shareArticle(Context context, String imageUrl, String wxFlag, String title, String link, String content);
}
