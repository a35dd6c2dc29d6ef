/*
 * Copies a string array into a new HashSet, dropping duplicates. A null array throws
 * NullPointerException.
 */
package util;

import java.util.Arrays;
import java.util.HashSet;

public class CollectionHelper {

    public static HashSet<String> asHashSet(String[] values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
