/*
 * Base for ad material beans serialized by JSONBeanFrm. Each object holds a stash of serializable
 * extras and a map of request headers. Callers put values into the stash and read them back with
 * defaults, and toBinderHappy merges the marshalled bean with the stash into one map. Reports go
 * out through NetworkConfig, third-party tracking goes through MmaTracker, and image prefetch goes
 * through ImageLoader, while post runs work on the main thread. evaluateCommand lets callers
 * invoke public methods by name, except those a subclass lists as shadowed.
 */
package com.telrono.advlib.__remote__.core.proto.universe;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.telrono.advlib.__remote__.core.support.util.CollectionUtils;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;
import com.telrono.advlib.__remote__.utils.network.NetworkConfig;
import com.telrono.advlib.__remote__.utils.report.ExceptionReporter;
import com.telrono.advlib.core.ICliBundle;
import com.telrono.advlib.core.IMaterial;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import imageloader.ImageLoader;
import mma.MmaTracker;

public abstract class MaterialImpl extends JSONBeanFrm implements IMaterial {
    /**
     * One main-looper handler is shared by every material, so posted runnables run on the UI
     * thread whichever thread posts them.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private Map<String, Serializable> __stash = new HashMap();
    /**
     * Starts as the shared immutable empty map, detected by identity. addHeader replaces it with a
     * new HashMap on first write. setGlobalRcvHeader instead adopts the passed map itself as the
     * store, so later addHeader calls write into the caller's map.
     */
    private Map<String, String> __headerMap = Collections.EMPTY_MAP;

    public enum MonitorType {
        onShow,
        onClick
    }

