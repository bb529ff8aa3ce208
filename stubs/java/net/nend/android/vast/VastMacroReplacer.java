/* Stand-in for the nend ad SDK's VAST macro filler: a macro stands in square brackets. */
package net.nend.android.vast;

public final class VastMacroReplacer {

    public enum Macro {
        ERRORCODE
    }

    public static String replace(Macro macro, String text, String value) {
        return text.replace("[" + macro.name() + "]", value);
    }
}
