/*
 * Bundles a CartoonPaintHead with its CartoonHeader.HeaderInfo and fee type; CartoonHelper keeps
 * the current one in a static field.
 */
package com.torbedor.iReader.cartoon.download;

import c5.CartoonHeader;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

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
