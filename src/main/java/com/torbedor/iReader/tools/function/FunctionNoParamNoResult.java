package com.torbedor.iReader.tools.function;

/**
 * 无参数，无返回结果
 */
public abstract class FunctionNoParamNoResult extends Function {

    public abstract void function();

    public FunctionNoParamNoResult(String functionName) {
        super(functionName);
    }
}
