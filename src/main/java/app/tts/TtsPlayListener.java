/*
 * Receives engine callbacks and turns them into controller state changes, handing heavier work to
 * the application handler as Runnables. Init success posts a start task, a new segment posts a
 * page-marking task, and a request for more text posts a load task. The single controller it holds
 * is shared with those tasks, which reach the reader, player and config through it. It also checks
 * the user's saved local and online voice ids against the lists the engine reports.
 */
package app.tts;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;

import floating.FloatingViewManager;

/**
 * TTS 引擎播放事件监听器
 * <p>
 * 实现 {@link ITtsPlayListener} 接口，监听 TTS 引擎的播放事件并处理：
 * </p>
 * <ul>
 *   <li>{@link #onInitComplete} — TTS 引擎初始化完成，推入 {@link TtsStartTask} 启动播放</li>
 *   <li>{@link #onContentChange} — 朗读内容切换，标记页尾位置</li>
 *   <li>{@link #onStatusChange} — 播放状态变更，刷新通知和回调</li>
 *   <li>{@link #onNeedMoreContent} — 请求更多播放内容，推入 {@link TtsLoadContentTask}</li>
 *   <li>{@link #onError} — 引擎错误回调</li>
 * </ul>
 */
public class TtsPlayListener implements ITtsPlayListener {
    public final TtsController controller;
    
    public TtsPlayListener(TtsController controller) {
        this.controller = controller;
    }
    
    /** 回调接口，传回线程初始化信息 */
    @Override
    public void onInitComplete(boolean success, int supportFlag, String[] voiceArrayL_id, String[] voiceArrayL_name, String[] voiceArrayO_id,
                               String[] voiceArrayO_name) {
        // The voice id and name arrays are stored on the controller before the start task is
        // posted, because that task reads them to pick default voices and names.
        if (success) {
            APP.isLoadTTS = true;
            controller.supportFlags = supportFlag;
            controller.localVoiceIds = voiceArrayL_id;
            controller.onlineVoiceIds = voiceArrayO_id;
            controller.localVoiceNames = voiceArrayL_name;
            controller.onlineVoiceNames = voiceArrayO_name;
            IreaderApplication.getInstance().getHandler().post(new TtsStartTask(this, voiceArrayL_id, voiceArrayO_id));
        } else {
            // A failed init stops playback and shows a toast only when a player exists; the
            // progress dialog is hidden in every case.
            if (controller.player != null) {
                controller.stopPlayback(BID.TTSStopBy.notRecord, true, true, TWSManager.ExitCode.NORMAL);
                // 初始化失败，提示用户
                APP.showToast(R.string.tts_tip_init_tts_fail);
            }
        }
        APP.hideProgressDialog();
    }
    
    /** 回调接口，传回当前播放或朗读的文本内容 */
    @Override
    public void onContentChange(TTSContent content) {
        if (content != null && controller.reader != null) {
            // This is an identity comparison, so the page-marking task is posted only when the
            // engine reports a different content object, and repeated reports for the same segment
            // do not mark it again.
            if (content != controller.currentContent) {
                IreaderApplication.getInstance().getHandler().post(new TtsMarkPageTask(this, content));
            }
            controller.currentContent = content;
        }
    }
    
    /** 回调接口，传回错误码 */
    @Override
    public void onError(ErrorCode errorCode) {
        APP.showToast("error:" + errorCode.name());
    }
    
    /** 回调接口，传回朗读内容已经播完 */
    @Override
    public void onContentComplete(TTSContent finishedContent) {
    }
    
    /** 回调接口，请求加载更多朗读内容 */
    @Override
    public void onNeedMoreContent(LoadDirction direction, TTSContent startContent) {
        IreaderApplication.getInstance().getHandler().post(new TtsLoadContentTask(this, startContent, direction));
    }
    
    /**
     * TTS播放状态回调
     * 
     * @param state
     *            播放状态
     */
    @Override
    public void onStatusChange(TTSStatus state) {
        // Pause refreshes only while the controller is enabled. Play calls onStart only when
        // settings are not being applied and playback is not suspended. Every status is still
        // forwarded to the callback, the floating view and the notification.
        if (state == TTSStatus.Pause && controller.enabled)
            controller.notifyUpdate();
        else if (state == TTSStatus.Play && !controller.applyingSettings && !controller.suspended) {
            if (controller.callback != null) {
                controller.callback.onStart();
            }
            controller.suspended = false;
        }
        if (controller.callback != null) {
            controller.callback.onStatusChanged(state);
        }
        FloatingViewManager.setPlaying(state == TTSStatus.Play);
        controller.updateNotification();
    }
    
    /** 验证音色可用性，不可用则回退为占位符 */
    public static void applyVoiceFallback(TtsPlayListener listener, String[] voiceArrayL_id, String[] voiceArrayO_id, Config_Read config) {
        listener.validateVoices(voiceArrayL_id, voiceArrayO_id, config);
    }
    
    /**
     * Each saved id is kept only if it appears in the matching list. A null list, or no match,
     * replaces it with the "##_##_##" marker, which TtsStartTask checks before substituting the
     * first available voice. Because equals is called on the list entries, a saved null id never
     * matches and is replaced too.
     */
    private void validateVoices(String[] voiceArrayL_id, String[] voiceArrayO_id,
                                Config_Read configRead) {
        /** 判断一下看看自己选择的朗读者是否还可以用 */
        boolean mLFound = false;
        String mTTSVoiceL = configRead.mTTSVoiceL;
        if (voiceArrayL_id != null) {
            for (String id : voiceArrayL_id) {
                if (id.equals(mTTSVoiceL)) {
                    mLFound = true;
                    break;
                }
            }
        }
        if (!mLFound) {
            configRead.mTTSVoiceL = "##_##_##";
        }
        
        boolean mOFound = false;
        String mTTSVoiceO = configRead.mTTSVoiceO;
        if (voiceArrayO_id != null) {
            for (String id : voiceArrayO_id) {
                if (id.equals(mTTSVoiceO)) {
                    mOFound = true;
                    break;
                }
            }
        }
        if (!mOFound) {
            configRead.mTTSVoiceO = "##_##_##";
        }
    }
}
