/*
 * Applies choices made in the voice window. A mode switch updates config and the TTS controller. A
 * voice pick stores the voice and its display name for the local or online type, reapplies the TTS
 * config, sets the voice on the controller, confirms it to the window and logs an event.
 */
package com.torbedor.iReader.read.ui;

import android.support.v4.util.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.WindowTTSVoice;

public class TtsVoiceChangeListener implements WindowTTSVoice.OnTTSVoiceChangedListener {
    public final TtsMenuListener menuListener;
    public final WindowTTSVoice voice;

    public TtsVoiceChangeListener(TtsMenuListener menuListener, WindowTTSVoice voice) {
        this.menuListener = menuListener;
        this.voice = voice;
    }

    @Override
    public boolean onTTSChangeMode(int newTTSMode, String ttsName) {
        // Switching to mode 1 while the net type is -1 shows a toast and returns false, so nothing
        // changes. Any other request is applied and returns true.
        if (newTTSMode == 1 && Device.getNetType() == -1) {
            APP.showToast(R.string.tts_tip_auto_switch_local);
            return false;
        }

        menuListener.fragment.configChanger.ttsModeTo(newTTSMode);
        menuListener.fragment.ttsController.setTtsMode(newTTSMode);
        return true;
    }

    @Override
    public void onTTSChangeVoice(int mTTSType, String voiceName, String itemName) {
        // Only types 0 and 1 save a voice. Any other type still reapplies config, sets the voice
        // and logs under the second event name.
        if (mTTSType == 0) {
            menuListener.fragment.configChanger.ttsVoiceLocalTo(voiceName);
            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(itemName);//修改为当前选中
        } else if (mTTSType == 1) {
            menuListener.fragment.configChanger.ttsVoiceOnlineTo(voiceName);
            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(itemName);//修改为当前选中
        }
        BookBrowserFragment.applyTtsConfig(menuListener.fragment,menuListener.tts, menuListener.read);
        menuListener.fragment.ttsController.setVoice(voiceName);
        voice.changeVoiceSuccess(voiceName);

        final ArrayMap<String, String> mTriggerExtra = new ArrayMap<>();
        mTriggerExtra.put("val", itemName);
        // Type 0 logs under the first event name, and every other type logs under the second.
        BEvent.event(mTTSType == 0 ? "bkmu13020101" : "bkmu130202", mTriggerExtra);
    }
}
