/*
 * Looks up MotionEvent's getX(int), getY(int) and getPointerCount() by reflection, caches them in
 * static fields, and then invokes them on events. Callers run loadMethods first. Until a method is
 * cached, and whenever an invocation throws, the accessors return 0 instead of failing.
 */
package app.support;

import android.view.MotionEvent;

import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Method;

public class MotionEventReflector {
    public static Method getXMethod = null;
    public static Method getYMethod = null;
    public static Method pointerCountMethod = null;

    public static boolean loadMethods() {
        Class c = null;

        // Once getXMethod is cached, later calls return true without repeating the lookup.
        if (getXMethod != null)
            return true;

        Class[] paramTypes = new Class[1];
        // getX and getY are resolved with a single int parameter, the pointer index passed to the
        // accessors below.
        paramTypes[0] = int.class;
        try{
            c = Class.forName("android.view.MotionEvent");
            getXMethod = c.getMethod("getX", paramTypes);
            getYMethod = c.getMethod("getY", paramTypes);
            pointerCountMethod = c.getMethod("getPointerCount");

            return true;

        } catch (ClassNotFoundException e) {
            LOG.e(e);
        } catch (NoSuchMethodException e) {
            LOG.e(e);
        }
        return false;
    }

    public static int getPointerCount(MotionEvent event) {
        if (pointerCountMethod == null) {
            return 0;
        }
        int pcount = 0;
        try {
             // invoke returns a boxed Integer that is unboxed here; any reflection or cast failure
             // leaves pcount at 0.
             pcount = (Integer) pointerCountMethod.invoke(event);
        }catch (Exception e) {
        }
        return pcount;
    }

    public static float getX(MotionEvent event, int pointIndex) {
        if (getXMethod == null)
            return 0;

        float x = 0;
        try{
            x = (Float) getXMethod.invoke(event, pointIndex);
        }catch (Exception e){
        }
        return x;
    }

    public static float getY(MotionEvent event, int pointIndex) {
        if (getYMethod == null)
            return 0;

        float y = 0;
        try{
            y = (Float) getYMethod.invoke(event, pointIndex);
        }catch (Exception e){
        }
        return y;
    }
}
