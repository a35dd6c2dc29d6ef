package w8;

import com.torbedor.iReader.Plug.Tts.LoadDirction;

import java.util.List;

import t8.TwsContent;

/**
 * 同步朗读的文字队列要做的事：播到了哪段、队列空了、要更多文字、要某章的对齐数据
 */
public interface TwsTaskCallback {

    /** 队列读完了；type、from 说明是怎么读完的 */
    void onTaskIsEmpty(TwsContent last, int type, int from);

    void onNeedChapterData(int chapterId);

    /** 音频播到 progress 毫秒，落在 content 这段 */
    void onTtsProgress(TwsContent content, int progress);

    List<TwsContent> onNeedMoreContent(LoadDirction direction, TwsContent content);

    void onReset();
}
