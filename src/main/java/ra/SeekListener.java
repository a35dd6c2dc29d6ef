package ra;

import pageevent.PageEvent;

/**
 * 阅读设置里选中了一项主题或样式：type 是 CHANGE_THEME 或 CHANGE_STYLE
 */
public interface SeekListener {

    void onItemSelected(PageEvent item, int type);
}
