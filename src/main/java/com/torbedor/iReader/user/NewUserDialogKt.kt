/*
 * Shows a dialog that asks a new user to watch rewarded videos and tracks how many of the task's
 * videos are done. The companion's show methods take the task from a bean, from JSON or from a
 * network request, and open the dialog on the main thread over the current FragmentActivity. A
 * rewarded video calls plusSelf, which reports the reward to the task's api_url. On the main
 * thread it then raises rewardedCount, sends the new count to the bookshelf web page and refreshes
 * the button, the flag row and the amount. The coroutine scope for this work is created in
 * onViewCreated and cancelled in dismiss.
 */
package com.torbedor.iReader.user

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellelor.iReaderFree.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.ad.video.RewardVideoHelper
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.JsonUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.view.widget.CashDepositDialog
import com.torbedor.iReader.user.model.Condition
import com.torbedor.iReader.user.model.WelfareTaskInfoBean
import com.torbedor.iReader.user.model.WelfareTaskPkg
import com.torbedor.sls.util.putIfAbsent
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Every count shown or checked here comes from countDone and countTotal. So the bean's condition
 * plus rewardedCount decides the button text, the flag row, whether the dialog may open and when
 * the cash tip appears.
 */
class NewUserDialogKt(bean: WelfareTaskInfoBean? = null) : DialogFragment() {
    val TAG = "NewUserDialogKt"

    // The bean also goes into the arguments as JSON, so a dialog that the system recreates through
    // the no-argument constructor reads it back from there.
    init {
        bean?.let { arguments = Bundle().apply { putString("welfareTaskInfoBean", JsonUtil.gson.toJson(it)) } }
    }

    /**
     * A bean passed to the constructor is used directly. Otherwise it is parsed from the
     * arguments, and requireArguments throws when none were set, so an instance built with neither
     * fails the first time it reads the bean.
     */
    private val welfareTaskInfoBean: WelfareTaskInfoBean by lazy {
        bean ?: JsonUtil.gson.fromJson(requireArguments().getString("welfareTaskInfoBean"), WelfareTaskInfoBean::class.java)
    }


