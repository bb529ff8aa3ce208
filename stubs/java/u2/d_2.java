/* Stand-in for the ad SDK's renamed Kotlin string replace: hands on to kotlin-stdlib's StringsKt. */
package u2;

import kotlin.text.StringsKt;

public final class d_2 {

    public static String e(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }
}
