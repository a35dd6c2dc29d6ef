package qb;

import android.app.Dialog;

/**
 * 换头像流程的状态：listMode 为 1 时从已选的图片进入（编辑页的左键直接返回），
 * progressDialog 是进入编辑页前显示的进度框
 */
public class BookPresenter {
    public static int listMode;
    public static Dialog progressDialog;
}
