/*
 * Base holding the name a function is registered under.
 */
package com.torbedor.iReader.tools.function;

public class Function {

    public String functionName;

    public Function(String functionName) {
        this.functionName = functionName;
    }
}
