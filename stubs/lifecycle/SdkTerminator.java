// Stand-in for the telrono ad SDK's terminator, which releases the SDK's workers; the stand-in
// starts none.
package lifecycle;

public class SdkTerminator {
    public static void release() {
    }
}
