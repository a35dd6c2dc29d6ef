/*
 * Builds and runs the reading-settings popup: font size, simplified/traditional text, theme
 * swatches, page-style tiles and a vertical-layout toggle, laid out on two pages of a view pager.
 * The setters (summary maps, user keys, font size with listener, serial helper) fill fields that
 * build reads, so they must be called before build runs. Clicks flow back out through ListenerFont
 * for font, language and layout, and through SeekListener for theme and style picks. The selection
 * state of the style tiles, the more-style button and the vertical tile is kept consistent by
 * changeStyleSelected and the vertical-layout click branch, both of which may change layoutMode.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.TextViewAutoSize;

import util.ScreenHelper;
import util.StringUtil;

import app.analytics.EventLogger;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import k8.BookContent;

import pageevent.PageEvent;
import readtheme.ThemeInfo;

import o5.BookshelfAdHelper;

import ra.SeekListener;

import y3.FontManager;

public class WindowReadFont extends WindowBase
{
	/**
	 * Passed as the second argument to SeekListener.onItemSelected so the receiver can tell a
	 * theme pick from a style pick.
	 */
	public static final int	CHANGE_THEME			= 1;

	public static final int	CHANGE_STYLE			= 2;

	/**
	 * Message code for fontSizeHandler; the font size is reported to the listener only when this
	 * message is handled.
	 */
	public static final int	MSG_CHANGE_FONT_SIZE	= 3;

	// 繁体
	private boolean traditionalChinese				= false;

	// 最后选中的分页号码
	public static int gLastItemIndex = 0;

	/**
	 * 0表示单排，1表示双排
	 */
	private int layoutMode = 1;

	// 用户设置
	private int fontSize;

	private int minFontSize;// 最小字号

	private int maxFontSize;// 最大号字号

	private TextViewAutoSize autoSizeText;// 自动调整大小的文本框

	private FrameLayout fontSizeFrame;//文字大小的FrameLayout

	private FrameLayout previewFrame;

	private IreaderViewPager viewPager;

	private TextView fontSizeText;

	private ImageView verticalLayoutView;// 纵向设置

	private View gotoFontView;// 查看更多字体

	private View themeMoreButton;// 更多主题按钮

	private View styleMoreButton;// 更多分栏

	private TextView languageView; // 简繁体

	private String currentThemeKey;// 当前用户的主题key

	private String currentStyleKey;// 当前用户的版面key

	private BookshelfAdHelper serialBookManager; // 连载组件标记，控制连载书籍不出现竖版样式

	/**
	 * Set in buildStyleViews to the entry whose name equals the default string; the
	 * vertical-layout click reapplies it through styleItemListener.
	 */
	private PageEvent defaultStyle;

	private ImageView fontSizeMinusView;

	private ImageView fontSizeAddView;

	// header tab 相关
	private ViewGroup tabContainer;

	// 阅读类型
	private WindowReadType readTypeView;

	/**
	 * Theme entries keyed by map key; buildThemeViews turns each into a swatch, except empty keys
	 * and "theme_user" keys.
	 */
	private Map<String, PageEvent> themeSummaryMap;

	/**
	 * Style entries; only names matching one of four resource strings get a tile, and "theme_user"
	 * keys go to the more-style button.
	 */
	private Map<String, PageEvent> styleSummaryMap;

	/**
	 * Searched by getStyle2Layout; nothing in this class fills it except setSummaryMap.
	 */
	private Map<String, PageEvent> layoutSummaryMap;

	// 当前选中的样式的位置
	private int selectedStyleIndex;

	/**
	 * Child index of the selected theme swatch in themeContainer; scrollTheme scrolls to it.
	 */
	private int selectedThemeIndex;

	private String defaultKey;

	// 主题分类容器
	private ViewGroup themeContainer;

	// 版面分类容器
	private ViewGroup styleContainer;

	private ListenerFont listener;

	private SeekListener styleItemListener;

	private List<String> fontList;

	/**
	 * True when a book is open; together with a positive book ID, this blocks vertical layout and
	 * shows the disabled vertical icon.
	 */
	private boolean bookOpened;

	private AlphaAnimation fadeInAnimation;

	private BookContent bookManager;

	/**
	 * Value 1 means traditional Chinese; build turns it into traditionalChinese.
	 */
	private int languageMode = 0;

	/**
	 * Holds the book, the language flag and the layout mode, and creates the read-type sub-window
	 * that build later attaches to its layout.
	 */
	public WindowReadFont(Context context, BookContent bookContent, int flag,int layoutMode2, boolean isOpenBook)
	{
		super(context);
		bookManager = bookContent;
		languageMode = flag;
		// Besides the 0 and 1 in the field comment, the code uses 2 while vertical layout is on;
		// with 0 a click on the vertical tile does nothing.
		layoutMode = layoutMode2;
		bookOpened = isOpenBook;
		readTypeView = new WindowReadType(context, bookManager, isOpenBook);
	}

	@Override
	public void build(int flag)
	{
		super.build(flag);
		enableAnimation();
		ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.pop_font_style_setting, null);

		minFontSize = 20;
		maxFontSize = 60;

		// Bounds are physical inches turned into pixels, so they keep the same real size across
		// screen densities; pads allow a larger maximum of 0.6 inch instead of 0.42.
		switch (DeviceInfor.mScreenType)
		{
		case PHONE:
			minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
			maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
			break;
		case PAD:
			minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
			maxFontSize = Util.inToPixel(APP.getAppContext(), 0.6f);
			break;
		default:
			minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
			maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
		}

		tabContainer = (ViewGroup) root.findViewById(R.id.pop_font_style_setting_tab);
		viewPager = (IreaderViewPager) root.findViewById(R.id.setting_scroll_h);
		// gLastItemIndex is static, so a newly built popup opens on the page that was last shown
		// by any instance.
		viewPager.setCurrentItem(gLastItemIndex, false);
		viewPager.setPadding(ScreenHelper.needSidePadding() ? Util.dipToPixel2(10) : 0, 0, 0, 0);
		// 滑动viewPager的tab标签
		viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{

			// Swaps the two tab indicators: the current page gets the numbered "current"
			// background, and the other is cleared and sized to the plain icon's intrinsic width
			// and height. For example, with page 1 selected, the first tab loses its text and the
			// second shows "2".
			@Override
			public void onPageSelected(int arg0)
			{
				gLastItemIndex = arg0;
				TextView textView1 = (TextView) tabContainer.getChildAt(0);
				TextView textView2 = (TextView) tabContainer.getChildAt(1);
				Drawable on = APP.getResources().getDrawable(R.drawable.menu_page_other_icon);
				if (arg0 == 0)
				{
					textView1.setText("1");
					textView1.setBackgroundResource(R.drawable.menu_page_curr_icon);
					textView2.setText(null);
					textView2.setBackgroundDrawable(on);
					textView2.setWidth(on.getIntrinsicWidth());
					textView2.setHeight(on.getIntrinsicHeight());
				} else if (arg0 == 1)
				{
					textView1.setText(null);
					textView1.setBackgroundDrawable(on);
					textView1.setWidth(on.getIntrinsicWidth());
					textView1.setHeight(on.getIntrinsicHeight());
					textView2.setText("2");
					textView2.setBackgroundResource(R.drawable.menu_page_curr_icon);
				}
				// Logs the page 1-based, so page index 0 is reported as "1".
				if (bookManager != null && bookManager.getBookItem() != null)
				{
					EventLogger.logSettingPage(bookManager.getBookItem().mName, bookManager.getBookItem().mBookID + "", (arg0 + 1) + "");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// Sends the app-wide message only while an actual offset exists (arg1 > 0) and the
				// named guide still needs showing.
				if (arg1 > 0 && GuideUtil.needShowGuide("guideOld19"))
				{
					Message mess = Message.obtain();
					mess.what = 910034;
					APP.sendMessage(mess);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		LinearLayout typeLayout = (LinearLayout) root.findViewById(R.id.menu_read_type_ll);

		// The read-type section is inflated into this popup's own layout, so readTypeView must
		// already exist from the constructor.
		readTypeView.buildView(typeLayout);

		fontList = FontManager.getInstance().getFontNames();// 设置所有的字体种类

		// Lowers the minimum by 5 pixels but never below 5: a computed 12 becomes 7, and a
		// computed 4 becomes 5.
		minFontSize = minFontSize - 5 > 0 ? minFontSize - 5 : 5;
		// 设置字号
		fontSizeText = (TextView) root.findViewById(R.id.font_size_current);
		fontSizeMinusView = (ImageView) root.findViewById(R.id.font_size_minus);
		fontSizeAddView = (ImageView) root.findViewById(R.id.font_size_add);
		// A single tap changes the size by one step; a long press starts repeatAdjust, which keeps
		// stepping while the button stays pressed.
		fontSizeMinusView.setOnClickListener(fontClickListener);
		fontSizeAddView.setOnClickListener(fontClickListener);

		fontSizeMinusView.setOnLongClickListener(longClickListener);
		fontSizeAddView.setOnLongClickListener(longClickListener);
		// Shows the size given to setListener, so setListener must run before build or the text
		// shows 0.
		showFontSize(fontSize);

		// get more font
		// 下载更多字体
		gotoFontView = root.findViewById(R.id.goto_font_textview);
		gotoFontView.setOnClickListener(fontClickListener);
		Util.setContentDesc(gotoFontView, "font_button");

		// Only mode 1 selects traditional text; any other value starts in simplified mode with the
		// off color and description.
		traditionalChinese = languageMode == 1;
		languageView = (TextView) root.findViewById(R.id.read_style_language);
		languageView.setOnClickListener(fontClickListener);
		if (traditionalChinese)
		{
			languageView.setSelected(true);
			languageView.setTextColor(Color.parseColor("#e8554d"));
			Util.setContentDesc(languageView, "traditional_chinese/on");
		} else
		{
			languageView.setSelected(false);
			languageView.setTextColor(Color.parseColor("#999999"));
			Util.setContentDesc(languageView, "traditional_chinese/off");
		}

		// 主题
		themeContainer = (ViewGroup) root.findViewById(R.id.read_Theme);
		// 版面
		styleContainer = (ViewGroup) root.findViewById(R.id.read_Style);

		// 更多主题
		themeMoreButton = root.findViewById(R.id.read_Theme_more_cb);
		// 更多版面
		styleMoreButton = root.findViewById(R.id.read_style_more_cb);

		Util.setContentDesc(styleMoreButton, "more_spacing_settings");
		Util.setContentDesc(themeMoreButton, "more_color_settings");

		Context context = this.getContext();

		// Both builders add views to containers and buttons found just above, and buildStyleViews
		// reads styleMoreButton's selection, so these lookups must come first.
		buildThemeViews(context);

		buildStyleViews(context);

		addButtom(root);

	}

	/**
	 * Adds one tile per recognized style, then the vertical-layout tile at the next index. Tile
	 * width is 40 dp when the density is at most 1.5, otherwise 48 dp, and height comes from the
	 * menu item dimension.
	 */
	private void buildStyleViews(Context context)
	{
		double desity = APP.getResources().getDisplayMetrics().density;
		int size = Util.dipToPixel2(getContext(), desity <= 1.5 ? 40 : 48);
		int height = APP.getResources().getDimensionPixelSize(R.dimen.menu_setting_item_height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, height);
		lp.gravity = Gravity.CENTER;
		/**
		 * 构造出默认情况下面的layout
		 */
		Map<String, PageEvent> styleSummaryMap1 = this.styleSummaryMap;
		int index = 0;
		if (styleSummaryMap1 != null)
		{
			for (Entry<String, PageEvent> entry : styleSummaryMap1.entrySet())
			{
				PageEvent e = entry.getValue();
				View view = null;

				// The name is inverted: it is true when this entry is not the current style, and
				// the view gets its negation as the selected state.
				boolean isSelected = !e.key.equals(this.currentStyleKey);

				String name = APP.getString(e.name, APP.getString(R.string.def));

				// The user-defined style gets no tile; it is bound to the more-style button, which
				// is selected when its key is the current one.
				if (e.key.startsWith("theme_user"))
				{
					this.styleMoreButton.setTag(e);
					styleMoreButton.setSelected(!isSelected);
					styleMoreButton.setOnClickListener(styleClickListener);
					continue;
				} else if (name.equals(APP.getString(R.string.publish)))
				{
					// Tiles are chosen by comparing the localized name with resource strings, so a
					// style whose name matches none of the four gets no view.
					view = new ImageView(getContext());
					((ImageView) view).setImageResource(R.drawable.read_style_jingpin);
					((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
					view.setBackgroundResource(R.drawable.shape_read_font_bg);
				} else if (name.equals(APP.getString(R.string.web)))
				{
					view = new ImageView(getContext());
					((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
					((ImageView) view).setImageResource(R.drawable.read_style_wangwen);
					view.setBackgroundResource(R.drawable.shape_read_font_bg);
				} else if (name.equals(APP.getString(R.string.fresh)))
				{
					view = new ImageView(getContext());
					((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
					((ImageView) view).setImageResource(R.drawable.read_style_qingshuang);
					view.setBackgroundResource(R.drawable.shape_read_font_bg);
				} else if (name.equals(APP.getString(R.string.def)))
				{
					defaultStyle = e;
					view = new ImageView(getContext());
					((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
					((ImageView) view).setImageResource(R.drawable.read_style_default);
					view.setBackgroundResource(R.drawable.shape_read_font_bg);
				}

				if (view != null)
				{
					// When the book supports vertical layout and vertical mode is on, every tile
					// is forced to unselected so only the vertical tile can look chosen.
					if(bookManager.isSupportVertical() && layoutMode == 2)
					{
						isSelected = true;
					}
					view.setSelected(!isSelected);
					if (!isSelected)
					{
						selectedStyleIndex = index;
					}
					view.setTag(e);
					view.setOnClickListener(styleClickListener);
					// Tiles are inserted from index 0 up, so the built tiles sit ahead of any
					// children the layout already had.
					this.styleContainer.addView(view, index, lp);
					index++;

					// The description uses the index after the increment, so the first tile is
					// labelled "horizontal_spacing_1".
					Util.setContentDesc(view, "horizontal_spacing_" + index + (isSelected?"/off":"/on"));
				}
			}
		}
		/**
		 * 构造出单排的layout
		 */
		// remain last one
		verticalLayoutView = new ImageView(getContext());
		verticalLayoutView.setId(R.id.read_style_h_v_layout);
		boolean enable = false;
		// An opened book with a positive ID, or a serial book, gets the disabled-looking vertical
		// icon; the click handler enforces the same rule for the first case.
		if (bookOpened && bookManager.getBookItem() != null && bookManager.getBookItem().mBookID > 0)
		{
			enable = true;
		}
		boolean isBookSeriallecturing = serialBookManager != null
				&& serialBookManager.isSerial();
		if (enable || isBookSeriallecturing)
		{
			verticalLayoutView.setImageResource(R.drawable.read_style_vertical_disable);
		} else
		{
			verticalLayoutView.setImageResource(R.drawable.read_style_vertical);
		}

		verticalLayoutView.setScaleType(ScaleType.CENTER_INSIDE);
		verticalLayoutView.setBackgroundResource(R.drawable.shape_read_font_bg);
		verticalLayoutView.setOnClickListener(fontClickListener);

		boolean isSelected = false;
		// Mode 0 leaves the description unset, mode 1 marks it off, and any other mode marks it on
		// unless the user style on the more button is selected.
		switch (layoutMode)
		{
		case 0:
			break;
		case 1:
			Util.setContentDesc(verticalLayoutView, "vertical_layout/off");
			break;
		default:
			if(styleMoreButton.isSelected())
			{
				Util.setContentDesc(verticalLayoutView, "vertical_layout/off");
			}else
			{
				isSelected = true;
				Util.setContentDesc(verticalLayoutView, "vertical_layout/on");
			}
			break;
		}
		verticalLayoutView.setSelected(isSelected);
		this.styleContainer.addView(verticalLayoutView, index, lp);	

		// A book without vertical support gets a vertical tile that has no click handler, is faded
		// and disabled, and is marked off.
		if(!bookManager.isSupportVertical())
		{
			verticalLayoutView.setOnClickListener((android.view.View.OnClickListener) null);
			// ImageView.setAlpha(int) takes 0–255, so 51 draws the tile at about one fifth
			// opacity.
			verticalLayoutView.setAlpha(51);
			verticalLayoutView.setEnabled(false);
			Util.setContentDesc(verticalLayoutView, "vertical_layout/off");
		}
	}

	/**
	 * Adds one swatch per theme entry, in map iteration order, to themeContainer starting at index
	 * 0.
	 */
	private void buildThemeViews(Context context)
	{
		int index = 0;
		/**
		 * 构造出默认情况下面的layout
		 */
		Map<String, PageEvent> themeSummaryMap1 = this.themeSummaryMap;
		if (themeSummaryMap1 != null)
		{
			for (Entry<String, PageEvent> entry : themeSummaryMap1.entrySet())
			{
				PageEvent e = entry.getValue();
				LOG.I("LOG", "summary:" + e.name + " " + e.key);

				// Compared with the key given to setUserSet; a null currentThemeKey leaves every
				// swatch unselected.
				boolean isSelect = e.key.equals(this.currentThemeKey);

				// Entries with an empty key are skipped before any view is made, so they never
				// take an index.
				if (TextUtils.isEmpty(e.key))
				{
					continue;
				} else if (e.key.startsWith("theme_user"))
				{
					// As with styles, the user theme has no swatch; it is bound to the more-theme
					// button and its selection.
					this.themeMoreButton.setTag(e);
					themeMoreButton.setSelected(isSelect);
					themeMoreButton.setOnClickListener(themeClickListener);
					continue;
				}

				ImageStyleView view = new ImageStyleView(context);

				ThemeInfo themeInfo = ThemeInfo.parse(e.key);

				Bitmap bitmap = null;

				// The entry's own image URL is tried first in the loader cache; only if that
				// yields no bitmap is the image parsed from the key tried.
				bitmap = StringUtil.isEmpty(e.imageUrl) ? null : VolleyLoader.getInstance().get(
						APP.getAppContext(), e.imageUrl);
				if (bitmap != null)
				{
					view.setBitmap(bitmap, true);
				}

				if (bitmap == null && themeInfo.hasImage)
				{
					Bitmap bitmap2 = VolleyLoader.getInstance().get(APP.getAppContext(), themeInfo.imageUrl);
					if (bitmap2 != null)
					{
						view.setBitmap(bitmap2, true);
					}
				}
				// The swatch always gets the parsed color, even when a bitmap is also set.
				view.setType(3);
				view.setColor(themeInfo.color);
				view.setIsSelect(isSelect);
				if (isSelect)
				{
					selectedThemeIndex = index;
				}
				// Same sizing rule as style tiles: 40 dp at density 1.5 or below, 48 dp above.
				double desity = APP.getResources().getDisplayMetrics().density;
				int size = Util.dipToPixel2(getContext(), desity <= 1.5 ? 40 : 48);
				int height = APP.getResources()
						.getDimensionPixelSize(R.dimen.menu_setting_item_height);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, height);
				view.setTag(e);
				view.setOnClickListener(themeClickListener);
				this.themeContainer.addView(view, index, lp);
				index++;

				// The index is already incremented here, so labels start at "bgcolor_1".
				Util.setContentDesc(view, "bgcolor_"+index);
			}
		}
	}

	private OnLongClickListener longClickListener = new OnLongClickListener()
	{

		@Override
		public boolean onLongClick(final View view)
		{
			// Returning true consumes the long press, so no ordinary click fires after it.
			if (view == fontSizeMinusView)
			{
				repeatAdjust(view, -1);
			} else if (view == fontSizeAddView)
			{
				repeatAdjust(view, 1);
			}
			return true;
		}
	};

	/**
	 * Steps once, then re-posts itself every 100 ms while the view reports pressed. When the press
	 * ends, it schedules a single size update instead of one per step.
	 */
	private void repeatAdjust(final View view, final int direction)
	{
		onAjust(direction);
		if (view.isPressed())
		{
			fontSizeHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					repeatAdjust(view, direction);
				}
			}, 100);
		} else
		{
			scheduleFontSizeUpdate();
		}

	}

	/**
	 * Removing pending messages first debounces rapid steps: the listener hears only the size that
	 * stands 100 ms after the last change.
	 */
	private void scheduleFontSizeUpdate()
	{
		fontSizeHandler.removeMessages(MSG_CHANGE_FONT_SIZE);
		fontSizeHandler.sendEmptyMessageDelayed(MSG_CHANGE_FONT_SIZE, 100);
	}

	/**
	 * Runs on the thread that created the window and reads fontSize when the message is handled,
	 * not when it was sent.
	 */
	Handler fontSizeHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Reports the current size only if a listener was set through setListener.
			if (msg.what == MSG_CHANGE_FONT_SIZE)
			{
				if (listener != null)
					listener.onChangeFontSize(fontSize);
			}
		}

	};

	/**
	 * Handles taps on the language, font-download, vertical-layout, minus and plus controls,
	 * telling them apart by view ID.
	 */
	private OnClickListener fontClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.read_style_language)
			{
				if (listener != null)
				{
					// The flag is toggled first and passed to the listener; the view's color,
					// selection and description change only when changeLanguage returns true.
					if (traditionalChinese)
					{
						traditionalChinese = false;
						if (listener.changeLanguage(traditionalChinese))
						{
							languageView.setTextColor(Color.parseColor("#999999"));
							languageView.setSelected(false);
							Util.setContentDesc(languageView, "traditional_chinese/off");
						}
					} else
					{
						traditionalChinese = true;
						if (listener.changeLanguage(traditionalChinese))
						{
							languageView.setTextColor(Color.parseColor("#e8554d"));
							languageView.setSelected(true);
							Util.setContentDesc(languageView, "traditional_chinese/on");
						}
					}

				}
			} else if (v.getId() == R.id.goto_font_textview)
			{
				// Records the event and then asks the listener to open font download.
				BEvent.event("Typeface1");
				// 去往在线下载字体
				listener.tryLoadFont();
			} else if (v.getId() == R.id.read_style_h_v_layout)
			{
				// Mode 0 makes this click do nothing; mode 1 tries to turn vertical on, and any
				// other mode reapplies the default style.
				if (listener != null && layoutMode != 0)
				{
					if (layoutMode == 1)
					{
						// An opened book with a positive ID gets a toast and no change; a serial
						// book is refused without a message.
						if (bookOpened
								&& bookManager != null && bookManager.getBookItem() != null && bookManager.getBookItem().mBookID > 0)
						{
							APP.showToast(getResources().getString(
									R.string.free_mode_not_support, "竖排版"));
							return;
						}
						if (serialBookManager != null && serialBookManager.isSerial())
						{
							return;
						}
						layoutMode = 2;
						// layoutMode is set to 2 before the listener is asked, and the selection
						// changes only if it accepts.
						if (listener.changeHVLayout(true))
						{
							verticalLayoutView.setSelected(true);
							Util.setContentDesc(verticalLayoutView, "vertical_layout/on");
							// Deselects all but the last two children, which clears the style
							// tiles without touching the vertical tile that follows them.
							int count = styleContainer.getChildCount();
							for (int i = 0; i < count - 2; i++)
							{
								styleContainer.getChildAt(i).setSelected(false);
							}
							styleMoreButton.setSelected(false);

							if (styleItemListener != null)
							{
								styleItemListener.onItemSelected(defaultStyle, WindowReadFont.CHANGE_STYLE);
							}

							return;

						}

					}
					
					else
					{
						// In vertical mode, the default style is reapplied only when the stored
						// style key differs from it; otherwise nothing changes.
						if (defaultStyle != null && !ConfigMgr.getInstance().getReadConfig().mUseStyle.equals(defaultStyle.key))
						{
							if (styleItemListener != null)
							{
								styleItemListener.onItemSelected(defaultStyle, WindowReadFont.CHANGE_STYLE);
							}

							verticalLayoutView.setSelected(true);
							Util.setContentDesc(verticalLayoutView, "vertical_layout/false");
							styleMoreButton.setSelected(false);
						}

					}
				}
			} else if (v.getId() == R.id.font_size_minus)
			{
				// onAjust returns true when the size was clamped, so the toast replaces the
				// update; at the bound the listener is not notified.
				if (onAjust(-1))
				{
					APP.showToast(R.string.toast_font_reach_min);
				}
				else
				{
					scheduleFontSizeUpdate();
				}
			} else if (v.getId() == R.id.font_size_add)
			{
				if (onAjust(1))
				{
					APP.showToast(R.string.toast_font_reach_max);
				}
				else
				{
					scheduleFontSizeUpdate();
				}
			}
		}
	};

	/**
	 * 按增量调整字号，超出范围时取边界值
	 * 
	 * @param delta
	 * @return 是否到达字号边界
	 */
	public boolean onAjust(int delta)
	{
		// Clamps to [minFontSize, maxFontSize]. For example, with max 30 and size 30, delta +1
		// gives 31, which is set back to 30 and returns true.
		boolean toastfirst = false;
		fontSize = fontSize + delta;
		if (fontSize > maxFontSize)
		{
			toastfirst = true;
			fontSize = maxFontSize;
		} else if (fontSize < minFontSize)
		{
			fontSize = minFontSize;
			toastfirst = true;
		}
		showFontSize(fontSize);
		return toastfirst;
	}

	/**
	 * 显示到界面
	 * 
	 * @param size
	 */
	private void showFontSize(int size)
	{
		fontSizeText.setText(String.valueOf(size));
	}

	/**
	 * 主题的点击处理
	 */
	private OnClickListener themeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each swatch and the more-theme button carry their PageEvent as tag; the more
			// button's tag is set only when a user theme exists.
			PageEvent view = (PageEvent) v.getTag();
			if (v != themeMoreButton)
			{
				changeThemeSelected(view);
			}
			// The auto-brightness setting is read before notifying the listener and written back
			// afterwards, so it stays as it was across the theme change.
			boolean isChecked = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;					
			if (styleItemListener != null)
				styleItemListener.onItemSelected(view, WindowReadFont.CHANGE_THEME);
			
			ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(isChecked);
			// The context must be an ActivityBase, since it is cast to reapply brightness from the
			// config.
			ActivityBase activity=(ActivityBase)getContext();
			activity.setBrightnessToConfig();
		}
	};

	/**
	 * 切换主题
	 * 
	 * @param view
	 *            选中项对应的主题数据
	 */
	public void changeThemeSelected(PageEvent view)
	{
		if(view == null)
		{
			return;
		}
		// Visits every child except the last, comparing each swatch's tag key with the chosen key
		// and recording the matching index.
		final int count = themeContainer == null ? 0 : themeContainer.getChildCount() - 1;
		for (int i = 0; i < count; i++)
		{
			ImageStyleView child = (ImageStyleView) themeContainer.getChildAt(i);

			PageEvent e1 = (PageEvent) child.getTag();
			boolean isSelect = false;
			isSelect = view.key.equals(e1.key);

			child.setIsSelect(isSelect);
			if (isSelect)
			{
				selectedThemeIndex = i;
			}
			child.postInvalidate();
		}
		// The more-theme button is selected exactly when the chosen theme is a user theme.
		themeMoreButton.setSelected(view.key.startsWith("theme_user"));
	}

	/**
	 * 样式的点击处理
	 */
	private OnClickListener styleClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PageEvent view = (PageEvent) v.getTag();
			// Tiles update their selection locally; the more-style button only forwards its tag to
			// the listener.
			if (v != styleMoreButton)
			{
				changeStyleSelected(view);
			}
			
			if (styleItemListener != null)
				styleItemListener.onItemSelected(view, WindowReadFont.CHANGE_STYLE);
		}
	};

	/**
	 * 切换样式
	 * @param e
	 */
	public void changeStyleSelected(PageEvent e)
	{
		if(e == null)
		{
			return;
		}
		// Skips the last two children; style tiles occupy the lowest indices and the vertical tile
		// follows them.
		int count = this.styleContainer == null ? 0 : this.styleContainer.getChildCount()
				- 2;
		for (int i = 0; i < count; i++)
		{
			View v = this.styleContainer.getChildAt(i);
			PageEvent c = (PageEvent) v.getTag();
			v.setSelected(e.key.equals(c.key));
		}
		// In vertical mode, choosing the user style just unselects the vertical tile, while any
		// other style also sets mode 1 and asks the listener to leave vertical layout.
		if(layoutMode==2)
		{
			if(e.key.startsWith("theme_user"))
			{
				verticalLayoutView.setSelected(false);
				Util.setContentDesc(verticalLayoutView,"false");
			}else 
			{
				layoutMode =1;
				if(listener.changeHVLayout(false))
				{
					verticalLayoutView.setSelected(false);
					Util.setContentDesc(verticalLayoutView, "false");
				}			
			}

		}
		// The more-style button is selected only for a user style.
		styleMoreButton.setSelected(e.key.startsWith("theme_user"));
	}

	/**
	 * Linear search of layoutSummaryMap by key; it returns null when no entry matches. It needs
	 * setSummaryMap to have been called and a non-null argument.
	 */
	public PageEvent getStyle2Layout(String userSetStyle)
	{

		for (Entry<String, PageEvent> entry : layoutSummaryMap.entrySet())
		{
			final PageEvent e = entry.getValue();
			if (userSetStyle.equals(e.key))
			{
				return e;
			}
		}

		return null;
	}

	/**
	 * Stores the maps by reference; build reads the theme and style maps, so call this first.
	 */
	public void setSummaryMap(Map<String, PageEvent> themeMap,
			Map<String, PageEvent> styleMap, Map<String, PageEvent> layoutMap)
	{
		this.styleSummaryMap = styleMap;
		this.themeSummaryMap = themeMap;
		this.layoutSummaryMap = layoutMap;
	}

	public WindowReadType getWindowReadType()
	{
		return this.readTypeView;
	}
	
	public void setSerialBookManager(BookshelfAdHelper serialBookManager)
	{
	    this.serialBookManager = serialBookManager;
	}

	/**
	 * The first argument is the current theme key and the third is the current style key, as read
	 * by the build methods.
	 */
	public void setUserSet(String style, String deft, String alter)
	{
		this.currentThemeKey = style;
		this.defaultKey = deft;// 默认皮肤
		this.currentStyleKey  = alter;
	}

	/**
	 * Sets the starting font size along with the listener; the size is shown by build and then
	 * changed by onAjust.
	 */
	public void setListener(int fontSize, ListenerFont listener)
	{
		this.fontSize = fontSize;
		this.listener = listener;
	}

	public void setListenerStyleItem(SeekListener styleItemListener)
	{
		this.styleItemListener = styleItemListener;

	}

	public WindowReadFont(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WindowReadFont(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onEnterAnimation()
	{

		super.onEnterAnimation();
		// Fades from fully transparent to opaque over 200 ms and keeps the final state after it
		// ends.
		this.fadeInAnimation = new AlphaAnimation(0f, 1);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setDuration(200);
	}

	@Override
	public void onCloseAnimation()
	{

		super.onCloseAnimation();
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setDuration(200);

	}

	/**
	 * Requires styleContainer's parent to be a HorizontalScrollView; asking it to focus the
	 * selected tile scrolls that tile into view.
	 */
	public void scrollStyle()
	{
		View v = styleContainer.getChildAt(selectedStyleIndex);
		HorizontalScrollView p = ((HorizontalScrollView) styleContainer.getParent());
		p.requestChildFocus(styleContainer, v);
	}

	/**
	 * Same as scrollStyle, for the theme row and selectedThemeIndex.
	 */
	public void scrollTheme()
	{
		View v = themeContainer.getChildAt(selectedThemeIndex);
		HorizontalScrollView p = ((HorizontalScrollView) themeContainer.getParent());
		p.requestChildFocus(themeContainer, v);
	}

}
