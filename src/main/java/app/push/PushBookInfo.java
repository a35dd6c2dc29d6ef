package app.push;

import com.torbedor.iReader.app.PATH;

import util.StringUtil;

/**
 * 推送或书单带来的一本书：下载地址、保存的文件名和分类
 */
public class PushBookInfo {
    public int bookId;
    public String name;
    public String url;
    public String fileName;
    public String updateInfo;
    public int catalogType;
    public int genreId;
    public String genreName;
    public int orderId;

    /**
     * 书下载后放在书库目录里，文件名用服务器给的
     */
    public String getFilePath() {
        return PATH.getBookDir() + fileName;
    }

    public boolean isValid() {
        return bookId > 0 && !StringUtil.isEmpty(url) && !StringUtil.isEmpty(fileName);
    }
}
