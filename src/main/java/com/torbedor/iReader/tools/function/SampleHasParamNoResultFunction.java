/*
 * Sample one-Integer function with no result; it only logs the argument it receives.
 */
package com.torbedor.iReader.tools.function;

import com.torbedor.iReader.tools.LOG;

public class SampleHasParamNoResultFunction extends FunctionHasParamNoResult<Integer>{
    public SampleHasParamNoResultFunction(String functionName) {
        super(functionName);
    }

    @Override
    public void function(Integer t) {
        LOG.I("initSupportMethodC"," method = FunctionHasParamNoResult params = " + t);
    }
}
