/*
 * Records the first VAST error code set on an instance and sends VAST errors as ERROR events.
 * setErrorCode accepts a code only while the stored one is still NONE; later calls just log a
 * warning. showError puts the code's number into the ERRORCODE macro of the given text and sends
 * the result.
 */
package net.nend.android.common;

import android.content.Context;

import net.nend.android.report.EventReporter;
import net.nend.android.util.NendLog;
import net.nend.android.vast.VastErrorCode;
import net.nend.android.vast.VastMacroReplacer;

public class VastErrorState {

    private VastErrorCode errorCode = VastErrorCode.NONE;

    /**
     * VASTのエラーコードを設定します.<br>
     * 既にエラーコードが設定されている場合は更新されません。
     *
     * @param code {@link VastErrorCode} enum
     */
    public void setErrorCode(VastErrorCode code) {
        if (errorCode == VastErrorCode.NONE) {
            errorCode = code;
            NendLog.info("VAST Error Code: " + errorCode.getCode());
        } else {
            NendLog.warning("Already set VAST Error Code.");
        }
    }

    public VastErrorCode getErrorCode() {
        return errorCode;
    }

    public static void showError(Context context, String word, VastErrorCode code) {
        String text = VastMacroReplacer.replace(VastMacroReplacer.Macro.ERRORCODE, word, Integer.toString(code.getCode()));
        (new EventReporter()).send(context, text, EventReporter.EventType.ERROR);
    }
}
