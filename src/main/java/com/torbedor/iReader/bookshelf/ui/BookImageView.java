/*
 * Draws one bookshelf grid cell: either a single book cover with its name and reading-position
 * line, or a folder showing up to four small covers on a rounded background, plus edit and select
 * badges. addBook keeps every book and builds holders for the first four distinct ones. setCover
 * builds a BookCoverDrawable for a slot and fills it from the bitmap cache or from an asynchronous
 * load that fades in. onMeasure fills static sizes once, and all instances share them. onDraw
 * picks its path from isFolder, isSingleBookMerge, isActionUp and mIsShowEnlargeBg, and the
 * Animation subclasses only interpolate fields that onDraw reads.
 */
package com.torbedor.iReader.bookshelf.ui;

import app.book.BookItem2;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorScreenSize;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import bookmodel.BookCoverInfo;
import app.bookshelf.BookCoverDrawable;
import app.bookshelf.EditNumDrawable;
import app.bookshelf.FolderDrawable;
import app.bookshelf.SelectBadgeDrawable;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.FolderBookManager;
import com.torbedor.iReader.bookshelf.manager.SelectedBookManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import ia.BitmapUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import v7.BgAnimationListener;
import v7.FolderSelectListener;
import v7.StartViewVisibleListener;
import v7.TransAnimationListener;
import player.PluginManager2;

@SuppressLint("AppCompatCustomView")
public class BookImageView extends ImageView
{
    /** 封面位置 */
    public static final int mBookTopLeftPosition = 0;
    /**
     * Slot ids used by getPostionDrawable, setDrawable, creatDrawable and startAnimation(int,
     * boolean). Ids 0 to 3 are the four folder quadrants in reading order and 10 is the single
     * large cover. The fade slot in animStart is position + 1 for a quadrant and 0 for the center,
     * and setCover maps 10 to child holder 0.
     */
    public static final int mBookTopRightPosition = 1;
    public static final int mBookBottomLeftPosition = 2;
    public static final int mBookBottomRightPosition = 3;
    public static final int mBookCenterPosition = 10;

    /**
     * Both extra line offsets are zero, so they add nothing to top1 and top2 in drawBooks as
     * written.
     */
    public static final int mAdjustPaddingFirstLine = 0;
    public static final int mAdjustPaddingSecondLine = 0;

    /**
     * Chooses how many folder covers doBooksTranslateAnima draws at animated places; only 1 to 4
     * draw anything, and any other value leaves the folder empty during that animation.
     */
    protected int mBookCounts;
    /** 是否是书架中(用于调整布局) */
    protected boolean mIsBookShelf;
    /** 是否显示戏剧标签 */
    protected boolean mDrawDramaMark;
    /**
     * Built in onMeasure from the static paddings and sizes, so it stays null until the first
     * measure; isPressed(MotionEvent) tests touch points against it.
     */
    protected Rect mSingleBookBounds = null;
    /** 文件夹名称 */
    protected String mClassName;
    /**
     * Center drawable for a single book; the four below are the folder quadrants. Each is created
     * by creatDrawable and stays null for an empty slot, and the draw and animation paths check
     * for null before using it.
     */
    public BookCoverDrawable mBookCoverDrawable;
    public BookCoverDrawable mBookCoverTopLeftDrawable;
    public BookCoverDrawable mBookCoverTopRightDrawable;
    public BookCoverDrawable mBookCoverBottomLeftDrawable;
    public BookCoverDrawable mBookCoverBottomRightDrawable;

    /**
     * When true, onDraw draws the center cover through do0BookTranslateAnima instead of drawBook,
     * so the cover follows the merge translation and scale and skips the drama mark and badges.
     */
    public boolean isSingleBookMerge;
    /**
     * In folder mode this selects doBooksTranslateAnima over drawBooks, so the quadrant covers are
     * drawn at their interpolated positions.
     */
    public boolean isActionUp;

    protected Drawable mFolderBackgroundDrawable = null;
    /** 文件夹中已选择书籍的数目 */
    protected int mFolderSelectedBookCounts = 0;

    /**
     * Scale applied to the center cover while merging; SingleBookTransAnimation moves it from
     * mStartScaleOnAnimation to mEndScaleOnAnimation.
     */
    protected float mCurrentScaleOnAnimation = 1.0f;
    protected float mStartScaleOnAnimation = 1.0f;
    protected float mEndScaleOnAnimation = 1.0f;

    public BookCoverDrawable getBookCoverDrawable()
    {
        return mBookCoverDrawable;
    }

    /**
     * Maps a slot id to its drawable. Any id other than 0 to 3 or 10 returns null, as does a slot
     * whose drawable has not been created yet.
     */
    public BookCoverDrawable getPostionDrawable(int position)
    {
        switch (position)
        {
        case mBookCenterPosition:
            return mBookCoverDrawable;
        case mBookTopLeftPosition:
            return mBookCoverTopLeftDrawable;
        case mBookTopRightPosition:
            return mBookCoverTopRightDrawable;
        case mBookBottomLeftPosition:
            return mBookCoverBottomLeftDrawable;
        case mBookBottomRightPosition:
            return mBookCoverBottomRightDrawable;
        }
        return null;
    }

    /** 是否为文件夹封面 */
    public boolean isFolder = false;

    /**
     * Set on each ACTION_DOWN and returned by onTouchEvent for the whole gesture, so the view
     * keeps the gesture only when it began on the folder select-all corner.
     */
    private boolean mIsClickForSelectAll = false;

    /**
     * Working paddings read by getTranslateX and drawBook. They start equal to the static
     * paddings, and startContinueReadAnimation shrinks them, which lets the center cover grow
     * without changing the statics that every instance shares.
     */
    private int mBookPaddingBGLeftTem = mBookPaddingBGLeft;
    private int mBookPaddingBGRightTem = mBookPaddingBGRight;
    private int mBookPaddingBGTopTem = mBookPaddingBGTop;
    private int mBookPaddingBGBottomTem = mBookPaddingBGBottom;

    /**
     * Filled in onMeasure and -1 until then.
     */
    public int mCenterImageviewHeightTop = -1;
    public int mCenterImageviewHeightBottom = -1;
    public int mCenterSmallImageviewHeight = -1;
    /** 文件夹背景色 */
    private int mInitStartBGColor;
    /**
     * Both folder colors come from the same color resource in init, so the color blend in the
     * animations stays flat unless mStartBGColor or mEndBGColor is changed elsewhere.
     */
    private int mInitEndBGColor;

    /** 移入文件夹的书籍数 */
    protected int mPushToFolderBookCounts = 0;
    /**
     * Badge showing how many books are being pushed into the folder; setPushFolderBookCount
     * creates it and sets it back to null when its animation chain ends.
     */
    protected EditNumDrawable mPushToFolderBookCountDrawable = null;
    /**
     * Field initializers run after the ImageView constructor returns, so getContext() is already
     * available here.
     */
    protected final int PUSH_BOOK_COUNT_DRAWABLE_WIDTH = Util.dipToPixel2(getContext(), 32);
    protected final int PUSH_BOOK_COUNT_DRAWABLE_HEIGHT = Util.dipToPixel2(getContext(), 32);

    /**
     * One shared fade animation drives every slot; animStart records where each slot joined it.
     */
    private CoverAnimation mCoverAnimation = new CoverAnimation();


    /**
     * All three constructors end in init(Context). A new constructor must call it too, or the
     * folder rect, paint and shadow bitmaps stay null and the folder drawing methods fail on them.
     */
    public BookImageView(Context context)
    {
        super(context);
        init(context);
    }

