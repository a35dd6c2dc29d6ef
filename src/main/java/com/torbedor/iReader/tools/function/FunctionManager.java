/*
 * Registry that lets code call functions by string name, with six HashMaps, one per call shape.
 * Each addFunction overload stores an object under its functionName. The invokeFunction overloads
 * look the name up in the matching map, run the function and catch anything it throws. Unknown
 * names, empty names and failures are only logged. Calls that expect a result then return
 * Boolean.FALSE when Boolean.class was requested, and null otherwise.
 */
package com.torbedor.iReader.tools.function;

import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

public class FunctionManager {
    //无参数 无返回值
    public HashMap<String,FunctionNoParamNoResult> mNoParamNoResultMap = new HashMap<>();
    //无参数 有返回值
    public HashMap<String,FunctionNoParamHasResult> mNoParamHasResultMap = new HashMap<>();
    //有参数 无返回值
    public HashMap<String,FunctionHasParamNoResult> mHasParamNoResultMap = new HashMap<>();
    //有参数 有返回值
    public HashMap<String,FunctionHasParamHasResult> mHasParamHasResultMap = new HashMap<>();
    //有多个参数 有返回值
    public HashMap<String,FunctionHasParamsHasResult> mHasParamsHasResultMap = new HashMap<>();
    //有多个参数 无返回值
    public HashMap<String,FunctionHasParamsNoResult> mHasParamsNoResultMap = new HashMap<>();

    public static final String TAG= "FunctionManager";
    /**
     * The private constructor means the only instance is the one in FunctionManagerHolder.
     */
    private FunctionManager(){
    }
    public static  FunctionManager getInstance() {
        return FunctionManagerHolder.INSTANCE;
    }
    public static class FunctionManagerHolder{
        /**
         * The holder class is initialized on first use of getInstance, and JVM class
         * initialization creates the instance once, even with concurrent callers.
         */
        public static FunctionManager INSTANCE = new FunctionManager();
    }
    /**
     * HashMap.put replaces any earlier function with the same name in the same map. The six maps
     * are separate, so one name can exist once per call shape.
     */
    public void addFunction(FunctionNoParamNoResult functionNoParamNoResult) {
        mNoParamNoResultMap.put(functionNoParamNoResult.functionName, functionNoParamNoResult);
    }

    public void addFunction(FunctionNoParamHasResult functionNoParamHasResult) {
        mNoParamHasResultMap.put(functionNoParamHasResult.functionName, functionNoParamHasResult);
    }

    public void addFunction(FunctionHasParamNoResult functionHasParamNoResult) {
        mHasParamNoResultMap.put(functionHasParamNoResult.functionName, functionHasParamNoResult);
    }

    public void addFunction(FunctionHasParamHasResult functionHasParamHasResult) {
        mHasParamHasResultMap.put(functionHasParamHasResult.functionName, functionHasParamHasResult);
    }

    public void addFunction(FunctionHasParamsHasResult functionHasParamsHasResult) {
        mHasParamsHasResultMap.put(functionHasParamsHasResult.functionName, functionHasParamsHasResult);
    }

    public void addFunction(FunctionHasParamsNoResult functionHasParamsNoResult) {
        mHasParamsNoResultMap.put(functionHasParamsNoResult.functionName, functionHasParamsNoResult);
    }

