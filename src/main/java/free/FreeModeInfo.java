package free;

/**
 * 服务器确认切换后的免费模式
 */
public class FreeModeInfo {

    public int mode;

    public FreeModeInfo(int mode) {
        this.mode = mode;
    }
}
