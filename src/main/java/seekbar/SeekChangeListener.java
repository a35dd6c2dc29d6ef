package seekbar;

import android.view.View;

/**
 * 阅读菜单的进度条拖完：progress 是页码（按页显示时）或万分比
 */
public interface SeekChangeListener {

    void onSeekChanged(View view, float progress);
}
