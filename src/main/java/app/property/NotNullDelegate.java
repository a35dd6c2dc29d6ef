/*
 * Late-initialized property holder: reads fail until a value has been stored, and each write
 * replaces the stored value.
 */
package app.property;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.reflect.KProperty;

public final class NotNullDelegate<T> implements ReadWriteProperty<Object, T> {
    public T value;

    @NotNull
    @Override
    public T getValue(@Nullable Object thisRef, @NotNull KProperty<?> property) {
        T value = this.value;
        // A null field means the property was never set. The exception names it from its metadata,
        // e.g. Property title should be initialized before get.
        if (value != null) {
            return value;
        }
        String propertyName = property.getName();
        throw new IllegalStateException("Property " + propertyName + " should be initialized before get.");
    }

    @Override
    public void setValue(@Nullable Object thisRef, @NotNull KProperty<?> property, @NotNull T value) {
        this.value = value;
    }
}
