/*
 * A named Function subtype whose subclasses implement a no-argument function() that returns a T.
 */
package com.torbedor.iReader.tools.function;

public abstract class FunctionNoParamHasResult<T> extends Function {

    public abstract T function();

    public FunctionNoParamHasResult(String functionName) {
        super(functionName);
    }
}
