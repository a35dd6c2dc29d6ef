/*
 * Implements a_2's random operations by delegating every call to ThreadLocalRandom.current(), so
 * each thread draws from its own generator and this object holds no state.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.jetbrains.annotations.NotNull;

import ce.a_2;

public final class ThreadLocalRandomSource extends a_2 {
   @Override
   @NotNull
   public Random r() {
      ThreadLocalRandom random = ThreadLocalRandom.current();
      return random;
   }

   @Override
   public double i(double until) {
      return ThreadLocalRandom.current().nextDouble(until);
   }

   @Override
   public int n(int from, int until) {
      // The range is half-open, so n(3, 6) yields 3, 4 or 5. A from that is at least until throws
      // IllegalArgumentException, and so do i and p when their bound isn't positive.
      return ThreadLocalRandom.current().nextInt(from, until);
   }

   @Override
   public long p(long until) {
      return ThreadLocalRandom.current().nextLong(until);
   }

   @Override
   public long q(long from, long until) {
      return ThreadLocalRandom.current().nextLong(from, until);
   }
}
