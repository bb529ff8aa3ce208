/* Stand-in for the ad SDK's renamed Kotlin null checks: hands on to kotlin-stdlib's Intrinsics. */
package o2;

import kotlin.jvm.internal.Intrinsics;

public final class i_2 {

    public static void n(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void e(Object value, String parameterName) {
        Intrinsics.checkNotNullParameter(value, parameterName);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
