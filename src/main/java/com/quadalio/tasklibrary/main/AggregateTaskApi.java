package com.quadalio.tasklibrary.main;

import android.content.Context;

/**
 * What the host app does for the task pages: share an article a task asks the user to share.
 */
public interface AggregateTaskApi {
    void shareArticle(Context context, String imageUrl, String wxFlag, String title, String link, String content);
}
