/* Stand-in for the nend ad SDK's string helper: URL-encodes as UTF-8 through java.net.URLEncoder. */
package net.nend.android.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class StringUtil {

    public static String encodeMessage(String message) {
        return URLEncoder.encode(message, StandardCharsets.UTF_8);
    }
}
