package i5;

import android.view.View;

import java.util.ArrayList;

/**
 * 漫画阅读页：它底部的各个视图（菜单窗口、信息条）和窗口关掉时要做的事；
 * 漫画的加载结果只发给这样的页面（见 CartoonReader）
 */
public interface CartoonListener {

    ArrayList<View> getBottomView();

    void onDismiss();
}
