/*
 * Abstract one-argument callback without a result; FunctionManager keys it by functionName.
 */
package com.torbedor.iReader.tools.function;

/**
 * 有参数，无返回结果
 *
 * <P>  P 表示参数的类型P
 */
public abstract class FunctionHasParamNoResult<P> extends Function {

    public abstract void function(P t);
    public FunctionHasParamNoResult(String functionName) {
        super(functionName);
    }
}
