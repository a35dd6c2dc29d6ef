/*
 * Shows a bottom dialog for sharing a book excerpt, reading note or review as an image card. The
 * constructor reads the Bundle arguments, builds the card pages (four styles in a ViewPager with
 * tabs for excerpts and notes, one page for reviews) and binds text, user info, a QR code and the
 * book cover to them. The cover comes from a cached file or a download. It is applied on the UI
 * thread to every page and to the off-screen page that buildShareRequest draws for the share
 * picture. For note type 2, the note text stays hidden until a server check passes, and show() is
 * entered twice: once to start the check and once from its result.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.HttpChannel;

import h3.ImageTarget;

import http.HttpEvent;
import http.HttpEventListener2;

import ia.BitmapUtil;
import util.StringUtil;
import ia.QrCodeGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import m3.ShareParams;

import s3.RequestSigner;

/**
 * Dialog that owns the card pages and also receives tab clicks from ShareTabView, which it turns
 * into ViewPager moves.
 */
public class UIShareCard extends Dialog implements ShareTabView.TabClickListener {

    /**
     * Bundle keys written by createArguments and read by readArguments; KEY_CHAPTER_ID is also
     * read when the share button is tapped.
     */
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_BOOK_NAME = "BookName";
    public static final String KEY_DIGEST = "Digest";
    public static final String KEY_IDEA = "Idea";
    public static final String KEY_AUTHOR = "Author";
    public static final String KEY_BOOK_URL = "BookUrl";
    public static final String KEY_IMAGE_URL = "ImageUrl";
    public static final String KEY_IMAGE_PATH = "ImagePath";
    public static final String KEY_CHAPTER_ID = "ChapterId";
    public static final String KEY_IDEA_TYPE = "IdeaType";
    public static final String KEY_VOTE_NUM = "VoteNum";
    public static final int DEFAULT_FLAG = 1;
    /**
     * Set while the note-check request is in flight; the share button refuses to act while it is
     * true.
     */
    public boolean mIsChecking = false;
    /**
     * Set to true as soon as a note check starts and reset only by onNoteCheckFailed, so show()
     * starts a check only when none has run or the last one failed.
     */
    public boolean mCheckDone = false;
    /**
     * Its top edge is used in show() to decide where the first-run guide image is placed.
     */
    public LinearLayout mButtonLayout;
    /**
     * An idea type of 2 on an excerpt card routes the idea text through the server note check.
     */
    public int mIdeaType;

    /**
     * IDEA cards get four styled pages in this dialog; COMMENT cards get one page in the index-2
     * style and go straight to the share sheet.
     */
    public enum ShareContentType {
        SHARE_TYPE_IDEA,//分享想法/书摘
        SHARE_TYPE_COMMENT//分享书评
    }

    public FrameLayout mRootLayout;

    public Activity mActivity;

    /**
     * Window animation and gravity fixed in the constructor and applied to the window in show().
     */
    public int mAnimStyle;
    public int mGravity;
    public int mSourceType;
    /**
     * Read once in initView; it decides the shadow view's visibility and is passed to each pager
     * page at creation.
     */
    public boolean mNightMode;

    public ShareParams mShareParams;
    public Bundle mArgs;

    /**
     * For IDEA cards this is cleared in readArguments and only refilled from mNoteContent after a
     * passing note check, so the idea block stays hidden until then.
     */
    public String mIdea;
    public String mBookId;
    public String mImagePath;
    public String mDigest;
    public String mBookName;
    public String mCoverUrl;
    public String mAuthor;
    public String mShareImageUrl;
    /**
     * Parsed HTML form of mIdea; bindIdea prefers it over the raw string when it is set.
     */
    public CharSequence mIdeaText;

    /**
     * One QR bitmap is built on first use and reused for every page and for the share page.
     */
    public Bitmap mQrBitmap;
    public ShareTabView mTabView;
    public ViewPager mViewPager;
    public TextView mCancelView;
    public TextView mShareView;
    /**
     * Set to false by loadCover when the cover file could not be read and the default cover was
     * used instead.
     */
    public boolean mCoverLoaded = true;
    public List<View> mViews;
    public ShareContentType mContentType;
    /**
     * Off-screen page created anew by each buildShareRequest call; loadCover later updates its
     * cover and can snapshot it to mShareImageUrl.
     */
    public SharePageView mPageView;
    public ShareAdapter mAdapter;
    /**
     * mNoteContent keeps the original idea text of a type-2 note for the server check;
     * mNeedNoteCheck marks that the check is required.
     */
    public boolean mNeedNoteCheck = false;
    public String mNoteContent;

