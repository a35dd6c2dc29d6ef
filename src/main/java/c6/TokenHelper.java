/*
 * Keeps chapter tokens in memory under the key bookId_chapterId, so book 12, chapter 7 gives
 * "12_7". A stored token is returned as UTF-8 bytes.
 */
package c6;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenHelper {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    static void putToken(int bookId, int chapterId, String token) {
        // Null tokens are not stored, so buildToken returns null for them, the same as for a
        // chapter that was never granted one.
        if (token != null) {
            TOKENS.put(bookId + "_" + chapterId, token);
        }
    }

    public static byte[] buildToken(int bookId, int chapterId, StringBuilder trace) {
        String token = TOKENS.get(bookId + "_" + chapterId);
        if (trace != null) {
            trace.append("loadToken,bookId=").append(bookId).append(",chapter=").append(chapterId)
                    .append(token == null ? ",none" : ",ok");
        }
        return token == null ? null : token.getBytes(Charset.forName("UTF-8"));
    }
}
