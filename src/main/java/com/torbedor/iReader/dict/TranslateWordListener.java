/*
 * Receives a translation result, either as parsed info or as a View, or an error.
 */
package com.torbedor.iReader.dict;

import android.view.View;

public interface TranslateWordListener {

    void TranslateOk(DictParaphrasisInfo result);

    void TranslateOk(View result);

    void TranslateError();
}
