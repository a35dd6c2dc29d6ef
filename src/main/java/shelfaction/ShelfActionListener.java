package shelfaction;

/**
 * 书架页的状态，供主页判断
 */
public interface ShelfActionListener {

    /**
     * 登录引导正显示着
     */
    boolean isLoginGuideShowing();
}
