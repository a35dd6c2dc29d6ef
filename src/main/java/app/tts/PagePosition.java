package app.tts;

/**
 * TTS 朗读内容位置
 * <p>
 * 记录一段朗读内容在原文中的起止位置，
 * 以及页尾字符在该段内容中的相对比例。
 * </p>
 */
public class PagePosition {
    /** TTS 模块保存起始位置的变量,供TTS模块使用 */
    public String startPos;
    /** TTS 模块保存结束位置的变量,供TTS模块使用 */
    public String endPos;
    /**
     * Set by callers; not used inside this class.
     */
    public boolean flag;
    /** 页尾字符在本段内容中的位置比例 */
    public float tailStart;
    /**
     * Only meaningful while tailMarked is true; both are ratios of the content length.
     */
    public float tailEnd;
    public boolean tailMarked;
    
    /**
     * @param startPos 内容在原文中的起始位置
     * @param endPos   内容在原文中的结束位置
     */
    public PagePosition(String startPos, String endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }
    
    public void setTailMarked(boolean tailMarked) {
        this.tailMarked = tailMarked;
    }
}
