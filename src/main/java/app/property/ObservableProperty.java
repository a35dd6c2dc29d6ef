/*
 * Property holder with hooks around writes. Subclasses override beforeChange to veto a write and
 * afterChange to react to one. By default every write is accepted and nothing is notified.
 */
package app.property;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.reflect.KProperty;

public abstract class ObservableProperty<V> implements ReadWriteProperty<Object, V> {
    public V value;

    public ObservableProperty(V initialValue) {
        this.value = initialValue;
    }

    public boolean beforeChange(@NotNull KProperty<?> property, V oldValue, V newValue) {
        return true;
    }

    public void afterChange(@NotNull KProperty<?> property, V oldValue, V newValue) {
    }

    @Override
    public V getValue(@Nullable Object thisRef, @NotNull KProperty<?> property) {
        return value;
    }

    @Override
    public void setValue(@Nullable Object thisRef, @NotNull KProperty<?> property, V value) {
        V oldValue = this.value;
        // The old and new values are passed even when they are equal. A false result leaves the
        // value untouched and skips afterChange.
        if (!beforeChange(property, oldValue, value)) {
            return;
        }
        this.value = value;
        afterChange(property, oldValue, value);
    }
}
