/*
 * Builds and shows the bookshelf's dialogs and reports their exposure and clicks to analytics. The
 * dialogs cover name input, confirm and delete prompts, fee and VIP offers, exit sheets and
 * read-time coin rewards. The prompt dialogs borrow the AlertDialogController of an ActivityBase,
 * install a result listener on it and then show their view; that listener filters footer codes
 * before forwarding them to the caller. The other dialogs inflate or build their own view trees,
 * wrap them in a ZYDialog and wire each button to dismiss and call the caller's click listener.
 * Read-time reward dialogs read the last-read book from ReadHistoryDbHelper, and the static
 * lastAction field carries the user's last choice from the click handlers to the dismiss listener
 * that reports it.
 */
package app.bookshelf;

import pendant.PendantData;
import bookshelf.BookShelfManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.RadiusImageView;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.SelectedTextView;
import com.torbedor.iReader.ui.view.widget.RoundLinearLayout;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.EditDialogHelper;

import ia.BitmapUtil;
import app.util.CoverImageLoader;
import util.StringUtil;

import app.analytics.BookJumper;
import app.analytics.SensorsTracker;

import app.book.BookItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import track.ExitDialogTrack;

import app.misc.BookShelf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import history.ReadHistoryDbHelper;

import store.BookRelationStore;

import tracker.BookShelfTracker;

import vip.VipGuide;

/**
 * All members are static; the only shared mutable state is lastAction, which the coin reward
 * dialog writes and its dismiss listener reads.
 */
public class BookshelfDialogs {

    // <editor-fold defaultstate="collapsed" desc="常规弹窗">

    public static void showNewFolderDialog(final Activity activity, String title, final IDefaultFooterListener resultListener) {
        // Only an ActivityBase supplies the AlertDialogController, so any other Activity makes the
        // call a silent no-op with no callback to resultListener.
        if (!(activity instanceof ActivityBase)) {
            return;
        }

        final AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();

        final EditText input = EditDialogHelper.getView(activity, APP.getString(R.string.add_new_folder_name_hint_text), 10);

        // The listener is installed on the activity's controller before showDialog, so it is the
        // one that handles this dialog's footer events.
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int code, Object msg) {
                // Runs before any code check, so the keyboard closes whether the dialog is
                // confirmed, cancelled or the event is dropped.
                UiUtil.hideVirtualKeyboard(activity, input);
                // Code 1 never reaches the caller's listener.
                if (code == 1) {
                    return;
                }

                String content = null;
                // Only code 11 reads the field. A name made only of spaces trims to empty, so the
                // toast shows and the caller is not notified. Other codes fall through with
                // content left null.
                if (code == 11) {
                    content = input.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        APP.showToast(APP.getString(R.string.bksh_folder_name_cant_null));
                        return;
                    }
                }

