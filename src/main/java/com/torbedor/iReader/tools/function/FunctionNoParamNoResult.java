/*
 * A named Function subtype whose subclasses implement a no-argument function() that returns
 * nothing.
 */
package com.torbedor.iReader.tools.function;

public abstract class FunctionNoParamNoResult extends Function {

    public abstract void function();

    public FunctionNoParamNoResult(String functionName) {
        super(functionName);
    }
}
