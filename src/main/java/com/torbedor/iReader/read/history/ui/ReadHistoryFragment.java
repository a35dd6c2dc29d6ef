/*
 * Shows the user's read history as a list filtered by tag tabs (reading, listening, optionally
 * short drama, comics), with an inline text search, a management mode for multi-select and
 * deletion, and an optional read-task status panel on the reading tab. Data flows one way: tag
 * clicks, text edits and A/B changes call the presenter's doSearch, and the resulting list comes
 * back through bindModels, which feeds the adapter and the sticky header decoration. The adapter
 * reports selection and row actions to the presenter, which calls back into methods such as
 * updateSelectedCount, showDeleteDialog and onAddShelfFinish. Management mode is marked by the two
 * bar fields being non-null, and search mode by the search container being shown. Views are bound
 * in onViewCreated, and the A/B callback registered there is removed in onDestroy.
 */
package com.torbedor.iReader.read.history.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.AbChangeCallback;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.presenter.ReadHistoryPresenter;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.MgrBottomReadHistoryView;
import com.torbedor.iReader.widget.MgrTopReadHistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import anim.AnimationUtil;
import task.CoinTaskManager;

import org.json.JSONObject;

/**
 * Implements AbChangeCallback so that the tag row can be rebuilt whenever the short-play switch
 * changes at runtime.
 */
