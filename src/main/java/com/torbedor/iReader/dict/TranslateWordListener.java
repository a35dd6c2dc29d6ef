package com.torbedor.iReader.dict;

import android.view.View;

/**
 * 查词的结果：词典给出释义数据，或直接给出显示用的 View；查不到时 TranslateError
 */
public interface TranslateWordListener {

    void TranslateOk(DictParaphrasisInfo result);

    void TranslateOk(View result);

    void TranslateError();
}