    // Subclasses may declare a static SHADOW_METHOD_LIST naming methods that evaluateCommand must not invoke.
    private List<String> getShadowMethodList() {
        List<String> list = null;
        try {
            Field declaredField = getClass().getDeclaredField("SHADOW_METHOD_LIST");
            declaredField.setAccessible(true);
            // A missing field, an instance field (get(null) fails) or a non-List value all end in
            // the catch, leaving an empty list so nothing is blocked.
            list = (List) declaredField.get(null);
        } catch (Exception e) {
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Builds the report params. Key t holds the event name, and each non-empty extra goes under op
     * plus its 1-based position. For example, ("click", "a", "", "c") yields t=click, op1=a,
     * op3=c, with op2 skipped.
     */
    public void AsyncRcvReport(Context context, String str, String... strArr) {
        Map hashMap = new HashMap();
        hashMap.put("t", str);
        if (!CollectionUtils.isEmpty(strArr)) {
            for (int i = 0; i < strArr.length; i++) {
                String str2 = strArr[i];
                if (!TextUtils.isEmpty(str2)) {
                    hashMap.put("op" + (i + 1), str2);
                }
            }
        }
        NetworkConfig.report(context, this, str, hashMap);
    }

    public void addHeader(String str, String str2) {
        if (this.__headerMap == Collections.EMPTY_MAP) {
            this.__headerMap = new HashMap();
        }
        this.__headerMap.put(str, str2);
    }

    @Override
    public Object evaluateCommand(String str, Object... objArr) {
        return evaluateCommand(str, null, objArr);
    }

    @Override
    public String getClickUrl() {
        IMaterial material = getMaterial();
        return material == this ? null : material.getClickUrl();
    }

    public final ICliBundle getFalseICliBundle() {
        ICliBundle cliBundle = new ICliBundle();
        // The bundle carries this material itself under key datamodel, and toICliBundle returns
        // exactly this bundle.
        cliBundle.tbundle.putSerializable("datamodel", this);
        return cliBundle;
    }

    @Override
    public Map<String, String> getGlobalRcvHeader() {
        return this.__headerMap;
    }

    @Override
    public int getIdeaId() {
        // A missing idea_id yields 0 through the default-taking overload.
        return getStash("idea_id", (Integer) 0).intValue();
    }

    @Override
    public IMaterial getMaterial() {
        return DumbMaterial.getInstance();
    }

    public String getSearchID() {
        Serializable stash = getStash("searchid", "");
        // A missing or empty value yields "", and a non-string value such as a number is converted
        // to text.
        return stash instanceof String ? (String) stash : String.valueOf(stash);
    }

    @Override
    public <T extends Serializable> T getStash(String str) {
        try {
            // The cast erases to Serializable, so a mismatch with the caller's expected type
            // surfaces at the caller's assignment, not in these catch blocks.
            return (T) this.__stash.get(str);
        } catch (ClassCastException e) {
            return null;
        } catch (Exception e_) {
            e_.printStackTrace();
            ExceptionReporter.report(this, "exp_MaterialImpl_getStash", String.valueOf(e_.getMessage()), e_);
            return null;
        }
    }

    public void mmaMonitor(List<String> list, View view) {
        // Tracking runs only when the tracker is enabled. The list is then cleared, so a second
        // call with the same list sends nothing; empty entries are skipped but still removed.
        if (!CollectionUtils.isEmpty(list) && MmaTracker.isEnabled()) {
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                if (!TextUtils.isEmpty(str)) {
                    MmaTracker.track(str, view);
                }
            }
            list.clear();
        }
    }

    @Override
    public abstract void onClickedReport();

    @Override
    public abstract void onClickedReportWithPosition(Map<String, Integer> map);

    @Override
    public abstract void onDpClickedReport();

    @Override
    public abstract void onScaleShowedReportURL(int i);

    @Override
    public abstract void onShowedReport();

    public void performImageDownload() {
        List<String> bmpUrlList = getBmpUrlList();
        // A null or empty list from the subclass means no loads are started.
        if (!CollectionUtils.isEmpty(bmpUrlList)) {
            for (String str : bmpUrlList) {
                ImageLoader.getInstance().load(str);
            }
        }
    }

    @Override
    public final void post(Runnable runnable, long j) {
        sHandler.postDelayed(runnable, j);
    }

    public void putAllStash(Map<String, ? extends Serializable> map) {
        this.__stash.putAll(map);
    }

    @Override
    public <T extends Serializable> void putStash(String str, T t) {
        this.__stash.put(str, t);
    }

    @Override
    public void setGlobalRcvHeader(Map<String, String> map) {
        if (!CollectionUtils.isEmpty(map)) {
            if (this.__headerMap == Collections.EMPTY_MAP) {
                this.__headerMap = map;
            } else {
                this.__headerMap.putAll(map);
            }
        }
    }

    public Serializable toBinderHappy() {
        HashMap hashMap = new HashMap();
        // The marshalled bean goes in first as text under __datamodel, and the stash entries are
        // then copied over it, so a stash key named __datamodel would replace it.
        hashMap.put("__datamodel", marshal().toString());
        hashMap.putAll(this.__stash);
        return hashMap;
    }

    @Override
    public ICliBundle toICliBundle() {
        return getFalseICliBundle();
    }

    @Override
    public IMaterial getMaterial(String str) {
        return DumbMaterial.getInstance();
    }

    @Override
    public abstract void doClick(View view);

    // Empty strings count as missing and yield the default value.
    @Override
    public <T extends Serializable> T getStash(String str, T t) {
        T t2 = (T) this.__stash.get(str);
        return (t2 == null || ((t2 instanceof String) && TextUtils.isEmpty((String) t2))) ? t : t2;
    }

    // Invokes a public method of this object by name via reflection; shadowed methods are blocked.
    @Override
    public Object evaluateCommand(String str, Class<?>[] clsArr, Object... objArr) {
        List<String> shadowMethodList = getShadowMethodList();
        if (!CollectionUtils.isEmpty(shadowMethodList) && shadowMethodList.contains(str)) {
            WriteLog(6, "Calling to SHADOW METHOD " + str + "(" + objArr + "), block invoke for default.");
            return null;
        } else if (clsArr == null) {
            ArrayList arrayList = new ArrayList();
            for (Object obj : objArr) {
                Objects.requireNonNull(obj, "Cannot determine argument class from null argument -- uses explicit call instead");
                arrayList.add(obj.getClass());
            }
            clsArr = (Class[]) arrayList.toArray(new Class[arrayList.size()]);
        }
        try {
            // getMethod sees only public methods, inherited ones included. A missing method, an
            // access failure or an exception inside the target all return null, just as a void
            // method does.
            return getClass().getMethod(str, clsArr).invoke(this, objArr);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    public abstract void doClick(View view, Handler handler, Bundle bundle);

    /**
     * Same as the two-argument form, but passes the type i to each tracking call.
     */
    public void mmaMonitor(List<String> list, View view, int i) {
        if (!CollectionUtils.isEmpty(list) && MmaTracker.isEnabled()) {
            for (int i2 = 0; i2 < list.size(); i2++) {
                String str = list.get(i2);
                if (!TextUtils.isEmpty(str)) {
                    MmaTracker.trackWithType(str, view, i);
                }
            }
            list.clear();
        }
    }

    @Override
    public String getClickUrl(Map<String, Integer> map) {
        IMaterial material = getMaterial();
        return material == this ? null : material.getClickUrl(map);
    }

    @Override
    public final void post(Runnable runnable) {
        // Runs the runnable on the main thread at its next turn; the overload at 265 delays it by
        // j milliseconds.
        sHandler.post(runnable);
    }
}
