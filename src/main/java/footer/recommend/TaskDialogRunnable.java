/*
 * Shows the reward task dialog on the handler thread after ChapterActCallback has parsed a
 * ChapterActInfo. It then asks the owning ChapterFooterRec to insert a page for the callback's
 * pageId. Nothing happens unless the fetched info has a positive drawAmount and the owner's stored
 * recResult config has chapter gifts.
 */
package footer.recommend;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

public class TaskDialogRunnable implements Runnable {

    public final ChapterActCallback callback;
    public final RewardConfig.ChapterActInfo info;

    public TaskDialogRunnable(ChapterActCallback callback, RewardConfig.ChapterActInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        // The gift check reads the owner's stored recResult config, not the freshly fetched info,
        // while the amount comes from the fetched info.
        if (info != null && info.getDrawAmount() > 0
                && callback.owner.recResult.getChapterActInfo().getChapterGifts() != null
                && callback.owner.recResult.getChapterActInfo().getChapterGifts().size() > 0) {
            //嵌入广告
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_show_task_dialog");
            bundle.putString("reward_video_position", "VIDEO_READ");
            bundle.putInt("param_amount", info.getDrawAmount());
            bundle.putString("param_ad_id", "PICTURE_READ");
            bundle.putBoolean("param_show_video_amount", true);
            // The bundle keys carry the command, the video and ad positions and the amount that
            // showTaskDialog receives.
            AdUtil.showTaskDialog(callback.activity, bundle, APP.getCurrHandler(), null);
            callback.owner.requestInsertPage(callback.pageId, "0");
        }
    }
}
