package app.property;

import kotlin.jvm.functions.Function3;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.reflect.KProperty;

/**
 * Standard delegate factory to delegate property implementation to a different class.
 * 代表用于创建各种类型委托的对象。
 */
public final class Delegates {

    /**
     * Stateless shared instance. Each factory call builds a new delegate, so properties never
     * share stored values.
     */
    public static final Delegates INSTANCE = new Delegates();

    /**
     * Returns a property delegate for a read/write property with a non-`null` value that is initialized not during
     * object construction time but at a later time.
     * If the property is read before having been initialized an exception is thrown.
     * 返回一个读/写属性的属性委托，该属性具有一个非空值，该值不是在对象构造时初始化的，而是在稍后的时间初始化的。
     * 如果在初始化之前读取属性，则抛出异常。
     */
    @NotNull
    public final <T> ReadWriteProperty<Object, T> notNull() {
        // Null doubles as "not yet set". Reading after assigning null throws just like reading
        // before any assignment.
        return new NotNullDelegate<>();
    }

    /**
     * Returns a property delegate for a read/write property that calls a specified callback function when changed.
     * @param initialValue the initial value of the property.
     * @param onChange the callback which is called after the property is changed.
     * @return a property delegate for a read/write property that calls a specified callback function when changed.
     * 返回用于读/写属性的属性委托，该委托在更改时调用指定的回调函数。
     * 参数：
     *   initialValue - 属性的初始值。
     *   onChange - 属性更改后调用的回调。
     * 返回：
     *   当更改时调用指定回调函数的读/写属性的属性委托。
     */
    @NotNull
    public final <T> ReadWriteProperty<Object, T> observable(T initialValue,
                                                             @NotNull Function3<? super KProperty<?>, ? super T, ? super T, Unit> onChange) {
        // afterChange runs only after the new value is stored, so the callback sees the property
        // already updated.
        return new ObservableProperty<T>(initialValue) {
            @Override
            public void afterChange(@NotNull KProperty<?> property, T oldValue, T newValue) {
                onChange.invoke(property, oldValue, newValue);
            }
        };
    }

    /**
     * Returns a property delegate for a read/write property that calls a specified callback function when changed
     * allowing the callback to intercept and cancel modifications to the property.
     * @param initialValue the initial value of the property.
     * @param onChange the callback which is called before a change to the property value is attempted.
     * The value of the property hasn't been changed yet, when this callback is invoked.
     * If the callback returns `true` the value of the property is being set to the new value,
     * and if the callback returns `false` the new value is discarded and the property remains its old value.
     * @return a property delegate for a read/write property that calls a specified callback function when changed
     * allowing the callback to intercept and cancel modifications to the property.
     * 返回用于读/写属性的委托，该委托在更改时调用指定的回调函数，允许回调拦截和取消对该属性的修改。
     * 参数：
     *   initialValue - 属性的初始值。
     *   onChange - 在尝试更改属性值之前调用的回调。当调用此回调时，尚未更改属性的值。
     *              如果回调返回 true，则属性的值被设置为新值，
     *              如果回调返回false，则丢弃新值并且属性保持其旧值。
     * 返回：
     *   当更改时调用指定回调函数的读/写属性的属性委托，允许回调拦截和取消对该属性的修改。
     */
    @NotNull
    public final <T> ReadWriteProperty<Object, T> vetoable(final T initialValue,
                                                           @NotNull Function3<? super KProperty<?>, ? super T, ? super T, Boolean> onChange) {
        // beforeChange sees the old value still stored. A false return discards the new value. A
        // null Boolean from the callback throws NullPointerException on unboxing.
        return new ObservableProperty<T>(initialValue) {
            @Override
            public boolean beforeChange(@NotNull KProperty<?> property, T oldValue, T newValue) {
                return onChange.invoke(property, oldValue, newValue);
            }
        };
    }

}
