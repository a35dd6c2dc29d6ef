/*
 * Registers the app with the Honor push service and falls back to another channel when it can't.
 * initPush checks the process and device support, initializes the client and asks for a token. A
 * null, empty or failed token calls switchToFallback, and createFallbackAgent supplies that agent.
 * Until a token arrives, startPush and stopPush only record a pending flag, which the token
 * callback then replays. reportToken sends the stored token to the server only once tokenReady is
 * set, and passes the outcome to BufferingEndTrace.
 */
package com.torbedor.iReader.thirdplatform.push

import android.content.Context
import com.vellelor.iReaderFree.R
import com.heytap.msp.push.HeytapPushManager
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.message.data.ActionCallback
import com.torbedor.iReader.tools.LOG
import rom.RomChecker

/**
 * @Description: 荣耀通道
 */
class HonorPushAgent : PushAgent {
    /**
     * Set to true only together with a non-empty pushToken, either in the constructor or in the
     * token callback; it gates initPush, reportToken, startPush and stopPush.
     */
    private var tokenReady = false
    private var pushToken: String? = null
    /**
     * These flags record startPush and stopPush calls made before the token arrived, so the token
     * callback can replay them.
     */
    private var pendingOn = false
    private var pendingOff = false


    constructor() : super()

    /**
     * Creating the agent with a known token marks it ready, so initPush returns at once and makes
     * no Honor client calls.
     */
    constructor(pushToken: String) : super() {
        this.pushToken = pushToken
        tokenReady = true
    }

    override fun getName(): String {
        return "honor"
    }

    override fun getAppKey(): String {
        return APP.getString(R.string.app_key)
    }

    override fun getType(): Int {
        return 12
    }

    override fun initPush(context: Context) {
        if (tokenReady) {
            return
        }
        LOG.I(TAG, "尝试使用荣耀通道")
        // Only the main process initializes the channel; other processes return here without
        // switching to a fallback.
        if (!IreaderApplication.isMainProcess) {
            LOG.E(TAG, "当前进程不是主进程，不必初始化荣耀通道")
            return
        }
        //检查是否支持荣耀推送
        if (!HonorPushClient.getInstance().checkSupportHonorPush(APP.getAppContext())) {
            // On an unsupported device the agent switches channel straight away and requests no
            // token.
            LOG.E(TAG, "当前设备不支持荣耀push通道，切换华为通道")
            switchToFallback()
        } else {
            //初始化荣耀推送
            HonorPushClient.getInstance().init(APP.getAppContext(), true)
            LOG.E(TAG, "荣耀push初始化成功，准备获取token")
            //获取荣耀token
            HonorPushClient.getInstance()
                .getPushToken(object : HonorPushCallback<String> {
                    override fun onSuccess(pushToken: String?) {
                        // Null and empty tokens both count as failure and take the fallback path.
                        if (pushToken == null) {
                            LOG.I(TAG, "获取荣耀token成功，token为空，尝试使用华为通道")
                            this@HonorPushAgent.switchToFallback()
                        } else if (pushToken.isEmpty()) {
                            LOG.I(TAG, "获取荣耀token成功，token不为空，长度为0，尝试使用华为通道")
                            this@HonorPushAgent.switchToFallback()
                        } else {
                            this@HonorPushAgent.pushToken = pushToken
                            // tokenReady must be set before the pending calls are replayed, or
                            // startPush and stopPush would only set their flags again.
                            tokenReady = true
                            //处理延迟执行的开启和关闭
                            if (pendingOff) {
                                // If both were requested before the token arrived, only stopPush
                                // runs, because off is checked before on.
                                stopPush(context)
                            } else if (pendingOn) {
                                startPush(context)
                            } else {
                                HeytapPushManager.getPushStatus()
                            }
                            // Listeners hear about the token only on this success path; the
                            // fallback paths skip them.
                            BufferingEndTrace.getInstance().onTokenReady()
                            BookShelfGridAdapter.getInstance().onTokenReady()
                        }
                    }

                    override fun onFailure(errorCode: Int, errorString: String) {
                        LOG.I(TAG, "获取荣耀token失败，errorCode: $errorCode, 尝试使用华为通道")
                        this@HonorPushAgent.switchToFallback()
                    }
                })
        }
    }

    override fun reportToken(context: Context?, token: String?) {
        // The stored pushToken is sent, not the token argument, and nothing is sent before a token
        // is ready.
        if (!tokenReady) return
        LOG.I(TAG, "通知服务端，使用荣耀通道，token为：$pushToken")
        BookShelfGridAdapter.getInstance().reportToken(
            getAppKey(),
            pushToken, getName(), object : ActionCallback<Any> {
                override fun onActionSuccess(data: Any?) {
                    BufferingEndTrace.getInstance().onReportResult(
                        this@HonorPushAgent, true
                    )
                    LOG.I(TAG, "通知服务端使用荣耀通道成功")
                }

                override fun onActionFailed(data: Any?) {
                    BufferingEndTrace.getInstance().onReportResult(this@HonorPushAgent, false)
                    // A String payload is appended to the log message, and an Exception payload is
                    // passed along as the throwable.
                    LOG.E(TAG, "通知服务端使用荣耀通道失败" + if (data is String) ":$data" else "",
                        data as? Exception)
                }
            })
    }


    override fun createFallbackAgent(): PushAgent {
        // Xiaomi ROMs fall back to MIPushAgent, and all other devices fall back to HMSPushAgent.
        return if (RomChecker.isXiaomi()) {
            MIPushAgent()
        } else {
            HMSPushAgent()
        }
    }

    override fun startPush(context: Context) {
        // The call is deferred until the token callback, which calls startPush again.
        if (!tokenReady) {
            pendingOn = true
            return
        }
        LOG.I(TAG, "打开荣耀通知栏状态")
        // Both callbacks are empty, so the result of switching the notification center is not
        // observed.
        HonorPushClient.getInstance().turnOnNotificationCenter(object : HonorPushCallback<Void> {
            override fun onSuccess(result: Void?) {
            }

            override fun onFailure(errorCode: Int, errorString: String) {
            }
        })
    }

    override fun stopPush(context: Context) {
        if (!tokenReady) {
            pendingOff = true
            return
        }
        LOG.I(TAG, "关闭荣耀通知栏状态")
        HonorPushClient.getInstance().turnOffNotificationCenter(object : HonorPushCallback<Void> {
            override fun onSuccess(result: Void?) {
            }

            override fun onFailure(errorCode: Int, errorString: String) {
            }
        })
    }

    companion object {
        const val TAG = "push_HonorPushAgent"
    }
}
