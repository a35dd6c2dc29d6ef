/*
 * Abstract varargs callback without a result; FunctionManager stores it in mHasParamsNoResultMap.
 */
package com.torbedor.iReader.tools.function;

/**
 * 有多个参数，无返回结果
 *
 * <P> P 表示参数的类型P
 */
public abstract class FunctionHasParamsNoResult<P> extends Function {

    public abstract void function(P... t);
    public FunctionHasParamsNoResult(String functionName) {
        super(functionName);
    }
}
