/*
 * Presents a short[] as a read-only Collection: the static *_impl methods work on a bare array,
 * and the instance methods forward to them with the wrapped storage. Elements cross the boundary
 * as y0_2 values, built with y0_2.h on reads and unwrapped with W() on lookups. All the Collection
 * mutators throw, yet set_impl writes straight into an array. The constructor keeps the caller's
 * array itself rather than a copy, so writes through either reference show up in the other.
 */
package unsigned;

import unsigned.y0_2;
import ed.q_2;
import ed.u1_2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ExperimentalUnsignedTypes;
import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xd.f0_2;
import xd.t_2;
import yd.a_2;

@ExperimentalUnsignedTypes
@SinceKotlin(version = "1.3")
public final class UShortArray implements Collection, a_2 {
   /**
    * This is the caller's own array; equality, hashing, iteration and toString all read it live.
    */
   @NotNull
   public final short[] storage;

   @PublishedApi
   public UShortArray(@NotNull short[] storage) {
      super();
      this.storage = storage;
   }

   @NotNull
   public static final UShortArray box_impl(@NotNull short[] v) {
      // Wraps the array without copying, the same as calling the constructor.
      return new UShortArray(v);
   }

   @NotNull
   public static short[] constructor_impl(int size) {
      // Returns a zero-filled array of the given length; a negative size throws
      // NegativeArraySizeException.
      return requireStorage(new short[size]);
   }

   public static boolean equals_impl(short[] storage, @Nullable Object other) {
      // Only another UShortArray can be equal, and the two arrays are then compared by f0_2.g,
      // while hashCode_impl hashes by content with Arrays.hashCode.
      return other instanceof UShortArray && f0_2.g(storage, ((UShortArray) other).getStorage());
   }

   public static final boolean equals_impl0(@NotNull short[] first, @NotNull short[] second) {
      return f0_2.g(first, second);
   }

   public static int getSize_impl(short[] storage) {
      return storage.length;
   }

   public static int hashCode_impl(short[] storage) {
      // A null array hashes to 0 instead of throwing.
      return storage != null ? Arrays.hashCode(storage) : 0;
   }

   @PublishedApi
   @NotNull
   public static short[] requireStorage(@NotNull short[] storage) {
      return storage;
   }

   @NotNull
   public static String toString_impl(short[] storage) {
      // For storage {1, 2} this gives "UShortArray(storage=[1, 2])". Arrays.toString prints signed
      // shorts, so a stored -1 shows as -1.
      return "UShortArray(storage=" + Arrays.toString(storage) + ")";
   }

   public boolean addShort(short element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean add(Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean addAll(Collection elements) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public void clear() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean remove(Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean removeAll(Collection elements) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean retainAll(Collection elements) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public final boolean contains(Object element) {
      // Any element that isn't a y0_2, null included, counts as absent instead of being rejected.
      if (element instanceof y0_2) {
         return containsShort(((y0_2) element).W());
      }
      return false;
   }

   @Override
   public boolean containsAll(@NotNull Collection elements) {
      return containsAllShorts(this.storage, elements);
   }

   /**
    * Answers whether every element is present, stopping at the first miss.
    */
   public static boolean containsAllShorts(short[] storage, @NotNull Collection<y0_2> elements) {
      // An empty collection is trivially contained, so the result stays true without iterating.
      boolean empty = elements.isEmpty();
      boolean result = true;
      if (!empty) {
         Iterator<y0_2> iterator = elements.iterator();
         boolean found;

         // The loop continues while each element is found and returns true once the iterator runs
         // out. If the first element is found and the second is a String, the String fails the
         // instanceof check, found becomes false, the loop exits and false is returned.
         do {
            if (!iterator.hasNext()) {
               return result;
            }

            Object element = iterator.next();
            if (element instanceof y0_2) {
               found = q_2.Q7(storage, ((y0_2) element).W());
            } else {
               found = false;
            }
         } while (found);

         result = false;
      }

      return result;
   }

   public boolean containsShort(short element) {
      return containsElement(this.storage, element);
   }

   public static boolean containsElement(short[] storage, short element) {
      return q_2.Q7(storage, element);
   }

   @Override
   public boolean equals(Object other) {
      return equals_impl(this.storage, other);
   }

   public static final short get_impl(short[] storage, int index) {
      // An index outside 0..length-1 throws ArrayIndexOutOfBoundsException from the array access.
      return y0_2.h(storage[index]);
   }

   @Override
   public int hashCode() {
      return hashCode_impl(this.storage);
   }

   @Override
   public String toString() {
      return toString_impl(this.storage);
   }

   public static boolean isEmpty_impl(short[] storage) {
      return storage.length == 0;
   }

   @Override
   public boolean isEmpty() {
      return isEmpty_impl(this.storage);
   }

   public int getSize() {
      return getSize_impl(this.storage);
   }

   @Override
   public final int size() {
      return getSize();
   }

   @PublishedApi
   public static void noop() {
   }

   @NotNull
   public static u1_2 iterator_impl(short[] storage) {
      return new UShortArray.UShortArrayIterator(storage);
   }

   @Override
   @NotNull
   public u1_2 iterator() {
      return iterator_impl(this.storage);
   }

   public static final void set_impl(short[] storage, int index, short value) {
      // The write bypasses the read-only Collection contract and is seen by every UShortArray that
      // wraps the same array.
      storage[index] = value;
   }

   @Override
   public Object[] toArray() {
      return t_2.a(this);
   }

   @Override
   public Object[] toArray(Object[] array) {
      return t_2.b(this, array);
   }

   @NotNull
   public final short[] getStorage() {
      return this.storage;
   }

   /**
    * Walks the array front to back from index 0. hasNext and b share the index field, and only b
    * advances it.
    */
   public static final class UShortArrayIterator extends u1_2 {
      public final short[] array;
      public int index;

      public UShortArrayIterator(@NotNull short[] array) {
         super();
         this.array = array;
      }

      @Override
      public boolean hasNext() {
         boolean hasMore;
         // The index never passes length, because b advances it only after checking current <
         // length.
         if (this.index < this.array.length) {
            hasMore = true;
         } else {
            hasMore = false;
         }

         return hasMore;
      }

      @Override
      public short b() {
         int current = this.index;
         short[] values = this.array;
         if (current < values.length) {
            this.index = current + 1;
            return y0_2.h(values[current]);
         } else {
            // Past the end, for example a third call on a two-element array, this throws with the
            // index "2" as its message.
            throw new NoSuchElementException(String.valueOf(this.index));
         }
      }
   }
}
