/*
 * Returns the first value when it is not null and otherwise the fallback.
 */
package app.protocol;

import org.jetbrains.annotations.Nullable;

public final class Fallbacks {

    public static final <T> T firstNonNull(@Nullable T tfirstValue, T tfallbackValue) {
        return tfirstValue == null ? tfallbackValue : tfirstValue;
    }
}
