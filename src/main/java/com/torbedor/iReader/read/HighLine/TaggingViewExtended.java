/*
 * A text view that shows an HTML string in white and turns each link in it into a clickable span.
 * The span reports the link's URL to a listener instead of opening it. Sizing is deferred:
 * startLoad posts a measurement, at most maxWidth wide, and passes the measured width and height
 * to the load listener. Both listeners are read only when a click or the posted run happens, so
 * they can be set after construction.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class TaggingViewExtended extends TextView {

    public interface OnClickLinkListener {
        void onClickLink(String link);
    }

    public interface OnLoadListener {
        void onLoad(int textWidth, int textHeight);
    }

    private final int mMaxWidth;
    private OnClickLinkListener mLinkListener;
    private OnLoadListener mLoadListener;

    public TaggingViewExtended(Context context, String content, int maxWidth, int paddingHorizontal, int paddingVertical) {
        super(context);
        mMaxWidth = maxWidth;
        setTextColor(Color.WHITE);
        // Null content becomes empty text instead of being passed to the HTML parser.
        Spanned text = Html.fromHtml(content == null ? "" : content);
        android.text.SpannableString spannable = new android.text.SpannableString(text);
        // Each URLSpan is replaced by a ClickableSpan over the same range, so the link keeps its
        // place but reports span.getURL(). With no listener set, a click does nothing.
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mLinkListener != null) {
                        mLinkListener.onClickLink(span.getURL());
                    }
                }
            }, start, end, 0);
        }
        setText(spannable);
        // LinkMovementMethod routes taps to ClickableSpans. Without it, the links would not react.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnClickLinkListener(OnClickLinkListener listener) {
        mLinkListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * The measurement runs later from the view's message queue rather than in this call, and it
     * uses the same AT_MOST width limit as the constructor's maxWidth.
     */
    public void startLoad() {
        post(new Runnable() {
            @Override
            public void run() {
                measure(View.MeasureSpec.makeMeasureSpec(mMaxWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (mLoadListener != null) {
                    mLoadListener.onLoad(getMeasuredWidth(), getMeasuredHeight());
                }
            }
        });
    }
}
