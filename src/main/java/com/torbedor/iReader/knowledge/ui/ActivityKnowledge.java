/*
 * Builds or reuses the knowledge page URL, puts it into the launching intent for ActivityWeb, and
 * supplies KnowledgeFragment as the page, which intercepts links carrying a jumpChapter query
 * parameter. The URL lives in a static field, so a recover launch in a later activity instance
 * reuses it.
 */
package com.torbedor.iReader.knowledge.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.ui.fragment.WebFragment;

// A selected word's knowledge page (the server's); a chapter link of it takes the reader back to
// that chapter (result 12290).
public class ActivityKnowledge extends ActivityWeb {

    // the page shown last, which the reader's float view brings back
    private static String sLastUrl;

    public static class KnowledgeFragment extends WebFragment {

        @Override
        public boolean shouldOverrideLoadUrl(ProgressWebView webView, String url) {
            // Links without jumpChapter, or ones arriving after the fragment has left its
            // activity, go through the base handling.
            String chapter = Uri.parse(url).getQueryParameter("jumpChapter");
            Activity activity = getActivity();
            if (chapter == null || activity == null) {
                return super.shouldOverrideLoadUrl(webView, url);
            }
            // jumpChapter must be a decimal int, or parseInt throws; returning true tells the web
            // view not to load the link.
            activity.setResult(12290, new Intent().putExtra("intent_key_knowledge_jump_chap", Integer.parseInt(chapter)));
            activity.finish();
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A fresh URL is built unless this is a recover launch and a previous URL exists; book id,
        // chapter and query are each URL-encoded before being joined.
        if (!intent.getBooleanExtra("intent_key_knowledge_is_recover", false) || sLastUrl == null) {
            sLastUrl = URL.appendURLParam(URL.URL_KNOWLEDGE + "bid=" + Uri.encode(intent.getStringExtra("intent_key_knowledge_bookid"))
                    + "&chap=" + Uri.encode(intent.getStringExtra("intent_key_knowledge_chap"))
                    + "&query=" + Uri.encode(intent.getStringExtra("intent_key_knowledge_query")));
        }
        // Written into the intent before super.onCreate runs, so the base activity sees the URL
        // and the knowledge marker.
        intent.putExtra(WebFragment.KEY_URL, sLastUrl);
        intent.putExtra(WebFragment.KEY_IS_FROM_KNOWLEDGE, true);
        // Portrait unless the caller explicitly passed false.
        setRequestedOrientation(intent.getBooleanExtra("intent_key_knowledge_is_portrait", true)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected WebFragment newPage(Bundle args) {
        KnowledgeFragment page = new KnowledgeFragment();
        page.setArguments(args);
        return page;
    }
}