    companion object {


        /**
         * Waits delay milliseconds on the IO dispatcher. It returns the Job, so a caller can
         * cancel the pending show during the wait. With a bean, it shows only when
         * enableShowNewUserAdDialog is true. With null, it fetches the task package and shows the
         * new-user task only if the package is valid, the user is new, the task exists and the
         * task allows the dialog.
         */
        fun show(delay: Long, welfareTaskInfoBean: WelfareTaskInfoBean? = null): Job {
            @OptIn(DelicateCoroutinesApi::class)
            return GlobalScope.launch(Dispatchers.IO) {
                delay(delay)
                if (welfareTaskInfoBean != null) {
                    if (welfareTaskInfoBean.enableShowNewUserAdDialog()) {
                        withContext(Dispatchers.Main) {
                            show(welfareTaskInfoBean)
                        }
                    }
                } else {
                    // Only onLoaded acts; the other callbacks are empty, so a failed, cancelled or
                    // cached response shows nothing. The show inside onLoaded is relaunched on
                    // Dispatchers.Main, because fragment transactions must run on the main thread.
                    NewUserRequest().request(object : NewUserRequest.NewUserRequestCallback {

                        override fun onLoaded(
                            response: String?,
                            requestTime: Long,
                            executionTime: Long,
                            url: String?
                        ) {
                            if (response == null) return
                            val welfareTaskPkg = WelfareTaskPkg.parse(
                                response = response
                            )
                            if (welfareTaskPkg.isInterfaceValid()) {
                                if (welfareTaskPkg.isNewUser()) {
                                    val newUserTask = welfareTaskPkg.newUserTask()
                                    if (newUserTask != null
                                        && newUserTask.enableShowNewUserAdDialog()
                                    ) {
                                        @OptIn(DelicateCoroutinesApi::class)
                                        GlobalScope.launch(Dispatchers.Main) {
                                            show(newUserTask)
                                        }
                                    }
                                }
                            }
                        }

                        override fun onStart(requestTime: Long, executionTime: Long, url: String?) {
                        }

                        override fun onCancel(requestTime: Long, executionTime: Long, url: String?) {
                        }

                        override fun onLoadedFromCache(
                            response: String?,
                            requestTime: Long,
                            executionTime: Long,
                            url: String?
                        ) {
                        }

                        override fun onFailed(
                            code: Int,
                            message: String?,
                            requestTime: Long,
                            executionTime: Long,
                            url: String?
                        ) {
                        }
                    })
                }
            }
        }


        /**
         * Parses the JSON into a bean. A parse error is printed and becomes null, which sends show
         * down the network-request path instead of stopping. Unlike show, it does not return the
         * Job.
         */
        fun show2(delay: Long, welfareTaskInfoBeanJson: String? = null) {
            val bean: WelfareTaskInfoBean? = if (welfareTaskInfoBeanJson == null) null else {
                val type: Type = object : TypeToken<WelfareTaskInfoBean>() {}.type
                try {
                    JsonUtil.gson.fromJson<WelfareTaskInfoBean>(welfareTaskInfoBeanJson, type)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
            show(delay, bean)
        }


        /**
         * Does nothing when the current activity is not a FragmentActivity. The enable check here
         * covers both callers. The overridden show below can still refuse.
         */
        private fun show(welfareTaskInfoBean: WelfareTaskInfoBean) {
            val fragmentActivity = PluginRely.getCurrActivity()
            if (fragmentActivity is FragmentActivity) {
                if (welfareTaskInfoBean.enableShowNewUserAdDialog()) {
                    NewUserDialogKt(welfareTaskInfoBean).show(
                        fragmentActivity.supportFragmentManager,
                        "新人用户广告状态弹窗"
                    )
                }
            }
        }

        val webRequestShowKey = "new_user_red_package_ad_progress_rate"


    }


    // Rewards counted in this dialog on top of the condition's done count.
    private var rewardedCount = 0

    /**
     * Returns the bean's condition, which may be null; countDone and countTotal treat a missing
     * condition as 0.
     */
    private fun condition(): Condition? {
        return welfareTaskInfoBean.condition
    }

    // region 操作
    /**
     * 任务已完成 总次数
     */
    internal fun countDone(): Int {
        // With no condition, the condition's share of this count is 0.
        return (condition()?.countDone() ?: 0) + rewardedCount
    }

    /**
     * 任务总次数
     */
    internal fun countTotal(): Int {
        // A missing condition gives 0, so playAllAdDone is true and the dialog refuses to show.
        return condition()?.countTotal() ?: 0
    }


    /**
     * Rebinds the go-ad button so it shows the remaining count. For example, a total of 3 with 1
     * done gives "看2个红包到账". It runs again after each reward. When the view is null, before
     * onCreateView or after it is destroyed, nothing changes.
     */
    internal fun playAdViewInflate() {
        view?.findViewById<TextView>(R.id.tv_go_ad)?.also { tv_go_ad ->
            tv_go_ad.text = "看${countTotal() - countDone()}个红包到账"
            tv_go_ad.setOnClickListener {

                playAd()

                track("click_window", tv_go_ad.text.toString())
            }
        }
    }

    /**
     * The callback copies every extra into a map only for logging, writing "NULL" for null values.
     * A reward counts only on the dismiss callback when reward_video_result is true. Any other
     * callback, or a false or missing result, leaves the count as it was.
     */
    private fun playAd() {

        RewardVideoHelper.getInstance().play(
            "VIDEO_NEWUSER_GIFT",
            null
        ) { extra: Bundle?, os: Array<Any?>? ->

            val map = extra?.let {
                // 转成Map类型
                val map = mutableMapOf<String, Any>()
                for (key in it.keySet()) {
                    val o = it.get(key) ?: "NULL"
                    map[key] = o
                }
                map
            }
            Log.e(TAG, "playAd: " + Gson().toJson(map))
            if (RewardVideoHelper.isCallback(extra, "param_video_callback_dismiss")) {
                val playTurnOut = extra?.getBoolean("reward_video_result")
                Log.e(TAG, "playAd: $playTurnOut")
                if (playTurnOut == true) {
                    plusSelf()
                }
            }



        }
    }
    // endregion


    internal fun playAllAdDone(): Boolean {
        // True once the counted rewards reach the total. With a total of 3, it becomes true when
        // countDone hits 3.
        return countDone() >= countTotal()
    }

    // region 操作+
    @Deprecated("这个提示动作看起来应该前端做呀")
    private fun rewardedTip() {
        // Runs from plusSelf after rewardedCount goes up. It opens the cash dialog only after the
        // last video is rewarded, and only when amountStr is not empty.
        if (playAllAdDone()) {
            val amountStr = welfareTaskInfoBean.new_gift_pop_window?.amountStr
            if (!amountStr.isNullOrEmpty()) {
                CashDepositDialog(
                    requireContext(),
                    "已发放至现金账户",
                    amountStr,
                    0,
                    "元"
                ).show()
            }
        }
    }
    // endregion


    internal fun plusSelfForWeb(newDoneCount: Int) {
        // Acts only when the current activity is ActivityBookShelf and has a web view. It calls
        // the page's updateNewUserRedPackageAdProgressRate with the new count, for example {
        // process: 2 }, and passes the same URL to the analytics helper.
        val fragmentActivity = PluginRely.getCurrActivity()
        if (fragmentActivity is ActivityBookShelf) {
            val mWebView = fragmentActivity.getWebView()
            if (mWebView == null) return

            val url =
                "javascript:updateNewUserRedPackageAdProgressRate({ process: ${newDoneCount} })"
            mWebView.loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
        }
    }

    /**
     * Set in onViewCreated. A dismiss before that reaches an uninitialized property, and the
     * try/catch in dismiss handles that case.
     */
    private lateinit var globalScope: CoroutineScope


    // region 跟踪
    private fun track(eventName: String, buttonTxt: String?) {
        // Builds the event properties. The status text comes from done_status: 1 is unfinished, 2
        // is finished, 3 is expired, and any other value becomes "未知" followed by the number, for
        // example "未知0".
        val jsonObject = JSONObject()
        putIfAbsent(jsonObject, "window_name", "新人见面礼广告弹窗")
        putIfAbsent(jsonObject, "task_name", welfareTaskInfoBean.name)
        when (welfareTaskInfoBean.done_status) {
            1 -> {
                putIfAbsent(jsonObject, "task_status", "未完成")
            }

            2 -> {
                putIfAbsent(jsonObject, "task_status", "已完成")
            }

            3 -> {
                putIfAbsent(jsonObject, "task_status", "已过期")
            }

            else -> {
                putIfAbsent(jsonObject, "task_status", "未知${welfareTaskInfoBean.done_status}")
            }
        }
        putIfAbsent(jsonObject, "button", buttonTxt)
        MineRely.sensorsTrack(eventName, jsonObject)
    }
    // endregion


    // region 生命周期
    override fun dismiss() {
        // Cancelling the scope stops plusSelf coroutines at their next suspension point. The
        // main-thread updates that follow a request then do not run after the dialog closes.
        super.dismiss()
        try {
            globalScope.cancel()
        } catch (e: Throwable) {
            LOG.E(TAG, e.stackTraceToString())
        }
    }

    /**
     * Gives the window a fixed 290×399 dp size and a transparent background. Taps outside the
     * dialog do not close it. The show listener reports pop_window with the button's text, or an
     * empty string when the view is missing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            SmartUtil.dp2px(290f),
            SmartUtil.dp2px(399f)
        )

        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener {
            LOG.E(TAG, "弹窗展示事件")
            val buttonTxt = view?.findViewById<TextView>(R.id.tv_go_ad)?.text?.toString() ?: ""
            track("pop_window", buttonTxt)

        }

        dialog.setOnDismissListener {
            LOG.E(TAG, "弹窗隐藏事件")

        }

        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = R.layout.new_user_red_package_dialog_for_ad_status
        val view: View = inflater.inflate(layout, container, false)
        return view
    }

    lateinit var flagAdapter: NudAdapter
    /**
     * The adapter starts from a snapshot of the counts and later grows through addFlag. The scope
     * uses SupervisorJob, so one failed child coroutine does not cancel the others.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        flagAdapter = NudAdapter(countTotal(), countDone())
        globalScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        view.findViewById<TextView>(R.id.tv_amount)
            .apply {
                // The builder starts empty, so spanIndex is 0. Once retentionDone is set, the
                // amount shown is amountStr; before that it is popAmountStr. The amount is drawn
                // at 72 dip and "元" at 32 dip, because the second AbsoluteSizeSpan argument is
                // true.
                val spannableStringBuilder = SpannableStringBuilder()
                val spanIndex = spannableStringBuilder.length
                if (NewUserDialogHelper.getInstance().statusBean.retentionDone) {
                    spannableStringBuilder.append(welfareTaskInfoBean.new_gift_pop_window?.amountStr)
                } else {
                    spannableStringBuilder.append(welfareTaskInfoBean.new_gift_pop_window?.popAmountStr)
                }
                val absoluteSizeSpan = AbsoluteSizeSpan(72, true)
                spannableStringBuilder.setSpan(
                    absoluteSizeSpan,
                    spanIndex,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val spanIndex2 = spannableStringBuilder.length
                spannableStringBuilder.append("元")
                val absoluteSizeSpan2 = AbsoluteSizeSpan(32, true)
                spannableStringBuilder.setSpan(
                    absoluteSizeSpan2, spanIndex2, spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text = spannableStringBuilder
            }
        playAdViewInflate()

        view.findViewById<RecyclerView>(R.id.rv_times_flag).apply {
            val layoutParams = this.layoutParams
            val total = countTotal()
            val done = countDone()
            // The flag row is visible only when the total is 3 or more. Otherwise it is INVISIBLE
            // at 56 dp, which keeps a blank space in the layout. For example, a total of 2 gives a
            // hidden 56 dp row.
            if (total >= 3) {
                this.visibility = View.VISIBLE
                layoutParams.height = SmartUtil.dp2px(74f)
                this.layoutParams = layoutParams
            } else {
                this.visibility = View.INVISIBLE
                layoutParams.height = SmartUtil.dp2px(56f)
                this.layoutParams = layoutParams
            }

            layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = this@NewUserDialogKt.flagAdapter
        }

        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

    }


    /**
     * Both companion paths reach this override. It refuses to show when amountStr is null or
     * empty, or when all videos are already done.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val amountStr = welfareTaskInfoBean.new_gift_pop_window?.amountStr
        if (amountStr.isNullOrEmpty()) return
        if (playAllAdDone()) return
        super.show(manager, tag)
    }
    // endregion








    // region 累计
    private fun plusSelf() {
        // The flow emits a single Unit, so the request block below runs once per reward. Its catch
        // shows the network-error toast and dismisses the dialog.
        globalScope.launch(Dispatchers.IO) {
            flow {
                emit(Unit)
            }.catch {
                ToastUtil.showIfNetworkError()
                withContext(Dispatchers.Main) {
                    dismiss()
                }
            }
                .collectLatest {
                    val requestParams = HashMap<String, String>()
                    val queryMap = welfareTaskInfoBean.queryMap
                    // handle_flag is written into the bean's own queryMap before the copy, so the
                    // flag stays in that map for later requests.
                    queryMap["handle_flag"] = "self"
                    requestParams.putAll(queryMap)

                    // The request runs synchronously on the IO dispatcher. Any exception, or a
                    // response with no integer result, becomes null and is treated as a network
                    // error that dismisses the dialog.
                    val responseJson = try {
                        yueOpenRequestParesJsonSync(welfareTaskInfoBean.api_url, requestParams)
                    } catch (e: Exception) {
                        null
                    }
                    val result = try {
                        responseJson?.getInt("result")
                    } catch (e: Exception) {
                        null
                    }
                    if (responseJson == null || result == null) {
                        ToastUtil.showIfNetworkError()
                        withContext(Dispatchers.Main) {
                            dismiss()
                        }
                        return@collectLatest
                    }
                    // A non-zero result shows the server's message and keeps the dialog open
                    // without counting the reward.
                    if (result != 0) {
                        ToastUtil.show(responseJson.getString("message"))
                        return@collectLatest
                    }
                    // Computed before rewardedCount++, so it equals the count after this reward.
                    // For example, a condition with 1 done and rewardedCount 0 gives 2.
                    val doneCount = countDone() + 1
                    withContext(Dispatchers.IO) {
                        val new_record: String? =
                            welfareTaskInfoBean.new_gift_pop_window?.new_record
                        // When the popup config carries new_record, it is saved through
                        // NewUserDialogHelper with the current time in trickDelay.
                        if (new_record != null) {
                            val newRecord = NewUserDialogHelper.getInstance().newRecord
                            newRecord.recordJson = new_record
                            newRecord.trickDelay = System.currentTimeMillis()
                            NewUserDialogHelper.saveRecord(newRecord)
                        }
                    }
                    // The count and all view updates happen on the main thread. tv_amount is
                    // replaced with plain amountStr, which drops the earlier size spans.
                    // playAdViewInflate then rewrites the button from countDone, which now equals
                    // doneCount. rewardedTip and addFlag follow, so the cash dialog and the flag
                    // row reflect the new count.
                    withContext(Dispatchers.Main) {
                        rewardedCount++
                        withContext(Dispatchers.Main) {
                            // The web update is called on the main dispatcher.
                            plusSelfForWeb(doneCount)
                        }

                        view?.findViewById<TextView>(R.id.tv_amount)
                            ?.setText(welfareTaskInfoBean.new_gift_pop_window?.amountStr)
                        view?.findViewById<TextView>(R.id.tv_go_ad)
                            ?.setText("看${countTotal() - doneCount}个红包到账")
                        playAdViewInflate()

                        rewardedTip()
                        flagAdapter.addFlag()
                    }
                }
        }
    }

    // endregion

    override fun onHiddenChanged(hidden: Boolean) {
        // This override and the two below forward visibility and resume changes to the analytics
        // helper after the fragment's own handling.
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
