/*
 * Sample function without parameters that logs its call and returns the NO_PARAM_HAS_RESULT
 * string.
 */
package com.torbedor.iReader.tools.function;

import com.torbedor.iReader.tools.LOG;

public class SampleNoParamHasResultFunction extends FunctionNoParamHasResult {
    public SampleNoParamHasResultFunction(String functionName) {
        super(functionName);
    }
    @Override
    public Object function() {
        LOG.I("initSupportMethodC"," method = FunctionNoParamHasResult");
        return FunctionName.NO_PARAM_HAS_RESULT;
    }
}
