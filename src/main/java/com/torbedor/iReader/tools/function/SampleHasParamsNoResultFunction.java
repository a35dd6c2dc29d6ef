/*
 * Sample varargs function with no result that logs each String argument it receives.
 */
package com.torbedor.iReader.tools.function;

import com.torbedor.iReader.tools.LOG;

public class SampleHasParamsNoResultFunction extends FunctionHasParamsNoResult<String> {
    public SampleHasParamsNoResultFunction( String functionName) {
        super(functionName);
    }

    @Override
    public void function(String[] strings) {
        StringBuffer stringBuffer = new StringBuffer(" params = ");
        // A null array is skipped. Otherwise each element gets two trailing spaces, e.g. {"x"}
        // logs " params = x  ".
        if (strings != null){
            for (int i =0; i < strings.length; i++){
                stringBuffer.append(strings[i]);
                stringBuffer.append("  ");
            }
        }
        LOG.I("initSupportMethodC"," method = FunctionHasParamsNoResult" + stringBuffer.toString());
    }
}
