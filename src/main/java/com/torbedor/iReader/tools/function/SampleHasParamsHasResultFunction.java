/*
 * Sample varargs function that logs every String argument and returns the HAS_PARAMS_HAS_RESULT
 * constant.
 */
package com.torbedor.iReader.tools.function;

import com.torbedor.iReader.tools.LOG;

public class SampleHasParamsHasResultFunction  extends FunctionHasParamsHasResult<String,String>{
    public SampleHasParamsHasResultFunction(String functionName) {
        super(functionName);
    }
    @Override
    public String function(String[] strings) {
        StringBuffer stringBuffer = new StringBuffer(" params = ");
        // A null array logs no values. Each element is followed by two spaces, so {"a","b"} gives
        // " params = a  b  ".
        if (strings != null){
            for (int i =0; i < strings.length; i++){
                stringBuffer.append(strings[i]);
                stringBuffer.append("  ");
            }
        }
        LOG.I("initSupportMethodC"," method = FunctionHasParamsHasResult"+ stringBuffer.toString());
        return FunctionName.HAS_PARAMS_HAS_RESULT;
    }
}
