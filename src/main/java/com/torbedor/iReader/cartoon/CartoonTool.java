package com.torbedor.iReader.cartoon;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

import e8.BookOpener;

/**
 * 漫画书的判断与打开：资源类型 8、格式 "cartoon"、下载状态 6 都是漫画；在线漫画的扩展信息里 "online" 为 true
 */
public class CartoonTool {

    public static final int RESOURCE_TYPE_CARTOON = 8;

    public static boolean isCartoon(int resourceType) {
        return resourceType == RESOURCE_TYPE_CARTOON;
    }

    public static boolean isCartoon(String format) {
        return "cartoon".equalsIgnoreCase(format);
    }

    /**
     * 书的下载状态记成漫画（漫画按章下载，没有整本的文件）
     */
    public static boolean isCartoonType(int downloadState) {
        return downloadState == 6;
    }

    public static boolean isOnlineCartoon(String extraData) {
        if (TextUtils.isEmpty(extraData)) {
            return false;
        }
        try {
            return new JSONObject(extraData).optBoolean("online", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 漫画的阅读位置 "章节,页"，解析不了时从第 1 章第 0 页读起
     */
    public static int[] parseReadPosition(String readPosition) {
        int[] result = {1, 0};
        if (TextUtils.isEmpty(readPosition)) {
            return result;
        }
        String[] parts = readPosition.split(",");
        try {
            result[0] = Integer.parseInt(parts[0].trim());
            if (parts.length > 1) {
                result[1] = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            result[0] = 1;
            result[1] = 0;
        }
        return result;
    }

    public static void openCartoon(int bookId, int chapter, int page, int requestCode) {
        Bundle args = new Bundle();
        args.putInt("bookId", bookId);
        args.putInt("chapter", chapter);
        args.putInt("page", page);
        BookOpener.open(APP.getCurrActivity(), BookOpener.getPluginPath("pluginwebdiff_cartoon") + "/CartoonReadFragment", args, requestCode, false);
    }
}
