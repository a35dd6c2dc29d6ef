/*
 * Static forwarders route property access to delegate objects. The two getters call get on the
 * delegate, with or without the owning object, and the two setters call set the same way. None of
 * the four reads the property argument.
 */
package unsigned;

import fe.k_2;
import fe.l_2;
import fe.n_2;
import fe.o_2;
import fe.p_2;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class PropertyDelegatesKt {
   @SinceKotlin(
      version = "1.4"
   )
   @InlineOnly
   public static final <T, V> V getMapValue(p_2<T, ? extends V> delegate, T thisRef, n_2<?> property) {
      return delegate.get(thisRef);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @InlineOnly
   public static final <V> V getValue(o_2<? extends V> delegate, Object thisRef, n_2<?> property) {
      return delegate.get();
   }

   @SinceKotlin(
      version = "1.4"
   )
   @InlineOnly
   public static final <T, V> void setMapValue(l_2<T, V> delegate, T thisRef, n_2<?> property, V value) {
      // Mirrors getMapValue: thisRef goes to the delegate together with the new value.
      delegate.set(thisRef, value);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @InlineOnly
   public static final <V> void setValue(k_2<V> delegate, Object thisRef, n_2<?> property, V value) {
      delegate.set(value);
   }
}
