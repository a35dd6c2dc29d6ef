package com.torbedor.iReader.tools.function;

/**
 * 有多个参数，有返回结果
 *
 * <T, P> T 表示返回的参数类型T
 * P 表示参数的集合类型P
 */
public abstract class FunctionHasParamsHasResult<T, P> extends Function {

    /**
     * Varargs; params arrive as an array, which may be null.
     */
    public abstract T function(P... t);
    public FunctionHasParamsHasResult(String functionName) {
        super(functionName);
    }
}
