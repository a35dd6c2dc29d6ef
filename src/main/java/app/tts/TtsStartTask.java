/*
 * Prepares and starts speech once the engine is ready. It checks the player, repairs the saved
 * voice choice and picks a playback mode from the config and the call state. It then pushes speed,
 * voice and volume to the controller, starts the player, takes audio focus and shows the
 * notification. Analytics events record the mode, book, speed and voice name. Both branches follow
 * the same order of steps: the first forces mode 0 with the local voice, and the second uses the
 * configured mode with its matching voice list. Empty voice names are filled from the controller's
 * parallel id and name arrays.
 */
package app.tts;

import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.task.TaskMgr;

import tts.TtsSessionManager;

/**
 * 播放开始任务
 * <p>
 * 封装 TTS 播放启动前的准备逻辑：
 * 播放器校验、音色校验、模式选择、参数下发、播放开启与 AudioFocus 请求。
 * </p>
 */
public class TtsStartTask implements Runnable {
    public final TtsPlayListener playListener;
    public final String[] localVoices;
    public final String[] onlineVoices;
    
    public TtsStartTask(TtsPlayListener playListener, String[] localVoices, String[] onlineVoices) {
        this.playListener = playListener;
        this.localVoices = localVoices;
        this.onlineVoices = onlineVoices;
    }
    
