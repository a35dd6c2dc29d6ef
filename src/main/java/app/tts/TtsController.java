/*
 * Runs spoken reading of the open book through a text-to-speech player that is loaded at runtime
 * from a plugin, and links that player to the reader core, system audio and a notification
 * service. ensurePlayerInstalled loads the plugin class, or leads the user to download or install
 * it, and initPlayer creates the player and wires a progress listener that moves the reader's
 * spoken-text highlight. loadContent pulls text segments from the reader core and pushes them to
 * the player. A broadcast receiver and onAudioFocusChange turn media-button, headset,
 * notification, network and focus events into pause, resume, skip or stop. Every stop funnels into
 * stopPlayback, which drops the player and releases audio resources; most public calls do nothing
 * while no player exists.
 */
package app.tts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tts.TTSService;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.read.ui.MediaButtonReceiver;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import pluginloader.PluginInstallCallback;
import pluginloader.PluginInstaller;

import app.analytics.SensorsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import k8.BookContent;

import vip.VipManager;

import org.json.JSONObject;

import t8.AppState;

import player.PluginManager2;

import floating.FloatingViewManager;

/**
 * The class acts as its own audio-focus listener, and stopPlayback releases focus by passing this
 * instance to abandonAudioFocus.
 */
public class TtsController implements AudioManager.OnAudioFocusChangeListener {

    /**
     * 60000 ms is one minute.
     */
    public static final int PAUSE_TIMEOUT_MS = 60000;
    /**
     * Prepended to a digit to build each local voice id, so "LOCAL_" + "3" gives "LOCAL_3".
     */
    public static final String LOCAL_PREFIX = "LOCAL_";
    /**
     * Matches the fifth entry of localVoiceIds, LOCAL_PREFIX + "5".
     */
    public static final String DEFAULT_LOCAL_VOICE = "LOCAL_5";
    /**
     * Number of segments loadContent asks the reader core for on every load except a backward one,
     * which asks for 1.
     */
    public static final int MAX_CONTENT_COUNT = 100;
    /**
     * 7200000 ms is two hours.
     */
    public static final int MAX_PLAY_MS = 7200000;

    /**
     * A null player means no reading session is active; stopPlayback sets it to null inside a lock
     * on this object.
     */
    ITtsPlay player;
    /**
     * The id array is filled in a different order from the names: index 0 of localVoiceIds holds
     * "LOCAL_3", not "LOCAL_0".
     */
    String[] localVoiceNames;
    String[] localVoiceIds;
    String[] onlineVoiceIds;
    String[] onlineVoiceNames;

    Context context;
    private PlatForm platform;
    core reader;
    BookContent bookProvider;

    /**
     * Starts at -1 before any session, becomes 0 after stopPlayback, and otherwise takes the value
     * given to setStartIndex.
     */
    private int currentIndex = -1;
    TTSContent currentContent;
    AudioManager audioManager;
    ComponentName mediaButtonComponent;
    /**
     * Set only when a transient focus loss paused playback, so that only those pauses resume
     * automatically when focus returns.
     */
    private boolean pausedByFocus;
    /**
     * Only written through setEnabled, which ignores the change while no player exists.
     */
    boolean enabled = true;
    /**
     * True only while one of the voice, speed, mode or volume setters is calling into the player.
     */
    boolean applyingSettings = false;
    /**
     * Set by setSuspendedState and reported by isPendingNavigation; cleared by
     * resumeAfterNavigation and by stopPlayback.
     */
    boolean suspended;
    private BroadcastReceiver receiver;
    // bit flags: 1 volume, 2 voice, 4 speed, 8 mode, 16 supplier
    int supportFlags;
    /**
     * Refreshed by touchActiveTime, and only while a player exists.
     */
    long lastActiveTime = SystemClock.uptimeMillis();
    /**
     * Both are reset to 0 by stopPlayback and setStartIndex; pausePlayback also zeroes
     * pauseStartTime.
     */
    private long pauseStartTime, lastPlayTime;
    private int startIndex;
    /**
     * Receives onExit when playback stops, onPrepare on refresh, onHide from notifyUpdate and
     * onModeChanged when the network receiver switches to offline mode.
     */
    TtsCallback callback;

