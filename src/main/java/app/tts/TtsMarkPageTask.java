/*
 * When the spoken segment changes, it finds where the current page ends inside that segment and
 * highlights the segment in the reader. It stops playback if the "type_tts" permission is absent.
 * The tail values written into the segment's PagePosition are fractions of its text length.
 */
package app.tts;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.tools.LOG;

import vip.VipManager;

/** 内容切换时，计算页尾偏移并标记 TTS 位置 */
public class TtsMarkPageTask implements Runnable {
    public final TtsPlayListener playListener;
    public final TTSContent content;
    
    public TtsMarkPageTask(TtsPlayListener playListener, TTSContent content) {
        this.playListener = playListener;
        this.content = content;
    }
    
    @Override
    public void run() {
        PagePosition position = (PagePosition) content.mPos;
        int pageTailIndex = playListener.controller.reader.getPageTailCharIndexInPosition(position.startPos,
                position.endPos);
        int totalLength = (content.mContent == null ? 0 : content.mContent.length());
        // Example: tail index 9 in a 40-character segment gives tailStart 10/40 = 0.25 and tailEnd
        // 11/40 = 0.275, a one-character span. A negative index or empty text leaves the tail
        // fields unchanged.
        if (pageTailIndex >= 0 && totalLength > 0) {
            position.tailMarked = true;
            position.tailStart = (float) (pageTailIndex + 1) / totalLength;
            position.tailEnd = (float) (pageTailIndex + 1 + 1) / totalLength;
            LOG.E("LOG", "Content:" + content.mContent);
            LOG.E("LOG", "PageTail:" + position.tailStart + "," + position.tailEnd);
        }
        // The old marks are cleared first, so only the current segment stays highlighted.
        playListener.controller.reader.clrTTSMark();
        playListener.controller.reader.addTTSMark(position.startPos, position.endPos, true);
        if (playListener.controller.bookProvider != null)
            playListener.controller.bookProvider.refreshTtsMark(0.0f, 0.0f);
        if (!VipManager.getInstance().hasPermission("type_tts"))
            playListener.controller.stopAndNotify(BID.TTSStopBy.notRecord, true);
    }
}
