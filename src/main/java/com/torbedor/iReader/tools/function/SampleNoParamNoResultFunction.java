/*
 * Sample function without parameters or result, whose only effect is one log line per call.
 */
package com.torbedor.iReader.tools.function;

import com.torbedor.iReader.tools.LOG;

public class SampleNoParamNoResultFunction  extends FunctionNoParamNoResult{
    public SampleNoParamNoResultFunction(String functionName) {
        super(functionName);
    }
    @Override
    public void function() {
        LOG.I("initSupportMethodC"," method = FunctionNoParamNoResult");
    }

}
