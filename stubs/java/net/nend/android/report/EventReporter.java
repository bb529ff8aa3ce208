/*
 * Stand-in for the nend ad SDK's event report to its server (an ad service, not rebuilt here):
 * the event's type and message go to the Android log, with no network.
 */
package net.nend.android.report;

import android.content.Context;
import android.util.Log;

public class EventReporter {

    public enum EventType {
        ERROR
    }

    public void send(Context context, String message, EventType type) {
        Log.i("EventReporter", type + " " + message);
    }
}