    public TtsController(Context context, core reader, BookContent bookProvider) {
        this.reader = reader;
        this.bookProvider = bookProvider;
        this.context = context;
        if (context != null) {
            // stopPlayback uses this manager to unregister the media-button receiver and abandon
            // audio focus.
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The media-button component is built inside a runnable handed to the UI thread, so
            // the field is set only once that runnable has run; stopPlayback reads it later.
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaButtonComponent = new ComponentName(context.getPackageName(),
                            MediaButtonReceiver.class.getName());
                }
            });
            // The receiver is registered once the constructor runs, so notification, headset and
            // network broadcasts are handled even before a player exists; each branch then checks
            // the player itself.
            this.registerReceiver(context);
        }

        localVoiceNames = new String[]{
                context.getString(R.string.voice_local_0),
                context.getString(R.string.voice_local_1),
                context.getString(R.string.voice_local_2),
                context.getString(R.string.voice_local_3),
                context.getString(R.string.voice_local_4),
                context.getString(R.string.voice_local_5)
        };
        onlineVoiceNames = new String[]{
                context.getString(R.string.voice_online_0),
                context.getString(R.string.voice_online_1),
                context.getString(R.string.voice_online_2),
                context.getString(R.string.voice_online_3)
        };
        onlineVoiceIds = new String[]{
                context.getString(R.string.voice_online_id_0),
                context.getString(R.string.voice_online_id_1),
                context.getString(R.string.voice_online_id_2),
                context.getString(R.string.voice_online_id_3)
        };
        // Ids follow the order 3, 2, 1, 0, 5, 4, so any code that pairs them with localVoiceNames
        // by index pairs name 0 with "LOCAL_3".
        localVoiceIds = new String[]{
                LOCAL_PREFIX + "3",
                LOCAL_PREFIX + "2",
                LOCAL_PREFIX + "1",
                LOCAL_PREFIX + "0",
                LOCAL_PREFIX + "5",
                LOCAL_PREFIX + "4"
        };
        // 30 is 16 + 8 + 4 + 2, which sets the supplier, mode, speed and voice bits and leaves the
        // volume bit (1) clear; with this value setVolume does nothing.
        supportFlags = 30;
    }

    private void releaseResources() {
    }

    /**
     * Does nothing while a player already exists. Otherwise the installer reports through one
     * callback: it opens the download when an update or download is needed, shows the install
     * dialog when nothing is installed, and creates the player when the class loads.
     */
    public void ensurePlayerInstalled(final JSONObject bookJson) {
        if (player == null) {
            PluginManager2.getInstance().prepare();

            final PluginInstaller installer = new PluginInstaller("plugin_tts");

            if (platform == null) {
                platform = new PlatForm("plugin_tts");
            }

            installer.load(platform, new PluginInstallCallback() {
                @Override
                public void onNeedUpdate() {
                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    arrayMap.put("pos", String.valueOf(1));
                    arrayMap.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
                    BEvent.event("bkmu1301", arrayMap);
                    openPluginDownload();
                }

                @Override
                public void onLoadStart() {
                    APP.showProgressDialog(getString(R.string.tts_plg_init_progress));
                }

                @Override
                public void onLoadEnd() {
                    APP.hideProgressDialog();
                }

                @Override
                public void onLoaded(Class<?> playerClass) {
                    // After a reinstall in the same process the loaded class is not used; the user
                    // is told to restart the app and the process is flagged to be killed.
                    if (APP.isTTSReInstall) {
                        APP.isNeedKillProcess = true;
                        APP.showToast(R.string.tts_tip_init_tts_fail);
                        APP.showToast("请重新启动应用后再次尝试");
                        return;
                    }
                    if (!initPlayer(platform, playerClass)) {
                        APP.showToast(R.string.tts_tip_init_tts_fail);
                        return;
                    }
                    // Once the player is ready, the reader's current patch page is removed if the
                    // current page carries an ad of the type hasAdPage looks for.
                    if (hasAdPage()) {
                        reader.removeCurtPatchPage();
                    }
                }

                @Override
                public void onNeedDownload() {
                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    arrayMap.put("pos", String.valueOf(1));
                    arrayMap.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
                    BEvent.event("bkmu1301", arrayMap);
                    openPluginDownload();
                }

                @Override
                public void onNotInstalled() {
                    String path = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                    FileDownloadManager fdm = FileDownloadManager.getInstance();
                    // If a download task already exists for the plugin path, the download is
                    // reopened directly instead of showing the install dialog again.
                    if (fdm.getTask(path) != null) {
                        HashMap<String, String> arrayMap = new HashMap<>();
                        arrayMap.put("pos", String.valueOf(1));
                        arrayMap.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
                        BEvent.event("bkmu1301", arrayMap);
                        openPluginDownload();
                    } else {
                        showInstallDialog(bookJson);
                    }
                }
            });
        }
    }

    /**
     * stopCoreUI becomes showNotify, so it decides whether the reader core's TTS state is stopped;
     * the UI refresh and the exit toast are both requested.
     */
    public void stopAndNotify(BID.TTSStopBy tts, boolean stopCoreUI) {
        stopPlaybackRecorded(tts, stopCoreUI, true);
    }

    /**
     * Passes true for both refreshUI and notifyUI, so the callback refresh and the exit toast both
     * happen.
     */
    public void stopPlaybackWithCode(BID.TTSStopBy source, boolean showNotify, TWSManager.ExitCode exitCode) {
        stopPlaybackFull(source, showNotify, true, true, TWSManager.ExitCode.NORMAL);
    }
    
    /**
     * Forwards to stopPlaybackFull with the exit toast enabled and the NORMAL exit code.
     */
    public void stopPlaybackRecorded(BID.TTSStopBy statby, boolean showNotify, boolean refreshUI) {
        stopPlaybackFull(statby, showNotify, refreshUI, true, TWSManager.ExitCode.NORMAL);
    }

    /**
     * The player stop and the reader-core cleanup are independent: the core is still told to stop
     * TTS when showNotify is true, even if no player exists.
     */
    public void stopPlaybackFull(BID.TTSStopBy statby, boolean showNotify, boolean refreshUI,
            boolean notifyUI, TWSManager.ExitCode exitCode) {
        if (player != null) {
            // The stop reason is passed on as notRecord, so stopPlayback logs no bkmu1306 event on
            // this path.
            stopPlayback(BID.TTSStopBy.notRecord, refreshUI, notifyUI, exitCode);
        }

        if (reader != null && showNotify) {
            reader.stopTTS();

            Config_Read config = ConfigMgr.getInstance().getReadConfig();
            // Only for two-page layout with screen direction 1 and effect mode 3 is the
            // configuration re-applied and the page-turn effect reloaded, followed by a forced
            // page refresh.
            if (config != null && config.mEnableTwoPage && config.mScreenDirection == 1
                    && config.mBookEffectMode == 3) {
                reader.applyConfigChange();
                reader.reloadTurnEffect();
                reader.onRefreshPage(true);
            }
        }
    }
    
    /**
     * The order matters: the player is stopped before the reference is cleared, the counters and
     * callback come next, and the notification and audio resources are released last. Calling it
     * again after a stop returns at once because the player is already null.
     */
    void stopPlayback(BID.TTSStopBy statby, boolean refreshUI, boolean notifyUI, TWSManager.ExitCode exitCode) {
        if (player == null) return;
        player.stop();
        synchronized(this) {
            player = null;
        }
        this.currentIndex = 0;
        this.startIndex = 0;
        this.lastPlayTime = 0;
        this.pauseStartTime = 0;
        if (callback != null) {
            callback.onExit(exitCode);
        }
        if (refreshUI) {
            notifyRefresh();
        }
        if (notifyUI) {
            // A pending VIP message under "type_tts" replaces the usual exit toast when it is
            // non-empty and its boolean is false; it is then cleared to "", so later stops show
            // the normal toast.
            if (!TextUtils.isEmpty(VipManager.getInstance().getString("type_tts")) &&
                    !VipManager.getInstance().getBoolean("type_tts")) {
                APP.showToast(VipManager.getInstance().getString("type_tts"));
                VipManager.getInstance().putString("type_tts", "");
            } else {
                APP.showToast(R.string.tts_tip_exit);
            }
        }

        clearNotification();
        FloatingViewManager.setPlaying(false);
        if (audioManager != null) {
            // Unregistering and abandoning focus are wrapped so that a failure here is only logged
            // and the rest of the teardown still runs.
            try {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
                audioManager.abandonAudioFocus(this);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        this.suspended = false;
        if (statby != BID.TTSStopBy.notRecord) {
            ArrayMap<String, String> map = new ArrayMap<>();
            // The recorded value is the ordinal of the stop reason.
            map.put("set", String.valueOf(statby.ordinal()));
            BEvent.event("bkmu1306", map);
        }
    }

    private String getString(int resId) {
        return APP.getString(resId);
    }

    /**
     * Reports through onPrepare; the TTS settings change handlers and stopPlayback call it to
     * refresh the UI.
     */
    private void notifyRefresh() {
        if (callback != null) {
            callback.onPrepare();
        }
    }

    private void registerReceiver(final Context context) {
        // Any earlier receiver is removed first, so repeated registration never leaves two
        // receivers active.
        this.unregisterReceiver();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast is ignored while the app reports itself busy.
                if (AppState.isBusy()) {
                    return;
                }

                // tg and set describe the event for the bkmu130401 record; record stays false when
                // an action changes nothing.
                int tg = 0;
                int set = 0;
                boolean record = false;

                final String action = intent.getAction();
                // The play action from the notification carries the package name as a prefix and
                // the media-button action does not. Both toggle between Play and Pause; tg is 1
                // for the media button and 0 for the notification, and set is 0 for pause and 1
                // for resume.
                if (player != null
                        && (((APP.getPackageName() + "com.torbedor.iReader.tts.play").equals(action))
                                || "com.torbedor.iReader.mediabutton.playmedia".equals(action))) {
                    TTSStatus status = player.getStatus();
                    if (status == TTSStatus.Play) {
                        player.pause();
                        tg = "com.torbedor.iReader.mediabutton.playmedia".equals(action) ? 1 : 0;
                        set = 0;
                        record = true;
                    } else if (status == TTSStatus.Pause) {
                        player.resume();
                        tg = "com.torbedor.iReader.mediabutton.playmedia".equals(action) ? 1 : 0;
                        set = 1;
                        record = true;
                    }
                } else if (player != null && (APP.getPackageName() + "com.torbedor.iReader.tts.exit").equals(action)) {
                    stopAndNotify(BID.TTSStopBy.statusbar, true);
                    tg = 0;
                    set = 4;
                    record = true;
                } else if (player != null && ("com.torbedor.iReader.mediabutton.unpluged".equals(action)
                        || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))) {
                    if (player.getStatus() == TTSStatus.Play) {
                        player.pause();
                        tg = 2;
                        set = 0;
                        record = true;
                    }
                } else if (player != null && "com.torbedor.iReader.mediabutton.nextmedia".equals(action)) {
                    player.nextSentence();
                    tg = 1;
                    set = 2;
                    record = true;
                } else if (player != null && "com.torbedor.iReader.mediabutton.prevmedia".equals(action)) {
                    player.preSentence();
                    tg = 1;
                    set = 3;
                    record = true;
                } else if (player != null && "com.torbedor.iReader.net.change".equals(action)) {
                    final Config_Read config = ConfigMgr.getInstance().getReadConfig();
                    intent.getIntExtra("lastType", -2);
                    int newType = intent.getIntExtra("newType", -2);
                    // Only acts while the configured mode is 1; mode 0 is the local-voice mode, as
                    // shown by the switch to mTTSVoiceL below.
                    if (config.mTTSMode == 1) {
                        // Losing the network (newType -1) switches to offline reading at once:
                        // pause, tell the callback, set mode 0, apply the configured local voice,
                        // refresh and show a toast.
                        if (newType == -1) {
                            LOG.E("LOG", "NETTYPE TO INVALID");
                            // The pause is made while enabled is false and the flag is set back to
                            // true right after; the player is non-null in this branch, so
                            // setEnabled does take effect.
                            setEnabled(false);
                            player.pause();
                            setEnabled(true);

                            if (callback != null) {
                                callback.onModeChanged(0);
                            }
                            setTtsMode(0);
                            setVoice(config.mTTSVoiceL);
                            notifyRefresh();

                            APP.showToast("自动切换到离线朗读");
                            tg = 3;
                            set = 0;
                            record = true;
                        } else if (newType != 3) {
                            LOG.E("LOG", "NETTYPE WIFI TO 2G/3G");
                            player.pause();
                            APP.showDialog_custom(getString(R.string.play_tts),
                                    getString(R.string.tts_dlg_offline_message), R.array.alert_btn_tip_offline_tts,
                                    new IDefaultFooterListener() {
                                        @Override
                                        public void onEvent(int which, Object obj) {
                                            if (which == 11) {
                                                if (callback != null) {
                                                    callback.onModeChanged(0);
                                                }
                                                setTtsMode(0);
                                                setVoice(config.mTTSVoiceL);
                                                notifyRefresh();
                                            } else {
                                                resumeFromPause();
                                            }
                                        }
                                    }, false, null);
                            tg = 3;
                            set = 0;
                            record = true;
                        }
                    }
                }

                // One bkmu130401 event is logged for every handled action, with the tg and set
                // values chosen above.
                if (record) {
                    final ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(tg));
                    map.put("set", String.valueOf(set));
                    BEvent.event("bkmu130401", map);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.net.change");
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.play");
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.exit");
        intentFilter.addAction("com.torbedor.iReader.mediabutton.unpluged");
        // Unplugging the headset: a receiver in the manifest is not sent this on newer Android.
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction("com.torbedor.iReader.mediabutton.nextmedia");
        intentFilter.addAction("com.torbedor.iReader.mediabutton.prevmedia");
        intentFilter.addAction("com.torbedor.iReader.mediabutton.playmedia");

        // A failed registration is only logged; the receiver field stays assigned, and
        // unregisterReceiver later swallows the error from unregistering it.
        try {
            context.registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Returns false if the class is null, cannot be instantiated, or the platform has no app
     * context. The progress listener is attached before init so that no progress report arrives
     * without it.
     */
    private boolean initPlayer(PlatForm platform, Class<?> clazz) {
        if (clazz == null) return false;
        try {
            player = (ITtsPlay) clazz.newInstance();
        } catch (InstantiationException e) {
            LOG.e(e);
            return false;
        } catch (IllegalAccessException e) {
            LOG.e(e);
            return false;
        }

        IPlug plug = (IPlug) player;
        if (platform.getAPPContext() != null) {
            plug.setPlatform(platform);
        } else {
            return false;
        }

        player.setPlayProgressListener(new ITtsPlayProgressListener() {

            @Override
            public void onSpeakProgress(final TTSContent content, final float progress) {
                if (content == null) {
                    return;
                }
                // The work is posted to the application handler so the reader core is only touched
                // from that handler's thread.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // The cast holds for content built by loadContent, which wraps every
                        // segment position in a PagePosition.
                        PagePosition mPos = (PagePosition)content.mPos;
                        if(mPos == null || !mPos.tailMarked){
                            return;
                        }
                        LOG.E("LOG", "SpeakProgress:"+progress+","+mPos.tailStart+","+mPos.tailEnd +",hasAcrossPage"+mPos.flag);
                        // The highlight moves when progress falls inside [tailStart, tailEnd), or
                        // once when progress has passed tailEnd and the flag is not yet set. For
                        // example, with tailStart 0.8 and tailEnd 0.9, progress 0.85 moves it, and
                        // 0.95 moves it only if it has not moved before.
                        if (progress >= mPos.tailStart && progress < mPos.tailEnd || (progress >= mPos.tailEnd && !mPos.flag)) {
                            LOG.E("LOG", "goto--------");
                            mPos.flag = true;
                            reader.clrTTSMark();
                            reader.addTTSMark(mPos.startPos, mPos.endPos, false);
                        }
                    }
                });
            }
        });
        // The player reports its events through a TtsPlayListener that holds this controller.
        player.init(new TtsPlayListener(this));
        return true;
    }

    /**
     * Reports through onHide.
     */
    void notifyUpdate() {
        if (callback != null) {
            callback.onHide();
        }
    }

    /**
     * Sends the book title, chapter name, cover path, cover URL and status ordinal to TTSService.
     * The status is Uninit when no player exists, and the cover URL is empty for a local book
     * whose id is 0.
     */
    void showNotification() {
        String chapterName = reader.getChapterNameCur();
        String bookName = bookProvider.getBookItem().mName;
        String coverPath = bookProvider.getBookItem().mCoverPath;
        TTSStatus status = TTSStatus.Uninit;
        BookItem item;
        String coverUrl;
        if (bookProvider != null && (item = bookProvider.getBookItem()) != null && item.mBookID != 0) {
            coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + item.mBookID);
        } else {
            coverUrl = "";
        }
        if (player != null) {
            status = player.getStatus();
        }
        Intent intent = new Intent(context, TTSService.class);
        intent.setAction("com.torbedor.ireader.tts.shownotification");
        intent.putExtra("title", bookName);
        intent.putExtra("message", chapterName);
        intent.putExtra("coverpath", coverPath);
        intent.putExtra("coverurl", coverUrl);
        intent.putExtra("status", status.ordinal());
        context.startService(intent);
    }

    /**
     * Any failure, such as a receiver that was never registered, is swallowed; the field is set to
     * null only when unregistering succeeds.
     */
    public void unregisterReceiver() {
        try {
            context.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
    }

    /**
     * Button 1 just closes the dialog, button 11 opens the plugin download, and any other button
     * does nothing.
     */
    public void showForceUpdateDialog() {
        APP.showDialog_custom(getString(R.string.update_tip), getString(R.string.tts_dlg_force_update_message),
                R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int which, Object obj) {
                        if (which == 1) {
                            return;
                        }
                        if (which == 11) {
                            openPluginDownload();
                        }
                    }
                }, true, null);
    }

    /**
     * Like showNotification but sends no cover data, and a failure to start the service is logged
     * instead of thrown.
     */
    public void updateNotification() {
        String chapterName = reader.getChapterNameCur();
        String bookName = bookProvider.getBookItem().mName;
        TTSStatus status = TTSStatus.Uninit;
        if (player != null) {
            status = player.getStatus();
        }
        Intent intent = new Intent(context, TTSService.class);
        intent.setAction("com.torbedor.ireader.tts.updatenotification");
        intent.putExtra("title", bookName);
        intent.putExtra("message", chapterName);
        intent.putExtra("status", status.ordinal());
        try {
            context.startService(intent);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Every button press is tracked first, with the install label for button 11 and the cancel
     * label otherwise, using the given JSON or a fresh buildBookJson result. Only button 11 then
     * logs bkmu1301 and opens the download.
     */
    public void showInstallDialog(final JSONObject obj) {
        String title = getString(R.string.install_tts_plugin);
        final String message = getString(R.string.tts_dlg_notinstall_message);

        APP.showDialog_custom(title, message, R.array.alert_btn_tip_install_tts, new IDefaultFooterListener() {

            @Override
            public void onEvent(int which, Object data) {
                try {
                    JSONObject json = obj == null ? buildBookJson() : obj;
                    if (json != null) {
                        json.put("content", message);
                        json.put("block", "弹窗");
                        json.put("position", "弹窗");
                        json.put("button",
                                which == 11 ? "安装" : "取消");
                        json.put("content_number", "1");
                        json.put("content_id", "none");
                        SensorsTracker
                                .track2("click_Readpage_InstallVoiceReading_Window", json);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }

                if (which == 1) {
                    return;
                }
                if (which == 11) {
                    ArrayMap<String, String> hashMap = new ArrayMap<>();
                    hashMap.put("pos", String.valueOf(1));
                    hashMap.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
                    BEvent.event("bkmu1301", hashMap);
                    openPluginDownload();
                }
            }
        }, true, null);

        // The popup-shown event is logged as soon as the dialog is requested, separately from any
        // click.
        showInstallPopupStat(obj);
    }

    /**
     * Button 11 downloads the update. Any button other than 1 or 11 calls ensurePlayerInstalled,
     * which keeps loading the plugin that is already installed.
     */
    public void showUpdateDialog() {
        APP.showDialog_custom(getString(R.string.tts_dlg_restmind_title),
                getString(R.string.tts_dlg_has_update_message), R.array.alert_btn_tip_update_tts,
                new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int which, Object obj) {
                        if (which == 1) {
                            return;
                        }
                        if (which == 11) {
                            ArrayMap<String, String> hashMap = new ArrayMap<>();
                            hashMap.put("pos", String.valueOf(1));
                            hashMap.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
                            BEvent.event("bkmu1301", hashMap);
                            openPluginDownload();
                        } else {
                            ensurePlayerInstalled(null);
                        }
                    }
                }, true, null);
    }

    public void cancelSpeech(boolean all) {
        if (player != null) {
            player.cancel(all);
        }
    }

    public void clearNotification() {
        Intent intent = new Intent(context, TTSService.class);
        intent.setAction("com.torbedor.ireader.tts.clearnotification");
        context.startService(intent);
    }

    /**
     * Returns null when there is no book item. cid is the chapter id plus one, so chapter id 0
     * gives "1", and it is "" when the current catalog item is not a ChapterItem. book_type
     * depends only on whether mBookID is 0.
     */
    public JSONObject buildBookJson() throws Exception {
        if (bookProvider == null || bookProvider.getBookItem() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("book_type", bookProvider.getBookItem().mBookID == 0 ? "本地书" : "书城书");
        json.put("book_name",
                TextUtils.isEmpty(bookProvider.getBookItem().mName) ? "" : bookProvider.getBookItem().mName);
        String chapterName = "";
        if (reader != null) {
            Object oChapter = reader.getCatalogItemCur();
            if (oChapter != null && oChapter instanceof ChapterItem) {
                ChapterItem item = (ChapterItem) oChapter;
                chapterName = item.getName();
            }
        }
        json.put("chapter", chapterName);
        int chapterId = -1;
        if (reader != null) {
            Object oChapter = reader.getCatalogItemCur();
            if (oChapter != null && oChapter instanceof ChapterItem) {
                ChapterItem item = (ChapterItem) oChapter;
                chapterId = item.getId() + 1;
            }
        }
        json.put("cid", chapterId != -1 ? String.valueOf(chapterId) : "");
        json.put("progress", JNIPaintInfobar.sReadPercent);
        json.put("tg", bookProvider.getBookItem().mType);
        return json;
    }

    public String[] getLocalVoiceIdArray() {
        return localVoiceIds;
    }

    public String[] getLocalVoiceNameArray() {
        return localVoiceNames;
    }

    public String[] getOnlineVoiceIdArray() {
        return onlineVoiceIds;
    }

    public String[] getOnlineVoiceNameArray() {
        return onlineVoiceNames;
    }

    /**
     * Returns 0 when there is no player or when bit 16 of supportFlags is clear; the default flags
     * of 30 have this bit set.
     */
    public int getSupplier() {
        if (player != null && (supportFlags & 16) == 16) {
            return player.getSupplier();
        }
        return 0;
    }

    /**
     * Returns null without a player, whereas isStatus returns false in that case.
     */
    public TTSStatus getStatus2() {
        if (player == null) {
            return null;
        }
        return player.getStatus();
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Reads the local voice name in mode 0 and the online name otherwise, then maps the display
     * name to a code: online names 0 to 3 give "2" to "5", and local names 0 to 5 give "6" to
     * "11". For example, voice_local_2 gives "8". A name that matches none is returned unchanged.
     */
    public String getVoiceCode() {
        String voiceCode = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0
                ? ConfigMgr.getInstance().getReadConfig().mTTSNameL
                : ConfigMgr.getInstance().getReadConfig().mTTSNameO;
        if (APP.getResources().getString(R.string.voice_online_0).equals(voiceCode)) {
            voiceCode = "2";
        } else if (APP.getResources().getString(R.string.voice_online_1).equals(voiceCode)) {
            voiceCode = "3";
        } else if (APP.getResources().getString(R.string.voice_online_2).equals(voiceCode)) {
            voiceCode = "4";
        } else if (APP.getResources().getString(R.string.voice_online_3).equals(voiceCode)) {
            voiceCode = "5";
        } else if (APP.getResources().getString(R.string.voice_local_0).equals(voiceCode)) {
            voiceCode = "6";
        } else if (APP.getResources().getString(R.string.voice_local_1).equals(voiceCode)) {
            voiceCode = "7";
        } else if (APP.getResources().getString(R.string.voice_local_2).equals(voiceCode)) {
            voiceCode = "8";
        } else if (APP.getResources().getString(R.string.voice_local_3).equals(voiceCode)) {
            voiceCode = "9";
        } else if (APP.getResources().getString(R.string.voice_local_4).equals(voiceCode)) {
            voiceCode = "10";
        } else if (APP.getResources().getString(R.string.voice_local_5).equals(voiceCode)) {
            voiceCode = "11";
        }
        return voiceCode;
    }

    /**
     * Null entries are skipped, and it returns true as soon as one ad id maps to the ad type it
     * checks for.
     */
    public boolean hasAdPage() {
        if (reader == null) return false;
        JNIAdItem[] ads = reader.getCurtPageAdList();
        if (ads == null) {
            return false;
        }
        for (int j = 0; j < ads.length; j++) {
            JNIAdItem item = ads[j];
            if (item == null) continue;
            int adType = AdIdSpec.getAdType(item.adId);
            if (adType == 67108864) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new installer on each call just to query the install state.
     */
    public boolean isPluginInstalled() {
        PluginInstaller installer = new PluginInstaller("plugin_tts");
        return installer.isInstall(0.0, false);
    }

    public boolean isPlayingOrPaused() {
        return (player != null && (player.getStatus() == TTSStatus.Play ||
                player.getStatus() == TTSStatus.Pause));
    }

    public boolean isStatus(TTSStatus t) {
        return player != null && t == player.getStatus();
    }

    public boolean isPlayerCreated() {
        return player != null;
    }

    public void playNextSentence() {
        if (player != null) {
            player.nextSentence();
        }
    }

    /**
     * Queued speech is cancelled first, so the new segments replace what was playing. A backward
     * load asks for 1 segment from the position in msg.str1 and any other direction asks for
     * MAX_CONTENT_COUNT. Null or empty segments are dropped, and nothing is played if none remain.
     */
    public void loadContent(JNIMessageStrs msg, int direction, int startEnd) {
        if (player == null || reader == null) {
            return;
        }
        player.cancel(true);
        int cnt = direction == LoadDirction.pre.ordinal() ? 1 : MAX_CONTENT_COUNT;
        JNIPositionContent[] contents = reader.getTTSContent(msg.str1, direction, cnt);
        if (contents == null) {
            return;
        }
        List<TTSContent> list = new ArrayList<TTSContent>();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null || TextUtils.isEmpty(contents[i].content))
                continue;
            // Each range is wrapped in a PagePosition so the progress listener can later cast
            // content.mPos back and move the highlight.
            PagePosition pos = new PagePosition(contents[i].posStart, contents[i].posEnd);
            TTSContent content = new TTSContent(pos, contents[i].content);
            list.add(content);
        }

        if (list.isEmpty()) {
            return;
        }
        player.pushContent(list);
        player.play();
    }

    public void pausePlayback() {
        // pauseStartTime is cleared even when there is no player to pause.
        pauseStartTime = 0;
        if (player != null) {
            player.pause();
        }
    }

    public void startPlay() {
        if (player != null) {
            player.play();
        }
    }

    public void playPreviousSentence() {
        if (player != null) player.preSentence();
    }

    public void touchActiveTime() {
        if (player != null) {
            lastActiveTime = SystemClock.uptimeMillis();
        }
    }

    public void resumeFromPause() {
        if (player != null) {
            player.resume();
        }
    }

    public void setReader(core r) {
        this.reader = r;
    }

    /**
     * Ignored while no player exists.
     */
    public void setApplyingSettings(boolean b) {
        if (player != null) {
            this.applyingSettings = b;
        }
    }

    public void setSuspendedState(boolean b) {
        this.suspended = b;
    }

    public boolean isPendingNavigation() {
        return suspended;
    }

    /**
     * Clears the suspended state, then restarts reading from the reader core's current position in
     * the next_here direction; loadContent returns at once if no player exists.
     */
    public void resumeAfterNavigation() {
        this.suspended = false;
        if (reader == null) {
            return;
        }
        JNIMessageStrs msg = new JNIMessageStrs();
        msg.str1 = reader.getPosition();
        loadContent(msg, LoadDirction.next_here.ordinal(), 0);
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // The focus change is handled on the UI thread through a posted runnable.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:

                    // isStatus is false when the player is null, so player is non-null here. Focus
                    // returning resumes only a pause that a focus loss caused.
                    if (isStatus(TTSStatus.Pause) && pausedByFocus) {
                        pausedByFocus = false;
                        player.resume();
                    }
                    break;
                // A permanent focus loss ends the session completely instead of pausing it.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player != null) {
                        stopAndNotify(BID.TTSStopBy.audioFoucs, true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // A transient loss, with or without ducking, pauses only speech that is
                    // playing and marks the pause so AUDIOFOCUS_GAIN can resume it.
                    if (isStatus(TTSStatus.Play)) {
                        pausedByFocus = true;
                        player.pause();
                    }
                    break;
                }
            }
        };
        IreaderApplication.getInstance().runOnUiThread(run);
    }

    /**
     * Passing false cancels a pending automatic resume after a focus loss; passing true leaves the
     * current state unchanged.
     */
    public void setAutoResume(boolean autoResume) {
        if (!autoResume) {
            pausedByFocus = false;
        }
    }

    public void setEnabled(boolean state) {
        if (player != null) {
            this.enabled = state;
        }
    }

    /**
     * Sets both the start index and the current index, and clears the play and pause timestamps.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = currentIndex = startIndex;
        this.lastPlayTime = pauseStartTime = 0;
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /**
     * Any nonzero mode is passed to the player as true; the call needs a player and bit 8 of
     * supportFlags.
     */
    public void setTtsMode(int mode) {
        if (player != null && (supportFlags & 8) == 8) {
            applyingSettings = true;
            player.setTTSMode(mode != 0);
            applyingSettings = false;
        }
    }

    /**
     * Needs a player and bit 4 of supportFlags.
     */
    public void setSpeed(int speed) {
        if (player != null && (supportFlags & 4) == 4) {
            applyingSettings = true;
            player.setSpeed(speed);
            applyingSettings = false;
        }
    }

    /**
     * The try block makes sure applyingSettings returns to false even when the plugin throws while
     * changing voice.
     */
    public void setVoice(String voice) {
        if (player != null && (supportFlags & 2) == 2) {
            applyingSettings = true;
            try {
                player.setVoice(voice);
            } catch (Throwable e) {
                LOG.e(e);
            }
            applyingSettings = false;
        }
    }

    /**
     * Needs bit 1 of supportFlags, which the default value of 30 leaves clear, so by default this
     * call does nothing.
     */
    public void setVolume(int val) {
        if (player != null && (supportFlags & 1) == 1) {
            applyingSettings = true;
            player.setVolume(val);
            applyingSettings = false;
        }
    }

    /**
     * Uses the given JSON or a fresh buildBookJson result and logs the popup-shown event; errors,
     * including a failure to build the JSON, are only logged.
     */
    public void showInstallPopupStat(JSONObject obj) {
        try {
            JSONObject json = obj == null ? buildBookJson() : obj;
            if (json != null) {
                json.put("block", "弹窗");
                json.put("position", "none");
                json.put("content", getString(R.string.tts_dlg_notinstall_message));
                json.put("button", "取消，安装");
                json.put("content_number", "1");
                json.put("content_id", "none");
                SensorsTracker.track2("popup_Readpage_InstallVoiceReading_Window", json);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Hands the plugin's download path, as a one-element array, to the plugin launcher together
     * with the current activity.
     */
    public void openPluginDownload() {
        String apkPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        String[] mUrls = {apkPath};
        Plugin.startPlugin(APP.getCurrActivity(), mUrls);
    }
}
