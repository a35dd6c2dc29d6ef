package com.torbedor.iReader.tools.function;

/**
 * 有参数，有返回结果
 *
 * <T, P> T 表示返回的参数类型T
 * P 表示参数的类型P
 */
public abstract class FunctionHasParamHasResult<T, P> extends Function {

    /**
     * One argument of type P goes in and a T comes out, and callers cast the result.
     */
    public abstract T function(P t);

    public FunctionHasParamHasResult(String functionName) {
        super(functionName);
    }
}