    @Override
    public void run() {
        // ---- 1. 前置校验 ----
        if (playListener.controller.player == null) {
            // Without a player nothing can start, so the task reports failure and returns before
            // it touches the config or audio.
            APP.showToast(R.string.tts_tip_init_tts_fail);
            APP.hideProgressDialog();
            return;
        }
        if (playListener.controller.callback != null) {
            playListener.controller.callback.onPrepare();
        }

        TaskMgr.getInstance().addFeatureTask(10);

        Config_Read configRead = ConfigMgr.getInstance().getReadConfig();
        int callState = Device.getCallState();

        // ---- 2. 校验用户上次选择的音色是否仍可用 ----
        TtsPlayListener.applyVoiceFallback(playListener, localVoices, onlineVoices, configRead);

        // After the fallback, the marker in the local slot means the saved voice is no longer
        // reported. It is replaced with the first local id and name, and both are persisted
        // through the change methods. If the list is empty, the marker stays.
        if(configRead.mTTSVoiceL!=null&&"##_##_##".equals(configRead.mTTSVoiceL)){
        	if(playListener.controller.getLocalVoiceIdArray()!=null&&playListener.controller.getLocalVoiceIdArray().length>0){
            	configRead.mTTSVoiceL = playListener.controller.localVoiceIds[0];
            	configRead.changeTTSVoiceLocalTo(configRead.mTTSVoiceL);
            	configRead.mTTSNameL = playListener.controller.localVoiceNames[0];
	            configRead.changeTTSVoiceNameLocalTo(configRead.mTTSNameL);
        	}

        }

        // The same repair runs for the online slot, independently of the local one.
        if(configRead.mTTSVoiceO!=null&&"##_##_##".equals(configRead.mTTSVoiceO)){
        	if(playListener.controller.getOnlineVoiceIdArray()!=null&&playListener.controller.getOnlineVoiceIdArray().length>0){
        		configRead.mTTSVoiceO = playListener.controller.onlineVoiceIds[0];
            	configRead.changeTTSVoiceOnlineTo(configRead.mTTSVoiceO);
            	configRead.mTTSNameO = playListener.controller.onlineVoiceNames[0];
	            configRead.changeTTSVoiceNameOnlineTo(configRead.mTTSNameO);
        	}
        }
        TtsSessionManager.getInstance().onTtsStart();
        PluginRely.startService(1, playListener.controller.context, null,
                "com.torbedor.ireader.subscribe.clearnotification");
        // ---- 3. 启动分支 ----
        if (configRead.mTTSMode == TtsConstants.FLAG_ON && callState == -1) {
            // 模式为 1 且状态为 -1 时：以本地模式播放
            if (playListener.controller.callback != null) {
                // This branch runs when the mode is FLAG_ON and the call state is -1. The callback
                // and the controller both get mode 0 and the local voice, overriding the
                // configured mode.
                playListener.controller.callback.onModeChanged(0);
            }
            playListener.controller.reader.startTTS();
            playListener.controller.setTtsMode(0);
            playListener.controller.setSpeed(configRead.mTTSSpeed);
            playListener.controller.setVoice(configRead.mTTSVoiceL);
            /** 播放音量默认设置最大 */
            playListener.controller.setVolume(100);
            playListener.controller.player.play();

            ArrayMap<String,String> map = new ArrayMap<String,String>();
            map.put("tg", String.valueOf(0));
            map.put("bid", String.valueOf(playListener.controller.bookProvider.getBook().mBookID));
            map.put("set", String.valueOf(0));
            BEvent.event("bkmu13", map);


            // lastActiveTime is stamped with uptimeMillis, a clock that does not advance during
            // deep sleep.
            playListener.controller.lastActiveTime = SystemClock.uptimeMillis();
            try {
                // A registration failure is swallowed so that the start continues, and audio focus
                // is still requested right after it.
                playListener.controller.audioManager.registerMediaButtonEventReceiver(playListener.controller.mediaButtonComponent);
            } catch (Exception e) {
                // 注册失败时忽略
            }
            // The controller itself is passed as the focus-change listener, for the music stream
            // with full gain.
            playListener.controller.audioManager.requestAudioFocus(
                    playListener.controller,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // 展示通知栏信息
            playListener.controller.showNotification();
            // When the local name is empty, it is looked up at the index where the local id
            // matches, then saved. In that case the voice event is sent only if a match is found;
            // when a name is already stored, the event is sent directly.
            if (TextUtils.isEmpty(configRead.mTTSNameL)) {
                for (int j = 0; j < playListener.controller.localVoiceIds.length; j++) {
                    if (playListener.controller.localVoiceIds[j].equals(configRead.mTTSVoiceL)) {
                        configRead.mTTSNameL = playListener.controller.localVoiceNames[j];
                        configRead.changeTTSVoiceNameLocalTo(configRead.mTTSNameL);

                        ArrayMap<String,String> map1 = new ArrayMap<String,String>();
                        map1.put("val", configRead.mTTSNameL);
                        BEvent.event("bkmu13020101", map1);

                        break;
                    }
                }
            } else {
                ArrayMap<String,String> map1 = new ArrayMap<String,String>();
                map1.put("val", configRead.mTTSNameL);
                BEvent.event("bkmu13020101", map1);
            }
        }
        else {
            final String voiceId;
            // In this branch, FLAG_OFF selects the local id and name, and any other mode value
            // selects the online ones, including FLAG_ON when the call state is not -1.
            if (configRead.mTTSMode == TtsConstants.FLAG_OFF) {
                voiceId = configRead.mTTSVoiceL;
            } else {
                voiceId = configRead.mTTSVoiceO;
            }
            final String voiceName;
            if (configRead.mTTSMode == TtsConstants.FLAG_OFF) {
                voiceName = configRead.mTTSNameL;
            } else {
                voiceName = configRead.mTTSNameO;
            }

            playListener.controller.reader.startTTS();
            // Unlike the first branch, the configured mode is passed through unchanged.
            playListener.controller.setTtsMode(configRead.mTTSMode);
            playListener.controller.setSpeed(configRead.mTTSSpeed);
            playListener.controller.setVoice(voiceId);
            /** 播放音量默认设置最大 */
            playListener.controller.setVolume(100);

            playListener.controller.player.play();

            ArrayMap<String,String> map = new ArrayMap<String,String>();
            map.put("tg", String.valueOf(configRead.mTTSMode));
            // set is 1 when the call state is 3 and 2 otherwise, and pos is always 1 in this
            // branch.
            map.put("set", String.valueOf((callState == 3) ? 1 : 2));
            map.put("val", String.valueOf(configRead.mTTSSpeed));
            map.put("pos", String.valueOf(1));
            map.put("bid", String.valueOf(playListener.controller.bookProvider.getBook().mBookID));
            BEvent.event("bkmu13", map);

            playListener.controller.lastActiveTime = SystemClock.uptimeMillis();

            try {
                playListener.controller.audioManager.registerMediaButtonEventReceiver(playListener.controller.mediaButtonComponent);
            } catch (Exception e) {
                // 注册失败时忽略
            }
            playListener.controller.audioManager.requestAudioFocus(
                    playListener.controller,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // 展示通知栏信息
            playListener.controller.showNotification();
            // This is the same name back-fill as above, but against the id list chosen by the
            // mode, with a separate event name for each list. The name array is indexed by the
            // position found in the id array.
            if (TextUtils.isEmpty(voiceName)) {
                String[] voiceArray;
                if (configRead.mTTSMode == TtsConstants.FLAG_OFF) {
                    voiceArray = playListener.controller.localVoiceIds;
                } else {
                    voiceArray = playListener.controller.onlineVoiceIds;
                }
                for (int j = 0; j < voiceArray.length; j++) {
                    if (voiceArray[j].equals(voiceId)) {
                        ArrayMap<String,String> map1 = new ArrayMap<String,String>();
                        if (configRead.mTTSMode == TtsConstants.FLAG_OFF) {
                            configRead.mTTSNameL = playListener.controller.localVoiceNames[j];
                            configRead.changeTTSVoiceNameLocalTo(configRead.mTTSNameL);
                            map1.put("val", configRead.mTTSNameL);
                            BEvent.event("bkmu13020101", map1);
                        } else {
                            configRead.mTTSNameO = playListener.controller.onlineVoiceNames[j];
                            configRead.changeTTSVoiceNameOnlineTo(configRead.mTTSNameO);
                            map1.put("val", configRead.mTTSNameO);
                            BEvent.event("bkmu130202", map1);
                        }
                        break;
                    }
                }
            } else {
                ArrayMap<String,String> map1 = new ArrayMap<String,String>();
                map1.put("val", voiceName);
                // A stored name is reported under the event name that belongs to the current mode.
                BEvent.event((configRead.mTTSMode == TtsConstants.FLAG_OFF) ? "bkmu13020101" : "bkmu130202", map1);
            }
        }
    }
}
