/*
 * Builds and binds one reading-history row, which holds a cover, an audio or short-play badge,
 * title and progress text, a selection checkbox and an action button. The adapter's holder calls
 * bindModel or bindSearchModel for each model and calls setSelectMode when edit mode flips. Taps
 * on the action button are passed to the listener given through setActionListener. Both bind
 * methods refresh the action button, the audio icon and the checkbox every time. They rewrite the
 * title and description only when a different model object arrives, and bindModel also rewrites
 * the exposure data and cover only in that case. The cover loads asynchronously and is tagged with
 * its URL, so a late result for a recycled row is dropped.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.voice.media.MediaPlayerManager;

/**
 * @description 历史item ui
 *
 */
public class ReadHistoryLayout extends ConstraintLayout {
    /**
     * Sizes are dp values converted to pixels with this view's resources when the view is
     * constructed. This one is the corner radius of the cover placeholder.
     */
    int cornerRadius = Util.dipToPixel(getResources(), 3);
    /**
     * This is the vertical padding of the row. largePadding below is the horizontal padding, and
     * both are applied in initViews.
     */
    int smallPadding = Util.dipToPixel(getResources(), 10);
    /**
     * 继续阅读的圆弧r
     */
    int buttonRadius = Util.dipToPixel(getResources(), 12);
    /**
     * 阅读item的padding
     */
    int largePadding = Util.dipToPixel(getResources(), 20);
    /**
     * 封面的宽和高
     */
    int coverWidth = Util.dipToPixel(getResources(), 45);
    /**
     * The 45x60 size is both the placeholder size and the width and height requested from the
     * image loader.
     */
    int coverHeight = Util.dipToPixel(getResources(), 60);

    private MultiShapeView coverView;
    private ImageView voiceIcon;
    private ImageView shortPlayIcon;
    private TextView titleView;
    private TextView chapterView;
    public CheckBox checkBox;
    public TextView actionView;
    /**
     * Holds the last bound model. It is compared by reference to decide whether the text and cover
     * must be rewritten.
     */
    private ReadHistoryModel model;
    /**
     * Holds the fromSource of the last bind. updateActionText reads it for the listen branch.
     */
    private String sourceTag;
    private View.OnClickListener actionListener;
    /**
     * Set only by the two-argument constructor. The attribute-based constructors leave it false,
     * which keeps the action button hidden.
     */
    private boolean showAction;

    public ReadHistoryLayout(Context context, boolean showAction) {
        super(context);
        // Assigned before initViews because initViews and setSelectMode read it.
        this.showAction = showAction;
        initViews(context);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        // Inflating with this as the root adds the layout's children to this ConstraintLayout, so
        // the findViewById calls below find them.
        inflate(context, R.layout.history_item_layout, this);
        setPadding(largePadding, smallPadding, largePadding, smallPadding);
        setBackgroundResource(R.drawable.bg_readhistory_setting_item);
        coverView = findViewById(R.id.id_history_book);
        // Passes the top margin of the params created just above, which is 0.
        coverView.setmEventExposeFixY(lp.topMargin);
        Bitmap mDefaultBitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
        coverView.setImageDefault(mDefaultBitmap);
        voiceIcon = findViewById(R.id.id_voice_view);
        shortPlayIcon = findViewById(R.id.id_shorplay_view);
        titleView = findViewById(R.id.id_history_tv_title);
        chapterView = findViewById(R.id.id_history_tv_chapterName);
        actionView = findViewById(R.id.id_history_tv_action);
        actionView.setClickable(true);
        checkBox = findViewById(R.id.id_history_select);
        checkBox.setFocusable(false);
        // The checkbox takes neither focus nor clicks, so taps reach the row and Holder toggles
        // it.
        checkBox.setClickable(false);
        // Hides the checkbox and anchors the text views before the first bind.
        setSelectMode(false);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Action-button taps are forwarded only when a listener is set, and tracking
                // follows either way.
                if (actionListener != null) {
                    actionListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        actionView.setVisibility(showAction ? VISIBLE : GONE);
    }

    /**
     * A model already on the bookshelf gets the orange open-style button. Otherwise the button is
     * a translucent grey pill: short plays show the fixed "追剧" text, and others show downloading
     * or add-to-bookshelf according to isDowning.
     */
    private void updateActionButton(ReadHistoryModel model) {
        if (model.isExistInBookshelf()) {
            updateActionText();
        } else {
            actionView.setBackground(Util.getShapeRoundBg(0, 0, buttonRadius, 0x0D222222));
            actionView.setTextColor(0xA6222222);
            if (model.isShortPlay()) {
                actionView.setText("追剧");
            } else {
                actionView.setText(model.isDowning ? R.string.download_text_downloading : R.string.add_to_bookshelf);
            }
        }
    }

    public CharSequence highlightKeyword(String title, String keyWord) {
        // An empty title or keyword returns the title unchanged. Otherwise every case-sensitive
        // literal occurrence of the keyword is wrapped with the cloud_search_text format, and the
        // whole title is parsed as HTML. For title "abcab" and keyword "ab", both occurrences are
        // wrapped.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(keyWord)) {
            return title;
        } else {
            return Html.fromHtml(title.replace(keyWord, String.format(APP.getString(R.string.cloud_search_text), keyWord)));
        }
    }

