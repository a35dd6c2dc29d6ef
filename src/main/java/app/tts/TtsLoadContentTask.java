/*
 * Runs on the application handler and fetches up to 100 readable segments from the reader, then
 * hands them to the player. The fetch starts either at the reader's current position or at an edge
 * of the content the engine passed in. Each non-empty segment is wrapped in a PagePosition holding
 * its start and end positions, so later tasks can mark the segment and load more from it. If
 * nothing usable comes back, the player is cancelled, which ends playback.
 */
package app.tts;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 按需加载后续播放内容
 * <p>
 * 当播放器需要更多内容时，引擎触发 onNeedMoreContent，
 * 此任务通过 Handler 异步加载指定方向的最多 100 条后续内容
 * 并推入播放器队列。
 * </p>
 * <p>
 * 当无可用内容时取消播放器。
 * </p>
 */
public class TtsLoadContentTask implements Runnable {
    public final TtsPlayListener playListener;
    public final TTSContent pendingContent;
    public final LoadDirction direction;
    
    public TtsLoadContentTask(TtsPlayListener playListener, TTSContent content, LoadDirction direction) {
        this.playListener = playListener;
        this.pendingContent = content;
        this.direction = direction;
    }
    
    @Override
    public void run() {
        if (playListener.controller.reader != null && playListener.controller.player != null) {
            // With no starting content, the load begins at the reader's current position and uses
            // next_here whatever direction was requested; otherwise the requested direction is
            // kept.
            LoadDirction loadType = (pendingContent == null) ? LoadDirction.next_here : direction;
            String startPosition = "";
            if (pendingContent == null) {
                startPosition = playListener.controller.reader.getPosition();
            } else {
                // Loading backwards is anchored at the given segment's start, and any other
                // direction at its end, so the request begins at the edge facing the load
                // direction.
                if (loadType == LoadDirction.pre)
                    startPosition = ((PagePosition) pendingContent.mPos).startPos;
                else
                    startPosition = ((PagePosition) pendingContent.mPos).endPos;
            }
            // The direction's ordinal is passed as the load type, so reordering the LoadDirction
            // constants would change what the reader is asked for; 100 caps the batch size.
            JNIPositionContent[] jniContents = playListener.controller.reader.getTTSContent(startPosition,
                    loadType.ordinal(), 100);
            if (jniContents != null && jniContents.length > 0) {
                List<TTSContent> contentList = new ArrayList<TTSContent>();
                for (int i = 0; i < jniContents.length; i++) {
                    if (jniContents[i] != null) {
                        // Null and empty-text entries are dropped, so the player never receives a
                        // segment with nothing to speak.
                        if (TextUtils.isEmpty(jniContents[i].content)) {
                            continue;
                        } else {
                            LOG.E("MD_DEBUG", "Position:[" +
                                    jniContents[i].posStart + "," + jniContents[i].posEnd + "]");
                            PagePosition pagePosition = new PagePosition(jniContents[i].posStart, jniContents[i].posEnd);
                            contentList.add(new TTSContent(pagePosition, jniContents[i].content));
                        }
                    }
                }
                // If every entry was filtered out, the result is handled the same as an empty
                // array from the reader.
                if (!contentList.isEmpty()) {
                    playListener.controller.player.pushContent(contentList);
                } else {
                    playListener.controller.player.cancel(true);
                }
            } else {
                playListener.controller.player.cancel(true);
            }
        }
    }
}
