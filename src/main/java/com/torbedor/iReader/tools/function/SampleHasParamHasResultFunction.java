/*
 * Sample one-Integer function that logs its argument and returns "FunctionHasParamHasResult". A
 * non-Integer argument fails the bridge-method cast, and FunctionManager catches the failure.
 */
package com.torbedor.iReader.tools.function;

import com.torbedor.iReader.tools.LOG;

public class SampleHasParamHasResultFunction extends FunctionHasParamHasResult<String,Integer>{
    public SampleHasParamHasResultFunction(String functionName) {
        super(functionName);
    }
    @Override
    public String function(Integer integer) {
        LOG.I("initSupportMethodC"," method = FunctionHasParamHasResult params = " + integer);
        return FunctionName.HAS_PARAM_HAS_RESULT;
    }
}
