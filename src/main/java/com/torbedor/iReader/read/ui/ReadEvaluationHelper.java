package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 读完书后请用户评价应用：同一本书只请一次，记在 SPHelper 里
 */
public class ReadEvaluationHelper {

    public static boolean canShowEvaluation(Long bookId) {
        if (bookId == null || bookId <= 0) {
            return false;
        }
        String key = "read_evaluation_" + bookId;
        if (SPHelper.getInstance().getBoolean(key, false)) {
            return false;
        }
        SPHelper.getInstance().setBoolean(key, true);
        return true;
    }
}