    public BookImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BookImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /** 通知绘制 */
    public void reDraw()
    {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /** 初始化参数 */
    protected void init(Context context)
    {
        // Resolves the folder color and fill paint, loads the shadow and folder bitmaps through
        // VolleyLoader, and sizes the select-all touch square at 40 dp.
        mInitStartBGColor = getResources().getColor(R.color.bookview_folder_bg);
        mInitEndBGColor = getResources().getColor(R.color.bookview_folder_bg);
        mFolderBGRect = new RectF();
        mFolderBGPaint = new Paint();
        mFolderBGPaint.setAntiAlias(true);
        mFolderBGPaint.setStyle(Paint.Style.FILL);
        mFolderBGPaint.setColor(mInitStartBGColor);
        // These bitmaps may come back null; initShaderBitmap retries each null one before
        // drawShader uses them.
        mBookLeftYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_left);
        mBookRightYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_right);
        mBookTopYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_top);
        mBookBottomYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_bottom);
        mBookFolderBg = VolleyLoader.getInstance().get(context, R.drawable.book_folder_bg);
        mTempRect = new Rect();

        mSelectActionRect = new Rect();
        mSelectActionWH = Util.dipToPixel(getResources(), 40);

        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(Util.dipToPixel2(getContext(), 13));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xff000000);

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Posted so the check runs after layout, when isShown and getLocationOnScreen return
        // settled values. Reporting also needs an event with a non-empty item id.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (isShown() && mExposeEvent != null && !TextUtils.isEmpty(mExposeEvent.getItemId()))
                {
                    int[] location = new int[2];
                    BookImageView.this.getLocationOnScreen(location);
                    // Only the top-left corner is tested, so a view that is partly off screen
                    // still counts when that corner lies within the screen size.
                    if (location[0] >= 0
                            && location[0] <= BehaviorScreenSize.getScreenWidth()
                            && location[1] >= 0
                            && location[1] <= BehaviorScreenSize.getScreenHeight())
                    { // 只统计在屏幕内的曝光

                        // The attach time is stamped first and then compared with the last
                        // exposure, so a second attach within 5,000 ms reports nothing. For
                        // example, with the last report at 10,000 ms, an attach at 14,000 ms gives
                        // a gap of 4,000 and sends nothing. An attach at 16,000 ms reports and
                        // moves the last time to 16,000.
                        mExposeEvent.setAttachToWindowTime(System.currentTimeMillis());
                        if (mExposeEvent.getAttachToWindowTime() - mExposeEvent.getLastExposeTime() > 5 * 1000)
                        {
                            mExposeEvent.setLastExposeTime(System.currentTimeMillis());
                            // 上报书籍曝光
                            ThirdPartyTracker.reportBookExpose(mExposeEvent.getItemId(), mExposeEvent.getShowLocation(),
                                    mExposeEvent.getItemType(), mExposeEvent.getBookSource());
                            onBookExpose(mExposeEvent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the analytics payload from the event fields and passes it to MineRely.sensorsTrack.
     * Any exception from building or sending is caught here, so it does not escape the posted
     * runnable.
     */
    private void onBookExpose(BookEvent event)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("item_type", "book");
            object.put("item_id", event.getItemId());
            object.put("content_number", event.getPosNumber());
            object.put("content_style", event.getContentStyle());
            object.put("position", event.getShowLocation());
            object.put("book_source", event.getBookSource());
            MineRely.sensorsTrack("get_Item", object);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reloads any shadow bitmap that init left null, using the application context; drawShader
     * calls it first.
     */
    private void initShaderBitmap()
    {
        if (null == mBookLeftYy)
        {
            mBookLeftYy = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_left);
        }
        if (null == mBookRightYy)
        {
            mBookRightYy = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_right);
        }
        if (null == mBookTopYy)
        {
            mBookTopYy = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_top);
        }
        if (null == mBookBottomYy)
        {
            mBookBottomYy = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_bottom);
        }
    }

    /**
     * Public and not final, so a change alters the cap for every instance; addChildHolder and
     * insertChildHolder read it on each call.
     */
    public static int MAX_SHOW_CHILD = 4;
    /**
     * Holders for at most MAX_SHOW_CHILD books, in display order; in setCover, index 0 feeds both
     * the center slot and the top-left quadrant.
     */
    protected ArrayList<BookItemHolder> mChildrenHolder = new ArrayList<>();

    /**
     * Holds every added book with no cap; only the first MAX_SHOW_CHILD distinct ones also get
     * holders.
     */
    public ArrayList<BookItem2> bookList = new ArrayList<>();

    /**
     * Null books are ignored. Otherwise the book is appended to bookList and converted to a
     * holder, which is kept only if there is room and no equal holder is present.
     */
    public void addBook(BookItem2 book)
    {
        if (book == null)
        {
            return;
        }
        bookList.add(book);
        addChildHolder(toHolder(book));
        invalidate();
    }

    /**
     * Returns null for any index outside 0 to size - 1 instead of throwing.
     */
    public BookItem2 getBookItem(int index)
    {
        return index < 0 || index >= bookList.size() ? null : bookList.get(index);
    }

    public int getBookCount()
    {
        return bookList.size();
    }

    /**
     * Copies the display fields from the book into a new holder; both type and bookType take
     * book.bookType. The playing check asks PluginManager2 for play state 3 and for a chapter of
     * this book. Because of the short-circuit, those player calls are made only for resource types
     * 26 and 27.
     */
    public static BookItemHolder toHolder(BookItem2 book)
    {
        BookItemHolder holder = new BookItemHolder();
        holder.id = book.id;
        holder.bookId = book.bookId;
        holder.name = book.name;
        holder.bookName = book.bookName;
        holder.bookType = book.bookType;
        holder.type = book.bookType;
        holder.filePath = book.filePath;
        holder.bookPath = book.path;
        holder.coverPath = book.coverPath;
        holder.author = book.author;
        holder.className = book.className;
        holder.folderName = book.folderName;
        holder.coverInfo = book.coverInfo;
        holder.resourceType = book.resourceType;
        holder.status = book.status;
        // a listen album (resource type 26 or 27, which the cover draws in voice mode) that the player plays
        holder.isPlaying = (book.resourceType == 26 || book.resourceType == 27) && PluginManager2.getInstance().getPlayState() == 3
                && PluginManager2.getInstance().getChapterOfBook(book.bookId) != null;
        return holder;
    }

    public void setItemViewType(int viewType)
    {
    }

    /**
     * Marks every existing drawable to animate again; null slots are skipped.
     */
    public void resetDrawableTimes()
    {
        BookCoverDrawable[] drawables = {mBookCoverDrawable, mBookCoverTopLeftDrawable, mBookCoverTopRightDrawable,
                mBookCoverBottomLeftDrawable, mBookCoverBottomRightDrawable};
        for (BookCoverDrawable drawable : drawables)
        {
            if (drawable != null)
            {
                drawable.setNeedAnim(true);
            }
        }
    }

    /**
     * Reuses the current name drawable when one exists, so its settings carry over. After
     * clearChild nulls it, a new one is created here.
     */
    public void setName(String name)
    {
        setNameDrawable(mNameTextDrawable != null ? mNameTextDrawable : new TextDrawable(), name);
        invalidate();
    }

    /**
     * Passes color resource ids, not color values, to the drawable. With no name drawable, only
     * the invalidate happens.
     */
    public void setTextDark(boolean dark)
    {
        if (mNameTextDrawable != null)
        {
            mNameTextDrawable.setTextColor(dark ? R.color.color_999999 : R.color.color_text);
        }
        invalidate();
    }

    /**
     * A null position becomes an empty string, so the chapter drawable always gets text.
     */
    public void setReadPosition(String position)
    {
        setChapDrawable(mChapTextDrawable != null ? mChapTextDrawable : new TextDrawable(), position == null ? "" : position);
        invalidate();
    }

    /**
     * Returns the view to an empty state for reuse. clearChild runs before reset, so the quadrant
     * drawables are already null by then and only the center drawable has its state reset. The
     * exposure event is dropped, so a recycled view reports nothing until setExposeEvent is called
     * again.
     */
    public void recycle()
    {
        bookList.clear();
        clearChild();
        reset();
        mClassName = null;
        mClassfyNameDrawable = null;
        mExposeEvent = null;
        setFolder(false);
    }

    /**
     * Callback for status and folder-name changes; setmImageStatus and setFolderName call it only
     * when the value actually changes.
     */
    public interface FolderDataListener
    {
        void onStatusChanged(ImageStatus status);

        boolean onFolderNameChanged(CharSequence oldName, CharSequence newName);
    }

    protected FolderDataListener mOnDataListener;

    public void setOnDataListener(FolderDataListener listener)
    {
        mOnDataListener = listener;
    }

    /**
     * Appends the holder only while fewer than MAX_SHOW_CHILD are held and no equal holder exists
     * (contains uses equals). Returns whether it was added.
     */
    public boolean addChildHolder(BookItemHolder holder)
    {
        if (mChildrenHolder.size() < MAX_SHOW_CHILD && !mChildrenHolder.contains(holder))
        {
            mChildrenHolder.add(holder);
            return true;
        }
        return false;
    }

    /**
     * Puts the holder at the front. When the list is full and the holder is new, the last one is
     * dropped to make room, so inserting E into [A, B, C, D] gives [E, A, B, C]. Returns false
     * when the list is full and already holds it.
     */
    public boolean insertChildHolder(BookItemHolder holder)
    {
        if (mChildrenHolder.size() == MAX_SHOW_CHILD && !mChildrenHolder.contains(holder))
        {
            mChildrenHolder.remove(MAX_SHOW_CHILD - 1);
            mChildrenHolder.add(0, holder);
            return true;
        }
        else if (mChildrenHolder.size() < MAX_SHOW_CHILD)
        {
            mChildrenHolder.add(0, holder);
            return true;
        }
        return false;

    }

    /**
     * Drops all holders and the quadrant, name and chapter drawables, zeroes the background
     * rectangle, restores the start color and clears the enlarge flags. The status is written
     * directly, so the data listener is not told about the switch back to Normal.
     */
    public void clearChild()
    {
        mChildrenHolder.clear();
        mBookCoverTopLeftDrawable = null;
        mBookCoverTopRightDrawable = null;
        mBookCoverBottomLeftDrawable = null;
        mBookCoverBottomRightDrawable = null;
        mChapTextDrawable = null;
        mNameTextDrawable = null;
        mCurrentBGAnimationLeft = 0;
        mCurrentBGAnimationRight = 0;
        mCurrentBGAnimationTop = 0;
        mCurrentBGAnimationBottom = 0;
        mStartBGColor = mCurrentBGColor = mInitStartBGColor;
        mEndBGColor = mInitEndBGColor;
        isBgEnlarge = false;
        mIsShowEnlargeBg = false;
        mImageStatus = ImageStatus.Normal;
    }

    public int getChildHolderCount()
    {
        return mChildrenHolder.size();
    }

    /**
     * Returns null once pos reaches the list size.
     */
    public BookItemHolder getChildHolderAt(int pos)
    {
        if (mChildrenHolder.size() <= pos)
        {
            return null;
        }
        return mChildrenHolder.get(pos);
    }

    /**
     * Latest fraction from CoverAnimation; setDrawableInterpolatedTime adds it to each slot's
     * start offset.
     */
    public float interpolatedTime;
    /**
     * Start, end and current positions for the merge animations. The unsuffixed set is for the
     * single center cover, and suffixes 1 to 4 are the folder covers in quadrant order. The
     * animations write the current values, and the do*BookTranslateAnima methods read them.
     */
    protected float mStartAnimationX = 0;
    protected float mStartAnimationX1 = 0;
    protected float mStartAnimationX2 = 0;
    protected float mStartAnimationX3 = 0;
    protected float mStartAnimationX4 = 0;
    protected float mStartAnimationY = 0;
    protected float mStartAnimationY1 = 0;
    protected float mStartAnimationY2 = 0;
    protected float mStartAnimationY3 = 0;
    protected float mStartAnimationY4 = 0;
    protected float mEndAnimationX = 0;
    protected float mEndAnimationX1 = 0;
    protected float mEndAnimationX2 = 0;
    protected float mEndAnimationX3 = 0;
    protected float mEndAnimationX4 = 0;
    protected float mEndAnimationY = 0;
    protected float mEndAnimationY1 = 0;
    protected float mEndAnimationY2 = 0;
    protected float mEndAnimationY3 = 0;
    protected float mEndAnimationY4 = 0;
    protected float mCurrentAnimationX = 0;
    protected float mCurrentAnimationX1 = 0;
    protected float mCurrentAnimationX2 = 0;
    protected float mCurrentAnimationX3 = 0;
    protected float mCurrentAnimationX4 = 0;
    protected float mCurrentAnimationY = 0;
    protected float mCurrentAnimationY1 = 0;
    protected float mCurrentAnimationY2 = 0;
    protected float mCurrentAnimationY3 = 0;
    protected float mCurrentAnimationY4 = 0;
    /** 各位置封面渐显动画的起始进度，-1 表示未开始 */
    private float animStart[] = new float[]{-1f, -1f, -1f, -1f, -1f};

    /**
     * Vertical shift that onDraw applies to the whole canvas; BKSH_PADDING_TOP is -1 until the
     * first measure sets it.
     */
    protected float getImagePaddingTop()
    {
        return BKSH_PADDING_TOP;
    }

    // 文件夹内小封面的左、上位置
    float left1, left2;
    /**
     * Quadrant corners, recomputed by every drawBooks call. setBookInFoldAnimArgs reads them, so a
     * folder must have been drawn once before those arguments are right.
     */
    float top1, top2;

    /**
     * Moves the single cover from the background's top-left corner to the top-right quadrant while
     * it shrinks to mScaleSmallInner, the ratio of quadrant width to full cover width. Call this
     * before startSigleTransAnimation.
     */
    public void setSingleBookAnimArgs()
    {
        mStartAnimationX = mBookPaddingBGLeft;
        mStartAnimationY = mBookPaddingBGTop;
        mEndAnimationX = (mInnerBookPaddingLeft + mBookPaddingBGLeft) + mInnerBookWidth + mInnerBookHorPadding;
        mEndAnimationY = mBookPaddingBGTop + mInnerBookPaddingTop;
        mStartScaleOnAnimation = 1.0f;
        mEndScaleOnAnimation = mScaleSmallInner;
        mStartBGColor = mInitStartBGColor;
        mEndBGColor = mInitEndBGColor;
    }

    /**
     * Shifts every folder cover one slot forward in reading order. Slot 1 moves right along the
     * top row, slot 2 moves from top-right down to bottom-left, and slot 3 moves right along the
     * bottom row. Slot 4 slides from bottom-right to mImageViewWidth, where the clip in
     * do4BookTranslateAnima hides it. Call this before startTransAnimation.
     */
    public void setBookInFoldAnimArgs()
    {
        mStartAnimationX1 = left1;
        mEndAnimationX1 = left2;
        mStartAnimationX2 = left2;
        mEndAnimationX2 = left1;
        mStartAnimationX3 = left1;
        mEndAnimationX3 = left2;

        mStartAnimationX4 = left2;
        mEndAnimationX4 = mImageViewWidth;

        mStartAnimationY1 = top1;
        mEndAnimationY1 = top1;
        mStartAnimationY2 = top1;
        mEndAnimationY2 = top2;
        mStartAnimationY3 = top2;
        mEndAnimationY3 = top2;
        mStartAnimationY4 = top2;
        mEndAnimationY4 = top2;
    }

    /**
     * Both merge animations are single reusable instances; starting one again restarts it with its
     * current arguments.
     */
    protected BookTransAnimation mTranslateBookAnimation = new BookTransAnimation();
    protected SingleBookTransAnimation mTranslateSingleBookAnimation = new SingleBookTransAnimation();

    /**
     * Interpolates the four folder cover positions, the background rectangle and the background
     * color, then requests a frame.
     */
    protected class BookTransAnimation extends Animation
    {
        public BookTransAnimation()
        {
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Linear blend start + (end - start) * t; for example, start 48, end 159 and t 0.5
            // give 103.5.
            mCurrentAnimationX1 = mStartAnimationX1 + (mEndAnimationX1 - mStartAnimationX1) * interpolatedTime;
            mCurrentAnimationX2 = mStartAnimationX2 + (mEndAnimationX2 - mStartAnimationX2) * interpolatedTime;
            mCurrentAnimationX3 = mStartAnimationX3 + (mEndAnimationX3 - mStartAnimationX3) * interpolatedTime;
            mCurrentAnimationX4 = mStartAnimationX4 + (mEndAnimationX4 - mStartAnimationX4) * interpolatedTime;

            mCurrentAnimationY1 = mStartAnimationY1 + (mEndAnimationY1 - mStartAnimationY1) * interpolatedTime;
            mCurrentAnimationY2 = mStartAnimationY2 + (mEndAnimationY2 - mStartAnimationY2) * interpolatedTime;
            mCurrentAnimationY3 = mStartAnimationY3 + (mEndAnimationY3 - mStartAnimationY3) * interpolatedTime;
            mCurrentAnimationY4 = mStartAnimationY4 + (mEndAnimationY4 - mStartAnimationY4) * interpolatedTime;

            mCurrentBGAnimationLeft = mStartBGAnimationLeft + (mEndBGAnimationLeft - mStartBGAnimationLeft)
                    * interpolatedTime;
            mCurrentBGAnimationRight = mStartBGAnimationRight + (mEndBGAnimationRight - mStartBGAnimationRight)
                    * interpolatedTime;
            mCurrentBGAnimationTop = mStartBGAnimationTop + (mEndBGAnimationTop - mStartBGAnimationTop)
                    * interpolatedTime;
            mCurrentBGAnimationBottom = mStartBGAnimationBottom + (mEndBGAnimationBottom - mStartBGAnimationBottom)
                    * interpolatedTime;

            // Util.getColor blends the two colors by the same fraction.
            mCurrentBGColor = Util.getColor(interpolatedTime, mStartBGColor, mEndBGColor);

            reDraw();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
            // initialize runs each time the animation starts, so the interpolator and listener are
            // set again on every start.
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (null != mITransAnimationListener)
                    {
                        // Listeners receive 1 when the animation starts and 2 when it ends; the
                        // other two animations use the same codes.
                        mITransAnimationListener.onAnimationStatus(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (null != mITransAnimationListener)
                    {
                        mITransAnimationListener.onAnimationStatus(2);
                    }
                }
            });
        }
    }

    /**
     * Works like BookTransAnimation but for the center cover: it interpolates position and scale,
     * plus the background rectangle and color.
     */
    protected class SingleBookTransAnimation extends Animation
    {
        public SingleBookTransAnimation()
        {
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            mCurrentAnimationX = mStartAnimationX + (mEndAnimationX - mStartAnimationX) * interpolatedTime;
            mCurrentAnimationY = mStartAnimationY + (mEndAnimationY - mStartAnimationY) * interpolatedTime;

            mCurrentScaleOnAnimation = mStartScaleOnAnimation
                    + (mEndScaleOnAnimation - mStartScaleOnAnimation) * interpolatedTime;

            mCurrentBGAnimationLeft = mStartBGAnimationLeft + (mEndBGAnimationLeft - mStartBGAnimationLeft)
                    * interpolatedTime;
            mCurrentBGAnimationRight = mStartBGAnimationRight + (mEndBGAnimationRight - mStartBGAnimationRight)
                    * interpolatedTime;
            mCurrentBGAnimationTop = mStartBGAnimationTop + (mEndBGAnimationTop - mStartBGAnimationTop)
                    * interpolatedTime;
            mCurrentBGAnimationBottom = mStartBGAnimationBottom + (mEndBGAnimationBottom - mStartBGAnimationBottom)
                    * interpolatedTime;

            mCurrentBGColor = Util.getColor(interpolatedTime, mStartBGColor, mEndBGColor);

            reDraw();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (null != mITransAnimationListener)
                    {
                        mITransAnimationListener.onAnimationStatus(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (null != mITransAnimationListener)
                    {
                        mITransAnimationListener.onAnimationStatus(2);
                    }
                }
            });
        }
    }

    /**
     * Duration is in milliseconds; set the arguments first with setBookInFoldAnimArgs.
     */
    public void startTransAnimation(long duration)
    {
        mTranslateBookAnimation.setDuration(duration);
        startAnimation(mTranslateBookAnimation);
    }

    /**
     * Duration is in milliseconds; the arguments come from setSingleBookAnimArgs.
     */
    public void startSigleTransAnimation(long duration)
    {
        mTranslateSingleBookAnimation.setDuration(duration);
        startAnimation(mTranslateSingleBookAnimation);
    }

    /**
     * Draws the first mBookCounts covers at their animated places by chaining: each higher count
     * draws the lower counts first, then its own slot.
     */
    protected void doBooksTranslateAnima(Canvas canvas)
    {
        switch (mBookCounts)
        {
        case 1:
            do1BookTranslateAnima(canvas);
            break;
        case 2:
            do2BookTranslateAnima(canvas);
            break;
        case 3:
            do3BookTranslateAnima(canvas);
            break;
        case 4:
            do4BookTranslateAnima(canvas);
            break;
        default:
            break;
        }
    }

    /**
     * Translating before scaling makes the cover scale about its own top-left corner at the
     * animated point.
     */
    protected void do0BookTranslateAnima(Canvas canvas)
    {
        if (mBookCoverDrawable != null)
        {
            canvas.save();
            canvas.translate(mCurrentAnimationX, mCurrentAnimationY);
            canvas.scale(mCurrentScaleOnAnimation, mCurrentScaleOnAnimation);
            mBookCoverDrawable.draw(canvas);
            canvas.restore();
        }
    }

    protected void do1BookTranslateAnima(Canvas canvas)
    {
        if (mBookCoverTopLeftDrawable != null)
        {
            canvas.save();
            canvas.translate(mCurrentAnimationX1, mCurrentAnimationY1);
            mBookCoverTopLeftDrawable.draw(canvas);
            canvas.restore();
        }
    }

    protected void do2BookTranslateAnima(Canvas canvas)
    {
        do1BookTranslateAnima(canvas);
        if (mBookCoverTopRightDrawable != null)
        {
            canvas.save();
            canvas.translate(mCurrentAnimationX2, mCurrentAnimationY2);
            mBookCoverTopRightDrawable.draw(canvas);
            canvas.restore();
        }
    }

    protected void do3BookTranslateAnima(Canvas canvas)
    {
        do2BookTranslateAnima(canvas);
        if (mBookCoverBottomLeftDrawable != null)
        {
            canvas.save();
            canvas.translate(mCurrentAnimationX3, mCurrentAnimationY3);
            mBookCoverBottomLeftDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Clips to the bottom-right quadrant, from the right end of the top-left cover to the right
     * padding and down to the view bottom. The fourth cover therefore disappears as it slides out
     * instead of drawing past the folder edge.
     */
    protected void do4BookTranslateAnima(Canvas canvas)
    {
        do3BookTranslateAnima(canvas);
        if (mBookCoverBottomRightDrawable != null)
        {
            canvas.save();

            canvas.clipRect(mInnerBookPaddingLeft + mBookPaddingBGLeft + mInnerBookWidth + mInnerBookHorPadding,
                    mBookPaddingBGTop + mInnerBookPaddingTop + mInnerBookHeight + mInnerBookVelPadding,
                    mImageViewWidth - mBookPaddingBGRight - mInnerBookPaddingRight, mImageViewHeight);

            canvas.translate(mCurrentAnimationX4, mCurrentAnimationY4);

            mBookCoverBottomRightDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draw order matters: the background goes first so covers lie over it, then the covers, then
     * the badges, then the name and chapter texts. The visible listener is told 1 on every draw,
     * not only the first.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mSelectActionRect != null)
        {
            // Select-all hit area: a square of mSelectActionWH that ends at the right edge and at
            // mSingleBookHeight. It is recomputed on each draw so it follows the current measured
            // width; before the first draw it is empty and contains no point.
            mSelectActionRect.set(
                    getMeasuredWidth() - mBookPaddingBGRight - mSelectActionWH,
                    mSingleBookHeight - mPaddingTop - mBookPaddingBGTop - mSelectActionWH,
                    getMeasuredWidth(),
                    mSingleBookHeight);
        }

        // Everything below, including the texts, is shifted down by the top padding.
        canvas.translate(0, getImagePaddingTop());
        if (!isFolder)
        {
            if (mIsShowEnlargeBg)
            { // 点击后背景放大
                doBGChangeAnima(canvas);
            }

            if (isSingleBookMerge)
            {
                do0BookTranslateAnima(canvas);
            }
            else
            {
                drawBook(canvas);
                drawDramaMark(canvas);
            }
        }
        else
        { // 文件夹模式
            if (mIsShowEnlargeBg)
            {
                doBGChangeAnima(canvas);
            }
            else
            {
                drawBackgroud(canvas);
            }

            if (isActionUp)
            {
                doBooksTranslateAnima(canvas);
            }
            else
            {
                drawBooks(canvas);
            }
            // Both counters draw only in folder mode; each method also checks isFolder itself.
            drawBookCount(canvas);
            drawPushToFolderBookCount(canvas);
        }

        drawName(canvas);
        drawChap(canvas);

        if (null != mIStartViewVisibleListener)
            mIStartViewVisibleListener.onVisibleChange(1);
    }

    protected Rect getSingleBookBounds()
    {
        return mSingleBookBounds;
    }

    // 背景渐变
    protected class BgChangeAnimation extends Animation
    {
        public BgChangeAnimation()
        {
        }

        /**
         * Animates only the background rectangle and color, between the values set by
         * setEnlargeBgAnimArgs or setReduceBgAnimArgs. onDraw shows the result while
         * mIsShowEnlargeBg is true.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            mCurrentBGAnimationLeft = mStartBGAnimationLeft + (mEndBGAnimationLeft - mStartBGAnimationLeft)
                    * interpolatedTime;
            mCurrentBGAnimationRight = mStartBGAnimationRight + (mEndBGAnimationRight - mStartBGAnimationRight)
                    * interpolatedTime;
            mCurrentBGAnimationTop = mStartBGAnimationTop + (mEndBGAnimationTop - mStartBGAnimationTop)
                    * interpolatedTime;
            mCurrentBGAnimationBottom = mStartBGAnimationBottom + (mEndBGAnimationBottom - mStartBGAnimationBottom)
                    * interpolatedTime;

            mCurrentBGColor = Util.getColor(interpolatedTime, mStartBGColor, mEndBGColor);

            ViewCompat.postInvalidateOnAnimation(BookImageView.this);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            // The interpolator and listener are reset on each start; the listener reports to
            // mIBgAnimationListener with 1 on start and 2 on end.
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (null != mIBgAnimationListener)
                    {
                        mIBgAnimationListener.onAnimationStatus(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (null != mIBgAnimationListener)
                    {
                        mIBgAnimationListener.onAnimationStatus(2);
                    }
                }
            });
        }
    }

    // 背景放大缩小
    protected BgChangeAnimation mBGChangeAnimation = new BgChangeAnimation();

    /**
     * As a View animation it replaces whatever animation is running on this view, including a
     * cover fade.
     */
    public void startBGChangeAnimation(long duration)
    {
        mBGChangeAnimation.setDuration(duration);
        startAnimation(mBGChangeAnimation);
    }

    /**
     * Each slot whose start offset is not -1 gets fadeProgress = interpolatedTime + offset, capped
     * at 1. Suppose one slot is at 0.4 when another joins: the first slot's offset rises to 0.4
     * and the new slot starts at 0. At interpolatedTime 0.3 the older cover then shows 0.7 and the
     * newer one 0.3, and from 0.6 on the older one is held at 1.
     */
    public void setDrawableInterpolatedTime()
    {
        if (animStart[0] != -1 && mBookCoverDrawable != null)
        {
            mBookCoverDrawable.fadeProgress = interpolatedTime + animStart[0];
            if (mBookCoverDrawable.fadeProgress > 1)
                mBookCoverDrawable.fadeProgress = 1.0f;
        }

        if (animStart[1] != -1 && mBookCoverTopLeftDrawable != null)
        {
            mBookCoverTopLeftDrawable.fadeProgress = interpolatedTime + animStart[1];
            if (mBookCoverTopLeftDrawable.fadeProgress > 1)
                mBookCoverTopLeftDrawable.fadeProgress = 1.0f;
        }

        if (animStart[2] != -1 && mBookCoverTopRightDrawable != null)
        {
            mBookCoverTopRightDrawable.fadeProgress = interpolatedTime + animStart[2];
            if (mBookCoverTopRightDrawable.fadeProgress > 1)
                mBookCoverTopRightDrawable.fadeProgress = 1.0f;
        }

        if (animStart[3] != -1 && mBookCoverBottomLeftDrawable != null)
        {
            mBookCoverBottomLeftDrawable.fadeProgress = interpolatedTime + animStart[3];
            if (mBookCoverBottomLeftDrawable.fadeProgress > 1)
                mBookCoverBottomLeftDrawable.fadeProgress = 1.0f;
        }

        if (animStart[4] != -1 && mBookCoverBottomRightDrawable != null)
        {
            mBookCoverBottomRightDrawable.fadeProgress = interpolatedTime + animStart[4];
            if (mBookCoverBottomRightDrawable.fadeProgress > 1)
                mBookCoverBottomRightDrawable.fadeProgress = 1.0f;
        }
    }

    // 封面渐显
    private class CoverAnimation extends Animation
    {
        @Override
        protected void applyTransformation(float tempInterpolatedTime, Transformation t)
        {
            // Stores the fraction in the shared field before updating the drawables, because
            // startAnimation(Animation, int) reads it to rebase the slots that are running.
            interpolatedTime = tempInterpolatedTime;
            setDrawableInterpolatedTime();
            // 重新绘制
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
            // Setting the 500 ms duration here means every start uses it.
            setDuration(500);
            setAnimationListener(new AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // When the fade ends, each drawable's own animation is started again.
                    resumeVoiceAnimation();
                }
            });
        }
    }

    /**
     * Calls startAnimation on every drawable that exists, the center first and then the quadrants.
     */
    private void resumeVoiceAnimation()
    {
        if (mBookCoverDrawable != null)
        {
            mBookCoverDrawable.startAnimation();
        }
        if (mBookCoverBottomLeftDrawable != null)
        {
            mBookCoverBottomLeftDrawable.startAnimation();
        }
        if (mBookCoverBottomRightDrawable != null)
        {
            mBookCoverBottomRightDrawable.startAnimation();
        }
        if (mBookCoverTopLeftDrawable != null)
        {
            mBookCoverTopLeftDrawable.startAnimation();
        }
        if (mBookCoverTopRightDrawable != null)
        {
            mBookCoverTopRightDrawable.startAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the width of the spec is used; the height comes entirely from computed sizes.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The first measure with a real width fills the shared static sizes. Every later measure,
        // in any instance, takes the else branch and reuses them, so a later width change does not
        // resize the covers.
        if (width > 0 && BKSH_IMAGE_VIEW_HEIGHT == -1)
        {
            // Example: a width of 300 px with 30 px side paddings gives a cover 240 px wide and,
            // at the 4:3 ratio, 320 px tall.
            mSingleBookWidth = width - mBookPaddingBGLeft - mBookPaddingBGRight;
            mSingleBookHeight = mSingleBookWidth * 4 / 3;

            // The quadrant width splits what is left after the inner and extra paddings. With 9 px
            // for each of those paddings and no gap, (240 - 18 - 18 - 0 - 9 - 9) >> 1 = 93. That
            // gives a quadrant 124 px tall and a scale of 93 / 240 = 0.3875.
            mInnerBookWidth = (mSingleBookWidth - mInnerBookPaddingLeft * 2 - mInnerBookPaddingRight * 2
                    - mInnerBookHorPadding - mInnerBookPaddingRightExtr - mInnerBookPaddingLeftExtr) >> 1;
            mInnerBookHeight = mInnerBookWidth * 4 / 3;
            mScaleSmallInner = ((float) mInnerBookWidth) / mSingleBookWidth;

            // Public static copies expose the computed sizes outside this view.
            BKSH_PADDING_TOP = mPaddingTop;

            mCenterImageviewHeightTop = getCenterImageViewHeightTop();
            BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP = mCenterImageviewHeightTop;

            mImageViewHeight = getImageViewHeight();
            BKSH_IMAGE_VIEW_HEIGHT = mImageViewHeight;
            mImageViewWidth = width;

            mCenterImageviewHeightBottom = getCenterImageViewHeightBottom();
            mCenterImageviewWidth = width >> 1;

            mCenterSmallImageviewWidth = mBookPaddingBGLeft + mInnerBookPaddingLeft + mInnerBookPaddingLeftExtr
                    + (mInnerBookWidth >> 1);
            mCenterSmallImageviewHeight = getCenterSmallImageViewHeight();
            BKSH_CENTER_SMALL_IMAGE_VIEW_HEIGHT = mCenterSmallImageviewHeight;

            // Bounds of the single cover in view coordinates, used for press hit-testing.
            mSingleBookBounds = new Rect(mBookPaddingBGLeft, mPaddingTop + mBookPaddingBGTop, mImageViewWidth
                    - mBookPaddingBGRight, mImageViewHeight - mBookPaddingBGBottom);

            // Also published through PluginRely.
            PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT = mSingleBookHeight;
            PluginRely.GRID_VIEW_IMAGE_WIDTH = mImageViewWidth;
        }
        else
        {
            // Later measures recompute the heights from the shared sizes, while the widths keep
            // their first values.
            mCenterImageviewHeightTop = getCenterImageViewHeightTop();

            mImageViewHeight = getImageViewHeight();
            mCenterImageviewHeightBottom = getCenterImageViewHeightBottom();
            mCenterSmallImageviewHeight = getCenterSmallImageViewHeight();

            mSingleBookBounds = new Rect(mBookPaddingBGLeft, mPaddingTop + mBookPaddingBGTop, mImageViewWidth
                    - mBookPaddingBGRight, mImageViewHeight - mBookPaddingBGBottom);

        }
        // Lays out every existing drawable again at the current sizes. This covers drawables
        // created before the first measure, when the sizes were still -1.
        initDrawableBound();
        setMeasuredDimension(width, mImageViewHeight);
        // Static, so it holds the height from the latest measure of any instance.
        cachedItemHeight = mImageViewHeight;
    }

    /**
     * The center drawable takes the full cover size and the quadrants take the inner size.
     */
    protected void initDrawableBound()
    {
        if (mBookCoverDrawable != null)
        {
            mBookCoverDrawable.layout(0, 0, getCoverDrawableWidth(),
                    getCoverDrawableHeight());
        }
        if (mBookCoverTopLeftDrawable != null)
        {
            mBookCoverTopLeftDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
        }
        if (mBookCoverTopRightDrawable != null)
        {
            mBookCoverTopRightDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
        }
        if (mBookCoverBottomLeftDrawable != null)
        {
            mBookCoverBottomLeftDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
        }
        if (mBookCoverBottomRightDrawable != null)
        {
            mBookCoverBottomRightDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
        }
    }

    /**
     * Puts the bitmap into the slot's drawable if it exists, then starts or skips the fade for
     * that slot. The fade call happens even when the drawable is null; startAnimation(int,
     * boolean) then does nothing.
     */
    protected void setDrawable(int position, Bitmap bitmap, boolean fade)
    {
        switch (position)
        {
        case mBookCenterPosition:
            if (mBookCoverDrawable != null)
            {
                mBookCoverDrawable.setCoverImage(bitmap);
            }
            break;
        case mBookTopLeftPosition:
            if (mBookCoverTopLeftDrawable != null)
            {
                mBookCoverTopLeftDrawable.setCoverImage(bitmap);
            }
            break;
        case mBookTopRightPosition:
            if (mBookCoverTopRightDrawable != null)
            {
                mBookCoverTopRightDrawable.setCoverImage(bitmap);
            }
            break;
        case mBookBottomLeftPosition:
            if (mBookCoverBottomLeftDrawable != null)
            {
                mBookCoverBottomLeftDrawable.setCoverImage(bitmap);
            }
            break;
        case mBookBottomRightPosition:
            if (mBookCoverBottomRightDrawable != null)
            {
                mBookCoverBottomRightDrawable.setCoverImage(bitmap);
            }
            break;
        }

        startAnimation(position, fade);
        /** 重新绘制 */
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Marks every slot as not fading and clears the fraction; it does not stop an animation that
     * is running.
     */
    public void resetAnimation()
    {
        for (int i = 0; i < animStart.length; i++)
            animStart[i] = -1;
        interpolatedTime = 0;
    }

    /**
     * pos动画结合View动画的统一入口
     * 
     * pos 0 0drawable 1 1drawable
     */
    public void startAnimation(Animation animation, int pos)
    {
        // Restarting the shared fade resets its fraction to 0. Each slot already fading therefore
        // has the fraction reached so far added to its offset, which keeps its progress
        // continuous.
        for (int i = 0; i < animStart.length; i++)
            if (animStart[i] != -1)
                animStart[i] += interpolatedTime;

        // The new slot starts at 0. The animation itself starts only while the view is VISIBLE;
        // otherwise the offsets still change but no frames arrive.
        animStart[pos] = 0;
        if (getVisibility() == View.VISIBLE)
            super.startAnimation(animation);
    }

    /**
     * Calls resetState on each drawable that exists.
     */
    public void reset()
    {
        if (mBookCoverDrawable != null)
        {
            mBookCoverDrawable.resetState();
        }
        if (mBookCoverBottomLeftDrawable != null)
        {
            mBookCoverBottomLeftDrawable.resetState();
        }
        if (mBookCoverBottomRightDrawable != null)
        {
            mBookCoverBottomRightDrawable.resetState();
        }
        if (mBookCoverTopLeftDrawable != null)
        {
            mBookCoverTopLeftDrawable.resetState();
        }
        if (mBookCoverTopRightDrawable != null)
        {
            mBookCoverTopRightDrawable.resetState();
        }
    }

    public void setBookCounts(int count)
    {
        mBookCounts = count;
    }

    /** 按位置创建封面 */
    protected void creatDrawable(Context context, int position, String bookName, String path, Bitmap bitmap, BookCoverInfo info, boolean istop, boolean iscombin, byte imgtype, int size32k, int progress, int curpsn, String author, boolean isSingle, boolean isAudio, boolean isCloud, boolean isFavorite, boolean needUpdate, boolean hasRead, boolean isCartoon, boolean showSelect, String cartoonTag, String tag)
    {
        // Builds a fresh drawable for the slot, replacing the old one. The center drawable is laid
        // out at full cover size and also gets the cartoon tag. Quadrant drawables are compact,
        // laid out at the inner size, and get fixed smallWidth 35 and smallHeight 48. Each
        // drawable receives this view through setVoiceMode.
        switch (position)
        {
        case mBookCenterPosition:
            mBookCoverDrawable = new BookCoverDrawable(context, bookName, path, bitmap,
                    info, istop, iscombin, imgtype, size32k, progress, curpsn, author, isCloud);
            mBookCoverDrawable.setCompact(false);
            mBookCoverDrawable.setFavorite(isFavorite);
            mBookCoverDrawable.setHasRead(hasRead);
            mBookCoverDrawable.setSingle(isSingle);
            mBookCoverDrawable.setNeedUpdate(needUpdate);
            mBookCoverDrawable.setCartoon(isCartoon);
            mBookCoverDrawable.setChecked(showSelect);
            mBookCoverDrawable.setTag(tag);
            mBookCoverDrawable.layout(0, 0, getCoverDrawableWidth(), getCoverDrawableHeight());
            mBookCoverDrawable.setVoiceMode(isAudio, this);
            mBookCoverDrawable.setCartoonTag(cartoonTag);
            break;

        case mBookTopLeftPosition:
            mBookCoverTopLeftDrawable = new BookCoverDrawable(context, bookName, path, bitmap,
                    info, istop, iscombin, imgtype, size32k, progress, curpsn, author, isCloud);
            mBookCoverTopLeftDrawable.smallWidth = 35;
            mBookCoverTopLeftDrawable.smallHeight = 48;
            mBookCoverTopLeftDrawable.setCompact(true);
            mBookCoverTopLeftDrawable.setFavorite(isFavorite);
            mBookCoverTopLeftDrawable.setHasRead(hasRead);
            mBookCoverTopLeftDrawable.setSingle(isSingle);
            mBookCoverTopLeftDrawable.setNeedUpdate(needUpdate);
            mBookCoverTopLeftDrawable.setCartoon(isCartoon);
            mBookCoverTopLeftDrawable.setChecked(showSelect);
            mBookCoverTopLeftDrawable.setTag(tag);
            mBookCoverTopLeftDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
            mBookCoverTopLeftDrawable.setVoiceMode(isAudio, this);
            break;

        case mBookTopRightPosition:
            mBookCoverTopRightDrawable = new BookCoverDrawable(context, bookName, path, bitmap, info, istop, iscombin, imgtype, size32k, progress, curpsn, author, isCloud);
            mBookCoverTopRightDrawable.smallWidth = 35;
            mBookCoverTopRightDrawable.smallHeight = 48;
            mBookCoverTopRightDrawable.setCompact(true);
            mBookCoverTopRightDrawable.setFavorite(isFavorite);
            mBookCoverTopRightDrawable.setHasRead(hasRead);
            mBookCoverTopRightDrawable.setSingle(isSingle);
            mBookCoverTopRightDrawable.setNeedUpdate(needUpdate);
            mBookCoverTopRightDrawable.setCartoon(isCartoon);
            mBookCoverTopRightDrawable.setChecked(showSelect);
            mBookCoverTopRightDrawable.setTag(tag);
            mBookCoverTopRightDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
            mBookCoverTopRightDrawable.setVoiceMode(isAudio, this);
            break;

        case mBookBottomLeftPosition:
            mBookCoverBottomLeftDrawable = new BookCoverDrawable(context, bookName, path, bitmap, info, istop, iscombin, imgtype, size32k, progress, curpsn, author, isCloud);
            mBookCoverBottomLeftDrawable.smallWidth = 35;
            mBookCoverBottomLeftDrawable.smallHeight = 48;
            mBookCoverBottomLeftDrawable.setCompact(true);
            mBookCoverBottomLeftDrawable.setFavorite(isFavorite);
            mBookCoverBottomLeftDrawable.setHasRead(hasRead);
            mBookCoverBottomLeftDrawable.setSingle(isSingle);
            mBookCoverBottomLeftDrawable.setNeedUpdate(needUpdate);
            mBookCoverBottomLeftDrawable.setCartoon(isCartoon);
            mBookCoverBottomLeftDrawable.setChecked(showSelect);
            mBookCoverBottomLeftDrawable.setTag(tag);
            mBookCoverBottomLeftDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
            mBookCoverBottomLeftDrawable.setVoiceMode(isAudio, this);
            break;

        case mBookBottomRightPosition:
            mBookCoverBottomRightDrawable = new BookCoverDrawable(context, bookName, path, bitmap, info, istop, iscombin, imgtype, size32k, progress, curpsn, author, isCloud);
            mBookCoverBottomRightDrawable.smallWidth = 35;
            mBookCoverBottomRightDrawable.smallHeight = 48;
            mBookCoverBottomRightDrawable.setCompact(true);
            mBookCoverBottomRightDrawable.setFavorite(isFavorite);
            mBookCoverBottomRightDrawable.setHasRead(hasRead);
            mBookCoverBottomRightDrawable.setSingle(isSingle);
            mBookCoverBottomRightDrawable.setNeedUpdate(needUpdate);
            mBookCoverBottomRightDrawable.setCartoon(isCartoon);
            mBookCoverBottomRightDrawable.setChecked(showSelect);
            mBookCoverBottomRightDrawable.setTag(tag);
            mBookCoverBottomRightDrawable.layout(0, 0, mInnerBookWidth, mInnerBookHeight);
            mBookCoverBottomRightDrawable.setVoiceMode(isAudio, this);
            break;
        }
    }

    /**
     * Event used for exposure reporting in onAttachedToWindow; nothing is reported while it is
     * null or has an empty item id.
     */
    private BookEvent mExposeEvent;

    public void setExposeEvent(BookEvent exposeEvent)
    {
        mExposeEvent = exposeEvent;
    }

    protected FolderDrawable mClassfyNameDrawable;

    /**
     * When set in folder mode, drawName shows this drawable instead of the name text.
     */
    public void setmClassfyNameDrawable(FolderDrawable drawable)
    {
        mClassfyNameDrawable = drawable;
        invalidate();
    }

    /**
     * TextUtils.equals treats two nulls as equal, so setting the same name again, or null again,
     * notifies no one. The listener's return value is not used.
     */
    public void setFolderName(String className)
    {
        String oldName = mClassName;
        mClassName = className;
        if (mOnDataListener != null && !TextUtils.equals(oldName, className))
        {
            mOnDataListener.onFolderNameChanged(oldName, className);
        }
    }

    /** 获取文件夹名字 */
    public String getFolderName()
    {
        return mClassName;
    }

    /** 自定义文件夹样式 */
    public void setFolderBackground(int resid)
    {
        // Resolves the drawable through the application's resources rather than this view's
        // context.
        mFolderBackgroundDrawable = IreaderApplication.getInstance().getResources().getDrawable(resid);
    }

    /**
     * callback 动画结束后执行的任务
     */
    public void scaleView(float startX, float endX, float startY, float endY, float pivotX, float pivotY, final Runnable callback)
    {
        // Only builds and stores the animation; it is never attached with startAnimation.
        // drawSelectStatus and drawPushToFolderBookCount advance it by calling getTransformation
        // while drawing, and those calls fire the listener. The end callback therefore arrives
        // only if one of them keeps drawing.
        mScaleAnimation = new ScaleAnimation(startX, endX, startY, endY);
        mScaleAnimation.setDuration(200);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                LOG.E("BookShelf", "animation onAnimationEnd");
                // The callback is posted rather than run inside getTransformation, so it runs
                // after the current draw pass.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (callback != null)
                        {
                            callback.run();
                        }
                    }
                });


            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                LOG.E("BookShelf", "animation Repeat");
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
                LOG.E("BookShelf", "animation onAnimationStart");
            }
        });
        invalidate();
    }

    public void incFolderSelectedBookCounts()
    {
        ++mFolderSelectedBookCounts;
    }

    /**
     * The count never goes below zero.
     */
    public void decFolderSelectedBookCounts()
    {
        --mFolderSelectedBookCounts;
        if (mFolderSelectedBookCounts < 0)
        {
            mFolderSelectedBookCounts = 0;
        }
    }

    public void setFolderSelectedBookCounts(int counts)
    {
        mFolderSelectedBookCounts = counts;
    }

    /**
     * True only for a folder whose status is not Normal, when the point falls inside the
     * select-all square computed in onDraw.
     */
    public boolean isFolderSelectedEvent(int x, int y)
    {
        if (!isFolder || mSelectActionRect == null)
        {
            return false;
        }

        if (mImageStatus != ImageStatus.Normal)
        {
            return mSelectActionRect.contains(x, y);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Whether this gesture is consumed is decided on ACTION_DOWN. Returning false there
            // means the rest of the gesture is not delivered to this view.
            mIsClickForSelectAll = isFolderSelectedEvent((int) event.getX(), (int) event.getY());
            break;
        case MotionEvent.ACTION_UP:
            // The release point is tested again, so releasing outside the square selects nothing.
            // The folder name must be non-empty for the listener to be called.
            if (isFolderSelectedEvent((int) event.getX(), (int) event.getY()))
            {
                if (mFolderSelectListener != null && !TextUtils.isEmpty(mClassName))
                {
                    mFolderSelectListener.selectAllInFolder(mClassName);
                }
            }
            break;

        default:
            break;
        }

        // ImageView's own touch handling is skipped, so click and long-click listeners set on this
        // view are not triggered from here.
        return mIsClickForSelectAll;
    }

    private FolderSelectListener mFolderSelectListener;

    /** 设置文件夹选择监听 */
    public void setOnFolderSelectAllListener(FolderSelectListener listener)
    {
        mFolderSelectListener = listener;
    }

    /** 画名字 */
    protected void drawName(Canvas canvas)
    {
        // A folder whose name was given as a folder drawable shows it in place of the name text.
        if (isFolder && mClassfyNameDrawable != null)
        {
            canvas.save();
            canvas.translate(getTranslateX(), getTranslateY() + getCoverDrawableHeight());
            mClassfyNameDrawable.setBounds(0, 0, getCoverDrawableWidth(), BOOK_NAME_HEIGHT);
            mClassfyNameDrawable.draw(canvas);
            canvas.restore();
            return;
        }
        // The name text starts at the working left padding, below the cover by the top and bottom
        // outer paddings.
        if (mNameTextDrawable != null)
        {
            canvas.save();
            canvas.translate(getTranslateX(), getTranslateY() + getCoverDrawableHeight());
            mNameTextDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawChap(Canvas canvas)
    {
        if (mChapTextDrawable != null)
        {
            canvas.save();
            // The chapter line sits below the cover, at adjustChapTopPadding plus the cover height
            // plus TEXT_DISTANCE.
            canvas.translate(getTranslateX(), adjustChapTopPadding() + getCoverDrawableHeight() + TEXT_DISTANCE);
            mChapTextDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * In dp, ignoring rounding, the shelf case gives 8 + 8 + 30 = 46. Otherwise it gives (8 + 8 +
     * 2) / 2 = 9 by integer division, plus the 15 dp single name height, plus three times
     * ShelfSpacing.paddingTiny.
     */
    private float adjustChapTopPadding()
    {
        int adjustChapTopPadding = mBookPaddingBGTop + mBookPaddingBGBottom;
        if (isBookShelf())
        {

            adjustChapTopPadding += BOOK_NAME_HEIGHT;

        }
        else
        {

            adjustChapTopPadding = (adjustChapTopPadding + BOTTOM_PADDING_DRAMA) / 2 + BOOK_NAME_HEIGHT_SINGLE + ShelfSpacing.paddingTiny * 3;

        }

        return adjustChapTopPadding;
    }

    /**
     * Sets both side paddings to ShelfSpacing.paddingNormal, both the statics shared by all
     * instances and this view's working copies. The top and bottom paddings are final and stay as
     * they are.
     */
    private void adjustPaddingAndOffset()
    {
        int padding = ShelfSpacing.paddingNormal;
        mBookPaddingBGLeft = padding;
        mBookPaddingBGRight = padding;
        mBookPaddingBGLeftTem = padding;
        mBookPaddingBGRightTem = padding;
    }

    /**
     * 文件夹已选书籍数
     */
    protected void drawBookCount(Canvas canvas)
    {
        // While any books are selected, the count badge is drawn in the cover's bottom-right
        // corner, inset by mSelectmargin; counts from 100 up read 99+. With none selected, only
        // Edit status shows an empty select circle.
        if (!isFolder)
            return;

        if (mFolderSelectedBookCounts > 0)
        {

            int selectH = SelectBadgeDrawable.iconWidth;
            int selectW = SelectBadgeDrawable.iconWidth;
            // A new badge drawable is made on every draw call.
            EditNumDrawable selectDrawable = new EditNumDrawable(getContext(), false);
            selectDrawable.setBounds(0, 0, selectW, selectH);
            selectDrawable.setText(mFolderSelectedBookCounts < 100 ? mFolderSelectedBookCounts + "" : "99+");

            canvas.save();
            canvas.translate(
                    mSingleBookWidth - selectW + mBookPaddingBGLeft - mSelectmargin,
                    mSingleBookHeight + mBookPaddingBGTop - selectH - mSelectmargin);
            selectDrawable.draw(canvas);
            canvas.restore();

        }
        else
        {

            if (mImageStatus == ImageStatus.Edit)
            {
                drawSelectStatus(canvas, SelectBadgeDrawable.unselectedIconRes);
            }
        }
    }

    /**
     * 封面上圆形上勾号
     */

    // modeTo 选中状态
    protected void drawSelectStatus(Canvas canvas, int modeTo)
    {
        // The badge drawable is created lazily and then tinted with the theme color on each draw,
        // so a theme change shows on the next frame.
        if (mSelectDrawable == null)
        {
            mSelectDrawable = new SelectBadgeDrawable();
        }
        mSelectDrawable.setColorFilter(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle), PorterDuff.Mode.SRC_ATOP);

        canvas.save();
        // Places the badge at the bottom-right of the cover, inset by mSelectmargin.
        // getSelectPadding adds the left padding because the cover itself is drawn offset by it.
        canvas.translate(getCoverDrawableWidth() - SelectBadgeDrawable.iconWidth + getSelectPadding() - mSelectmargin, getCoverDrawableHeight()
                + mBookPaddingBGTop - SelectBadgeDrawable.iconWidth - mSelectmargin);

        Rect toBounds = new Rect(mSelectDrawable.getBounds());
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        // While the scale animation is running, or has ended with fill-after, it is driven here by
        // hand. Its start time is set on the first frame in which it appears. The scale factors
        // come from mapping the point (1, 1) through the animation matrix, which gives (scaleX,
        // scaleY) because the animation has no pivot.
        if (mScaleAnimation != null && (!mScaleAnimation.hasEnded() || mScaleAnimation.getFillAfter()))
        {
            if (!mScaleAnimation.hasStarted())
            {
                mScaleAnimation.setStartTime(currentTime);
            }
            float[] scaleFactor = new float[]{1.0f, 1.0f};
            mScaleAnimation.getTransformation(currentTime, mDrawingTransform);
            mDrawingTransform.getMatrix().mapPoints(scaleFactor);
            int newWidth = Math.round(SelectBadgeDrawable.iconWidth * scaleFactor[0]);
            int newHeight = Math.round(SelectBadgeDrawable.iconHeight * scaleFactor[1]);
            LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
            int canvasCenterX = toBounds.centerX();
            int canvasCenterY = toBounds.centerY();
            // Resizes around the previous bounds' center; an icon 60 px wide at scale 1.3 becomes
            // 78 px, from center - 39 to center + 39. The invalidate keeps frames coming until the
            // animation finishes.
            toBounds.set(canvasCenterX - newWidth / 2, canvasCenterY - newHeight / 2, canvasCenterX + newWidth / 2, canvasCenterY + newHeight / 2);
            invalidate();
        }

        mSelectDrawable.setBounds(toBounds);
        mSelectDrawable.drawIcon(canvas, modeTo);
        canvas.restore();
    }

    /** 画文件夹背景 */
    protected void drawBackgroud(Canvas canvas)
    {
        // Fills the static folder background: a rounded rectangle the size of one cover, placed at
        // the outer paddings.
        canvas.save();
        canvas.translate(mBookPaddingBGLeft, mBookPaddingBGTop);
        mFolderBGRect.set(0, 0, mSingleBookWidth, mSingleBookHeight);
        canvas.drawRoundRect(mFolderBGRect, BOOK_RADIAS, BOOK_RADIAS, mFolderBGPaint);
        canvas.restore();
    }

    /** 画中心封面 */
    protected void drawBook(Canvas canvas)
    {
        if (mBookCoverDrawable != null)
        {
            canvas.save();
            // The offsets come from the working paddings, so the continue-read guide can move the
            // cover. The status is passed to the drawable before each draw.
            canvas.translate(getTranslateX(), mBookPaddingBGTopTem);
            mBookCoverDrawable.setImageStatus(mImageStatus);
            mBookCoverDrawable.draw(canvas);
            canvas.restore();
        }

        // Edit shows the empty circle, Selected shows the checked one, and Normal shows none.
        if (mImageStatus == ImageStatus.Edit)
        {
            drawSelectStatus(canvas, SelectBadgeDrawable.unselectedIconRes);
        }
        else if (mImageStatus == ImageStatus.Selected)
        {
            drawSelectStatus(canvas, SelectBadgeDrawable.selectedIconRes);
        }
    }

    protected float getTranslateX()
    {
        return mBookPaddingBGLeftTem;
    }

    /**
     * Top plus bottom outer padding, used as the vertical base for the name text.
     */
    protected float getTranslateY()
    {
        return mBookPaddingBGTop + mBookPaddingBGBottom;
    }

    /** 画移入文件夹的书籍数 */
    protected void drawPushToFolderBookCount(Canvas canvas)
    {
        if (isFolder && mPushToFolderBookCounts > 0)
        {
            canvas.save();
            // The badge bounds are centered on the origin, as set in setPushFolderBookCount, and
            // the canvas is moved to the center of the folder background. The badge therefore
            // stays centered while it scales.
            Rect toBounds = new Rect(mPushToFolderBookCountDrawable.getBounds());
            canvas.translate((mSingleBookWidth >> 1) + mBookPaddingBGLeft, (mSingleBookHeight >> 1) + mBookPaddingBGTop);

            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            // Scaling works as in drawSelectStatus; this draw is what advances the 0 to 1.3 to 1.0
            // chain started by setPushFolderBookCount.
            if (mScaleAnimation != null && (!mScaleAnimation.hasEnded() || mScaleAnimation.getFillAfter()))
            {
                if (!mScaleAnimation.hasStarted())
                {
                    mScaleAnimation.setStartTime(currentTime);
                }
                float[] scaleFactor = new float[]{1.0f, 1.0f};
                mScaleAnimation.getTransformation(currentTime, mDrawingTransform);
                mDrawingTransform.getMatrix().mapPoints(scaleFactor);
                int newWidth = Math.round(PUSH_BOOK_COUNT_DRAWABLE_WIDTH * scaleFactor[0]);
                int newHeight = Math.round(PUSH_BOOK_COUNT_DRAWABLE_HEIGHT * scaleFactor[1]);
                LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
                int canvasCenterX = toBounds.centerX();

                toBounds.set(canvasCenterX - newWidth / 2, canvasCenterX - newHeight / 2, canvasCenterX + newWidth / 2, canvasCenterX + newHeight / 2);
                invalidate();
            }

            mPushToFolderBookCountDrawable.setBounds(toBounds);
            mPushToFolderBookCountDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /** 画文件夹四小封面 */
    protected void drawBooks(Canvas canvas)
    {
        // Recomputes the quadrant corners on every draw and stores them in left1, left2, top1 and
        // top2.
        canvas.save();

        // Example with 30 px outer padding, 9 px inner and extra paddings and 93 px quadrants:
        // left1 = 30 + 9 + 9 = 48 and left2 = 48 + 93 + 9 + 9 = 159.
        left1 = mBookPaddingBGLeft + mInnerBookPaddingLeft + mInnerBookPaddingLeftExtr;
        left2 = left1 + mInnerBookWidth + mInnerBookPaddingLeftExtr + mInnerBookPaddingRightExtr;

        // Example with 24 px top padding, 12 px inner and extra paddings and 124 px quadrants:
        // top1 = 24 + 12 + 12 = 48 and top2 = 48 + 124 + 0 + 12 + 12 = 196.
        top1 = mBookPaddingBGTop + mInnerBookPaddingTop + mInnerBookPaddingTopExtr + mAdjustPaddingFirstLine;
        top2 = top1 + mInnerBookHeight + mInnerBookVelPadding + mInnerBookPaddingBottomExtr + mInnerBookPaddingTopExtr + mAdjustPaddingSecondLine
                + mAdjustPaddingSecondLine;

        if (mBookCoverTopLeftDrawable != null)
        {
            canvas.save();
            canvas.translate(left1, top1);
            mBookCoverTopLeftDrawable.setImageStatus(mImageStatus);
            mBookCoverTopLeftDrawable.draw(canvas);
            canvas.restore();
        }
        if (mBookCoverTopRightDrawable != null)
        {
            canvas.save();
            canvas.translate(left2, top1);
            mBookCoverTopRightDrawable.setImageStatus(mImageStatus);
            mBookCoverTopRightDrawable.draw(canvas);
            canvas.restore();
        }
        if (mBookCoverBottomLeftDrawable != null)
        {
            canvas.save();
            canvas.translate(left1, top2);
            mBookCoverBottomLeftDrawable.setImageStatus(mImageStatus);
            mBookCoverBottomLeftDrawable.draw(canvas);
            canvas.restore();
        }
        if (mBookCoverBottomRightDrawable != null)
        {
            canvas.save();
            canvas.translate(left2, top2);
            mBookCoverBottomRightDrawable.setImageStatus(mImageStatus);
            mBookCoverBottomRightDrawable.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    //--------------------圆角放大背景动画----------------- start

    protected void doBGChangeAnima(Canvas canvas)
    {
        // Draws the background rectangle as the animation currently holds it, truncated to whole
        // pixels. The paint color change persists, so a later drawBackgroud also uses the animated
        // color.
        mFolderBGRect.set((int) mCurrentBGAnimationLeft, (int) mCurrentBGAnimationTop, (int) mCurrentBGAnimationRight,
                (int) mCurrentBGAnimationBottom);
        mFolderBGPaint.setColor(mCurrentBGColor);
        canvas.drawRoundRect(mFolderBGRect, BOOK_RADIAS, BOOK_RADIAS, mFolderBGPaint);
    }

    /**
     * Current background rectangle, written by the animations and read by doBGChangeAnima;
     * clearChild zeroes it.
     */
    protected float mCurrentBGAnimationLeft, mCurrentBGAnimationTop, mCurrentBGAnimationRight, mCurrentBGAnimationBottom;
    /**
     * These initializers run at construction with the static sizes as they are then, which is -1
     * before the first measure. setEnlargeBgAnimArgs and setReduceBgAnimArgs overwrite all eight
     * before use.
     */
    private float mStartBGAnimationLeft = mBookPaddingBGLeft,
            mStartBGAnimationTop = mBookPaddingBGTop,
            mStartBGAnimationRight = mBookPaddingBGLeft + mSingleBookWidth,
            mStartBGAnimationBottom = mBookPaddingBGTop + mSingleBookHeight;
    private float mEndBGAnimationLeft = 0,
            mEndBGAnimationTop = 0,
            mEndBGAnimationRight = mBookPaddingBGLeft + mSingleBookWidth + mBookPaddingBGRight,
            mEndBGAnimationBottom = mSingleBookHeight + mBookPaddingBGTop + mBookPaddingBGBottom;

    /**
     * 正常——放大
     */
    public void setEnlargeBgAnimArgs()
    {
        // Grows the background by mBookEnlargeValue on each side. With a 30 px padding, a 240 px
        // cover and a 15 px enlarge value, the left edge goes from 30 to 15 and the right edge
        // from 270 to 285.
        mStartBGAnimationLeft = mBookPaddingBGLeft;
        mStartBGAnimationRight = mBookPaddingBGLeft + mSingleBookWidth;
        mStartBGAnimationTop = mBookPaddingBGTop;
        mStartBGAnimationBottom = mBookPaddingBGTop + mSingleBookHeight;

        mEndBGAnimationLeft = (mBookPaddingBGLeft - mBookEnlargeValue);
        mEndBGAnimationRight = mBookPaddingBGLeft + mSingleBookWidth + mBookEnlargeValue;
        mEndBGAnimationTop = (mBookPaddingBGTop - mBookEnlargeValue);
        mEndBGAnimationBottom = mBookPaddingBGTop + mSingleBookHeight + mBookEnlargeValue;
        mStartBGColor = mInitStartBGColor;
        mEndBGColor = mInitEndBGColor;
    }

    /** 放大——正常 */
    public void setReduceBgAnimArgs()
    {
        // The exact reverse of setEnlargeBgAnimArgs, including swapping the start and end colors.
        mStartBGAnimationLeft = (mBookPaddingBGLeft - mBookEnlargeValue);
        mStartBGAnimationRight = mBookPaddingBGLeft + mSingleBookWidth + mBookEnlargeValue;
        mStartBGAnimationTop = (mBookPaddingBGTop - mBookEnlargeValue);
        mStartBGAnimationBottom = mBookPaddingBGTop + mSingleBookHeight + mBookEnlargeValue;

        mEndBGAnimationLeft = mBookPaddingBGLeft;
        mEndBGAnimationRight = mBookPaddingBGLeft + mSingleBookWidth;
        mEndBGAnimationTop = mBookPaddingBGTop;
        mEndBGAnimationBottom = mBookPaddingBGTop + mSingleBookHeight;
        mStartBGColor = mInitEndBGColor;
        mEndBGColor = mInitStartBGColor;
    }

    //--------------------圆角放大背景动画----------------- end

    public enum ImageStatus
    {
        Normal, Edit, Selected
    }

    /**
     * The chapter and name drawables exist from construction; clearChild nulls them, and setName
     * or setReadPosition create new ones.
     */
    private TextDrawable mChapTextDrawable = new TextDrawable();
    private TextDrawable mNameTextDrawable = new TextDrawable();
    private String mChapText;

    /**
     * Always true here; the non-shelf layout branches elsewhere run only when an overriding class
     * returns false.
     */
    protected boolean isBookShelf()
    {
        return true;
    }

    /**
     * False here, so drawShader decides on the bottom shadow by theme alone unless a subclass
     * overrides this.
     */
    protected boolean isFolderView()
    {
        return false;
    }

    public void setChapDrawable(TextDrawable chapDrawable, String chapText)
    {
        // Stores the text in mChapText, which getContinueReadStr later compares with a fixed
        // label. The bounds use the static cover width, which is -1 before the first measure.
        getUsefulBookWidth();
        mChapText = chapText;
        mChapTextDrawable = chapDrawable;
        mChapTextDrawable.setBounds(0, 0, getCoverDrawableWidth(), CHAP_TEXT_HEIGHT);
        mChapTextDrawable.setTextPadding(0, 0, 0, 0);
        mChapTextDrawable.setTextColor(R.color.color_999999);
        mChapTextDrawable.setTextSize(11);
        mChapTextDrawable.setTypeface(Typeface.DEFAULT);
        mChapTextDrawable.setText(mChapText);
    }

    public void setNameDrawable(TextDrawable nameTextDrawable, String bookName)
    {
        getUsefulBookWidth();
        mNameTextDrawable = nameTextDrawable;
        mNameTextDrawable.setTypeface(Typeface.DEFAULT_BOLD);
        mNameTextDrawable.setFakeBold(true);
        // The name is drawn bold, at full BOOK_NAME_HEIGHT on the shelf and at half that
        // otherwise, with a negative top text padding.
        mNameTextDrawable.setBounds(0, 0, getCoverDrawableWidth(), isBookShelf() ? BOOK_NAME_HEIGHT : BOOK_NAME_HEIGHT_SINGLE);
        mNameTextDrawable.setTextPadding(0, -Util.dipToPixel2(6), 0, 0);
        mNameTextDrawable.setTextColor(R.color.color_text);
        mNameTextDrawable.setTextSize(13);
        mNameTextDrawable.setText(bookName);

    }

    public void setNameDrawable(TextDrawable nameTextDrawable, String bookName, int textColor)
    {
        // Applies the shelf settings first, then overrides the color, typeface, bold flag and
        // padding for this variant.
        setNameDrawable(nameTextDrawable, bookName);
        mNameTextDrawable.setTextColor(textColor);
        mNameTextDrawable.setTypeface(Typeface.DEFAULT);
        mNameTextDrawable.setFakeBold(false);
        mNameTextDrawable.setTextPadding(Util.dipToPixel2(1), -Util.dipToPixel2(3), 0, 0);
    }

    private int getUsefulBookWidth()
    {
        return mSingleBookWidth;
    }

    private String getContinueReadStr(BookItemHolder holder, int position)
    {
        // Gives a label only when the A/B test is hit, the slot is the center cover and the
        // holder's position number is 0; otherwise it returns null.
        if (!ABTestUtil.isTestHit("test2"))
        {
            return null;
        }
        if (position != mBookCenterPosition)
        {
            return null;
        }
        if (holder.getPosNumber() != 0)
        {
            return null;
        }
        // Also returns null while the chapter line holds one specific fixed label.
        if (!TextUtils.isEmpty(mChapText) && mChapText.equals("\u672a\u5f00\u59cb\u9605\u8bfb"))
        {
            return null;
        }
        // lastReadTime is in epoch milliseconds; 0 means the book was never read.
        long readTime = holder.lastReadTime;
        if (readTime <= 0L)
        {
            return null;
        }
        // Buckets the read time against the start of today. A read after it picks the first label
        // pair; a read within the 86,400,000 ms before it picks the second, within 172,800,000 ms
        // the third, and anything older the last. For example, a read 90,000,000 ms before today's
        // start misses the second bucket and lands in the third. isVoice chooses the listen form
        // or the read form of each pair.
        long todayStartTime = DATE.getTodayStartTime();
        // 听书类书籍使用“听过”文案
        boolean isVoice = holder.resourceType == 26 || holder.resourceType == 27 || holder.isVoiceBook();
        // A voice book that is playing right now gets no label.
        if (isVoice && holder.isPlaying)
        {
            return null;
        }
        if (readTime > todayStartTime)
        {
            return isVoice ? "\u4eca\u5929\u542c\u8fc7" : "\u4eca\u5929\u8bfb\u8fc7";
        }
        if (readTime > todayStartTime - 86400000L)
        {
            return isVoice ? "\u6628\u5929\u542c\u8fc7" : "\u6628\u5929\u8bfb\u8fc7";
        }
        if (readTime > todayStartTime - 172800000L)
        {
            return isVoice ? "\u524d\u5929\u542c\u8fc7" : "\u524d\u5929\u8bfb\u8fc7";
        }
        return isVoice ? "\u7ee7\u7eed\u64ad\u653e" : "\u7ee7\u7eed\u9605\u8bfb";
    }

    /**
     * With fade, the shared CoverAnimation is started for the slot's animStart index; without it,
     * the drawable is shown fully at once. A null drawable leaves both undone.
     */
    private void startAnimation(int pos, boolean fade)
    {
        switch (pos)
        {
        case mBookCenterPosition:
            if (mBookCoverDrawable != null)
            {
                if (fade)
                {
                    startAnimation(mCoverAnimation, 0);
                }
                else
                {
                    mBookCoverDrawable.fadeProgress = 1;
                }
            }
            break;
        case mBookTopLeftPosition:
            if (mBookCoverTopLeftDrawable != null)
            {
                if (fade)
                {
                    startAnimation(mCoverAnimation, 1);
                }
                else
                {
                    mBookCoverTopLeftDrawable.fadeProgress = 1;
                }
            }
            break;
        case mBookTopRightPosition:
            if (mBookCoverTopRightDrawable != null)
            {
                if (fade)
                {
                    startAnimation(mCoverAnimation, 2);
                }
                else
                {
                    mBookCoverTopRightDrawable.fadeProgress = 1;
                }
            }
            break;
        case mBookBottomLeftPosition:
            if (mBookCoverBottomLeftDrawable != null)
            {
                if (fade)
                {
                    startAnimation(mCoverAnimation, 3);
                }
                else
                {
                    mBookCoverBottomLeftDrawable.fadeProgress = 1;
                }
            }
            break;
        case mBookBottomRightPosition:
            if (mBookCoverBottomRightDrawable != null)
            {
                if (fade)
                {
                    startAnimation(mCoverAnimation, 4);
                }
                else
                {
                    mBookCoverBottomRightDrawable.fadeProgress = 1;
                }
            }
            break;
        }
    }

    /*******************************戏剧标签********************************************/

    // 绘制戏剧标签，子类实现
    protected void drawDramaMark(Canvas canvas)
    {

    }

    protected Bitmap mDramaPlay;
    protected Paint mDramaPlayPaint;
    protected RectF mDramaPlayRectF;

    // 初始化戏剧标签，子类实现
    protected void initMarkDrawable()
    {
    }

    /**************************************戏剧标签**********************************************/

    public SelectBadgeDrawable mSelectDrawable;

    protected int mFoloderBgAlpha = 64;
    protected RectF mFolderBGRect;
    protected Paint mFolderBGPaint;
    /** 封面阴影图 */
    private Bitmap mBookBottomYy;
    private Bitmap mBookLeftYy;
    private Bitmap mBookRightYy;
    private Bitmap mBookTopYy;
    private Bitmap mBookFolderBg;
    private Rect mTempRect;
    private Rect mSelectActionRect;
    private int mSelectActionWH;
    private TextPaint mTextPaint;

    protected int mCurrentBGColor;
    protected int mStartBGColor;
    protected int mEndBGColor;

    /**
     * Reused scratch transformation that the hand-driven scale animation writes into during draw.
     */
    protected Transformation mDrawingTransform = new Transformation();
    /**
     * Replaced by each scaleView call and shared by the select badge and push-count badge drawing.
     */
    protected ScaleAnimation mScaleAnimation = null;

    /**
     * Shows +count centered on the folder, or 99+ from 100 up. The badge grows from 0 to 1.3 in
     * 200 ms, shrinks to 1.0 in another 200 ms, and after a 300 ms wait is removed before callback
     * runs. The steps advance only while drawPushToFolderBookCount keeps drawing, because that
     * draw drives the scale animation.
     */
    public void setPushFolderBookCount(int count, final Runnable callback)
    {
        mPushToFolderBookCounts = count;

        int halfWidth = PUSH_BOOK_COUNT_DRAWABLE_WIDTH >> 1;
        mPushToFolderBookCountDrawable = new EditNumDrawable(getContext(), false, R.drawable.bookshelf__folder_grid_view__num_background, Util.sp2px(getContext(), 15.0f));
        // Bounds centered on the origin; drawPushToFolderBookCount depends on this to keep the
        // badge centered.
        mPushToFolderBookCountDrawable.setBounds(-halfWidth, -halfWidth, halfWidth, halfWidth);
        String str = count < 100 ? "+" + count : "99+";
        mPushToFolderBookCountDrawable.setText(str);

        scaleView(0, 1.3f, 0, 1.3f, 255, 255, new Runnable()
        {
            @Override
            public void run()
            {
                scaleView(1.3f, 1.0f, 1.3f, 1.0f, 255, 255, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mPushToFolderBookCounts = 0;
                                mPushToFolderBookCountDrawable = null;
                                invalidate();
                                if (callback != null)
                                {
                                    callback.run();
                                }
                            }
                        }, 300);
                    }
                });
            }
        });
    }

    public void setIBgAnimationListener(BgAnimationListener listener)
    {
        mIBgAnimationListener = listener;
    }

    public void setmITransAnimationListener(TransAnimationListener iTransAnimationListener)
    {
        this.mITransAnimationListener = iTransAnimationListener;
    }

    public void setmIStartViewVisibleListener(StartViewVisibleListener startViewVisibleListener)
    {
        this.mIStartViewVisibleListener = startViewVisibleListener;
    }

    public void setCover(Context context, int postion, Bitmap bitmap, String imagePath, boolean istop, boolean iscombin, boolean isAudio, boolean isUpdateBook)
    {
        BookItemHolder holder;
        // Center slot 10 and top-left slot 0 both read holder 0; a slot with no holder is left
        // untouched.
        if (postion == 10)
        {
            holder = getChildHolderAt(0);
        }
        else
        {
            holder = getChildHolderAt(postion);
        }
        if (holder == null)
        {
            return;
        }
        // Copies the cover URL from the cover info when present. It then stores the given path,
        // with null or empty becoming an empty string so the later cover lookup derives a path.
        BookCoverInfo info = holder.coverInfo;
        if (info != null)
        {
            holder.coverUrl = info.coverUrl;
        }
        holder.coverPath = (TextUtils.isEmpty(imagePath)) ? "" : imagePath;

        boolean isCollection = false;
        // Membership in the folder and selection managers is looked up by the id as a string; id 0
        // skips both lookups.
        if (holder.getId() != 0)
        {
            isCollection = FolderBookManager.getInstance().contains(holder.getId() + "");
        }
        boolean isSelect = false;
        if (holder.getId() != 0)
        {
            isSelect = SelectedBookManager.getInstance().contains(holder.getId() + "");
        }

        if (holder instanceof BookItemHolder)
        {
            // A selected book that is not in the folder collection is marked as not single.
            if (!isCollection && isSelect)
            {
                holder.isSingle = false;
            }
        }

        // All drawable flags are passed by position, so any change to creatDrawable's parameter
        // order must be matched here. The favorite flag is set when the book is collected or
        // selected, and the cloud flag is set only on the shelf and only for status 0.
        creatDrawable(context, postion, holder.getName(), holder.filePath, bitmap,
                holder.coverInfo, iscombin, isAudio,
                (byte) holder.imageType, holder.resourceType, (int) holder.progress, holder.curPosition, holder.author,
                holder.isSingle, holder.isPlaying, isBookShelf() && holder.status == 0,
                isCollection || isSelect, holder.needUpdate, holder.hasRead(), CartoonTool.isCartoon(holder.format), holder.isShowSelect(), getContinueReadStr(holder, postion), holder.tag);

        // Books flagged for update are reported as shown each time their cover is set.
        if (holder.needUpdate)
        {
            BehaviorTracker.reportShow(holder.getId() + "", holder.getName());
        }


        // The drawable must exist first, because setCover(holder, position) fills it through
        // setDrawable, which skips null drawables.
        setCover(holder, postion);
    }

    protected void setCover(BookItemHolder item, int position)
    {
        //获取封面资源
        if (TextUtils.isEmpty(item.coverPath))
        {
            // An empty path is replaced by the download path derived from the cover URL, so the
            // cache lookup and the async load share the key that loadImage later checks.
            item.coverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookCoverManager.getCoverUrl(item.getType(), item.getId()));
        }

        Bitmap cacheBitmap = null;
        // Type 13 gets no bitmap on this path; only a redraw is requested.
        if (item.getType() == 13)
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        else
        {
            // Cache lookup sized to the single cover; a size of -1 before the first measure
            // becomes 0.
            cacheBitmap = VolleyLoader.getInstance().getCachedBitmap(item.coverPath,
                    mSingleBookWidth == -1 ? 0 : mSingleBookWidth,
                    mSingleBookHeight == -1 ? 0 : mSingleBookHeight);
            // A cache hit is shown at once without a fade.
            if (!BitmapUtil.isInvalid(cacheBitmap))
            {
                setDrawable(position, cacheBitmap, false);
            }
            else
            {

                // A holder with id 0 and type 1 gets the bundled txt cover and returns before the
                // async load and the guide check.
                if (item.getId() == 0 && item.getType() == 1)
                {
                    cacheBitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_txt);
                    setDrawable(position, cacheBitmap, false);
                    return;
                }
                loadImage(item, position);
            }
        }

        // 未展示过继续阅读引导时播放引导动画
        if (isBookShelf())
        {
            // The guide runs once: startContinueReadAnimation sets the preference when it ends,
            // and later calls see it and skip.
            if (mBookCoverDrawable != null && !TextUtils.isEmpty(mBookCoverDrawable.continueReadText) && !SPHelper.getInstance().getBoolean("sp_bookshelf_continue_read_guide", false))
            {
                startContinueReadAnimation();
            }
        }
    }

    protected void loadImage(final BookItemHolder holder, final int position)
    {
        // Loads asynchronously with the cover URL, using the local path as the cache key and the
        // same size as the cache lookup.
        VolleyLoader.getInstance().get(this, BookCoverManager.getCoverUrl(holder.getType(), holder.getId()), holder.coverPath, new ImageListener()
        {
            @Override
            public void onErrorResponse(ErrorVolley error)
            {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate)
            {
                Bitmap hasBitmap = response.mBitmap;
                // An invalid result leaves the cover unchanged, except that a holder with id 0 and
                // type 5 falls back to the bundled epub cover.
                if (BitmapUtil.isInvalid(hasBitmap))
                {
                    if (holder.getId() == 0 && holder.getType() == 5)
                    {
                        Bitmap cacheBitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_epub);
                        setDrawable(position, cacheBitmap, false);
                    }
                    return;
                }
                // The view may have been rebound while loading, so the bitmap is applied only if
                // its cache key still equals the current holder's cover path for that slot. Stale
                // responses are dropped, and a matching one fades in.
                BookItemHolder cur = (position == 10) ? getChildHolderAt(0) : getChildHolderAt(position);
                if (response != null && response.mCacheKey != null && cur != null && response.mCacheKey.equals(cur.coverPath) && !BitmapUtil.isInvalid(response.mBitmap))
                    setDrawable(position, response.mBitmap, true);
            }

        }, mSingleBookWidth == -1 ? 0 : mSingleBookWidth,
                mSingleBookHeight == -1 ? 0 : mSingleBookHeight, position);
    }

    protected StartViewVisibleListener mIStartViewVisibleListener;
    protected TransAnimationListener mITransAnimationListener;
    protected BgAnimationListener mIBgAnimationListener;

    /** 是否显示放大背景 */
    public boolean mIsShowEnlargeBg;
    /**
     * Tracks whether the background is currently enlarged; clearChild resets it.
     */
    public boolean isBgEnlarge;

    /** 选中、编辑状态 */
    public ImageStatus mImageStatus = ImageStatus.Normal;

    public ImageStatus getmImageStatus()
    {
        return mImageStatus;
    }

    public void setmImageStatus(ImageStatus imageStatus)
    {
        boolean changed = mImageStatus != imageStatus;
        mImageStatus = imageStatus;
        // The listener is told only when the status changes. postInvalidate lets this method be
        // called off the UI thread.
        if (changed && mOnDataListener != null)
        {
            mOnDataListener.onStatusChanged(imageStatus);
        }
        postInvalidate();
    }

    /**
     * Stores the flags, then calls initMarkDrawable, which is empty here.
     */
    public void setBookShelf(boolean is, boolean isDrama)
    {
        mIsBookShelf = is;
        mDrawDramaMark = isDrama;
        initMarkDrawable();
    }

    protected int getImageViewHeight()
    {
        int height = 0;
        if (isBookShelf())
        {
            // Shelf example in dp, ignoring rounding: BOOK_OTHER_HEIGHT is 0 + 8 + 8 + 57 = 73, so
            // a cover 160 dp tall gives an item 233 dp tall.
            height = BOOK_OTHER_HEIGHT + mSingleBookHeight;
        }
        else
        {
            // The non-shelf height stacks the half-height name line, the chapter line, the text
            // gap, three drama paddings, the top paddings, the cover and four tiny paddings.
            height = (BOOK_NAME_HEIGHT_SINGLE + CHAP_TEXT_HEIGHT + TEXT_DISTANCE + BOTTOM_PADDING_DRAMA * 3) + mPaddingTop + mBookPaddingBGTop + getCoverDrawableHeight() + (ShelfSpacing.paddingTiny * 4);

        }
        return height;
    }

    /**
     * Both overridable sizes equal the single cover size here and are -1 before the first measure.
     */
    protected int getCoverDrawableHeight()
    {
        return mSingleBookHeight;
    }

    protected int getCoverDrawableWidth()
    {
        return mSingleBookWidth;
    }

    @Override
    public void setPressed(boolean pressed)
    {
        // Reacts only inside the bookshelf grid and only when a center drawable exists; otherwise
        // the pressed state is not changed.
        if (getParent() != null && getParent() instanceof AbsViewGridBookShelf)
        {
            AbsViewGridBookShelf parent = (AbsViewGridBookShelf) getParent();
            if (mBookCoverDrawable == null)
                return;
            // In edit mode the cover is never dimmed and the pressed state is not updated.
            if (parent.mIsEditStatus)
            {
                mBookCoverDrawable.setColorFilter(null);
                return;
            }

            // Only the child the grid recorded as touched responds, compared by adapter position:
            // child index plus first visible position.
            if (parent.mTouchPosition != parent.indexOfChild(this) + parent.getFirstVisiblePosition())
            {
                return;
            }
            // A repeated call with the same state does nothing, so the filter is not applied
            // again.
            if (isPressed() == pressed)
            {
                return;
            }
            // Pressing dims the cover with the lazily built color filter and sets the highlight;
            // releasing removes both.
            if (pressed)
            {
                init();
                mBookCoverDrawable.setColorFilter(mColorMatrixColorFilter);
            }
            else
            {
                mBookCoverDrawable.setColorFilter(null);
            }
            mBookCoverDrawable.setHighlighted(pressed);
            super.setPressed(pressed);

            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        // A running view animation is cleared only when visibility actually changes, but the press
        // tint is removed on every call.
        if (getVisibility() != visibility)
        {
            clearAnimation();
        }
        if (mBookCoverDrawable != null)
        {
            mBookCoverDrawable.setColorFilter(null);
            // INVISIBLE pauses the cover's own animation and VISIBLE starts it again; GONE leaves
            // it as it is.
            if (visibility == View.INVISIBLE)
            {
                mBookCoverDrawable.pauseAnimation();
            }
            else if (visibility == View.VISIBLE)
            {
                mBookCoverDrawable.startAnimation();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Tests the point against the single cover bounds set in onMeasure.
     */
    protected boolean isPressed(MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return getSingleBookBounds().contains(x, y);
    }

    protected ColorMatrixColorFilter mColorMatrixColorFilter;

    // 初始化颜色过滤器
    protected final void init()
    {
        // Built once and reused for every press.
        if (null != mColorMatrixColorFilter)
        {
            return;
        }

        ColorMatrix colorMatrix = new ColorMatrix();
        // Scales each color channel by 0.8 and adds 0.7 on the 0 to 255 scale, leaving alpha
        // unchanged, so the cover looks darker while pressed.
        colorMatrix.set(new float[]{
                0.8f, 0, 0, 0, 0.7f,
                0, 0.8f, 0, 0, 0.7f,
                0, 0, 0.8f, 0, 0.7f,
                0, 0, 0, 1, 0});
        mColorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Same as calling setPressed.
     */
    public void setDrawableColorFilter(boolean pressed)
    {
        setPressed(pressed);
    }

    /**
     * Only stores the flag; no redraw is requested here.
     */
    public void setFolder(boolean isfolder)
    {
        isFolder = isfolder;

    }

    public void setBookCoverDrawableTopLeft(BookCoverDrawable bookCoverDrawable)
    {
        // Replaces the quadrant drawable without laying it out; the next measure sizes it through
        // initDrawableBound.
        mBookCoverTopLeftDrawable = bookCoverDrawable;

    }

    public void setBookCoverDrawableTopRight(BookCoverDrawable bookCoverDrawable)
    {
        mBookCoverTopRightDrawable = bookCoverDrawable;

    }

    public void setBookCoverDrawableBottomLeft(BookCoverDrawable bookCoverDrawable)
    {
        mBookCoverBottomLeftDrawable = bookCoverDrawable;

    }

    public void setFolderBgAlpha(int alpha)
    {
        mFoloderBgAlpha = alpha;

    }

    /**
     * Horizontal offset added to the select badge position, equal to the outer left padding.
     */
    protected int getSelectPadding()
    {
        return mBookPaddingBGLeft;

    }

    //---------------------------常量----------------------------- start

    /** 单个封面圆角大小 */
    public static int BOOK_RADIAS = Util.dipToPixel2(APP.getAppContext(), 6);
    /** 封面距离上方的距离 */
    public static int mPaddingTop = Util.dipToPixel2(APP.getAppContext(), 0);

    /** 封面阴影 */
    public static final int mBookShaderBgLR = Util.dipToPixel2(APP.getAppContext(), 5);
    /**
     * Widths of the shadow strips that drawShader draws around the cover: 5 dp at the sides and
     * top, 10 dp below.
     */
    public static final int mBookShaderBgT = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int mBookShaderBgB = Util.dipToPixel2(APP.getAppContext(), 10);

    /** 单个封面的外间距 */
    private static int mBookPaddingBGLeft = Util.dipToPixel2(APP.getAppContext(), 10);
    /**
     * The side paddings are static and not final, so adjustPaddingAndOffset rewrites them for
     * every instance. Each view's working copies start from their values at construction.
     */
    private static int mBookPaddingBGRight = mBookPaddingBGLeft;
    public static final int mBookPaddingBGTop = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int mBookPaddingBGBottom = mBookPaddingBGTop;
    /** 背景放大值 */
    public static final int mBookEnlargeValue = Util.dipToPixel2(APP.getAppContext(), 5);

    /** 文件夹内小封面到边缘的距离 */
    public static final int mInnerBookPaddingLeft = Util.dipToPixel2(APP.getAppContext(), 3);
    /**
     * Padding between the folder background and the quadrant covers; getCenterSmallImageViewHeight
     * also reads the top and bottom values.
     */
    public static final int mInnerBookPaddingRight = mInnerBookPaddingLeft;
    public static int mInnerBookPaddingTop = Util.dipToPixel2(APP.getAppContext(), 4);
    public static int mInnerBookPaddingBottom = mInnerBookPaddingTop;

    /**
     * Extra padding around each quadrant cover, included both in the width split in onMeasure and
     * in the corner math in drawBooks.
     */
    public static final int mInnerBookPaddingRightExtr = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int mInnerBookPaddingLeftExtr = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int mInnerBookPaddingTopExtr = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int mInnerBookPaddingBottomExtr = Util.dipToPixel2(APP.getAppContext(), 4);

    /** 小封面之间的间距 */
    public static final int mInnerBookHorPadding = Util.dipToPixel2(APP.getAppContext(), 0);
    /**
     * No gap between quadrant covers as set, though the formulas still include it.
     */
    public static final int mInnerBookVelPadding = Util.dipToPixel2(APP.getAppContext(), 0);
    /** 选中按钮的边距 */
    public static final int mSelectmargin = Util.dipToPixel2(APP.getAppContext(), 4);
    /** 文件夹内小封面的宽高 */
    public static int mInnerBookWidth = -1;
    /**
     * Layout sizes shared by all instances. They stay -1 until the first measure with a real
     * width, which is why the cache lookups map -1 to 0.
     */
    public static int mInnerBookHeight = -1;

    /** 单个封面的宽高 */
    public static int mSingleBookWidth = -1;
    public static int mSingleBookHeight = -1;

    public static int mImageViewWidth = -1;
    public static int mImageViewHeight = -1;
    public static int mCenterImageviewWidth = -1;
    public static int mCenterSmallImageviewWidth = -1;

    /**
     * Starting value until onMeasure sets the real ratio of quadrant width to cover width.
     */
    public static float mScaleSmallInner = 0.4022f;

    /**
     * Shelf status labels; the format strings take a chapter number (%d) or a formatted percentage
     * (%s).
     */
    public static final String READ_STATUS_UNREAD = "未读";
    public static final String READ_STATUS_FINISHED = "已读完";
    public static final String READ_STATUS_UP_TO_DATE = "已读到最新";
    public static final String READ_CHAPTER_FORMAT = "读到第%d章";
    public static final String READ_PERCENT_FORMAT = "已读%s";
    public static final String READ_REMAINING_FORMAT = "%d章未读";
    public static final String LISTEN_STATUS_UNREAD = "未听";
    public static final String LISTEN_STATUS_UP_TO_DATE = "已听到最新";
    public static final String LISTEN_REMAINING_FORMAT = "%d集未听";
    /**
     * Static measurement results; BKSH_IMAGE_VIEW_HEIGHT also serves as the flag showing that the
     * shared sizes have been computed.
     */
    public static int BKSH_IMAGE_VIEW_HEIGHT = -1;
    public static int cachedItemHeight = -1;
    public static int BKSH_CENTER_IMAGE_VIEW_HEIGHT_TOP = -1;
    public static int BKSH_CENTER_IMAGE_VIEW_HEIGHT_BOTTOM = -1;
    public static int BKSH_CENTER_SMALL_IMAGE_VIEW_HEIGHT = -1;
    public static int BKSH_PADDING_TOP = -1;

    /** 书名和阅读进度文本高度 */
    public static final int BOOK_NAME_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 30);
    /**
     * Half of the shelf name height, used for the name line outside the shelf.
     */
    public static final int BOOK_NAME_HEIGHT_SINGLE = Util.dipToPixel2(APP.getAppContext(), 30) / 2;
    public static final int CHAP_TEXT_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 15);
    public static final int TEXT_DISTANCE = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int BOTTOM_PADDING = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int BOTTOM_PADDING_DRAMA = Util.dipToPixel2(APP.getAppContext(), 2);
    /**
     * 57 dp before rounding: name 30, chapter 15, gap 4 and bottom 8.
     */
    public static final int BOOK_BOTTOM_HEIGHT = BOOK_NAME_HEIGHT + CHAP_TEXT_HEIGHT + TEXT_DISTANCE + BOTTOM_PADDING;
    /**
     * 73 dp before rounding. The bottom outer padding is added twice, which equals top plus bottom
     * because both are 8 dp.
     */
    public static final int BOOK_OTHER_HEIGHT = (mPaddingTop + mBookPaddingBGBottom + mBookPaddingBGBottom + BOOK_BOTTOM_HEIGHT);

    //---------------------------常量----------------------------- end

    public void startContinueReadAnimation()
    {
        // Nudges the center cover out and back twice over 1200 ms. The animated value goes 0, 5
        // dp, 0, 5 dp, 0, and each frame subtracts it from the working paddings.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
        valueAnimator.setDuration(1200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int) animation.getAnimatedValue();
                int usefulWidth = getWidth();
                // Rebuilt from the dp constants on each frame rather than from the statics.
                // Example for a 300 px view at density 3: a value of 15 makes the side paddings
                // 15, so the cover grows from 240 by 320 px to 270 by 360 px.
                mBookPaddingBGLeftTem = Util.dipToPixel2(APP.getAppContext(), 10) - value;
                mBookPaddingBGRightTem = mBookPaddingBGLeftTem;
                mBookPaddingBGTopTem = Util.dipToPixel2(APP.getAppContext(), 8) - value;
                mBookPaddingBGBottomTem = mBookPaddingBGTopTem;
                usefulWidth = usefulWidth - mBookPaddingBGLeftTem - mBookPaddingBGRightTem;
                int usefulHeight = usefulWidth * 4 / 3;
                if (mBookCoverDrawable != null)
                {
                    mBookCoverDrawable.layout(0, 0, usefulWidth, usefulHeight);
                }
                reDraw();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // Recording the flag at the end stops setCover from starting the guide again.
                SPHelper.getInstance().setBoolean("sp_bookshelf_continue_read_guide", true);
            }
        });

        valueAnimator.start();
    }

    /**
     * The part of the view below the vertical center. It needs mCenterImageviewHeightTop computed
     * first, as onMeasure does.
     */
    private int getCenterImageViewHeightBottom()
    {
        return mImageViewHeight - mCenterImageviewHeightTop;
    }

    private int getCenterImageViewHeightTop()
    {
        // Top padding plus half of the block made of the cover, its outer paddings and the bottom
        // text area.
        return mPaddingTop + ((mBookPaddingBGTop + mBookPaddingBGBottom + mSingleBookHeight + BOOK_BOTTOM_HEIGHT) >> 1);
    }

    private int getCenterSmallImageViewHeight()
    {
        // Vertical middle of the top row of quadrant covers, built from the top paddings plus half
        // a quadrant height.
        return mBookPaddingBGTop + mInnerBookPaddingTop + mInnerBookPaddingTopExtr + mInnerBookPaddingTop + mInnerBookPaddingBottom + mPaddingTop + (mInnerBookHeight >> 1);
    }

    // 阴影图绘制
    protected void drawShader(Canvas canvas)
    {

        // Retries null shadow bitmaps first. The canvas is then moved to the cover's corner, so
        // the strips surround a rectangle the size of one cover.
        initShaderBitmap();
        canvas.save();
        canvas.translate(mBookPaddingBGLeft, mBookPaddingBGTop);
        // 画左边的
        mTempRect.set(-mBookShaderBgLR, 0, 0, mSingleBookHeight);
        canvas.drawBitmap(mBookLeftYy, null, mTempRect, null);
        // 画右边的
        mTempRect.set(mSingleBookWidth, 0, mSingleBookWidth + mBookShaderBgLR, mSingleBookHeight);
        canvas.drawBitmap(mBookRightYy, null, mTempRect, null);
        //画上边的
        mTempRect.set(-mBookShaderBgLR, -mBookShaderBgT, mSingleBookWidth + mBookShaderBgLR, 0);
        canvas.drawBitmap(mBookTopYy, null, mTempRect, null);
        //画下边的，默认主题与木纹主题下不画
        if (isFolderView() || (!ThemeManager.getInstance().isDefaultTheme() && !ThemeManager.getInstance().getBoolean(R.bool.is_wood)))
        {
            // isFolderView bypasses the theme test, so folder views always get the bottom strip.
            mTempRect.set(-mBookShaderBgLR, mSingleBookHeight, mSingleBookWidth + mBookShaderBgLR, mSingleBookHeight + mBookShaderBgB);
            canvas.drawBitmap(mBookBottomYy, null, mTempRect, null);
        }
        canvas.restore();
    }

}
