package app.property;

import org.jetbrains.annotations.NotNull;

import kotlin.reflect.KProperty;

/**
 * 代表用于获取属性的通用委托的对象。
 *
 * @param <T> 委托所适用的属性所属的类（接收者）的类型。
 * @param <V> 属性值的类型。
 */
public interface ReadOnlyProperty<T, V> {
    /**
     * 返回此属性委托的属性的值。
     *
     * @param thisRef 属性所有者。
     * @param property 表示属性对象的元数据。
     */
    V getValue(T thisRef, @NotNull KProperty<?> property);
}
