package v7;

import android.view.ViewGroup;

/**
 * 宿主页面给书架提供的根布局，书架的浮层（文件夹、开书动画）加在它上面
 */
public interface DataDeliverListener {
    ViewGroup getRootView();
}
