package com.torbedor.iReader.cartoon.download;

import c5.CartoonHeader;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

/**
 * 一话头信息的加载结果：头（加载失败时为 null）、请求的是哪一话，以及这话的付费类型（0 免费）
 */
public class CartoonHeadResult {

    public CartoonPaintHead mHead;
    public CartoonHeader.HeaderInfo mHeader;
    public int mFeeType;

    public CartoonHeadResult(CartoonPaintHead head, CartoonHeader.HeaderInfo header, int feeType) {
        mHead = head;
        mHeader = header;
        mFeeType = feeType;
    }
}
