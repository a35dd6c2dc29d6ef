/*
 * Hooks a task raises toward its owner when its queue empties, chapter data or more content is
 * needed, progress changes, or it resets; onNeedMoreContent returns the content to add.
 */
package w8;

import com.torbedor.iReader.Plug.Tts.LoadDirction;

import java.util.List;

import t8.TwsContent;

public interface TwsTaskCallback {

    void onTaskIsEmpty(TwsContent last, int type, int from);

    void onNeedChapterData(int chapterId);

    void onTtsProgress(TwsContent content, int progress);

    List<TwsContent> onNeedMoreContent(LoadDirction direction, TwsContent content);

    void onReset();
}
