/*
 * Builds a HashSet from varargs; duplicates collapse, so (a, a, b) gives a set of two.
 */
package com.torbedor.iReader.tools;

import java.util.Arrays;
import java.util.HashSet;

public class CollectionUtil {

    @SafeVarargs
    public static <T> HashSet<T> toHashSet(T... items) {
        return new HashSet<T>(Arrays.asList(items));
    }
}