    public void setActionListener(OnClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void bindSearchModel(ReadHistoryModel model, boolean selected, String keyWord, boolean hasDivider, String fromPage, String fromSource) {
        // A rebind of the same object leaves the title and description as they are, even if that
        // object's fields changed.
        boolean modelChange = this.model != model;
        this.model = model;
        this.sourceTag = fromSource;
        // Runs after model and sourceTag are assigned, because updateActionText reads those fields
        // rather than an argument.
        this.updateActionButton(model);
        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(VISIBLE);
            // The media player's state for this book id decides the icon. State 3 shows pause and
            // every other state shows play.
            int state = MediaPlayerManager.getInstance().getPlayState(model.getBookIdInt());
            if (state == 3) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else if (model.isListenAndRead() && "听书".equals(fromSource)) {
            voiceIcon.setVisibility(VISIBLE);
            // bookId must parse as an int here, or parseInt throws NumberFormatException.
            if(TTSEntryUtils.isCurrentBookTTSPlaying(model.bookPath, Integer.parseInt(model.bookId))) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        }else {
            voiceIcon.setVisibility(GONE);
        }
        // The checkbox is set on every bind because the selection can change without the model
        // changing.
        checkBox.setChecked(selected);

        if (modelChange) {
            titleView.setText(highlightKeyword(model.bookName, keyWord));
            chapterView.setText(model.getHistoryDesc());
        }
    }

    public void bindModel(ReadHistoryModel model, boolean selected, String keyWord, boolean hasDivider, String fromPage, String fromSource) {
        boolean modelChange = this.model != model;
        this.model = model;
        this.sourceTag = fromSource;
        this.updateActionButton(model);
        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(VISIBLE);
            int state = MediaPlayerManager.getInstance().getPlayState(model.getBookIdInt());
            if (state == 3) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else if (model.isListenAndRead() && "听书".equals(fromSource)) {
            voiceIcon.setVisibility(VISIBLE);
            if(TTSEntryUtils.isCurrentBookTTSPlaying(model.bookPath, Integer.parseInt(model.bookId))) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        }else {
            voiceIcon.setVisibility(GONE);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so the neighbouring views do not
        // shift between short-play and other rows.
        shortPlayIcon.setVisibility(model.isShortPlay() ? VISIBLE : INVISIBLE);
        checkBox.setChecked(selected);

        if (modelChange) {
            titleView.setText(highlightKeyword(model.bookName, keyWord));
            chapterView.setText(model.getHistoryDesc());

            // Exposure data differs by kind. Short plays use a dedicated event type, their name as
            // the resource style and fromSource as the search word. Other models use
            // "history_new", their position as the resource id and fromPage as the content style.
            if (model.isShortPlay()) {
                model.setEvent_type("event_history_shortplay_expose");
                model.setResStyle(model.bookName);
                model.setSearchWord(fromSource);
            } else {
                model.setResStyle("history_new");
                model.setResId(model.position);
                model.setContentStyle(fromPage);
            }

            coverView.setExposeEvent(model);
            coverView.resetCover();

            // A translucent grey rounded rectangle of cover size is shown until the image arrives,
            // and it is reused if loading fails.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setColor(0x0D222222);
            gradientDrawable.setStroke(0, Color.TRANSPARENT);
            gradientDrawable.setSize((int) coverWidth, (int) coverHeight);
            coverView.setCoverDrawable(gradientDrawable);

            // bookId is parsed again with Integer.valueOf, so it must be numeric here as well.
            String pathUrl = BookCoverManager.getCoverUrl(model.type, Integer.valueOf(model.bookId));

            // The tag records the URL this row expects. Both callbacks compare the returned URL
            // with it, so a result arriving after the row was rebound to another model is ignored.
            coverView.setTag(R.id.tag_key, pathUrl);
            PluginRely.loadImage(pathUrl,
                    new ZyImageLoaderListener() {

                        @Override
                        public void onError(Exception e, String url, Drawable drawable) {
                            if (TextUtils.equals(url, (String) coverView.getTag(R.id.tag_key))) {
                                coverView.setCoverDrawable(gradientDrawable);
                            }
                        }

                        @Override
                        public void onResponse(Bitmap bitmap, String url, boolean isCache) {
                            if (TextUtils.equals(url, (String) coverView.getTag(R.id.tag_key))) {
                                coverView.setImageBitmap(bitmap);
                            }
                        }
                    },
                    coverWidth,
                    coverHeight,
                    Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Paints the button orange with white text. The label is listen-now for audio items, and for
     * listen-and-read items last bound with source "听书". It is watch-now for short plays and
     * read-now otherwise. It uses the model and sourceTag from the last bind, so it must not run
     * before one.
     */
    public void updateActionText() {
        actionView.setBackground(Util.getShapeRoundBg(0, 0, buttonRadius, 0xFFFF6B2C));
        actionView.setTextColor(0xffffffff);
        if (
                (model.isListenAndRead() && "听书".equals(sourceTag)) || model.isTingOrAlbum()) {
            actionView.setText(R.string.read_history_listen_right_now);
        } else if (model.isShortPlay()) {
            actionView.setText(R.string.read_history_watch_shortplay_right_now);
        } else {
            actionView.setText(R.string.read_history_read_right_now);
        }
    }

    public void setSelectMode(boolean selectMode) {
        // The action button shows only outside select mode and only when showAction is set.
        actionView.setVisibility(!selectMode && showAction ? VISIBLE : GONE);
        ConstraintSet cs = new ConstraintSet();
        // The current constraints are cloned and reapplied, so only the right edges of the title
        // and chapter views move. They attach to the action button when it is visible, and to the
        // checkbox otherwise.
        cs.clone(this);
        if (actionView.getVisibility() == VISIBLE) {
            cs.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
            cs.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
        } else {
            cs.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
            cs.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
        }
        cs.applyTo(this);

        // When the checkbox is GONE, ConstraintLayout still resolves constraints against it as a
        // zero-size point at its position.
        if (selectMode) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }
}
