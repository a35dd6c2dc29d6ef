package h5;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 漫画阅读中要重新加载的话（DRM 出错、付费后要重试的），付费结束后清掉
 */
public class ChapterCache {

    private static final ChapterCache INSTANCE = new ChapterCache();

    public final Set<Integer> retryChapters = Collections.synchronizedSet(new HashSet<Integer>());

    public static ChapterCache getInstance() {
        return INSTANCE;
    }

    /**
     * 一次付费（下单）结束了：等着重试的话不用再重试
     */
    public void onFeeFinished() {
        retryChapters.clear();
    }
}
