/*
 * Bottom-anchored dialog that shows today's reading-time reward tasks. setData must be called
 * before show. It configures the window, inflates the layout and binds the views through
 * initViews. initViews parses the task list from the bundle's body JSON, adds up earned coins,
 * picks which task the hint line describes and scrolls the horizontal list to it. show then
 * stretches the root view to the display width. onClick opens the welfare center and closes the
 * dialog; it is wired to the hint texts only once the last task is rewarded.
 */
package app.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.rec.bean.ReadTimeTaskBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import app.readtask.ReadTaskAdapter;

import app.welfare.RewardInfo;
import book.BookManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读时长奖励弹窗
 */
public class ReadTimeRewardDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public ReadTaskAdapter readTaskAdapter;
    public RecyclerView recyclerView;
    public View rootView;
    public TextView coinText, leftText, middleText, rightText;
    public ImageView closeButton;

    public ReadTimeRewardDialog(@NonNull Context contex) {
        super(contex, R.style.BottomDialog);
        this.context = contex;
    }

    public void setData(Bundle data) {
        setupDialog(data);
    }

    @NonNull
    public void setupDialog(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, which is why setContentView
        // comes last, after all window changes.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        // Bottom gravity with full width and wrapped height pins the dialog to the screen's lower
        // edge. The transparent background removes the default dialog frame.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.BottomDialogWindowAnim);
        window.setAttributes(params);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogRoot = inflater.inflate(R.layout.bookshelf_reward_dialog, null);
        initViews(dialogRoot, savedInstanceState);
        this.setContentView(dialogRoot);
        this.setCanceledOnTouchOutside(true);
    }

    private void initViews(View dialogView, Bundle bundle) {
        readTaskAdapter = new ReadTaskAdapter(getContext());
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
        coinText = (TextView) dialogView.findViewById(R.id.tv_coin);
        leftText = (TextView) dialogView.findViewById(R.id.tv_left);
        middleText = (TextView) dialogView.findViewById(R.id.tv_middle);
        rightText = (TextView) dialogView.findViewById(R.id.tv_right);
        closeButton = (ImageView) dialogView.findViewById(R.id.iv_close);
        rootView = dialogView.findViewById(com.kwad.sdk.R.id.root);

        // The empty filler area dismisses the dialog. The content area gets a listener that does
        // nothing, which makes it clickable, so taps on it are consumed instead of falling through
        // to the dismissing area.
        dialogView.findViewById(R.id.view_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        dialogView.findViewById(R.id.id_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });
        //夜间模式提示
        LinearLayout nightlinear = (LinearLayout) dialogView.findViewById(R.id.ll_reword_night);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(readTaskAdapter);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        // body must be a JSON object string. A malformed string raises JSONException, which is
        // only logged. In that case the list is never filled, but the exposure event and
        // night-mode setup below still run.
        String extraContent = bundle.getString("body");
        try {
            JSONObject jsonobject = new JSONObject(extraContent);
            if (jsonobject.has("readTask")) {
                String task = jsonobject.getString("readTask");
                List<ReadTimeTaskBean> list = JSON.parseArray(task, ReadTimeTaskBean.class);
                readTaskAdapter.setData(list);
                int scrollPosition = 0;
                int allCoins = 0;
                boolean isAllRewarded = false;
                // Adds up the amount of every rewarded task and leaves scrollPosition on the last
                // rewarded index. isAllRewarded becomes true as soon as any task is rewarded. For
                // example, rewards [true, true, false] sum the first two amounts and give
                // scrollPosition 1 with the flag true.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isReWarded) {
                        allCoins += list.get(i).amount;
                        scrollPosition = i;
                        isAllRewarded = true;
                    }
                }
                coinText.setText("今日已赚" + allCoins + "金币");
                RewardInfo info = BookManager.getInstance().getRewardInfo();
                int readTimes = 0;
                if (info != null) {
                    // Without reward info, readTimes stays 0 and the remaining amount shown is the
                    // task's full progressTo.
                    readTimes = info.readTime;
                }
                // With rewards [true, true, false], the check 1 + 1 >= 3 fails and the last branch
                // describes task 2. With all three rewarded, scrollPosition is 2, so 3 >= 3 shows
                // the completion text. With none rewarded, task 0 is described. An empty list
                // fails the first check because the flag stays false, and it must be caught here
                // before the index reads below.
                if (scrollPosition + 1 >= list.size() && isAllRewarded) {
                    leftText.setText("阅读任务已完成，更多任务去");
                    middleText.setText("福利中心");
                    rightText.setText("查看");
                } else if (list.isEmpty()) {
                    // No tasks: the hint texts keep their layout defaults.
                } else if (!isAllRewarded && scrollPosition == 0) {
                    // The remaining minutes are progressTo minus readTimes. For example,
                    // progressTo 30 with readTimes 12 shows 18.
                    leftText.setText("继续阅读" + String.valueOf(list.get(scrollPosition).progressTo - readTimes) + "分钟可得");
                    middleText.setText(String.valueOf(list.get(scrollPosition).amount));
                    rightText.setText("金币");
                } else {
                    leftText.setText("继续阅读" + String.valueOf(list.get(scrollPosition + 1).progressTo - readTimes) + "分钟可得");
                    middleText.setText(String.valueOf(list.get(scrollPosition + 1).amount));
                    rightText.setText("金币");
                }
                // The scroll target mirrors the hint. It is the first task when none is rewarded.
                // It is the last item when the last task is rewarded, and only then do the hint
                // texts become clickable. Otherwise it is the task after the last rewarded one.
                if (!isAllRewarded && scrollPosition == 0) {
                    layoutManager.scrollToPosition(scrollPosition);
                } else if (scrollPosition + 1 >= list.size() && isAllRewarded) {
                    recyclerView.scrollToPosition(readTaskAdapter.getItemCount() - 1);
                    leftText.setOnClickListener(this);
                    rightText.setOnClickListener(this);
                    middleText.setOnClickListener(this);
                } else {
                    layoutManager.scrollToPosition(scrollPosition + 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent every time setData runs, including when parsing failed.
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "bookshelf";
        eventMapData.cli_res_type = "bk_expose";
        eventMapData.cli_res_name = "书架阅读时长任务弹窗曝光";
        eventMapData.page_name = "书架页";
        Util.showEvent(eventMapData);
        //夜间模式
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            nightlinear.setVisibility(View.VISIBLE);
        } else {
            nightlinear.setVisibility(View.GONE);
        }

    }

    @Override
    public void show() {
        // The width is applied after super.show, once the dialog's views are attached and
        // displayed.
        super.show();
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = DeviceInfor.DisplayWidth(context);
        rootView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Only the three hint texts route here, and only in the completed state.
        BookManager.getInstance().openWelfareCenter();
        dismiss();
    }
}
