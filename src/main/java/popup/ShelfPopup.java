package popup;

/**
 * 书架上要弹出的一个提示；书架同步的对话框在显示时，先存着等它关了再弹
 */
public interface ShelfPopup {
    void show();
}