                // The caller gets the trimmed name as msg on code 11, and null for any other
                // forwarded code.
                IDefaultFooterListener listener = resultListener;
                if (listener != null) {
                    listener.onEvent(code, content);
                }
            }
        });

        controller.showDialog(activity, input, title);

        // Posted to the current handler so that the selection and the keyboard request run after
        // showDialog has returned, once the field belongs to the shown dialog rather than during
        // its setup.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                input.setSelection(0);
                UiUtil.requestVirtualKeyboard(activity, input);
            }
        });
    }

    /**
     * Same layout as the delete dialog with default cancel and OK labels. The listener receives
     * the checkbox state as msg. Returns whether the dialog was shown.
     */
    public static boolean showConfirmDialog(Context context, String title, String message, IDefaultFooterListener resultListener) {
        return showDeleteDialog(context, title, message, APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), resultListener);
    }

    /**
     * Inflates alert_delete_base, optionally replaces its message and shows it through the
     * activity's controller with the given button labels. Returns false without showing anything
     * when the context is not an ActivityBase, and true otherwise.
     */
    public static boolean showDeleteDialog(Context context, String title, String message, String cancelBtn, String btnOk, final IDefaultFooterListener resultListener) {
        if (!(context instanceof ActivityBase)) {
            return false;
        }
        final AlertDialogController controller = ((ActivityBase) context).getAlertDialogController();

        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alert_delete_base, null);

        Util.applyAlertDialogCenterMargin(view);

        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            TextView tvDeleteShow = (TextView) view.findViewById(R.id.delete_source_show);
            tvDeleteShow.setText(message);
        }
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_source_checkbox);

        // The caller hears only about codes other than 1. Here msg is the Boolean checkbox state
        // read at the moment of the event, not when the dialog opened.
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int code, Object msg) {
                if (code == 1) {
                    return;
                }
                IDefaultFooterListener listener = resultListener;
                if (listener != null) {
                    listener.onEvent(code, checkBox.isChecked());
                }
            }
        });
        controller.showDialog(context, view, title, cancelBtn, btnOk, true);
        return true;
    }

    public static void showFeeDialog(Context context, PendantData.FeeInfo info, View.OnClickListener listener) {
        showFeeDialogWithTitle(context, info, null, listener);
    }

    /**
     * Requires an ActivityBase and a non-null info; otherwise nothing shows. The message body is
     * info.text and the confirm button uses the VIP buy label. showFeeDialog passes a null title
     * through.
     */
    public static void showFeeDialogWithTitle(Context context, PendantData.FeeInfo info, String title, final View.OnClickListener listener) {
        if (!(context instanceof ActivityBase) || info == null) {
            return;
        }
        AlertDialogController controller = ((ActivityBase) context).getAlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int code, Object msg) {
                // Only code 11 triggers the click listener, and it is called with a null View, so
                // the listener must not rely on its argument.
                if (code == 11 && listener != null) {
                    listener.onClick(null);
                }
            }
        });
        controller.showDialog(context, info.text, title, APP.getString(R.string.btn_cancel), APP.getString(R.string.vip_buy_yes), true, true);
    }

    /**
     * Builds a bottom sheet from bookshelf_exit_dialog with two buttons. Both dismiss the dialog
     * and then pass the clicked view to the same listener, so the caller tells them apart by view
     * id. The show event is tracked right after showing.
     */
    public static ZYDialog showBookshelfExitDialog(final Context context, final View.OnClickListener listener) {
        final View v = View.inflate(context, R.layout.bookshelf_exit_dialog, null);
        TextView tvFreeForever = (TextView) v.findViewById(R.id.forever_free);
        Button btOpenSub = (Button) v.findViewById(R.id.open_free_bt);
        Button btExit = (Button) v.findViewById(R.id.exit_bt);
        SpannableString textSpan = new SpannableString(APP.getString(R.string.exit_dialog_recommend_freeforever));
        // Characters 4 through 11 of the string resource are colored and bolded. The string must
        // be at least 12 characters long, or setSpan throws IndexOutOfBoundsException.
        textSpan.setSpan(new ForegroundColorSpan(0xFFE8554D), 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new StyleSpan(Typeface.BOLD), 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvFreeForever.setText(textSpan);

        ZYDialog.setTagOnZYClick(btOpenSub);
        ZYDialog.setTagOnZYClick(btExit);
        // Created before the click handlers are set so that each handler can capture and dismiss
        // it.
        final ZYDialog dialog = ZYDialog.newDialog(context).setGravity(Gravity.BOTTOM).setContent(v).create();
        btOpenSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_) {
                dialog.dismiss();
                // The open click is tracked only when a listener exists, whereas the exit click
                // below is tracked unconditionally.
                if (listener != null) {
                    ExitDialogTrack.trackOpenClick();
                    listener.onClick(v_);
                }
            }
        });

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_) {
                dialog.dismiss();
                ExitDialogTrack.trackExitClick();
                if (listener != null) {
                    listener.onClick(v_);
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        ExitDialogTrack.trackShow();
        return dialog;
    }

    /**
     * Bottom sheet with an image, an open button and an exit button. All three dismiss the dialog
     * and pass the clicked view to the listener, and tapping outside does not cancel it. Unlike
     * the plain exit sheet, nothing is tracked here.
     */
    public static ZYDialog showBookshelfExitVideoDialog(final Context context, Bitmap bitmap, String buttonText, final View.OnClickListener listener) {
        final View v = View.inflate(context, R.layout.bookshelf_exit_video_dialog, null);
        ImageView ivVideoBg = (ImageView) v.findViewById(R.id.iv_video_default_bg);
        Button btOpenVideo = (Button) v.findViewById(R.id.open_video_bt);
        Button btExit = (Button) v.findViewById(R.id.exit_video_bt);
        // A bitmap that BitmapUtil.isInvalid rejects falls back to the bundled background
        // drawable.
        if (!BitmapUtil.isInvalid(bitmap)) {
            ivVideoBg.setImageBitmap(bitmap);
        } else {
            ivVideoBg.setImageResource(R.drawable.bookshelf_video_dialog_bg);
        }
        // full screen width, 360:170 aspect ratio
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivVideoBg.getLayoutParams();
        layoutParams.width = PluginRely.getDisplayWidth();
        // On a 1000-pixel display the height is 1000 * 170 / 360 = 472.2, which the int cast
        // truncates to 472.
        layoutParams.height = (int) (PluginRely.getDisplayWidth() * 170f / 360f);
        ivVideoBg.setLayoutParams(layoutParams);
        // An empty or null buttonText falls back to the fixed label.
        if (!StringUtil.isEmpty(buttonText)) {
            btOpenVideo.setText(buttonText);
        } else {
            btOpenVideo.setText("立即领取");
        }

        ZYDialog.setTagOnZYClick(btOpenVideo);
        ZYDialog.setTagOnZYClick(btExit);
        final ZYDialog dialog = ZYDialog.newDialog(context).setGravity(Gravity.BOTTOM).setContent(v).setCanceledOnTouchOutside(false)
                .create();
        btOpenVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v_);
                }
            }
        });

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v_);
                }
            }
        });

        ivVideoBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v_);
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Decides whether the removal prompt asks for a reason. checkTaskEnd stays true only while
     * every selected book is of type 2 and its stored time is 0 or less than 24 hours old. The ids
     * of books that pass are joined with commas for tracking. The loop stops at the first book
     * that fails, so neither that book nor any later one is listed.
     */
    public static void showRemoveBookDialog(Context context, IDefaultFooterListener listener) {
        boolean checkTaskEnd = true;
        StringBuilder stringBuilder = new StringBuilder();
        // With a null or empty selection the loop is skipped, checkTaskEnd stays true and bookIds
        // is the empty string, so the reason variant is still shown.
        ConcurrentHashMap<Long, BookItem2> shelfBooks = BookShelfManager.getInstance().getSelectedBooks();
        if (shelfBooks != null && shelfBooks.size() > 0) {
            // The iteration holds the DBAdapter instance's monitor, so it excludes other code
            // synchronized on the same object while it runs.
            synchronized (DBAdapter.getInstance()) {
                boolean firstConfig = true;
                for (Map.Entry<Long, BookItem2> entry: shelfBooks.entrySet()) {
                    BookItem2 b = entry.getValue();
                    // Null entries are skipped without affecting checkTaskEnd.
                    if (b == null) {
                        continue;
                    }
                    if (b.type == 2) {
                        String key = FileDownloadManager.getRecommendSpKey(b.bookName, b.bookId);
                        long time = BookRelationStore.getInstance().getLong(key, 0L);
                        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int. A stored
                        // time of 0 keeps the flag. A time 5 hours old gives an age of 18,000,000
                        // ms, which is under the limit, so the flag stays. A time 30 hours old
                        // clears it. Because of the &=, one failing book clears the flag for good.
                        checkTaskEnd &= time == 0 || (System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000;
                    } else {
                        checkTaskEnd = false;
                    }

                    if (!checkTaskEnd) {
                        break;
                    }

                    // Only books that passed are appended; ids 101 and 205 yield 101,205.
                    stringBuilder.append(firstConfig ? "" : ",").append(b.bookId);
                    firstConfig = false;
                }
            }
        }
        // When deleteBookOnly is set and the selection did not qualify for a reason prompt, no
        // dialog is shown. The listener is called directly as a confirm (code 11) with true, so it
        // must be non-null on this path.
        boolean deleteBookOnly = BookShelfManager.getInstance().isDeleteBookOnly();

        if (!checkTaskEnd && deleteBookOnly) {
            listener.onEvent(11, true);
            return;
        }
        // The title switches between the reason text and the plain remove text. The message is
        // empty when deleteBookOnly is set; in reason mode an empty message hides the id row.
        showBottomDeleteDialog(context, checkTaskEnd, checkTaskEnd ? APP.getString(R.string.remove_book_reson) : APP.getString(R.string.remove_book),
                !deleteBookOnly ? APP.getString(R.string.bookshelf_dialog_delete_book) : "", APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), stringBuilder.toString(), listener);
    }

    /**
     * Shows alert_bottom_delete_base as a bottom dialog. When showReason is true, it inflates the
     * reason stub, sends an expose event carrying bookIds, and sends a click event on confirm or
     * cancel before forwarding. In both modes the caller receives the subCode with the checkbox
     * state.
     */
    public static void showBottomDeleteDialog(Context context, boolean showReason, String title, String message, String cancelBtn, String btnOk, final String bookIds, final IDefaultFooterListener listener) {
        if (!(context instanceof ActivityBase)) {
            return;
        }
        final AlertDialogController controller = ((ActivityBase) context).getAlertDialogController();

        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alert_bottom_delete_base, null);

        Util.applyAlertDialogCenterMargin(view);
        if (showReason) {
            // The stub is inflated only in reason mode, so the reason views looked up on confirm
            // exist only then; the confirm branch checks the same flag before reading them.
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.shelf_delete_reason_stub);
            viewStub.setLayoutResource(R.layout.shelf_delete_reason_layout);
            viewStub.inflate();

            EventMapData data = new EventMapData();
            data.page_type = "bookshelf";
            data.page_name = "书架页";
            data.cli_res_type = "expose";
            data.cli_res_id = bookIds;
            data.block_type = "window";
            data.block_name = "推荐删除弹窗";
            Map<String, String> hashMap = new ArrayMap<String, String>();
            hashMap.put("book_type", "1");
            data.ext = hashMap;
            Util.showEvent(data);

            View idView = view.findViewById(R.id.delete_source_id);
            // With no message the id row is hidden. Otherwise it is placed below the view whose id
            // is shelf_delete_reason_layout, so it follows the inflated reason block.
            if (StringUtil.isEmpty(message)) {
                idView.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) idView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.shelf_delete_reason_layout);
            }

        }

        if (!TextUtils.isEmpty(message)) {
            TextView tvDeleteShow = (TextView) view.findViewById(R.id.delete_source_show);
            tvDeleteShow.setText(message);
        }
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_source_checkbox);

        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int subCode, Object obj) {
                // Code 1 returns before the caller is notified. Codes 11 and 12 only add tracking
                // in reason mode, and any other code goes straight to the caller.
                switch (subCode) {
                    case 1:
                        return;
                    case 11:
                        if (showReason) {
                            SelectedTextView readed = (SelectedTextView) view.findViewById(R.id.recommend_reason_readed);
                            SelectedTextView noInterest = (SelectedTextView) view.findViewById(R.id.recommend_reason_no_interest);
                            SelectedTextView frecDecrease = (SelectedTextView) view.findViewById(R.id.recommend_reason_frec_decrease);

                            // Builds a comma list of the chosen option numbers in the fixed order
                            // 1 to 4; first records whether a separator is still unneeded.
                            // Example: reasons two and three selected and the checkbox ticked
                            // gives "2", then first becomes false, then ",3" and ",4", for 2,3,4.
                            // With nothing selected the result is the empty string.
                            String option = "";
                            boolean first = true;
                            option += readed.isSelected() ? (first? "" : ",") + "1" : "";
                            first &= !readed.isSelected();
                            option += noInterest.isSelected() ? (first? "" : ",") + "2" : "";
                            first &= !noInterest.isSelected();
                            option += frecDecrease.isSelected() ? (first? "" : ",") + "3" : "";
                            first &= !frecDecrease.isSelected();
                            option += checkBox.isChecked() ? (first? "" : ",") + "4" : "";

                            EventMapData data = new EventMapData();
                            data.page_type = "bookshelf";
                            data.page_name = "书架页";
                            data.cli_res_type = "delete";
                            data.cli_res_id = bookIds;
                            data.block_type = "window";
                            data.block_name = "推荐删除弹窗";
                            Map<String, String> hashMap = new ArrayMap<String, String>();
                            hashMap.put("option", option);
                            hashMap.put("book_type", "1");
                            data.ext = hashMap;
                            Util.clickEvent(data);
                        }
                        break;
                    case 12:
                        if (showReason) {
                            EventMapData data = new EventMapData();
                            data.page_type = "bookshelf";
                            data.page_name = "书架页";
                            data.cli_res_type = "cancel";
                            data.cli_res_id = bookIds;
                            data.block_type = "window";
                            data.block_name = "推荐删除弹窗";
                            Map<String, String> hashMap = new ArrayMap<String, String>();
                            hashMap.put("book_type", "1");
                            data.ext = hashMap;
                            Util.clickEvent(data);
                        }
                        break;
                }
                // The checkbox state is read at event time and sent for every code except 1.
                IDefaultFooterListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onEvent(subCode, checkBox.isChecked());
                }
            }
        });
        controller.showBottomDialog(context, view, title, cancelBtn, btnOk, true);
    }

    /**
     * Shows the fixed open-failure message with a single button taken from the
     * open_notebook_error_i_know array, then sends an expose event for the window. Every footer
     * event, whatever its subCode, records one click labelled know with the same page key and
     * name.
     */
    public static void showNotebookOpenFailDialog(final ActivityBase activity, final String content, final String pageKey, final String pageName) {
        final String title = APP.getString(R.string.title_notebook_open_fail);
        String text = APP.getString(R.string.title_notebook_open_fail_detail);
        AlertDialogController controller = activity.getAlertDialogController();

        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int subCode, Object msg) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = pageName;
                data.page_key = pageKey;
                data.cli_res_type = "know";
                Util.clickEvent(data);
            }
        });
        controller.showDialog(activity, text, title, R.array.open_notebook_error_i_know, true);
        List<ExposeBlock> blocks = new ArrayList<>();
        ExposeBlock exposeBlock = new ExposeBlock();
        exposeBlock.id = "";
        exposeBlock.name = "书籍打开失败";
        exposeBlock.type = "window";
        exposeBlock.pos = "";
        blocks.add(exposeBlock);
        // The expose event is sent after showDialog on every call, independent of user action.
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = pageName;
        data.page_key = pageKey;
        data.cli_res_type = "expose";
        data.blocks = blocks;
        Util.showEvent(data);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="弹窗上报">

    public static String lastAction = "";

    /**
     * goldNum becomes the content field of the shared payload. When there is no last-read book,
     * the tracker receives null.
     */
    public static void reportDialogExpose(String goldNum) {
        SensorsTracker.trackPopWindow(buildDialogJson(goldNum));
    }

    /**
     * Sends the same payload shape as the expose event with actionName as the content; the reward
     * dialog passes lastAction here.
     */
    public static void reportDialogClick(String actionName) {
        SensorsTracker.trackClickWindow(buildDialogJson(actionName));
    }

    /**
     * Returns null when there is no last-read record. Otherwise the contents key holds a JSON
     * array serialized as a string rather than a nested array, e.g.
     * [{"content":"50","content_number":"none","content_id":123,...}]. A JSONException is printed,
     * and the partly filled object is still returned.
     */
    public static JSONObject buildDialogJson(String actionName) {
        ReadHistoryInfo readHistoryInfo = ReadHistoryDbHelper.getInstance().getLastRead();
        if (readHistoryInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("block","弹窗");
            jsonObject.put("position", "none");
            jsonObject.put("window_name", "阅读金币弹窗");
            jsonObject.put("window_type", "none");
            JSONArray contents = new JSONArray();
            JSONObject action = new JSONObject();
            action.put("content", actionName);
            action.put("content_number", "none");
            action.put("content_id", readHistoryInfo.mBookId);
            action.put("content_type", "button");
            contents.put(action);
            jsonObject.put("contents", contents.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="奖励弹窗">

    //金币奖励弹窗
    public static ZYDialog showExitCoinDialog(final Context context,
                                              final View.OnClickListener listener) {
        // Returns null only when both arguments are null. Every click handler below calls listener
        // before dismissing.
        if (context == null && listener == null) {
            return null;
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView ivClose = new ImageView(context);
        // The close icon is drawn at half opacity when the reader is in night mode.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode() == true) {
            ivClose.setAlpha(0.5f);
        } else {
            ivClose.setAlpha(1f);
        }
        ivClose.setId(R.id.exit_coin_dialog_close);
        ivClose.setImageResource(R.drawable.dialog_exit_close);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.RIGHT;
        layoutParams2.bottomMargin = Util.dipToPixel2(15);

        RoundLinearLayout rootLayout = new RoundLinearLayout(context);
        float radius1 = Util.dipToPixel2(8);
        rootLayout.setRadius(radius1, radius1, radius1, radius1);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The card is a fixed 274 by 400 dp. Its children are added below in the order title, coin
        // hint, image, button, close text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(274), Util.dipToPixel2(400));
        layoutParams.gravity = Gravity.CENTER;
        GradientDrawable setBgDrawable = new GradientDrawable();
        setBgDrawable.setColor(Color.parseColor("#FFFFFBE2"));
        setBgDrawable.setCornerRadius(Util.dipToPixel2(8));
        setBgDrawable.setShape(GradientDrawable.RECTANGLE);
        rootLayout.setBackground(setBgDrawable);
        rootLayout.setLayoutParams(layoutParams);

        TextView tvTitle = new TextView(context);
        SpannableString mSpan = new SpannableString("您有 阅读奖励 可领取");
        // The title text is 11 characters long, so the span runs from 3 to 7 and bolds the four
        // characters between the two spaces.
        mSpan.setSpan(new StyleSpan(Typeface.BOLD), 3, mSpan.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(mSpan);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.parseColor("#9C3300"));
        tvTitle.setId(R.id.exit_coin_dialog_text);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.gravity = Gravity.TOP;
        layoutParams4.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams4.topMargin = Util.dipToPixel2(24);

        // This resource color is set after the parsed color above, so it is the one the title ends
        // up with.
        tvTitle.setTextColor(context.getResources().getColor(R.color.color_FF9C3300));
        tvTitle.setTextSize(16);

        TextView tvMoreMoney = new TextView(context);
        tvMoreMoney.setId(R.id.exit_coin_dialog_more_coin);
        tvMoreMoney.setText("最多可领取1000金币");
        tvMoreMoney.setTextColor(context.getResources().getColor(R.color.color_FF9C3300));
        tvMoreMoney.setTextSize(12);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin= Util.dipToPixel2(6);
        textLayoutParams.bottomMargin= Util.dipToPixel2(6);

        ImageView ivBg = new ImageView(context);
        ivBg.setImageResource(R.drawable.dialog_exit_coin_main_bg);
        ivBg.setId(R.id.exit_coin_dialog_iv);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(205));

        TextView tvButton = new TextView(context);
        tvButton.setBackgroundResource(R.drawable.dialog_exit_coin_button);
        tvButton.setId(R.id.exit_coin_dialog_btn);
        tvButton.setText("领取奖励");
        tvButton.setGravity(Gravity.CENTER);
        tvButton.setTextSize(16);
        tvButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(Util.dipToPixel2(191), Util.dipToPixel2(52));
        layoutParams5.topMargin = Util.dipToPixel2(20);

        TextView tvClose = new TextView(context);
        tvClose.setText("继续退出");
        tvClose.setId(R.id.exit_bt);
        tvClose.setTextColor(context.getResources().getColor(R.color.color_593D3D3D));
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams6.topMargin = Util.dipToPixel2(10);

        rootLayout.addView(tvTitle, layoutParams4);
        rootLayout.addView(tvMoreMoney, textLayoutParams);
        rootLayout.addView(ivBg, layoutParams3);
        rootLayout.addView(tvButton, layoutParams5);
        rootLayout.addView(tvClose, layoutParams6);

        linearLayout.addView(ivClose, layoutParams2);
        linearLayout.addView(rootLayout, layoutParams);

        // The dialog comes from Util.getZyDialog and wraps the assembled tree; the handlers check
        // it for null before dismissing.
        final ZYDialog exitDialog = Util.getZyDialog(context, linearLayout);
        ivClose.setOnClickListener(view -> {
            listener.onClick(view);
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        });

        // Tracking is wrapped in a catch of Throwable, so a failure there cannot escape the click
        // after the listener and the dismissal have run.
        tvButton.setOnClickListener(view -> {
            listener.onClick(view);
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            try {
                SensorsTracker.trackEvent("ExitRetentionReadRewardReceive", null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });

        tvClose.setOnClickListener(view -> {
            listener.onClick(view);
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        });
        // A view event is sent each time the dialog is built.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", "ExitRetentionReadReward");
            SensorsTracker.track2("view",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exitDialog;
    }

    /**
     * APP.mReadBookTime takes priority. Unless it holds -1, it alone decides: a value above 30
     * shows the reward dialog and is then reset to -1, so that value triggers only once. A value
     * of 30 or less leaves it unchanged. Only when it is -1 is the readTime argument used; for
     * example, readTime 45 shows the dialog with 45.
     */
    public static void showReadTimeExitDialog(Context context, int exitCoin, int readTime, View.OnClickListener onClickListener) {
        //读书相关

        if (APP.mReadBookTime != -1) {
            if (APP.mReadBookTime > 30) {
                BookshelfDialogs.showReadTimeRewardDialog(context, exitCoin, APP.mReadBookTime, onClickListener);
                APP.mReadBookTime = -1;
            }
        } else if (readTime > 30) {
            BookshelfDialogs.showReadTimeRewardDialog(context, exitCoin, readTime, onClickListener);
        }
    }

    /**
     * Looks up the last-read book and shows the coin dialog only when the record exists, has a
     * positive id and is not of resource type 26 or 28. The cover URL computed from type and id is
     * also written back into the record's mPicUrl.
     */
    public static void showReadTimeRewardDialog(Context context, int coinNum, int readMin, View.OnClickListener listener) {
        ReadHistoryInfo readHistoryInfo = ReadHistoryDbHelper.getInstance().getLastRead();
        if (readHistoryInfo == null) {
            return;
        }

        if (readHistoryInfo.mResType != 28 && readHistoryInfo.mResType != 26 && readHistoryInfo.mBookId > 0) {

            LOG.I("yf", "阅读时间--->" + readMin);

            String bookCoverUrl = readHistoryInfo.mPicUrl = BookShelf.getCoverUrl(readHistoryInfo.mResType, readHistoryInfo.mBookId);

            showReadCoinRewardDialog(context, readHistoryInfo.mBookName, bookCoverUrl, readMin, coinNum, listener);
        }
    }

    /**
     * Returns null for a null context or when Util.getZyDialog yields no dialog. Otherwise it
     * wires the buttons and the dismiss report and returns the dialog.
     */
    public static ZYDialog showReadCoinRewardDialog(Context context, final String bookName, final String bookCoverUrl,
                                                    final int readMin, final int coinExitReadNum,
                                                    final View.OnClickListener listener) {
        if (context == null) {
            return null;
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView ivClose = new ImageView(context);
        if (ConfigMgr.getInstance().getReadConfig().isNightMode() == true) {
            ivClose.setAlpha(0.5f);
        } else {
            ivClose.setAlpha(1f);
        }
        ivClose.setId(R.id.exit_coin_dialog_close);
        ivClose.setImageResource(R.drawable.dialog_exit_close);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.RIGHT;
        layoutParams1.bottomMargin = Util.dipToPixel2(15);

        RoundLinearLayout rootView = new RoundLinearLayout(context);
        float radius = Util.dipToPixel2(8);
        rootView.setRadius(radius, radius, radius, radius);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(274), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.parseColor("#FFEFEDE3"));
        bgDrawable.setCornerRadius(Util.dipToPixel2(8));
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        rootView.setBackground(bgDrawable);
        rootView.setLayoutParams(layoutParams);

        RadiusImageView bookCover = new RadiusImageView(context);
        float r = Util.dipToPixel2(8);
        bookCover.setRadius(r, r, r, r);
        CoverImageLoader.loadCover(bookCover, bookCoverUrl, R.drawable.book_cover_default, context.getDrawable(R.drawable.book_cover_default), Bitmap.Config.ARGB_8888);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.topMargin = Util.dipToPixel2(24);
        bookCover.setLayoutParams(layoutParams2);

        TextView tvBookName = new TextView(context);
        tvBookName.setText("天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃天才小毒妃");
        tvBookName.setTextSize(16);
        tvBookName.setMaxLines(2);
        tvBookName.setEllipsize(TextUtils.TruncateAt.END);
        tvBookName.setTextColor(context.getResources().getColor(R.color.color_FF555351));
        tvBookName.setMaxWidth(Util.dipToPixel2(200));
        tvBookName.setTypeface(Typeface.DEFAULT_BOLD);
        tvBookName.setGravity(Gravity.CENTER_HORIZONTAL);
        // The preset text is replaced only by a non-empty bookName; the view shows at most two
        // lines within 200 dp, ellipsized at the end.
        if (!TextUtils.isEmpty(bookName)) {
            tvBookName.setText(bookName);
        }
        tvBookName.setPadding(0, Util.dipToPixel2(3), 0, Util.dipToPixel2(3));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.leftMargin = layoutParams3.rightMargin = Util.dipToPixel2(25);
        layoutParams3.topMargin = Util.dipToPixel2(6);
        tvBookName.setLayoutParams(layoutParams3);

        TextView tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setTextColor(context.getResources().getColor(R.color.color_A6222222));
        tvTitle.setMaxLines(1);
        // readMin is printed as-is; 45 produces a line stating that more than 45 minutes were
        // read.
        tvTitle.setText("您在本书中阅读超过 " + readMin + "分钟，共获得");
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.topMargin = Util.dipToPixel2(6);
        tvTitle.setLayoutParams(layoutParams4);

        TextView tvCoin = new TextView(context);
        tvCoin.setMaxLines(1);
        tvCoin.setTextSize(16);
        tvCoin.setGravity(Gravity.CENTER_HORIZONTAL);
        tvCoin.setPadding(0, Util.dipToPixel2(3), 0, Util.dipToPixel2(3));
        tvCoin.setTextColor(context.getResources().getColor(R.color.theme_color_tab_select));
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams5.topMargin = Util.dipToPixel2(6);
        tvCoin.setText("金币 x " + coinExitReadNum);
        tvCoin.setLayoutParams(layoutParams5);

        TextView tvButton = new TextView(context);
        tvButton.setBackgroundResource(R.drawable.dialog_exit_coin_button);
        tvButton.setId(R.id.exit_coin_dialog_btn);
        tvButton.setText(context.getString(R.string.bookshelf_receiver_coin));
        tvButton.setGravity(Gravity.CENTER);
        tvButton.setTextSize(14);
        tvButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(Util.dipToPixel2(191), Util.dipToPixel2(52));
        layoutParams6.topMargin = Util.dipToPixel2(20);
        layoutParams6.bottomMargin = Util.dipToPixel2(24);

        rootView.addView(bookCover);
        rootView.addView(tvBookName);
        rootView.addView(tvTitle);
        rootView.addView(tvCoin);
        rootView.addView(tvButton, layoutParams6);

        linearLayout.addView(ivClose, layoutParams1);
        linearLayout.addView(rootView, layoutParams);

        final ZYDialog exitDialog = Util.getZyDialog(context, linearLayout);

        // Without a dialog, no handlers are set, lastAction is untouched and nothing is reported.
        if (exitDialog == null) {
            return null;
        }
        // lastAction starts as the close label for each new dialog. Only the reward button changes
        // it, so closing by the icon or any other dismissal reports close.
        lastAction = "关闭弹窗";
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });

        // The book_read_thirty flag is cleared as soon as the dialog is built, before the user
        // acts.
        SPHelperTemp.getInstance().setBoolean("book_read_thirty", false);

        // With a null listener the button does nothing, not even dismiss. Otherwise the listener
        // runs first, then the dismissal, then lastAction is set to the accept label; the dismiss
        // listener reports whatever lastAction holds when it runs.
        tvButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(view);
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                lastAction = "收下金币";
            }
        });

        // The expose report carries the coin count as its content, while the dismiss report
        // carries lastAction.
        reportDialogExpose(String.valueOf(coinExitReadNum));

        exitDialog.setOnDismissListener(dialog -> reportDialogClick(lastAction));

        return exitDialog;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="vip弹窗">

    public static ZYDialog showVipBottomDialog(final Context context, final VipGuide.FeeInfo feeInfo, final View.OnClickListener listener) {
        // Chooses between two layouts by feeInfo.type. For "image", only the full-width image
        // block shows, on a transparent background. Otherwise the text block shows title,
        // subtitle, intro and button over vip_bottom_bg. feeInfo and its type must be non-null.
        final View v = View.inflate(context, R.layout.guide_vip_bottom_dialog, null);
        RelativeLayout layout1 = v.findViewById(R.id.bottom_vip_type_1_rl);
        ImageView vipImage = v.findViewById(R.id.bottom_vip_img_iv);
        ImageView closeImage = v.findViewById(R.id.bottom_vip_close_iv);
        TextView vipTitle = v.findViewById(R.id.bottom_vip_title_tv);
        TextView vipSubTitle = v.findViewById(R.id.bottom_vip_sub_tv);
        TextView vipIntro = v.findViewById(R.id.bottom_vip_intro_tv);
        TextView vipSubmit = v.findViewById(R.id.bottom_vip_submit_tv);
        RelativeLayout layout2 = v.findViewById(R.id.bottom_vip_type_2_rl);
        ImageView vipTopClose = v.findViewById(R.id.bottom_vip_top_close_iv);
        ImageView vipImgIv = v.findViewById(R.id.bottom_vip_type2_img_iv);

        if (feeInfo.type.equals("image")) {
            layout2.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
            // The image arrives in the callback; errors are ignored, leaving the image view empty.
            ZyImageLoader.getInstance().get(feeInfo.imageUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String tag, Drawable defaultDrawable) {

                }

                @Override
                public void onResponse(final Bitmap bitmap, String tag, boolean x) {
                    int screenWidth = PluginRely.getDisplayWidth();
                    // Scales the downloaded bitmap to the display width while keeping its aspect
                    // ratio; multiplying before dividing keeps integer precision. For example, a
                    // 750 by 300 image on a 1080-pixel display gives 300 * 1080 / 750 = 432.
                    int screenHeight = bitmap.getHeight() * PluginRely.getDisplayWidth() / bitmap.getWidth();
                    Bitmap bitmapResize = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, false);
                    if (vipImgIv != null && bitmapResize != null) {
                        if (!bitmapResize.isRecycled()) {
                            vipImgIv.setImageBitmap(bitmapResize);
                        }
                    }
                }
            }, 0, 0);
        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            vipTitle.setText(feeInfo.title);
            vipSubTitle.setText(feeInfo.subTitle);
            vipSubmit.setText(feeInfo.buttonText);
            vipIntro.setText(feeInfo.intro);
            ZyImageLoader.getInstance().get(feeInfo.imageUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String tag, Drawable defaultDrawable) {

                }

                @Override
                public void onResponse(final Bitmap bitmap, String tag, boolean x) {
                    if (vipImage != null && bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            vipImage.setImageBitmap(bitmap);
                        }
                    }
                }
            }, 0, 0);
        }
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final ZYDialog dialog = ZYDialog.newDialog(context).setGravity(Gravity.BOTTOM).setContent(v)
                .setBackgroundResource((feeInfo.type.equals("image") ? R.drawable.transparent : R.drawable.vip_bottom_bg))
                .setAnimationId(R.style.BottomDialog_Animation).create();

        // The show event is tracked only when this call actually shows the dialog.
        if (!dialog.isShowing()) {
            dialog.show();
            BookJumper.trackShow(feeInfo.source, feeInfo.id);
        }
        // Any dismissal clears the showing flag in BookShelfTracker.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BookShelfTracker.getInstance().setDialogShowing(false);
            }
        });
        // Submit tracks a click and the image tap does not; both call the listener and then
        // dismiss. Both close icons track a close without calling the listener. Only views in the
        // visible layout can be tapped.
        vipSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookJumper.trackClick(feeInfo.source, feeInfo.id);
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        vipImgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookJumper.trackClose(feeInfo.source, feeInfo.id);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        vipTopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookJumper.trackClose(feeInfo.source, feeInfo.id);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Returns null without showing anything when feeInfo is missing or has no image URL. The
     * header image loads asynchronously and is shown with corners rounded by 4 sp, and the 310 dp
     * card is centered.
     */
    public static ZYDialog showOpenVipDialog(final Context context, final VipGuide.FeeInfo feeInfo, String type, final View.OnClickListener listener) {
        if (feeInfo == null || TextUtils.isEmpty(feeInfo.imageUrl)) {
            return null;
        }
        final View v = View.inflate(context, R.layout.guide_open_vip_dialog, null);
        final ImageView topImage = (ImageView) v.findViewById(R.id.dialog_top_iv);
        final ImageView closeImage = (ImageView) v.findViewById(R.id.dialog_renew_close_iv);
        TextView mainTitle = v.findViewById(R.id.dialog_main_title_tv);
        TextView subTitle = v.findViewById(R.id.dialog_sub_title_tv);
        TextView submit = v.findViewById(R.id.dialog_submit_bt);
        ZyImageLoader.getInstance().get(feeInfo.imageUrl, new ZyImageLoaderListener() {
            @Override
            public void onError(Exception e, String tag, Drawable defaultDrawable) {

            }

            @Override
            public void onResponse(final Bitmap bitmap, String tag, boolean x) {
                if (topImage != null && bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        topImage.setImageBitmap(CoverImageLoader.roundCorners(bitmap, Util.sp2px(context.getApplicationContext(), 4), 3));
                    }
                }
            }
        }, 0, 0);
        mainTitle.setText(feeInfo.intro);
        subTitle.setText(feeInfo.subTitle);
        submit.setText(feeInfo.buttonText);
        int width = Util.dipToPixel2(310);

        v.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        final ZYDialog dialog = ZYDialog.newDialog(context).setGravity(Gravity.CENTER).setContent(v)
                .setBackgroundResource(R.drawable.shape_vip_dialog_bg).create();

        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Clears the tracker's showing flag on any dismissal, including the submit and close paths
        // below.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BookShelfTracker.getInstance().setDialogShowing(false);
            }
        });
        // Submit calls the listener before dismissing; the close icon only dismisses.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    // </editor-fold>
}
