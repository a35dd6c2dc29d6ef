/*
 * Lets the evaluation prompt show at most once per positive book id. The first call records a
 * per-book flag in SPHelper and returns true, and every later call returns false.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.SPHelper;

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