    //无参数 无返回值
    public void invokeFunction(String methodName){
        // A null or empty name returns at once, without logging.
        if (TextUtils.isEmpty(methodName)){
            return;
        }
        // The maps are created at declaration, so this matters only if a public map field has been
        // set to null.
        if (mNoParamNoResultMap == null){
            return;
        }
        FunctionNoParamNoResult noParamNoResult = mNoParamNoResultMap.get(methodName);
        try {
            if (noParamNoResult != null){
                // An exception from the function is caught below and logged, never passed to the
                // caller.
                noParamNoResult.function();
            }else {
                LOG.I(TAG,"没有找到该方法---->"+methodName);
            }
        }catch (Exception e){
            LOG.E(TAG,"调用方法异常---->"+methodName+" " + e.toString());
        }
    }
    //无参数 有返回值
    public <T> T invokeFunction(String methodName,Class<T> clazz){
        // A call with a name and one Class argument resolves here rather than to the one-parameter
        // overload, because Class<T> is more specific than P.
        if (TextUtils.isEmpty(methodName)){
            return fixBooleanResult(clazz);
        }
        if (mNoParamHasResultMap == null){
            return fixBooleanResult(clazz);
        }
        FunctionNoParamHasResult noParamHasResult = mNoParamHasResultMap.get(methodName);
        try {
            if (noParamHasResult != null){
                // If the result is not a T, cast throws and the catch falls through to
                // fixBooleanResult. For example, a String result with Boolean.class returns FALSE.
                // With a null clazz the function still runs before the null target throws, and the
                // method returns null.
                return clazz.cast(noParamHasResult.function());
            }else {
                LOG.I(TAG,"没有找到该方法---->"+methodName);
            }
        }catch (Exception e){
            LOG.E(TAG,"调用方法异常---->"+ methodName+" " + e.toString());
        }
        return fixBooleanResult(clazz);
    }
    //有参数 无返回值
    public <P> void invokeFunction(String methodName,P params){
        if (TextUtils.isEmpty(methodName)){
            return;
        }
        if (mHasParamNoResultMap == null){
            return;
        }
        FunctionHasParamNoResult hasParamNoResult = mHasParamNoResultMap.get(methodName);
        try {
            if (hasParamNoResult != null){
                hasParamNoResult.function(params);
            }else {
                LOG.I(TAG,"没有找到该方法---->"+ methodName);
            }
        }catch (Exception e){
            LOG.E(TAG,"调用方法异常---->" + methodName+" " + e.toString());
        }
    }
    //有参数 有返回值
    public <T, P> T invokeFunction(String methodName,Class<T> clazz,P params){
        if (TextUtils.isEmpty(methodName)){
            return fixBooleanResult(clazz);
        }
        if (mHasParamHasResultMap == null){
            return fixBooleanResult(clazz);
        }

        FunctionHasParamHasResult hasParamHasResult = mHasParamHasResultMap.get(methodName);
        try{
            if (hasParamHasResult != null){
                // Unlike the no-parameter path, a null clazz returns null before the function is
                // run.
                if (clazz == null){
                    return null;
                }
                return clazz.cast(hasParamHasResult.function(params));
            }else {
                LOG.I(TAG,"没有找到该方法---->"+methodName);
            }
        }catch (Exception e){
            LOG.E(TAG,"调用方法异常---->" + methodName+" " + e.toString());
        }
        return fixBooleanResult(clazz);
    }

    //有多个参数 有返回值
    public <T,P> T invokeFunction(String methodName,Class<T> clazz,P... params){
        if (TextUtils.isEmpty(methodName)){
            return fixBooleanResult(clazz);
        }
        if (mHasParamsHasResultMap == null){
            return fixBooleanResult(clazz);
        }
        FunctionHasParamsHasResult hasParamsHasResult = mHasParamsHasResultMap.get(methodName);
        try{
            if (hasParamsHasResult != null){
                if (clazz == null){
                    return null;
                }
                // The varargs arrive as an array, which is passed whole to function(P... t).
                return  clazz.cast(hasParamsHasResult.function(params));
            }else {
                LOG.I(TAG,"没有找到该方法---->"+ methodName );
            }
        }catch (Exception e){
            LOG.E(TAG,"调用方法异常---->" + methodName+" " + e.toString());
        }
        return fixBooleanResult(clazz);
    }
    //有多个参数 无返回值
    public <P> void invokeFunction(String methodName,P... params){
        // Reached when a name is followed by two or more values, or by an explicit array, and the
        // first is not a Class.
        if (TextUtils.isEmpty(methodName)){
            return;
        }
        if (mHasParamsNoResultMap == null){
            return;
        }
        FunctionHasParamsNoResult hasParamsNoResult =mHasParamsNoResultMap.get(methodName);
        try{
            if (hasParamsNoResult != null){
                hasParamsNoResult.function(params);
            }else {
                LOG.I(TAG,"没有找到该方法---->" + methodName);
            }
        }catch (Exception e){
            LOG.E(TAG,"调用方法异常---->" + methodName+" " + e.toString());
        }
    }

    /**
     * Boolean的返回类型在无对应FunctionName方法时需要返回false
     */
    private <T> T fixBooleanResult(Class<T> clazz){
        if (clazz == null){
            return null;
        }
        if (clazz.getSimpleName().equals(Boolean.class.getSimpleName())){
            return (T)Boolean.FALSE;
        }else {
            return null;
        }
    }

}
