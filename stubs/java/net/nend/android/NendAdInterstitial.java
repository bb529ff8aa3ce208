/*
 * Stand-in for the nend ad SDK's interstitial ad (an ad service, not rebuilt here): no network,
 * no ad. A load answers on the main thread, to the listener set at that time, with SUCCESS unless
 * a test's own call has set another status; showAd only writes a line to the Android log.
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class NendAdInterstitial {

    public enum NendAdInterstitialStatusCode {
        SUCCESS, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_DOWNLOAD
    }

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode status);
    }

    private static volatile OnCompletionListener listener;
    private static volatile NendAdInterstitialStatusCode loadStatus = NendAdInterstitialStatusCode.SUCCESS;

    public static void loadAd(Context context, String apiKey, int spotId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnCompletionListener current = listener;
            if (current != null) {
                current.onCompletion(loadStatus);
            }
        });
    }

    public static void setListener(OnCompletionListener completionListener) {
        listener = completionListener;
    }

    public static void showAd(Activity activity) {
        Log.i("NendAdInterstitial", "showAd: no ad is shown by this stand-in");
    }

    /** For tests only: the status that the following loads answer with. */
    public static void setLoadStatusForTest(NendAdInterstitialStatusCode status) {
        loadStatus = status;
    }
}
