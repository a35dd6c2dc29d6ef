package app.property;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

import kotlin.reflect.KProperty;

/**
 * 代表用于获取属性的通用委托的对象。
 *
 * @param <T> 定义委托属性的类的类型。
 * @param <D> 此属性委托的属性类型。
 */
@SinceKotlin(version = "1.4")
public interface PropertyGetter<T, D> {
    /**
     * Same signature as ReadOnlyProperty.getValue, but the two interfaces are unrelated types.
     */
    D getValue(T thisRef, @NotNull KProperty<?> property);
}
