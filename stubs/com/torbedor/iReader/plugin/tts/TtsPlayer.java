// Stand-in for the read-aloud plug-in "plugin_tts" (a separate APK with a vendor speech engine,
// not here): its player, loaded by pluginloader.PluginInstaller, speaks through Android's
// TextToSpeech.
package com.torbedor.iReader.plugin.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.plugin.PlatForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Speaks queued TTSContent items one at a time through Android's TextToSpeech, reporting status,
 * content changes and progress to its listeners. init builds the engine from the context
 * setPlatform stored, so setPlatform comes first; engine events are reposted to the main looper.
 * Each speak raises the utterance counter and uses it as the id, and pause, stop, cancel and skips
 * raise it too, so done or error events from an older utterance are dropped. Past the queue's end
 * speaking stops and the listener is asked for content after the last item; pushContent resumes
 * speaking while the status is Play.
 */
public class TtsPlayer implements ITtsPlay, IPlug {

    public static final double VERSION = 28;

    private static final int SUPPORT_FLAGS = 2 | 4 | 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TTSContent> queue = new ArrayList<>();
    private Context context;
    private TextToSpeech tts;
    private ITtsPlayListener listener;
    private ITtsPlayProgressListener progressListener;
    private TTSStatus status = TTSStatus.Uninit;
    private int index;
    private int utterance;
    private boolean speaking;
    private float volume = 1f;

    @Override
    public void setPlatform(PlatForm platform) {
        context = platform.getAPPContext();
    }

    @Override
    public void init(ITtsPlayListener playListener) {
        listener = playListener;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEngineReady(result == TextToSpeech.SUCCESS);
                    }
                });
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUtteranceDone(utteranceId, false);
                    }
                });
            }

            @Override
            public void onError(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUtteranceDone(utteranceId, true);
                    }
                });
            }

            @Override
            public void onRangeStart(final String utteranceId, int start, final int end, int frame) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TTSContent content = current();
                        if (progressListener != null && content != null && String.valueOf(utterance).equals(utteranceId)
                                && content.mContent != null && content.mContent.length() > 0) {
                            progressListener.onSpeakProgress(content, end / (float) content.mContent.length());
                        }
                    }
                });
            }
        });
    }

    private void onEngineReady(boolean success) {
        if (listener == null) {
            return;
        }
        String[] ids = new String[0];
        String[] names = new String[0];
        if (success) {
            Set<String> voiceNames = new TreeSet<>();
            Set<Voice> voices = null;
            try {
                voices = tts.getVoices();
            } catch (RuntimeException e) {
                voices = null;
            }
            if (voices != null) {
                for (Voice voice : voices) {
                    if (voice != null && !voice.isNetworkConnectionRequired()) {
                        voiceNames.add(voice.getName());
                    }
                }
            }
            if (voiceNames.isEmpty()) {
                voiceNames.add("default");
            }
            ids = voiceNames.toArray(new String[0]);
            names = ids.clone();
        } else {
            listener.onError(ErrorCode.InitFail);
        }
        listener.onInitComplete(success, SUPPORT_FLAGS, ids, names, new String[0], new String[0]);
    }

    private TTSContent current() {
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    private void speakCurrent() {
        TTSContent content = current();
        if (content == null) {
            speaking = false;
            if (listener != null) {
                TTSContent last = queue.isEmpty() ? null : queue.get(queue.size() - 1);
                listener.onNeedMoreContent(last == null ? LoadDirction.next_here : LoadDirction.next, last);
            }
            return;
        }
        speaking = true;
        if (listener != null) {
            listener.onContentChange(content);
        }
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        utterance++;
        tts.speak(content.mContent, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(utterance));
    }

    private void onUtteranceDone(String utteranceId, boolean error) {
        if (!String.valueOf(utterance).equals(utteranceId) || status != TTSStatus.Play) {
            return;
        }
        TTSContent finished = current();
        if (listener != null) {
            if (error) {
                listener.onError(ErrorCode.SpeakFail);
            }
            listener.onContentComplete(finished);
        }
        index++;
        speakCurrent();
    }

    private void changeStatus(TTSStatus newStatus) {
        status = newStatus;
        if (listener != null) {
            listener.onStatusChange(newStatus);
        }
    }

    @Override
    public void setPlayProgressListener(ITtsPlayProgressListener playProgressListener) {
        progressListener = playProgressListener;
    }

    @Override
    public void pushContent(List<TTSContent> contents) {
        if (contents == null) {
            return;
        }
        queue.addAll(contents);
        if (status == TTSStatus.Play && !speaking) {
            speakCurrent();
        }
    }

    @Override
    public void play() {
        changeStatus(TTSStatus.Play);
        speakCurrent();
    }

    @Override
    public void pause() {
        if (status != TTSStatus.Play) {
            return;
        }
        utterance++;
        tts.stop();
        speaking = false;
        changeStatus(TTSStatus.Pause);
    }

    @Override
    public void resume() {
        if (status != TTSStatus.Pause) {
            return;
        }
        changeStatus(TTSStatus.Play);
        speakCurrent();
    }

    @Override
    public void stop() {
        utterance++;
        speaking = false;
        queue.clear();
        index = 0;
        status = TTSStatus.Uninit;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void cancel(boolean all) {
        utterance++;
        speaking = false;
        if (tts != null) {
            tts.stop();
        }
        if (all) {
            queue.clear();
            index = 0;
        }
    }

    @Override
    public void nextSentence() {
        if (status != TTSStatus.Play) {
            return;
        }
        utterance++;
        index++;
        speakCurrent();
    }

    @Override
    public void preSentence() {
        if (status != TTSStatus.Play) {
            return;
        }
        utterance++;
        if (index > 0) {
            index--;
            speakCurrent();
        } else if (listener != null) {
            TTSContent first = current();
            cancel(true);
            listener.onNeedMoreContent(LoadDirction.pre, first);
        }
    }

    @Override
    public TTSStatus getStatus() {
        return status;
    }

    @Override
    public int getSupplier() {
        return 0;
    }

    @Override
    public void setTTSMode(boolean online) {
        // only the device's own (offline) voices are here
    }

    @Override
    public void setSpeed(int speed) {
        if (tts != null) {
            tts.setSpeechRate(Math.max(1, speed) / 50f);
        }
    }

    @Override
    public void setVoice(String voiceId) {
        if (tts == null || voiceId == null) {
            return;
        }
        Set<Voice> voices = tts.getVoices();
        if (voices != null) {
            for (Voice voice : voices) {
                if (voice != null && voiceId.equals(voice.getName())) {
                    tts.setVoice(voice);
                    return;
                }
            }
        }
    }

    @Override
    public void setVolume(int value) {
        volume = Math.max(0, Math.min(100, value)) / 100f;
    }
}
