package com.torbedor.iReader.tools.function;

/**
 * 无参数，有返回结果
 *
 * <T> T 表示返回的参数类型T
 */
public abstract class FunctionNoParamHasResult<T> extends Function {

    public abstract T function();

    public FunctionNoParamHasResult(String functionName) {
        super(functionName);
    }
}
