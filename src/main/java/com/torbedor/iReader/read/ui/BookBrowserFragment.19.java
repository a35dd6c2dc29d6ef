package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import book.BookContent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowIdea;
import idea.ChapterBanner;
import ideaitem.HighlightItem;
import java.math.BigDecimal;
import java.util.ArrayList;
import listener.BookPageListener;
import app.fee.BookBrowserPresenter;
import app.reader.popup.ThemeHelper;
import uiutil.ListHeightUtil;
import uiutil.ScreenHelper;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public LayoutCore layoutCore;
    public boolean isBookLoaded;
    public BookContent bookController;
    public IReadWidget readWidget;
    public AbsWindow dialogWindow;
    public AbsWindow activeWindow;
    public JNINavigationCallback navigationCallback;
    public BookView bookView;
    public AbsWindow currentWindow;
    public boolean ideaOpenedFromBottom;
    public ChapterBanner bookChangeNotifier;
    public boolean addedToBookshelf;
    public boolean isLoading2;
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    public boolean isAutoScroll;
    public String adReadStartKey = "ad_read_start";
    public int chapterIndex3 = -1;
    public Time currentTime = new Time();
    public int displayMode = 1;
    public int[] footerPadding = {0, 0, 0, 0};

    /**
     * Builds the idea list popup and shows it above or below the given rect.
     *
     * @param rect       anchor area on the page
     * @param fromSelect opened from a selection, otherwise from the bottom entry
     * @param id         highlight key id or idea group id
     * @param chapterIdx chapter
     * @param type       idea type
     */
    private final void showIdeaPopup(Rect rect, boolean fromSelect, int id, int chapterIdx, int type) {
        // On a patch page the idea popup is not built at all, and handling goes to the patch page
        // path instead.
        core core1 = layoutCore;
        if (core1 != null && core1.isPatchPageCur()) {
            handlePatchPageIdea();
            return;
        }
        displayMode = 1;

        ArrayList<HighlightItem> ideaList;
        int currectPageIdeaCount;
        // From a selection, type 1 resolves the highlight's group id, with -1 used when no
        // highlight row exists. Type -3 treats id itself as the group id. Any other type, or a
        // hidden -3 group, gives a zero count, and the method returns early.
        if (fromSelect) {
            if (type == 1) {
                BookHighLight highLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
                double groupId;
                if (highLight == null) {
                    groupId = -1.0;
                } else {
                    groupId = highLight.getGroupId();
                }
                currectPageIdeaCount = bookChangeNotifier.getIdeaCount(chapterIdx, groupId, highLight);
                ideaList = bookChangeNotifier.getIdeaList(chapterIdx, groupId, highLight);
            } else if (type == -3 && !bookChangeNotifier.isIdeaHidden(chapterIdx, id)) {
                ChapterBanner notifier = bookChangeNotifier;
                double groupId = id;
                currectPageIdeaCount = notifier.getIdeaCount(chapterIdx, groupId, null);
                ideaList = bookChangeNotifier.getIdeaList(chapterIdx, groupId, null);
            } else {
                currectPageIdeaCount = 0;
                ideaList = null;
            }
        } else if (bookChangeNotifier != null) {
            // Core chapter indices are shifted by one here. When the page spans two chapters, the
            // range runs to the end of the first chapter (endPercent 1.0).
            int startIdx = layoutCore.getPageMinChapterIndex() + 1;
            int endIdx = layoutCore.getPageMaxChapterIndex() + 1;
            float startPercent = layoutCore.getPageMinPercentInChapter();
            float endPercent = layoutCore.getPageMaxPercentInChapter();
            //跨章
            if (endIdx != startIdx) {
                endPercent = 1.0F;
            }
            // The page count is forced to 0 only when both the bottom infobar setting and the
            // controller's bottom info are off. In that case no popup appears even if the list has
            // items.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar && !bookController.isBottomInfoShown()) {
                currectPageIdeaCount = 0;
            } else {
                currectPageIdeaCount = bookChangeNotifier.getPageIdeaCount(startIdx, startPercent, endPercent);
            }
            ideaList = bookChangeNotifier.getPageIdeaList(startIdx, startPercent, endPercent);
        } else {
            currectPageIdeaCount = 0;
            ideaList = null;
        }

        // A zero count means nothing is shown. No views are built and no events are sent.
        if (currectPageIdeaCount == 0) {
            return;
        }

        int ideaSize;
        if (ideaList == null) {
            ideaSize = 0;
        } else {
            ideaSize = ideaList.size();
        }

        int listHeight = bookView.getMeasuredHeight();
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.padding_margin_15) + ScreenHelper.getScreenInsets()[0];
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int windowWidth = bookView.getMeasuredWidth() - paddingHorizontal * 2;

        int frameTop = Util.dipToPixel(getActivity(), 54);
        int frameBottom = Util.dipToPixel(getActivity(), 50);
        int contentPaddingTop = Util.dipToPixel(getActivity(), 24);

        boolean isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        IdeaListView ideaListView = new IdeaListView(getActivity());
        View ideaFootView = View.inflate(getActivity(), R.layout.dialog_idea_list_view_foot_layout, null);
        ideaListView.setId(R.id.idea_dialog_listView);
        ideaListView.setDividerHeight(0);
        ideaListView.setCacheColorHint(0);
        ideaListView.setSelector(new ColorDrawable(0));
        ideaListView.setVerticalScrollBarEnabled(false);
        ideaListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ideaListView.addFooterView(ideaFootView);
        IdeaAdapter adapter = new IdeaAdapter(ideaList, isNight, fromSelect);
        ideaListView.setAdapter(adapter);
        if (ideaSize > 0) {
            showFooterLoading(ideaListView, ideaFootView);
        }

        //三角形图片
        VolleyLoader loader = VolleyLoader.getInstance();
        Bitmap bitmapTriangleUp = loader.get(getActivity(), R.drawable.idea_triangle_on);
        Bitmap bitmapTriangleDown = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_down);
        // The arrow overlap is 10/23 of the arrow bitmap height. For example, a 23 px arrow gives
        // 10 px, and arrowGap below gives 3 px.
        int triangleOffset = bitmapTriangleUp.getHeight() * 10 / 23;

        //统计屏蔽个数
        StringBuilder ideaKeys = new StringBuilder();
        // Own private ideas are subtracted from the shown count. Own public ones have their unique
        // keys collected as a comma-separated list for paging requests, and the trailing comma is
        // trimmed. Other users' ideas change neither value.
        for (int i = 0; i < ideaSize; i++) {
            HighlightItem item = ideaList.get(i);
            if (!item.isOrthersIdea()) {
                if (item.isPrivate()) {
                    currectPageIdeaCount--;
                } else {
                    ideaKeys.append(item.getUnique());
                    ideaKeys.append(",");
                }
            }
        }
        if (ideaKeys.length() > 0) {
            ideaKeys.deleteCharAt(ideaKeys.length() - 1);
        }

        boolean hasIdeas = ideaSize > 0;
        // With no items yet, the content height falls back to frameTop. Otherwise the measured
        // height of at most 3 rows is used, at the window width.
        int contentHeight = !hasIdeas ? frameTop : ListHeightUtil.measureListHeight(ideaListView, adapter, 3, windowWidth);
        int arrowGap = bitmapTriangleUp.getHeight() * 3 / 23;
        int listAreaHeight = contentHeight + paddingVertical;
        int maxFrameHeight = listAreaHeight + bitmapTriangleDown.getHeight() + arrowGap + frameBottom;
        int triangleWidth = bitmapTriangleDown.getWidth();

        //更多按钮
        TextView moreTxt = new TextView(getActivity());
        moreTxt.setGravity(Gravity.CENTER);
        moreTxt.setTextSize(13.5F);
        int color;
        if (isNight) {
            color = APP.getResources().getColor(R.color.color_dark_text_primary);
        } else {
            color = APP.getResources().getColor(R.color.color_common_text_primary);
        }
        moreTxt.setTextColor(color);

        RelativeLayout frameLayout = new RelativeLayout(getActivity());
        RelativeLayout topView = new RelativeLayout(getActivity());
        topView.setId(R.id.idea_dialog_bg_context_view);
        ImageView triangleImg = new ImageView(getActivity());
        triangleImg.setId(R.id.idea_dialog_arrow_icon);

        //底部
        RelativeLayout clickBottomLayout = new RelativeLayout(getActivity());
        View topLineView = new View(getActivity());
        topLineView.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        clickBottomLayout.addView(topLineView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));

        TextView bottomView = new TextView(getActivity());
        bottomView.setTextSize(14.0F);
        bottomView.setSingleLine();
        bottomView.setGravity(Gravity.CENTER_VERTICAL);
        String bottomTip = getResources().getString(R.string.idea_list_bottom_tip);
        bottomView.setText(bottomTip);
        bottomView.setTextColor(APP.getResources()
                .getColor(isNight ? R.color.bookshelf_idea_night_click_color : R.color.color_common_text_tertiary));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1, frameBottom);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.leftMargin = Util.dipToPixel(getActivity(), 12);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int iconSize = Util.dipToPixel(getContext(), 20);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_idea_bottom_write);
        drawable.setBounds(0, 0, iconSize, iconSize);
        bottomView.setCompoundDrawablePadding(Util.dipToPixel(getContext(), 5));
        bottomView.setCompoundDrawables(drawable, null, null, null);
        clickBottomLayout.addView(bottomView, textParams);
        // Captured for the listeners, which outlive this call.
        final ArrayList<HighlightItem> ideaListRef = ideaList;
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookBrowserFragment.showChapterList(BookBrowserFragment.this, ideaListRef, fromSelect, bottomTip, id, type);
            }
        });

        //底部布局右侧跳转全部想法
        int bottomViewHeight;
        // The "all ideas" button is added only for a selection with a positive count after private
        // ideas are subtracted. Above 15, the formatted count replaces the generic label.
        if (currectPageIdeaCount > 0 && fromSelect) {
            LinearLayout allIdeaLayout = new LinearLayout(getActivity());
            allIdeaLayout.setPadding(Util.dipToPixel2(getActivity(), 15), 0, Util.dipToPixel2(getActivity(), 15), 0);
            allIdeaLayout.setId(R.id.idea_dialog_bottom_all_idea);
            allIdeaLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(R.drawable.icon_for_all_idea);
            icon.setPadding(0, Util.dipToPixel2(getActivity(), 1), 0, 0);
            allIdeaLayout.addView(icon);

            TextView allIdeaView = new TextView(getActivity());
            allIdeaView.setTextSize(14.0F);
            allIdeaView.setSingleLine();
            allIdeaView.setGravity(Gravity.CENTER_VERTICAL);
            allIdeaView.setPadding(Util.dipToPixel(getActivity(), 6), 0, 0, 0);
            allIdeaView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            if (currectPageIdeaCount <= 15) {
                allIdeaView.setText(getResources().getString(R.string.idea_list_bottom_all_text));
            } else {
                allIdeaView.setText(String.format(getResources().getString(R.string.idea_list_bottom_text), Util.getFormatNum(currectPageIdeaCount)));
            }
            allIdeaLayout.addView(allIdeaView);

            bottomViewHeight = frameBottom;
            RelativeLayout.LayoutParams allIdeaLayoutParams = new RelativeLayout.LayoutParams(-2, bottomViewHeight);
            allIdeaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clickBottomLayout.addView(allIdeaLayout, allIdeaLayoutParams);
            allIdeaLayout.setOnClickListener(new View.OnClickListener() {//点击想法跳转事件
                @Override
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        return;
                    }
                    String noteLibsIds;
                    // Builds the note-library id from the group id. BigDecimal writes the double's
                    // exact value, without a ".0" or an exponent. When no highlight is found, the
                    // first list item's group is used. An empty result skips opening the page but
                    // still dismisses the popup and logs the click.
                    if (fromSelect) {
                        if (type == 1) {
                            BookHighLight highLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
                            if (highLight != null) {
                                noteLibsIds = String.valueOf(new BigDecimal(highLight.getGroupId()));
                            } else if (ideaListRef != null && ideaListRef.size() > 0) {
                                noteLibsIds = String.valueOf(new BigDecimal(ideaListRef.get(0).getGroupId()));
                            } else {
                                noteLibsIds = "";
                            }
                        } else if (type == -3) {
                            noteLibsIds = String.valueOf(new BigDecimal(id));
                        } else {
                            noteLibsIds = "";
                        }
                    } else {
                        noteLibsIds = "";
                    }
                    if (!TextUtils.isEmpty(noteLibsIds)) {
                        Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityOnline.class);
                        intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_NOTE_LIST,
                                Integer.valueOf(BookBrowserFragment.this.bookController.getBookItem().mBookID),
                                Integer.valueOf(chapterIdx), noteLibsIds)));
                        BookBrowserFragment.this.startActivityForResult(intent, 4099);
                        Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    }

                    // This id must match the one passed to mControl.show below, or the wrong
                    // window is dismissed.
                    BookBrowserFragment.this.mControl.dissmiss(900000002);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_name", "书籍阅读页");
                    map.put("page_key", String.valueOf(BookBrowserFragment.this.bookController.getBookItem().mBookID));
                    map.put("cli_res_type", "total_note");
                    map.put("cli_res_name", "全部想法");
                    map.put("block_name", "想法弹窗");
                    map.put("block_type", "window");
                    BEvent.clickEvent(map, true, null);
                }
            });

            //中间分割线
            View lineView = new View(getActivity());
            lineView.setBackgroundColor(ThemeHelper.applyAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15F));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)), RelativeLayout.LayoutParams.MATCH_PARENT);
            lineParams.bottomMargin = lineParams.topMargin = Util.dipToPixel(getActivity(), 8);
            lineParams.addRule(RelativeLayout.LEFT_OF, allIdeaLayout.getId());
            clickBottomLayout.addView(lineView, lineParams);
        } else {
            bottomViewHeight = frameBottom;
        }

        // Free space on each side of the anchor rect, each reduced by the vertical padding. The
        // popup goes to the side with more room, and a tie goes above, so it can only open below
        // when spaceAbove is strictly smaller.
        int spaceAbove = rect.top - paddingVertical;
        int spaceBelow = listHeight - rect.bottom - paddingVertical;
        int offsetWindowY;
        boolean showBelow;
        RelativeLayout.LayoutParams arrowParams;
        float pivotY;
        if (spaceAbove < spaceBelow) {
            //显示在下方
            int belowMaxHeight = listAreaHeight + bitmapTriangleUp.getHeight() + triangleOffset + bottomViewHeight;
            triangleWidth = bitmapTriangleUp.getWidth();
            offsetWindowY = rect.bottom;
            // Caps the height below at list area, up arrow, arrow offset and bottom bar. A short
            // list then gets a short window, and a long list is clipped to the free space below.
            if (spaceBelow > belowMaxHeight) {
                spaceBelow = belowMaxHeight;
            }
            triangleImg.setImageResource(isNight ? R.drawable.idea_triangle_night_on : R.drawable.idea_triangle_on);
            arrowParams = new RelativeLayout.LayoutParams(bitmapTriangleUp.getWidth(), bitmapTriangleUp.getHeight());
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int preMargin = Util.dipToPixel(getActivity(), 4);
            int left = rect.left;
            // Points the arrow at the horizontal center of the rect, in window coordinates (minus
            // paddingHorizontal). It is then clamped to stay at least 4dp inside both window
            // edges. For example, with rect 100..300, a 20 px arrow and a 45 px padding, 200 - 10
            // - 45 gives 145.
            arrowParams.leftMargin = Math.min(Math.max(preMargin, left + (rect.right - left) / 2 - triangleWidth / 2 - paddingHorizontal),
                    windowWidth - triangleWidth - Util.dipToPixel(getActivity(), 4));
            arrowParams.topMargin = 0;
            topView.addView(triangleImg, arrowParams);

            // The list height subtracts the bottom bar, the arrow offset and the arrow height from
            // the clamped frame. The list starts below the up arrow.
            int frameHeight = spaceBelow - paddingVertical;
            int listContentHeight = frameHeight - bottomViewHeight;
            RelativeLayout.LayoutParams listContentParams = new RelativeLayout.LayoutParams(-1,
                    listContentHeight - triangleOffset - bitmapTriangleUp.getHeight());
            listContentParams.setMargins(0, bitmapTriangleUp.getHeight(), 0, 0);
            topView.addView(ideaListView, listContentParams);

            RelativeLayout clickUp = new RelativeLayout(getActivity());
            clickUp.setId(R.id.idea_dialog_bottom_click_layout_up);
            RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(-1, bottomViewHeight);
            clickParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            clickParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            clickParams.bottomMargin = triangleOffset;
            clickParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            clickUp.addView(clickBottomLayout, clickParams);
            RelativeLayout.LayoutParams clickUpParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + bottomViewHeight);
            // Places the bottom click area at the bottom of the clamped height. It uses the same
            // dimension as its height, so the two must change together.
            clickUpParams.topMargin = spaceBelow - bottomViewHeight
                    - getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) - paddingVertical;
            clickUpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topView.addView(clickUp, clickUpParams);

            View topLayer = new View(getActivity());
            topLayer.setBackgroundResource(isNight ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            layerParams.topMargin = bitmapTriangleUp.getHeight();
            layerParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            layerParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topView.addView(topLayer, layerParams);

            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, contentPaddingTop);
            // Centers the "more" tip vertically over the list area, below the arrow.
            tipParams.topMargin = bitmapTriangleUp.getHeight() / 2 + listContentHeight / 2 - tipParams.height / 2;
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topView.addView(moreTxt, tipParams);

            topView.setBackgroundResource(isNight ? R.drawable.idea_content_night_on : R.drawable.idea_content_on);
            RelativeLayout.LayoutParams containerP = new RelativeLayout.LayoutParams(-1, frameHeight);
            containerP.bottomMargin = paddingVertical;
            frameLayout.addView(topView, containerP);
            // With an empty list, the bottom bar draws its own background.
            if (ideaSize == 0) {
                clickBottomLayout.setBackgroundResource(isNight ? R.drawable.shape_bookshelf_idealist_bottom_bg_night
                        : R.drawable.shape_bookshelf_idealist_bottom_bg);
            }
            showBelow = true;
            pivotY = 0.0F;
        } else {
            //显示在上方
            if (spaceAbove > maxFrameHeight) {
                spaceAbove = maxFrameHeight;
            }
            offsetWindowY = rect.top - spaceAbove;
            RelativeLayout listOutlayout = new RelativeLayout(getActivity());
            listOutlayout.setId(R.id.idea_dialog_out_list_control);
            int frameHeight = spaceAbove - paddingVertical;
            int listContentHeight = frameHeight - bottomViewHeight;
            RelativeLayout.LayoutParams listContentParams = new RelativeLayout.LayoutParams(-1,
                    listContentHeight - bitmapTriangleDown.getHeight());
            listContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int listTopMargin = listContentParams.topMargin = arrowGap;
            listOutlayout.addView(ideaListView, listContentParams);
            topView.addView(listOutlayout, new RelativeLayout.LayoutParams(-1, listContentHeight - bitmapTriangleDown.getHeight()));

            RelativeLayout clickDown = new RelativeLayout(getActivity());
            clickDown.setId(R.id.idea_dialog_bottom_click_layout_down);
            RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(-1, bottomViewHeight);
            clickParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            clickParams.bottomMargin = bitmapTriangleDown.getHeight();
            clickParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            if (isNight) {
                clickParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            } else {
                clickParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            }
            clickDown.addView(clickBottomLayout, clickParams);

            triangleImg.setImageResource(isNight ? R.drawable.idea_triangle_night_down : R.drawable.idea_triangle_down);
            arrowParams = new RelativeLayout.LayoutParams(bitmapTriangleDown.getWidth(), bitmapTriangleDown.getHeight());
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int preMargin = Util.dipToPixel(getActivity(), 4);
            int left = rect.left;
            // The same centring and clamp as the downward case. triangleWidth here is still the
            // down arrow's width from the earlier assignment.
            arrowParams.leftMargin = Math.min(Math.max(preMargin, left + (rect.right - left) / 2 - triangleWidth / 2 - paddingHorizontal),
                    windowWidth - triangleWidth - Util.dipToPixel(getActivity(), 4));
            clickDown.addView(triangleImg, arrowParams);
            RelativeLayout.LayoutParams clickDownParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + bottomViewHeight
                    + bitmapTriangleDown.getHeight());
            clickDownParams.topMargin = spaceAbove - clickDownParams.height - paddingVertical;
            clickDownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topView.addView(clickDown, clickDownParams);

            View topLayer = new View(getActivity());
            topLayer.setBackgroundResource(isNight ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(-1,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            layerParams.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView);
            layerParams.topMargin = listTopMargin;
            layerParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            layerParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topView.addView(topLayer, layerParams);

            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, contentPaddingTop);
            // In the upward case the tip is centered on the list area above the down arrow.
            tipParams.topMargin = (listContentHeight - bitmapTriangleDown.getHeight()) / 2 - tipParams.height / 2;
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topView.addView(moreTxt, tipParams);

            topView.setBackgroundResource(isNight ? R.drawable.idea_content_night_down : R.drawable.idea_content_down);
            RelativeLayout.LayoutParams containerP = new RelativeLayout.LayoutParams(-1, frameHeight);
            containerP.topMargin = paddingVertical;
            frameLayout.addView(topView, containerP);
            // WindowIdea takes its height from spaceBelow, so the clamped upward height is copied
            // into it here.
            spaceBelow = spaceAbove;
            showBelow = false;
            pivotY = 1.0F;
        }

        // Final copy so the listeners can read the chosen direction.
        final boolean showBelowRef = showBelow;
        moreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookBrowserFragment.setPageDirection(BookBrowserFragment.this, 1);
                // Disabled while a page loads. The label is blanked when rows already exist, and
                // shows the loading tip only on an empty list.
                moreTxt.setEnabled(false);
                if (ideaListView.getAdapter().getCount() > 0) {
                    moreTxt.setText("");
                } else {
                    moreTxt.setText(BookBrowserFragment.this.getResources().getString(R.string.idea_loading_tip));
                }
                BookBrowserFragment.this.showIdeaList(ideaListView, moreTxt, fromSelect, id, chapterIdx, type, ideaKeys.toString(), showBelowRef, ideaFootView);
            }
        });
        // The first page is requested immediately, with the button disabled until the load
        // completes.
        moreTxt.setEnabled(false);
        if (ideaSize == 0) {
            moreTxt.setText(getResources().getString(R.string.idea_loading_tip));
        }
        showIdeaList(ideaListView, moreTxt, fromSelect, id, chapterIdx, type, ideaKeys.toString(), showBelow, ideaFootView);

        WindowIdea w;
        // The extra false argument is used only when there are no items yet.
        if (!hasIdeas) {
            w = new WindowIdea(getActivity().getApplicationContext(), paddingHorizontal, offsetWindowY, windowWidth, spaceBelow, false);
        } else {
            w = new WindowIdea(getActivity().getApplicationContext(), paddingHorizontal, offsetWindowY, windowWidth, spaceBelow);
        }
        currentWindow = w;
        // Records whether the popup came from the bottom entry, so that closing can report it.
        ideaOpenedFromBottom = !fromSelect;
        w.noPaddingTop = true;
        // The pivot X is the arrow tip's fraction of the window width, so the open animation grows
        // from the arrow. The pivot Y is 0 when shown below and 1 when shown above.
        w.setWindowPivotY(pivotY, (arrowParams.leftMargin + triangleWidth / 2) * 1.0F / windowWidth);
        w.setBodyView(frameLayout);
        // Closing clears the current window and the showing flag, and tells the config manager
        // when it is present.
        w.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int result) {
                if (BookBrowserFragment.getConfigManager(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getConfigManager(BookBrowserFragment.this).onIdeaWindowClosed(!fromSelect);
                }
                BookBrowserFragment.setCurrentWindow(BookBrowserFragment.this, null);
                BookBrowserFragment.setWindowShowing(BookBrowserFragment.this, false);
            }

            @Override
            public void onOpened(int result) {
            }
        });
        mControl.show(900000002, w);

        //滑到底部时加载更多
        ideaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row is within 3 of the end. This
                // happens only while the footer's root view is visible and no DRM dialog is shown.
                // The footer visibility keeps repeated scroll callbacks from firing duplicate
                // loads.
                if (!BookBrowserFragment.isDrmDialogShown(BookBrowserFragment.this)
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 3
                        && ideaListView.getFooterViewsCount() > 0
                        && ideaFootView.findViewById(R.id.root_view).getVisibility() == View.VISIBLE) {
                    BookBrowserFragment.this.showIdeaList(ideaListView, moreTxt, fromSelect, id, chapterIdx, type, ideaKeys.toString(), showBelowRef, ideaFootView);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        //想法入口统计
        if (fromSelect) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "number");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_d");
        } else {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "bottom");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_b");
        }
    }
}