    /**
     * Everything is built here through initView, so the pages exist and are bound before show() is
     * called.
     */
    public UIShareCard(Activity ctx, int source, ShareParams params, Bundle args, ShareContentType type) {
        super(ctx, R.style.DialogYesDimEnabled);
        mActivity = ctx;
        mAnimStyle = R.style.Animation_menuAnim;
        mGravity = Gravity.BOTTOM;
        mSourceType = source;
        mShareParams = params;
        mArgs = args;
        mContentType = type;
        initView(ctx);
    }

    /**
     * The first call builds a 50dp square QR code and stores it in mQrBitmap; later calls return
     * that bitmap whatever URL they are given. If generation throws, the error is logged and null
     * is returned, and because the field stays null the next call tries again.
     */
    private Bitmap createQrBitmap(String shareUrl, String path, int pageIndex) {
        if (mQrBitmap == null) {
            try {
                int size = Util.dipToPixel(getContext(), 50);
                mQrBitmap = QrCodeGenerator.createQrCode(shareUrl, size,
                        size, getContext().getResources().getColor(R.color.fcfcfc),
                        getContext().getResources().getColor(R.color.item_h1_text_color), null, path, ErrorCorrectionLevel.L);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        return mQrBitmap;
    }

    /**
     * Joins entries as key=value pairs separated by '&', skipping null entries and entries with an
     * empty key or value; only values are URL-encoded. For example {content="a b", sign=""} gives
     * "content=a+b", and an empty map or one with only empty entries gives "".
     */
    public static String buildQuery(Map<String, String> map) {

        StringBuilder stringBuffer = new StringBuilder(10);

        stringBuffer.setLength(0);
        String key = null;
        String value = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry == null)
                continue;
            key = entry.getKey();
            value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                continue;

            stringBuffer.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue())).append("&");
        }

        String buffer = stringBuffer.toString();
        if (buffer.length() < 1) {
            return "";
        }

        // Drops the '&' appended after the last pair.
        return buffer.substring(0, buffer.length() - 1);
    }

    /**
     * Order matters here: mContentType must be defaulted before readArguments, which branches on
     * it, and readArguments must run before getPageViews, whose binding reads the fields it fills.
     */
    private void initView(Context ctx) {
        FrameLayout view = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.share_card, null);
        setContentView(view);
        mRootLayout = view;
        mButtonLayout = (LinearLayout) view.findViewById(R.id.share_btn_layout);
        mTabView = (ShareTabView) view.findViewById(R.id.share_book_tabhost);
        mCancelView = (TextView) view.findViewById(R.id.tv_cancel);
        mShareView = (TextView) view.findViewById(R.id.tv_share);
        mViewPager = (ViewPager) view.findViewById(R.id.share_book_viewpager);
        // A limit of 4 keeps all four styled pages alive, so loadCover and bindAllPages can update
        // each of them directly.
        mViewPager.setOffscreenPageLimit(4);
        mNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;

        View v = view.findViewById(R.id.view_shadow);
        v.setVisibility(mNightMode ? View.GONE : View.VISIBLE);

        if (mContentType == null) {
            //兼容原接口异常问题,不传type默认为摘录型样式
            mContentType = ShareContentType.SHARE_TYPE_IDEA;
        } else if (mContentType == ShareContentType.SHARE_TYPE_COMMENT) {
            // Review cards never show this dialog's own layout; show() passes the page straight to
            // UIShare.
            mRootLayout.setVisibility(View.GONE);
        }

        readArguments();
        bindListeners();

        mAdapter = new ShareAdapter(getPageViews());
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Null or empty strings are stored as "", except chapterID, which is stored as given and may
     * stay null.
     */
    public static Bundle createArguments(String title, String bookName, String bookID, String chapterID, String idea, String digest, String author,
                                         String bookURL, String imageURL, String imagePath, int voteNum, int ideaType) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, StringUtil.isNullOrEmpty(title) ? "" : title);
        args.putString(KEY_BOOK_NAME, StringUtil.isNullOrEmpty(bookName) ? "" : bookName);
        args.putString(KEY_BOOK_ID, StringUtil.isNullOrEmpty(bookID) ? "" : bookID);
        args.putString(KEY_CHAPTER_ID, chapterID);
        args.putString(KEY_IDEA, StringUtil.isNullOrEmpty(idea) ? "" : idea);
        args.putString(KEY_DIGEST, StringUtil.isNullOrEmpty(digest) ? "" : digest);
        args.putString(KEY_AUTHOR, StringUtil.isNullOrEmpty(author) ? "" : author);
        args.putString(KEY_BOOK_URL, StringUtil.isNullOrEmpty(bookURL) ? "" : bookURL);
        args.putString(KEY_IMAGE_URL, StringUtil.isNullOrEmpty(imageURL) ? "" : imageURL);
        args.putString(KEY_IMAGE_PATH, StringUtil.isNullOrEmpty(imagePath) ? "" : imagePath);
        args.putInt(KEY_VOTE_NUM, voteNum);
        args.putInt(KEY_IDEA_TYPE, ideaType);
        return args;
    }

    private void bindListeners() {
        mTabView.setOnTabClickListener(this);

        mCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the cancel click, closes the dialog and calls recycle on the Share
                // singleton.
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = mBookName;
                data.page_key = mBookId;
                data.cli_res_type = "cancel_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                dismiss();
                Share.getInstance().recycle();
            }
        });

        mShareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = mBookName;
                data.page_key = mBookId;
                data.cli_res_type = "card_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                // Returning here also skips the cpl_share event at the end of this handler.
                if (mIsChecking) {
                    APP.showToast(R.string.share_note_is_checking);
                    return;
                } else {
                    UIShare share = new UIShare(mActivity);
                    // buildShareRequest makes a fresh off-screen page for the current pager index
                    // and records mShareImageUrl for a later cache refresh in loadCover.
                    MessageReqNote req = buildShareRequest();
                    // The off-screen page buildShareRequest drew is the picture to save.
                    share.setShareData(mPageView, req);
                    share.show();
                    share.setOnShareListener(new UIShare.ShareListener() {
                        @Override
                        public void onCancel() {

                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = mBookName;
                            data.page_key = mBookId;
                            data.cli_res_type = "cancel_share";
                            data.block_type = "window";
                            data.block_name = "分享弹窗";
                            Util.clickEvent(data);
                        }

                        @Override
                        public void onShare(int type) {
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = mBookName;
                            data.page_key = mBookId;
                            data.cli_res_type = "share";
                            data.block_type = "window";
                            data.block_name = "分享弹窗";
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("share_type", ShareUtil.getShareType(type));
                            data.ext = map;
                            Util.clickEvent(data);
                            // This card dialog is closed only after a share target is picked, not
                            // when the share sheet is cancelled.
                            dismiss();
                        }
                    });
                }

                // The type is "shuzhai" when no idea text is shown and "xiangfa" when it is, and
                // "pic" for review cards; tpl_id is the current pager index.
                ArrayMap<String, String> ams = new ArrayMap();
                String cid = mArgs.getString(KEY_CHAPTER_ID);
                ams.put("bid", TextUtils.isEmpty(mBookId) ? "" : mBookId);
                ams.put("cid", TextUtils.isEmpty(cid) ? "" : cid);
                if (mContentType == null || mContentType != ShareContentType.SHARE_TYPE_COMMENT) {
                    ams.put("type", TextUtils.isEmpty(mIdea) ? "shuzhai" : "xiangfa");
                } else {
                    ams.put("type", "pic");
                }

                ams.put("tpl_id", String.valueOf((mViewPager.getCurrentItem())));
                BEvent.event("cpl_share", ams);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = mBookName;
                data.page_key = mBookId;
                data.cli_res_type = "line_theme";
                data.cli_res_id = String.valueOf(arg0);
                data.cli_res_name = "style-" + arg0;
                Util.clickEvent(data);
                // Keeps the tab strip highlight in step with swipes.
                mTabView.selectTab(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Only the index-2 card style and review cards get a blurred cover as their background; other
     * pages are left as they are. It uses the loaded bitmap for the path, or the default cover
     * drawable when there is none. The blur is computed on the calling thread and the result is
     * set on the UI thread, and only when both target and result are non-null.
     */
    private void applyBlurCover(final ImageTarget imageTarget, String path, final int pageIndex) {
        if (pageIndex == 2 || mContentType == ShareContentType.SHARE_TYPE_COMMENT) {
            Bitmap bitmap = VolleyLoader.getInstance().get(path, 0, 0);
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_book_default_cover_icon);


            final Bitmap blurred = ImageBlur.blur(bitmap, 30, 40, 5);
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageTarget != null && blurred != null)
                        imageTarget.setBitmap(blurred);
                }
            });
        }
    }

    private void showQrCode(ImageView imageView, int pageIndex, boolean dash) {

        // The base share URL gets the /share/<bookId> path with the user name, the fixed tracking
        // parameters and Device.P2 only for a non-empty book id other than "0"; otherwise the base
        // URL is used alone.
        StringBuilder URL = new StringBuilder(com.torbedor.iReader.app.URL.URL_SHARE_BASE);

        if (!TextUtils.isEmpty(mBookId) && !mBookId.equals("0")) {
            URL.append("/share/");
            URL.append(mBookId);
            URL.append("?shareUsr=");
            URL.append(Account.getInstance().getUserName());
            URL.append("&isCode=1&logCa=share_show");
            URL.append("&p2=");
            URL.append(Device.P2);
        }

        String shareUrl = URL.toString();

        // The cache path is the cache directory plus the URL's hashCode plus "_dr", so a different
        // URL gives a different path.
        String path = PATH.getCacheDir() + String.valueOf(shareUrl.hashCode()) + "_dr";
        int pad = Util.dipToPixel(getContext(), 1);
        // The right padding is one pixel smaller than the other three sides.
        imageView.setPadding(pad, pad, pad - 1, pad);
        imageView.setBackgroundColor(getContext().getResources().getColor(R.color.fcfcfc));
        imageView.setImageBitmap(createQrBitmap(shareUrl, path, pageIndex));
    }

    /**
     * Posts the note text to the check endpoint. Code 0 counts as failure. For code 5, the string
     * body is parsed as JSON: a non-zero "code" counts as failure, and otherwise the integer
     * "body" goes to handleNoteCheckResult. Any other code only clears mIsChecking.
     */
    private void requestNoteCheck() {
        mIsChecking = true;
        // mCheckDone is set before the reply arrives, so the show() call that
        // handleNoteCheckResult makes later goes past the check to super.show().
        mCheckDone = true;
        String url = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("content", mNoteContent);
        // Signing is applied to the map before buildQuery, so its effect on the map ends up in the
        // posted body.
        RequestSigner.sign(params);

        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object object, Object... args) {
                mIsChecking = false;
                switch (what) {
                    case 0:
                        onNoteCheckFailed();
                        break;

                    case 5:
                        if (object == null || !(object instanceof String)) {
                            onNoteCheckFailed();
                        } else {
                            JSONObject jsonObj = JSON.parseObject((String)object);
                            if (jsonObj != null) {
                                int ret = jsonObj.getIntValue("code");
                                if (ret != 0) {
                                    onNoteCheckFailed();
                                } else {
                                    int retCode = jsonObj.getIntValue("body");
                                    handleNoteCheckResult(retCode);
                                }
                            }
                        }
                        break;

                }
            }
        };
        try {
            // A synchronous exception while posting takes the same failure path as a failed reply.
            PluginRely.postUrlString(false, url, listener, null, buildQuery(params));
        } catch (Exception e) {

            LOG.e(e);
            onNoteCheckFailed();
        }
    }

    /**
     * Only a result of 1 passes. A pass copies mNoteContent back into mIdea and re-parses it; any
     * other result leaves mIdea empty and shows a toast. All pages are then rebound and show() is
     * called again, which now reaches super.show() because mCheckDone is true.
     */
    private void handleNoteCheckResult(final int result) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean pass = result == 1;
                mIdea = pass ? mNoteContent : "";
                if (!StringUtil.isNullOrEmpty(mIdea))
                    mIdeaText = ZyEditorHelper.fromHtml(mIdea);

                bindAllPages(false);
                mAdapter.notifyDataSetChanged();
                if (!pass) {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                UIShareCard.this.show();
            }
        });
    }

    /**
     * Forwards dialog input to the host activity's onUserInteraction, which would otherwise not
     * see events consumed by this dialog.
     */
    private void onUserInteraction() {
        mActivity.onUserInteraction();
    }

    /**
     * Clearing mCheckDone lets the next show() start a new check. The progress dialog is hidden on
     * the UI thread, a toast is shown and an open dialog is dismissed.
     */
    private void onNoteCheckFailed() {
        mCheckDone = false;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                APP.hideProgressDialog();
            }
        });
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing()) {
            this.dismiss();
        }
    }

    /**
     * For IDEA cards, mIdea is always cleared, so pages open without the idea block; only idea
     * type 2 first saves the text for the note check. For COMMENT cards, the idea is kept and its
     * HTML is parsed into mIdeaText.
     */
    private void readArguments() {
        mBookId = mArgs.getString(KEY_BOOK_ID);
        mIdea = mArgs.getString(KEY_IDEA);
        mImagePath = mArgs.getString(KEY_IMAGE_PATH);
        mDigest = mArgs.getString(KEY_DIGEST);
        mBookName = mArgs.getString(KEY_BOOK_NAME);
        mCoverUrl = mArgs.getString(KEY_IMAGE_URL);
        mAuthor = mArgs.getString(KEY_AUTHOR);
        mIdeaType = mArgs.getInt(KEY_IDEA_TYPE);
        if (ShareContentType.SHARE_TYPE_IDEA == mContentType) {
            if (2 == mIdeaType) {
                mNeedNoteCheck = true;
                mNoteContent = mIdea;
            }
            mIdea = "";
        } else if (ShareContentType.SHARE_TYPE_COMMENT == mContentType) {
            if (!StringUtil.isNullOrEmpty(mIdea))
                mIdeaText = ZyEditorHelper.fromHtml(mIdea);
        }
    }

    private void bindBookInfo(SharePageView v, String name, String author) {
        if (v == null)
            return;
        TextView view = (TextView) v.findViewById(R.id.id_book_name);
        view.setText(name);
        view = (TextView) v.findViewById(R.id.id_book_author);
        view.setText(author);
    }

    /**
     * An empty digest hides the digest view, and this runs after bindVotes and bindUserInfo in
     * bindPage, so it decides the digest's final visibility.
     */
    private void bindDigest(SharePageView v, String digest) {

        if (v == null)
            return;

        if (!TextUtils.isEmpty(digest)) {
            v.digestView.setVisibility(View.VISIBLE);
            v.digestView.setText(digest);
        } else {
            v.digestView.setVisibility(View.GONE);
        }
    }

    /**
     * If no image path is given, one is derived from the cover URL's hash, or the book id's hash
     * when no URL is given. A cached file is used directly. Otherwise the cover is downloaded,
     * falling back to the cover-download endpoint by book id when no URL is given.
     */
    private void loadCoverIfNeeded() {
        // No pages means nothing to put a cover on.
        if (mViews == null || mViews.size() < 1)
            return;
        if (TextUtils.isEmpty(mImagePath)) {
            // With an empty cover URL and book id "123", the path is the cache directory followed
            // by "123".hashCode(), i.e. 48690; a null book id hashes the string "null".
            mImagePath = PATH.getCacheDir() + (TextUtils.isEmpty(mCoverUrl) ? String.valueOf(mBookId) : mCoverUrl).hashCode();
        }

        if (FILE.isExist(mImagePath)) {
            loadCover(false, false);
        } else {
            String url = mCoverUrl;
            if (StringUtil.isEmpty(url) && !StringUtil.isEmpty(mBookId)) {
                url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + mBookId);
            }
            HttpChannel ch = new HttpChannel();
            ch.setOnHttpEventListener(new HttpEventListener2() {
                @Override
                public void onHttpEvent(HttpEvent event, int what, Object obj) {
                    // Codes 0 and 7 both lead to loadCover, which falls back to the default cover
                    // if the file still cannot be read.
                    if (what == 0) {
                        loadCover(true, false);
                    } else if (what == 7) {
                        loadCover(true, false);
                    }
                }
            });
            ch.download(url, mImagePath);
        }
    }

    /**
     * Runs on the UI thread. It loads the cover from mImagePath, or the default cover if that
     * fails, and puts it on every pager page unless ignorePageChange is true. It always updates
     * mPageView if that page exists. With saveBmp2Cache and a known mShareImageUrl, it
     * re-snapshots mPageView to that path, so a share image made before the download finished gets
     * the real cover.
     */
    private void loadCover(final boolean saveBmp2Cache, final boolean ignorePageChange) {

        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCoverLoaded = true;
                Bitmap bitmap = VolleyLoader.getInstance().get(mImagePath, 0, 0);
                if (bitmap == null) {
                    mCoverLoaded = false;
                    bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.img_book_cover_default);
                }

                if (ignorePageChange == false) {
                    for (int i = 0, count = mViews.size(); i < count; i++) {
                        MultiShapeView coverView = (MultiShapeView) mViews.get(i).findViewById(R.id.id_book);
                        coverView.setImageBitmap(bitmap);
                        // Each page's own index is passed, so only page 2 (or the single review
                        // page) gets the blurred background.
                        applyBlurCover(((SharePageView) mViews.get(i)).getBackground(), mImagePath, i);
                    }
                }

                if (mPageView != null) {
                    MultiShapeView coverView = (MultiShapeView) mPageView.findViewById(R.id.id_book);
                    coverView.setImageBitmap(bitmap);
                    // For review cards the current item is 0, but applyBlurCover still blurs
                    // because it also checks the content type.
                    applyBlurCover(mPageView.getBackground(), mImagePath, mViewPager.getCurrentItem());
                    if (saveBmp2Cache && !TextUtils.isEmpty(mShareImageUrl)) {
                        Bitmap noteBmp = BitmapUtil.getViewBitmap(mPageView);
                        BitmapUtil.saveBitmap(noteBmp, mShareImageUrl);
                    }
                }
            }
        });
    }

    /**
     * Shows mIdeaText when it is set and the raw mIdea otherwise; an empty mIdea hides the whole
     * idea block.
     */
    private void bindIdea(SharePageView v, int pageIndex) {

        if (v == null)
            return;

        TextView textView = (DashTextView) v.findViewById(R.id.id_book_idea);

        if (StringUtil.isNullOrEmpty(mIdea)) {
            v.ideaLayout.setVisibility(View.GONE);

        } else {
            if (mIdeaText == null) {
                textView.setText(mIdea);
            } else {
                textView.setText(SpannableStringBuilder.valueOf(mIdeaText));
            }
            // The index-3 card style gets 6.6dp of extra bottom padding under the idea text.
            if (pageIndex == 3) {
                textView.setPadding(0, 0, 0, Util.dipToPixel(getContext(), 6.6f));
            }
            v.ideaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取出页面上关键控件，绑定数据
     */
    private void bindPage(SharePageView v, boolean dash, int pageIndex) {

        if (v == null)
            return;

        // Review cards show a vote score. Other cards show the user's avatar, a title and the
        // current date taken from DRMHelper's clock.
        if (mContentType == ShareContentType.SHARE_TYPE_COMMENT) {
            bindVotes(v, mArgs.getInt(KEY_VOTE_NUM));
        } else {
            // The name is the nickname, then the user name, then "我", followed by a suffix that
            // depends on whether idea text is shown; e.g. no nickname, user name "reader1" and no
            // idea gives "reader1的摘录".
            String dialogTitle = (TextUtils.isEmpty(Account.getInstance().getNickName()) ? (TextUtils.isEmpty(Account.getInstance().getUserName()) ? "我" : Account.getInstance().getUserName()) : Account.getInstance().getNickName())

                    + (TextUtils.isEmpty(mIdea) ? "的摘录" : "的读书手札");

            String success = Account.getInstance().getAvatarUrl();
            bindUserInfo(v, success, dialogTitle, Util.getDateStr(new Date(DRMHelper.getCurrentTime())));
        }

        bindIdea(v, pageIndex);
        bindDigest(v, mDigest);
        bindBookInfo(v, mBookName, mAuthor);
        bindQr(v, pageIndex);
    }

    /**
     * Used after a note check to rebind every pager page with the new mIdea. The cover path is
     * derived here the same way as in loadCoverIfNeeded.
     */
    private void bindAllPages(boolean dash) {
        if (TextUtils.isEmpty(mImagePath)) {
            mImagePath = PATH.getCacheDir() + (TextUtils.isEmpty(mCoverUrl) ? String.valueOf(mBookId) : mCoverUrl).hashCode();
        }
        for (int i = 0; i < mViews.size(); i++) {
            bindPage((SharePageView) mViews.get(i), dash, i);
        }
    }

    private void bindQr(SharePageView v, int pageIndex) {
        if (v == null)
            return;
        // The dashed style applies only to the index-3 page in day mode.
        boolean dash = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight && pageIndex == 3;
        ImageView imageView = (ImageView) v.findViewById(R.id.id_iv_qr_code);
        showQrCode(imageView, pageIndex, dash);
    }

    /**
     * 绑定评论投票
     */
    private void bindVotes(SharePageView v, int vote) {
        if (v == null)
            return;

        v.userInfoLayout.setVisibility(View.GONE);
        v.digestView.setVisibility(View.VISIBLE);
        StarView starView = (StarView) v.findViewById(R.id.id_share_comment);
        starView.setScore(5f, vote);
    }

    private void bindUserInfo(SharePageView v, String avatar, String name, String citetime) {
        if (v == null)
            return;

        // The digest is hidden here, but bindDigest runs afterwards in bindPage and sets the final
        // visibility.
        v.digestView.setVisibility(View.GONE);
        v.userInfoLayout.setVisibility(View.VISIBLE);
        MultiShapeView iv = (MultiShapeView) v.findViewById(R.id.id_user_cover);
        Util.setCover(iv, avatar);

        TextView tv = (TextView) v.findViewById(R.id.id_user_name);
        tv.setText(name);
        tv = (TextView) v.findViewById(R.id.id_share_time);
        tv.setText(citetime);
    }

    /**
     * Pages are built once and cached in mViews. Review content gets one page in the index-2
     * style, and other content gets four pages with indices 0 to 3. Each page is bound as it is
     * created, and the cover load starts only after all pages are in the list, because
     * loadCoverIfNeeded returns early on an empty list.
     */
    public List<View> getPageViews() {

        if (mViews == null) {
            mViews = new ArrayList<View>();
            SharePageView view;
            int pageIndex;
            int size = mContentType == ShareContentType.SHARE_TYPE_COMMENT ? 1 : 4;
            for (int i = 0; i < size; i++) {
                view = new SharePageView(mActivity);
                pageIndex = mContentType == ShareContentType.SHARE_TYPE_COMMENT ? 2 : i;
                view.init(false, mContentType == ShareContentType.SHARE_TYPE_COMMENT, mNightMode, pageIndex);
                if (mContentType == ShareContentType.SHARE_TYPE_COMMENT) {//评论分享时清除内边距
                    view.findViewById(R.id.share_book_scroll_layout).setPadding(0, 0, 0, 0);
                }
                bindPage(view, mNightMode, pageIndex);
                mViews.add(view);
            }
            loadCoverIfNeeded();
        }
        return mViews;
    }

    /**
     * Each call creates a new share page in day mode for the current style, or style 2 for
     * reviews, and binds it like a pager page. The cover is put on it by a posted loadCover that
     * leaves the pager pages alone. The request's image URL is kept so a later cover download can
     * refresh the saved picture.
     */
    public MessageReqNote buildShareRequest() {
        mPageView = new SharePageView(getContext());
        int pageIndex = mContentType == ShareContentType.SHARE_TYPE_COMMENT ? 2 : mViewPager.getCurrentItem();
        mPageView.init(true, mContentType == ShareContentType.SHARE_TYPE_COMMENT, false, pageIndex);

        bindPage(mPageView, false, pageIndex);

        loadCover(false, true);
        MessageReqNote req = ShareUtil.getReqFromBundle(mPageView, mArgs);
        mShareImageUrl = req.mImageURL;
        return req;
    }

    @Override
    public void onTabClick(int index) {
        // The modulo applies only to the current item, before the subtraction. With four pages the
        // item is below 4, so for current 1 and tab 3, s is 2 and the pager moves twice, one page
        // at a time.
        int s = index - mViewPager.getCurrentItem() % 4;

        for (int i = 0; i < (s > 0 ? s : -s); i++) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + (s > 0 ? 1 : -1));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // All three dispatch overrides report the event to the activity before normal handling.
        onUserInteraction();
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        onUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Review cards never show this dialog. If a page exists, a share request is built and the
        // share sheet opens with the first page.
        if (mContentType == ShareContentType.SHARE_TYPE_COMMENT) {
            if (mViews != null && mViews.size() >= 1) {
                UIShare share = new UIShare(mActivity);
                MessageReqNote req = buildShareRequest();
                share.setShareData(mViews.get(0), req);
                share.show();
            }
        } else {
            if (!isShowing()) {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                // -1 is MATCH_PARENT, so the window fills the screen at mGravity.
                wl.height = -1;
                wl.width = -1;
                wl.gravity = mGravity;
                getWindow().setAttributes(wl);
                if (mAnimStyle != 0) {
                    getWindow().setWindowAnimations(mAnimStyle);
                }

                if (mContentType == ShareContentType.SHARE_TYPE_IDEA) {
                    // The 250ms delay lets the dialog lay out first, so the view positions used
                    // below are measured. The guide and the privacy toast each appear once,
                    // controlled by stored flags.
                    mViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing() && !SPHelperTemp.getInstance().getBoolean("guideNew13", false)) {
                                final FrameLayout guideParentLayout = new FrameLayout(mActivity);
                                ImageView guideLayout = new NightShadowImageView(mActivity);
                                guideLayout.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                guideLayout.setImageResource(R.drawable.guide_idea_share_center);
                                guideParentLayout.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent l) {
                                        // Any touch on the overlay removes it; returning false
                                        // leaves the touch unconsumed.
                                        if (guideParentLayout.getParent() != null) {
                                            BookSHUtil.removeFromParent(guideParentLayout);
                                        }
                                        return false;
                                    }
                                });
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(APP.getAppContext(), 64));
                                View showView = mViews.get(mViewPager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);
                                // If the card ends less than 10dp above the button row, the guide
                                // is centred in the dialog; otherwise it is centred on the visible
                                // card.
                                if (mButtonLayout.getTop() - mViewPager.getTop() - showView.getBottom() < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                    params.gravity = Gravity.CENTER;
                                } else {
                                    // Example: pager top 100, card top 20, card height 400 and a
                                    // guide height of 128px give a top margin of 100 + 20 + 200 −
                                    // 64 = 256.
                                    params.topMargin = mViewPager.getTop() + showView.getTop() + showView.getHeight() / 2 - params.height / 2;
                                    params.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                guideParentLayout.addView(guideLayout, params);
                                mRootLayout.addView(guideParentLayout, new FrameLayout.LayoutParams(-1, -1));
                                SPHelperTemp.getInstance().setBoolean("guideNew13", true);
                            }
                            // The one-time privacy toast is skipped for notes that need a server
                            // check.
                            if (isShowing() && !mNeedNoteCheck && !SPHelperTemp.getInstance().getBoolean("privateNoe", false)) {
                                APP.showToast(R.string.share_note_private);
                                SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                            }
                        }
                    }, 250);
                }
            }
            // Both cancel and dismiss close the navigation bar again when the host is the TXT
            // reader activity. These listeners are set again on every show() call.
            this.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    if (mActivity != null && mActivity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(mActivity);
                    }
                }
            });
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    if (mActivity != null && mActivity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(mActivity);
                    }
                }
            });
            // The first show() of a type-2 note only starts the check behind a progress dialog and
            // returns. The dialog appears later, when handleNoteCheckResult calls show() again
            // with mCheckDone set.
            if (mNeedNoteCheck && !TextUtils.isEmpty(mNoteContent)) {
                if (!mCheckDone) {
                    APP.showProgressDialog("");
                    requestNoteCheck();
                    return;
                } else {
                    APP.hideProgressDialog();
                }
            }
            // The progress dialog is hidden on every path that reaches super.show(), including
            // when no check was needed.
            APP.hideProgressDialog();
            super.show();
        }
    }
}
