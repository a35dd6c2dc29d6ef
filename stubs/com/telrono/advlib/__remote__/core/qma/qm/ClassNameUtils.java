// Stand-in for the telrono ad SDK's class name helper: "a.b.Outer$Inner" shows as
// "a.b.Outer.Inner".
package com.telrono.advlib.__remote__.core.qma.qm;

public class ClassNameUtils {
    public static String toDisplayName(String className) {
        return className == null ? "" : className.replace('$', '.');
    }
}