public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> implements AbChangeCallback {
    /**
     * Duration in milliseconds for every management-mode animation: the bar slides and the height
     * change of the top manager row.
     */
    public static final long ANIM_MGR_DURATION = 200;
    private ViewGroup mRootView;
    private ViewGroup mTitleBarLayout;
    private RecyclerView mRecyclerView;
    private ImageView mManagerIv;
    private LinearLayout mTopManagerLayout;
    private MgrTopReadHistoryView mMgrTopLayout;
    private MgrBottomReadHistoryView mMgrBottomLayout;
    private ReadHistoryAdapter mAdapter;
    private StickyItemDecoration mStickyItemDecoration;
    private View mSearchContainer;
    private EditText mSearchEditText;
    private View mIvDelete;
    private View mSearchTv;
    private InputMethodManager mInputManager;
    /**
     * Stays null when no EmptyUI factory is registered, so every use of it is null-checked.
     */
    private EmptyUI mEmptyUI;
    //标签列表
    private RecyclerView mStyleRvList;
    private ReadHistoryTagAdapter mTagAdapter;
    private LinearLayout mRecyclerWrapper;
    /**
     * Created lazily by initTaskStatusView the first time the reading tab needs the task panel,
     * then reused and only refreshed.
     */
    private TaskStatusLayoutManager taskStatusLayoutManager;
    private LinearLayout mReadTaskStatus;
    private NestedScrollView scrollView;
    private LinearLayout emptyLl;
    private TextView emptyTextView;

    /**
     * The presenter is set in the constructor, so mPresenter is already non-null by the time any
     * lifecycle callback or click listener uses it.
     */
    public ReadHistoryFragment() {
        setPresenter(new ReadHistoryPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A show event is logged each time the view is created, not once per fragment instance.
        super.onCreateView(inflater, container, savedInstanceState);
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "reading_log");
        map.put("page_name", "阅读记录页");
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);
        int resID = R.layout.fragment_read_history;
        // getArguments() must be non-null here. Only the exact value "阅读记录_书架" selects the
        // bookshelf layout, and any other value or a missing key falls back to the default layout.
        // Both layouts must contain every id that initView looks up.
        String fromPage = getArguments().getString("previous_page", "阅读记录_我的");
        if ("阅读记录_书架".equals(fromPage)) {
            resID = R.layout.fragment_read_history_from_bookshelf;
        }
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        return inflater.inflate(resID, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs after super so that findViewById can reach the inflated views. The
        // callback registered on the next line is removed again in onDestroy.
        initView();
        ShortPlayUtil.INSTANCE.addAbChangeCallback(this);
    }

    private void initView() {
        mRootView = (ViewGroup) findViewById(R.id.rl_root);
        mRootView.setBackgroundColor(Color.WHITE);
        // This second call overrides the white set just above: the final color is white in
        // title-bar style and transparent otherwise, as decided by getBgColor.
        mRootView.setBackgroundColor(getBgColor());
        mTitleBarLayout = (ViewGroup) findViewById(R.id.fl_header);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        // INVISIBLE rather than GONE keeps the header's space in the layout when the title bar
        // style is off.
        mTitleBarLayout.setVisibility(mPresenter.isShowTitleBarStyle() ? View.VISIBLE : View.INVISIBLE);
        initSearchView();
        initContentView();
    }

    private void initContentView() {
        // The adapter sends selection changes and row actions straight to the presenter.
        mAdapter = new ReadHistoryAdapter();
        mAdapter.setShowAction(true);
        mAdapter.setDefaultLocation(mPresenter.mFromSource);
        mAdapter.setSelectChangeListener(mPresenter);
        mAdapter.setModelActionListener(mPresenter);
        mAdapter.setFromPage(mPresenter.mFromSource);
        // mTagAdapter is still null at this point, because it is created further down, so the
        // adapter first gets the empty tab value. bindModels sets the real tab on every later
        // bind.
        mAdapter.setFromSource(getSelectTab());

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Header positions for this decoration are supplied later by bindModels; until then it has
        // none.
        mStickyItemDecoration = new StickyItemDecoration();
        mRecyclerView.addItemDecoration(mStickyItemDecoration);
        mRecyclerWrapper = (LinearLayout) findViewById(R.id.fl_content);
        emptyTextView = (TextView) findViewById(R.id.id_empty);
        emptyLl = (LinearLayout) findViewById(R.id.id_empty_ll);
        // The empty UI starts in its loading state and stays there until the first bindModels call
        // switches it to either hidden or none.
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory != null) {
            mEmptyUI = factory.create(mRecyclerWrapper);
            mEmptyUI.setLoadingTipText("书籍加载中，请稍候...");
            mEmptyUI.onLoading();
        }
        mTopManagerLayout = (LinearLayout) findViewById(R.id.Id_manager_layout);
        mManagerIv = (ImageView) findViewById(R.id.Id_manager_iv);
        mManagerIv.setOnClickListener(mPresenter);
        // A dark manage icon is used on the title-bar style and a white one on the other style.
        if (mPresenter.isShowTitleBarStyle()) {
            mManagerIv.setImageResource(R.drawable.icon_history_manager);
        } else {
            mManagerIv.setImageResource(R.drawable.icon_history_manager_white);
        }
        mStyleRvList = (RecyclerView) findViewById(R.id.Id_style_rv_list);
        mStyleRvList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        mTagAdapter = new ReadHistoryTagAdapter();
        // This tag order has to match the list built in onAbValueChange. With short play on, the
        // tags are reading, listening, short drama, comics, so comics is at index 3; with it off,
        // comics moves to index 2.
        ArrayList<String> tagStrArr = new ArrayList<String>();
        tagStrArr.add("阅读");
        tagStrArr.add("听书");
        if (ShortPlayUtil.INSTANCE.isShowShortPlay()) {
            tagStrArr.add("短剧");
        }
        tagStrArr.add("漫画");
        mTagAdapter.bindTags(tagStrArr, mPresenter.getCurSearchKey(), mPresenter.isShowTitleBarStyle());
        mTagAdapter.setSelectedListener(new ReadHistoryTagAdapter.TagSelectedListener() {
            @Override
            public void onTagSelected(String tagName) {
                // A rapid repeat click is dropped before anything happens, including the highlight
                // change.
                if (Util.inQuickClick()) {
                    return;
                }
                // A new query is issued only when the tapped tag differs from the current key,
                // compared ignoring case. Even when it matches, the highlight, the scroll to the
                // top and the click event still run.
                if (mPresenter.isViewAttached() && !mPresenter.getCurSearchKey().equalsIgnoreCase(tagName)) {
                    mPresenter.doSearch(tagName);
                }
                if (mTagAdapter != null) {
                    mTagAdapter.updateSelectItem(tagName);
                }
                if (mRecyclerView != null) {
                    mRecyclerView.scrollToPosition(0);
                }
                ReadHistoryPresenter.clickBookEvent("", "", tagName, "button", mPresenter.mFromSource, tagName);

                // The task panel is re-evaluated on every tag change, so it appears only for the
                // reading tab and is hidden for every other tab.
                if (ABTestUtil.isReadTaskEnabled()) {
                    initTaskStatusView();
                }
            }
        });
        mStyleRvList.setAdapter(mTagAdapter);
        updateDividerVisibility(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initSearchView() {
        mSearchContainer = findViewById(R.id.search_layout);
        mSearchEditText = (EditText) findViewById(R.id.search_edit_id);
        mIvDelete = findViewById(R.id.search_clear_btn);
        mSearchTv = findViewById(R.id.search_tv);

        // The empty click listener makes the container clickable, so taps on its blank area are
        // consumed instead of reaching the views beneath it.
        mSearchContainer.setBackgroundColor(Color.TRANSPARENT);

        mSearchContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // The cursor is tinted with the theme's red font color. Any failure here is swallowed,
        // which leaves the default cursor in place.
        try {
            ThemeManager instance = ThemeManager.getInstance();
            if (instance != null) {
                int color = instance.getColor(R.color.theme_red_font_color);
                Util.setCursorColor(mSearchEditText, color);
            }
        } catch (Throwable e) {
        }
        mSearchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action only closes the keyboard, because the query already
                // runs on every text change through the watcher below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The keyword is trimmed, so typing "  " makes keyword "" and hides the clear
                // button. doSearch still receives that empty string, or null if the Editable
                // itself is null.
                String keyword = arg0 == null ? null : arg0.toString().trim();
                if (keyword != null && keyword.length() != 0) {
                    mIvDelete.setVisibility(View.VISIBLE);
                } else {
                    mIvDelete.setVisibility(View.INVISIBLE);
                }
                mPresenter.doSearch(keyword);
            }
        });
        // The clear button starts out GONE, but afterwards the watcher only switches it between
        // VISIBLE and INVISIBLE, so once text has been edited it keeps its space.
        mIvDelete.setVisibility(View.GONE);
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and re-runs
                // the search with an empty keyword.
                mSearchEditText.setText("");
            }
        });
        mSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
    }

    public void bindModels(List<ReadHistoryModel> models, String fromSource) {
        // Header rows are those with uiType 4. For example, types [4,1,1,4,1] give stick positions
        // [0,3]. The footer of uiType 5 is appended only after this scan and only to a non-empty
        // list, so its index is never a header. For that example the list grows to 6 rows with the
        // footer at index 5.
        ArrayList<Integer> stickPositions = new ArrayList<>();
        if (models != null && models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).uiType == 4) {
                    stickPositions.add(i);
                }
            }
            ReadHistoryModel footerModel = new ReadHistoryModel();
            footerModel.uiType = 5;
            // The footer is added to the caller's own list object, which the adapter then holds.
            models.add(footerModel);
        }
        if (mAdapter != null) {
            mAdapter.setFromSource(getSelectTab());
        }

        mAdapter.setList(models);
        mStickyItemDecoration.setStickPositions(stickPositions);
        mAdapter.notifyDataSetChanged();
        // The check runs after the footer step, so any non-empty input always shows the list, and
        // only a null or empty input shows the empty state.
        if (models == null || models.isEmpty()) {
            showEmpty();
        } else {
            hideEmpty();
        }
    }

    public void notifyAdapter() {
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returning early keeps a second call from restarting the animations while the search bar is
     * already shown.
     */
    public void enterSearchMode() {
        if (isInSearchMode()) {
            return;
        }
        mSearchContainer.setVisibility(View.VISIBLE);
        int width = mSearchEditText.getWidth();
        // Before the first layout pass the width is 0, so it is estimated as the display width
        // minus 106dp (74 + 32).
        if (width <= 0) {
            width = DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 74 + 32);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchEditText, "scaleX",
                0, 1);
        // With the pivot at the right edge, the field grows from right to left as scaleX goes from
        // 0 to 1.
        mSearchEditText.setPivotX(width);
        mSearchEditText.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mSearchContainer,
                "alpha", 0, 1);
        animator2.setDuration(300);
        animator2.start();

        // 隐藏Menu按钮
        setMenuVisible(false);

        // The keyboard is requested after 300 ms, which matches the animation length, so focus is
        // taken only once the field is full size.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showSoftKeyboard();
            }
        }, 300);
    }

    public boolean isInSearchMode() {
        // isShown is true only if the container and all of its ancestors are visible and the view
        // is attached, so a hidden fragment never counts as being in search mode.
        return mSearchContainer.isShown();
    }

    public void exitSearchMode() {
        if (!isInSearchMode()) {
            return;
        }
        // This mirrors the enter animation: the field shrinks toward its right edge while the
        // container fades out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchEditText,
                "scaleX", 1, 0);
        mSearchEditText.setPivotX(mSearchEditText.getWidth());
        mSearchEditText.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mSearchContainer,
                "alpha", 1, 0);
        animator2.setDuration(300);
        animator2.start();

        // The menu items come back at 200 ms, before the fade finishes at 300 ms.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuVisible(true);
            }
        }, 200);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text is cleared only after the animation ends, so the field does not empty
                // while it is still visible. Clearing it fires the watcher, which searches with an
                // empty keyword.
                if (!TextUtils.isEmpty(mSearchEditText.getText())) {
                    mSearchEditText.setText("");
                }
                mSearchContainer.setVisibility(View.GONE);
                hideSoftKeyboard();
            }
        }, 300);
    }

    private void setMenuVisible(boolean menuVisible) {
        // mToolbar comes from the base fragment; every item in its menu is toggled together.
        Menu menu = mToolbar.getMenu();
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            menu.getItem(i).setVisible(menuVisible);
        }
    }

    private void hideSoftKeyboard() {
        // mInputManager is assigned only in showSoftKeyboard, so this does nothing until search
        // mode has opened the keyboard at least once.
        if (mInputManager != null && mSearchEditText != null) {
            mInputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            if (mSearchEditText.getVisibility() == View.VISIBLE && mSearchEditText.isFocused()) {
                mSearchEditText.clearFocus();
            }
        }
    }

    private void showSoftKeyboard() {
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.requestFocus();
        // The input manager is cached here so that hideSoftKeyboard can use it later.
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputManager.showSoftInput(mSearchEditText, 0);
    }

    private void hideEmpty() {
        if (null != mEmptyUI) {
            mEmptyUI.hide();
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        if (emptyTextView != null && emptyLl != null) {
            emptyLl.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (null != mEmptyUI) {
            mEmptyUI.onNone();
            // When the search field holds non-blank text, the empty UI shows the search-no-data
            // message formatted with that word. Otherwise the empty UI is hidden and the layout's
            // own empty text shows the tab-specific tip.
            if (mSearchEditText.getVisibility() == View.VISIBLE && mSearchEditText.getText() != null && mSearchEditText.getText().toString().trim().length() > 0) {
                String searchWord = mSearchEditText.getText().toString().trim();
                String tip = String.format(APP.getString(R.string.search_no_data), searchWord);
                mEmptyUI.setNoneTipText(tip);
            } else {
                mEmptyUI.setNoneTipText(getNoneDataTips());
                mEmptyUI.hide();
                if (emptyTextView != null && emptyLl != null) {
                    emptyLl.setVisibility(View.VISIBLE);
                    emptyTextView.setText(getNoneDataTips());
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }
        // The list is hidden even when mEmptyUI is null, in which case no tip is shown.
        mRecyclerView.setVisibility(View.GONE);
    }

    private float generateRandomProgress() {
        return (new Random().nextInt(5) + 95) / 100.0F;
    }

    private String getNoneDataTips() {
        // The short-drama wording is used only while the current search key is the short-drama
        // tag.
        return isShowShortPlay() ? "暂时没有看短剧记录~" : "暂时没有阅读记录~";
    }

    private boolean isShowShortPlay() {
        return mPresenter != null && "短剧".equals(mPresenter.getCurSearchKey());
    }

    public void exitMgrMode() {
        // Edit mode is turned off and the bottom padding added on entry is removed before the bars
        // animate away.
        mAdapter.setEditMode(false);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setPadding(0, 0, 0, 0);
        // Any pending message 920046 is removed before a new one is sent, so only the latest state
        // is delivered. This call uses first argument 1, while enterMgrMode uses 0.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);
        // The height is read before the top bar is removed, and it is used as the slide distance
        // for both bars.
        int height = mMgrTopLayout != null ? mMgrTopLayout.getHeight() : 0;

        if (mMgrTopLayout != null) {
            AnimationUtil.animAlphaTranslateY(mMgrTopLayout, 1, 0, 0,
                    -height, ANIM_MGR_DURATION, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The bar fields become null only when the animation ends, so
                            // isInMgrMode stays true for the whole 200 ms animation.
                            BookSHUtil.removeFromParent(mMgrTopLayout);
                            mMgrTopLayout = null;
                        }
                    });
        }
        animTopManagerHeight(false);
        AnimationUtil.animAlphaTranslateY(mMgrBottomLayout, 1, 0, 0,
                height, ANIM_MGR_DURATION, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BookSHUtil.removeFromParent(mMgrBottomLayout);
                        mMgrBottomLayout = null;
                    }
                });
    }

    private void animTopManagerHeight(boolean isEdit) {
        // With isEdit true the row collapses from the dimension's height down to 0 while editing;
        // with isEdit false it expands from 0 back to full height.
        float manageHeight = APP.getResources().getDimension(R.dimen.read_history_manager_layout_height);
        ValueAnimator animator;
        if (isEdit) {
            animator = ValueAnimator.ofFloat(manageHeight, 0);
            updateDividerVisibility(false);
        } else {
            animator = ValueAnimator.ofFloat(0, manageHeight);
            updateDividerVisibility(true);
        }
        animator.setDuration(ANIM_MGR_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> updateTopManagerHeight(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                // The end listener writes the exact end value, because the last animated frame may
                // not land on it after the int truncation.
                if (mTopManagerLayout != null) {
                    ViewGroup.LayoutParams params = mTopManagerLayout.getLayoutParams();
                    if (params != null) {
                        float endValue = !isEdit ? manageHeight : 0;
                        params.height = (int) endValue;
                        mTopManagerLayout.setLayoutParams(params);
                    }
                }
            }
        });
        animator.start();
    }

    private void updateTopManagerHeight(ValueAnimator animation) {
        // Truncating to int drops the fraction, for example 47.6 becomes a 47 px height.
        float curValue = (float) animation.getAnimatedValue();
        if (mTopManagerLayout != null) {
            ViewGroup.LayoutParams params = mTopManagerLayout.getLayoutParams();
            if (params != null) {
                params.height = (int) curValue;
                mTopManagerLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 进入管理模式
     */
    public void enterMgrMode(String modularContent, int... selectPositions) {
        // The method does nothing until initView has bound the root view.
        if (mRootView == null) {
            return;
        }
        // Tracking runs inside a try block that swallows exceptions, so a tracking failure cannot
        // stop management mode from opening.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "管理");
            jsonObject.put("item_type", "button");
            if (!TextUtils.isEmpty(modularContent)) {
                jsonObject.put("action", modularContent);
            }
            MineRely.sensorsTrack("click_Item", jsonObject);
            ReadHistoryPresenter.clickBookEvent("", "", "管理", "button", mPresenter.mFromSource, this.getSelectTab());

        } catch (Exception e) {
        }

        hideSoftKeyboard();
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);
        // The rows passed as varargs start out selected. The menu path passes none, which gives a
        // selected count of 0.
        mAdapter.setEditMode(true);
        mAdapter.selectPositions(selectPositions);
        mAdapter.notifyDataSetChanged();
        MgrTopReadHistoryView topView = new MgrTopReadHistoryView(getContext());
        topView.setOnClickListener(null);
        topView.setOnMgrClickListener(mPresenter);
        // The top bar takes the toolbar's height and, in immersive mode, gets extra top padding
        // equal to the status bar height.
        RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mToolbar.getHeight());
        topView.setPadding(0, getIsImmersive() ? Util.getStatusBarHeight() : 0, 0, 0);
        int dimensionPixelSize;
        // In title-bar style both bars go into the fragment root. Otherwise they are added to the
        // activity content, where they overlay the whole window.
        if (mPresenter.isShowTitleBarStyle()) {
            topView.setTitleColor(APP.getResources().getColor(R.color.edit_font_color));
            topView.setBackgroundColor(getBgColor());
            mRootView.addView(topView, parmas);
        } else {
            topView.setTitleColor(APP.getResources().getColor(R.color.edit_font_color));
            topView.setBackgroundColor(Color.WHITE);
            if (mRecyclerView != null) {
                mRecyclerView.setBackgroundColor(Color.WHITE);
            }
            getActivity().addContentView(topView, parmas);
        }

        animTopManagerHeight(true);
        // The top bar slides down from one toolbar height above its place while fading in.
        AnimationUtil.animAlphaTranslateY(topView, 0, 1, -mToolbar.getHeight(), 0, ANIM_MGR_DURATION, null);
        dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.bottom_edit_layout_height);

        MgrBottomReadHistoryView bottomView = new MgrBottomReadHistoryView(getContext());
        bottomView.setOnClickListener(null);
        bottomView.setMgrClickListener(mPresenter);
        bottomView.setMgrActionListener(mPresenter);
        if (mPresenter.isShowTitleBarStyle()) {
            RelativeLayout.LayoutParams mParmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensionPixelSize);
            mParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomView.setBackground(APP.getResources().getDrawable(R.drawable.shape_cloud_bottom_layout_bg));
            mRootView.addView(bottomView, mParmas);
        } else {
            bottomView.setBackgroundColor(APP.getResources().getColor(R.color.color_f5f5f5));
            FrameLayout.LayoutParams mParmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensionPixelSize, Gravity.BOTTOM);
            getActivity().addContentView(bottomView, mParmas);
        }

        AnimationUtil.animAlphaTranslateY(bottomView, 0, 1, dimensionPixelSize, 0, ANIM_MGR_DURATION, null);

        // Bottom padding keeps the last rows from being hidden under the bottom bar; it is added
        // only when that bar sits inside the fragment root.
        mRecyclerView.setPadding(0, 0, 0, mPresenter.isShowTitleBarStyle() ? dimensionPixelSize : 0);
        // The fields are assigned before setSelectedCount so that it can update the bars created
        // here.
        mMgrTopLayout = topView;
        mMgrBottomLayout = bottomView;
        setSelectedCount(selectPositions.length);
        // Select-all is disabled when the adapter has no book rows.
        bottomView.setSelectAllEnabled(mAdapter.getBookItemCount() == 0 ? false : true);
    }

    /**
     * 更新选中item数量
     *
     * @param selectedCount
     */
    private void setSelectedCount(int selectedCount) {
        if (mMgrBottomLayout != null) {
            mMgrBottomLayout.setSelectedCount(selectedCount);
            // Select-all shows as checked when the count equals the number of book rows, for
            // example 3 selected of 3 books.
            mMgrBottomLayout.setSelectAllState(selectedCount == mAdapter.getBookItemCount());
        }
        if (mMgrTopLayout != null) {
            if (isShowShortPlay()) {
                // A count above zero uses the formatted selected-count string; zero uses the
                // none-selected string. Both have short-drama and book variants.
                mMgrTopLayout.setTitleText(selectedCount > 0 ? getResources().getString(R.string.shortplay_shelf_fold_selected_num, selectedCount) : getResources().getString(R.string.shelf_selected_none_shortplay));
            } else {
                mMgrTopLayout.setTitleText(selectedCount > 0 ? getResources().getString(R.string.shelf_fold_selected_num, selectedCount) : getResources().getString(R.string.shelf_selected_none_book));
            }
        }
    }

    public void updateSelectedCount() {
        // The count is taken from the adapter's current selection set, so it reflects whatever the
        // adapter last recorded.
        setSelectedCount(getSelectedModels().size());
    }

    public void toggleSelectAll() {
        // mMgrBottomLayout must be non-null, so this is only valid while in management mode. From
        // the all-selected state, passing null clears the selection.
        if (mMgrBottomLayout.isSelectAllState()) {
            mAdapter.selectPositions(null);
            mMgrBottomLayout.setSelectAllState(false);
            setSelectedCount(0);
        } else {
            mAdapter.selectAllBooks();
            mMgrBottomLayout.setSelectAllState(true);
            setSelectedCount(mAdapter.getBookItemCount());
        }
        mAdapter.notifyDataSetChanged();
    }

    public boolean isInMgrMode() {
        // Either bar still attached counts as management mode, including while the exit animation
        // is running.
        return (mMgrTopLayout != null || mMgrBottomLayout != null);
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog() {
        // The dialog title and message switch to the short-drama wording while that tab is
        // selected.
        String dialogTitle = isShowShortPlay() ? APP.getString(R.string.remove_drama) : APP.getString(R.string.remove_book);
        String dialogMsg = isShowShortPlay() ? APP.getString(R.string.drama_fav_dialog_delete_msg) : APP.getString(R.string.file_delete);
        // The dialog is shown only when the host activity is an ActivityBase; otherwise nothing
        // happens.
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object eventObjArg) {
                    // Only event code 11 starts the deletion. The selection is read when the event
                    // fires, not when the dialog opens.
                    if (event == 11) {
                        PluginRely.showProgressDialog(getActivity(), "正在删除中...");
                        mPresenter.deleteModels(getSelectedModels());
                    }
                }
            }, null);
            ((ActivityBase) getActivity()).getAlertDialogController().showBaseContentDialog(getActivity(), dialogTitle, dialogMsg, "取消", "确定", true, true, false);
        }
    }

    public Set<ReadHistoryModel> getSelectedModels() {
        return mAdapter.getSelectedModels();
    }

    /**
     * 加入书架完成后刷新对应条目
     *
     * @param bookPath
     */
    public void onAddShelfFinish(String bookPath) {
        // Every row whose bookId equals the given path is updated, so duplicate entries are all
        // refreshed. The payload lets the adapter rebind only the shelf button of that row.
        List<ReadHistoryModel> models = mAdapter.getList();
        int size = mAdapter.getItemCount();
        for (int i = 0; i < size; i++) {
            ReadHistoryModel model = models.get(i);
            if (model != null && !TextUtils.isEmpty(model.bookId)
                    && model.bookId.equals(bookPath)) {
                model.isDowning = false;
                mAdapter.notifyItemChanged(i, "refresh_add_shelf_button");
            }
        }
    }

    public void enterSearchPage() {
        // The search plugin is launched even if building the tracking event throws.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "搜索");
            MineRely.sensorsTrack("click_Item", jsonObject);
            ReadHistoryPresenter.clickBookEvent("", "", "搜索", "button", mPresenter.mFromSource, this.getSelectTab());
        } catch (Exception e) {

        }
        PluginFactory.launchSearchPlugin(getActivity(), 0);
    }

    public void cancelPlayVoiceIcon() {
        if (mAdapter != null) {
            // The refresh is posted to the UI thread, so this can be called from any thread, but
            // it needs the fragment to still be attached to an activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public String getSelectTab() {
        // Returns the highlighted tag, or an empty string before the tag adapter exists.
        if (mTagAdapter != null) {
            return mTagAdapter.getmSelected();
        }
        return "";
    }

    private void updateDividerVisibility(boolean isVisible) {
        if (mRootView != null) {
            if (mPresenter.isShowTitleBarStyle()) {
                mRootView.findViewById(R.id.Id_history_divider).setVisibility(View.GONE);
            } else {
                mRootView.findViewById(R.id.Id_history_divider).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.read_history);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.read_history);
    }

    @Override
    public void assembleToolbar() {
        super.assembleToolbar();
        // Items inflated from this menu are handled in onToolMenuItemClick.
        mToolbar.inflateMenu(R.menu.menu_read_histoary);
        mToolbar.setTitle(R.string.read_history);
        mToolbar.setMenuEnabled(true);
        mToolbar.setMenuListener(null);
    }

    @Override
    public void onResume() {
        // The page fields are set before super.onResume so that the base class reads the values
        // for this page.
        mPageType = "jilu";
        mPage = "记录页";
        super.onResume();

        // Task status is checked again on each resume.
        checkTaskStatus();
    }

    private void checkTaskStatus() {
        // The panel applies only when the A/B switch is on and the reading tab is selected.
        // mTagAdapter is already set, because onViewCreated runs before onResume.
        if (ABTestUtil.isReadTaskEnabled() && mTagAdapter.getmSelected().equals("阅读")) {
            // While the task is incomplete, the panel is either refreshed or created, and then
            // fresh task info is requested. Once the task is complete, only the background is
            // reset and an existing panel refreshed.
            if (!TaskStatusLayoutManager.Companion.isTaskCompleted()) {
                if (taskStatusLayoutManager != null) {
                    taskStatusLayoutManager.refreshView(true);
                    refreshTaskInfo();
                } else {
                    initTaskStatusView();
                    refreshTaskInfo();
                }
            } else {
                scrollView.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                if (taskStatusLayoutManager != null) {
                    taskStatusLayoutManager.refreshView(true);
                }
            }
        } else {
            if (mReadTaskStatus != null) {
                mReadTaskStatus.setVisibility(View.GONE);
            }
            scrollView.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
        }
    }

    private void refreshTaskInfo() {
        CoinTaskManager.requestTaskInfo(new CoinTaskManager.TaskRewardCallback() {
            @Override
            public void onSuccess(int code, int coins) {
                if (taskStatusLayoutManager != null) {
                    // The tab is checked again on success, because the user may have switched tabs
                    // while the request was pending. Failures leave the panel as it was.
                    if (mTagAdapter.getmSelected().equals("阅读")) {
                        taskStatusLayoutManager.refreshView(false);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Returning true consumes a rapid repeat tap without calling the base class.
        if (Util.inQuickClick()) {
            return true;
        }

        if (item.getItemId() == R.id.menu_search_id) {
            enterSearchPage();
        } else if (item.getItemId() == R.id.menu_history_manager) {
            enterMgrMode("");
        }
        return super.onToolMenuItemClick(item);
    }

    @Override
    public boolean onBackPress() {
        // Management mode is closed first, then search mode; the base back handling runs only when
        // neither is active.
        if (isInMgrMode()) {
            exitMgrMode();
            return true;
        }
        if (isInSearchMode()) {
            exitSearchMode();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onNavigationClick(View view) {
        // The navigation button follows the same priority as the back key.
        if (isInMgrMode()) {
            exitMgrMode();
        } else if (isInSearchMode()) {
            exitSearchMode();
        } else {
            super.onNavigationClick(view);
        }
    }

    public int getBgColor() {
        if (mPresenter.isShowTitleBarStyle()) {
            return APP.getResources().getColor(R.color.white);
        } else {
            return APP.getResources().getColor(R.color.transparent);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The fragment listens only for the read-history change broadcast, and handlerReceive
        // checks the action again before acting.
        IntentFilter intentFilter = ACTION.getIntentFilter("dj.action.read.history.change");
        return intentFilter;
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        super.handlerReceive(context, intent);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if ("dj.action.read.history.change".equals(action)) {
                if (mPresenter != null && mPresenter.isViewAttached()) {
                    // A change only flags the presenter to reload, and only while the view is
                    // attached.
                    mPresenter.setNeedUpdateList(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before super.onDestroy, while the views are still available.
        hideSoftKeyboard();
        super.onDestroy();
        ShortPlayUtil.INSTANCE.removeAbChangeCallback(this);
    }

    @Override
    public void onAbValueChange() {
        if (mTagAdapter != null) {
            ArrayList<String> tagStrArr = new ArrayList<String>();
            // The fallback is the reading tab. If the previous key is no longer in the rebuilt
            // list, for example short drama after short play is turned off, the reading tab is
            // selected and searched.
            String selectTagStr = "阅读";
            tagStrArr.add(selectTagStr);
            tagStrArr.add("听书");
            if (ShortPlayUtil.INSTANCE.isShowShortPlay()) {
                tagStrArr.add("短剧");
            }
            tagStrArr.add("漫画");

            String preSelectTagStr = mPresenter.getCurSearchKey();
            mTagAdapter.bindTags(tagStrArr, preSelectTagStr, mPresenter.isShowTitleBarStyle());

            if (tagStrArr.contains(preSelectTagStr)) {
                selectTagStr = preSelectTagStr;
            }
            // Unlike a tag click, this always re-runs the search, even when the selection is
            // unchanged.
            mPresenter.doSearch(selectTagStr);
            if (mTagAdapter != null) {
                mTagAdapter.updateSelectItem(selectTagStr);
            }

            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    private void initTaskStatusView() {
        // The panel and the white scroll background are shown only for the reading tab. The
        // manager is created once and refreshed on later calls, and other tabs hide the panel.
        if (mTagAdapter.getmSelected().equals("阅读")) {
            mReadTaskStatus = (LinearLayout) findViewById(R.id.Id_read_task_status);
            mReadTaskStatus.setVisibility(View.VISIBLE);
            scrollView.setBackgroundColor(APP.getResources().getColor(R.color.white));
            if (taskStatusLayoutManager == null) {
                taskStatusLayoutManager = new TaskStatusLayoutManager(this, mReadTaskStatus);
                taskStatusLayoutManager.init();
            } else {
                taskStatusLayoutManager.refreshView(false);
            }
        } else {
            if (mReadTaskStatus != null) {
                mReadTaskStatus.setVisibility(View.GONE);
            }
            scrollView.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
        }
    }
}
