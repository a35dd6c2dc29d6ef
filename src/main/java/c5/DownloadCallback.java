package c5;

import com.torbedor.iReader.cartoon.ParserPaints;

/**
 * 目录加载的结果：4 成功，2 失败（带原因），1 开始
 */
public interface DownloadCallback {
    void onResult(int action, ParserPaints paints, String msg);
}
