/*
 * Singleton that sends SDK error messages as ERROR events and builds error URLs from a destination
 * template. logError uses the given Context, or the one in ContextHolder when none is given. It
 * initializes the SDK if needed, then hands the message to EventReporter. buildMessage reads the
 * template from the DestinationSource set through setDestinationSource and fills in a timestamp
 * and the encoded message.
 */
package net.nend.android.common;

import android.content.Context;

import net.nend.android.core.SdkInitializer;
import net.nend.android.report.EventReporter;
import net.nend.android.util.StringUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ErrorLogger {

    public static final Companion COMPANION = new Companion(null);
    private static ErrorLogger INSTANCE = new ErrorLogger();
    private final String errorTag = "[SDKERROR]";
    private final String timestampTag = "[TIMESTAMP]";
    private DestinationSource destinationSource;
    public final String getClientTime() {
        // clientTime stays null until buildMessage or setClientTime sets it, and reading it before
        // then throws.
        if (clientTime == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clientTime");
        }

        return clientTime;
    }

    public final void setClientTime(String clientTime) {
        Intrinsics.checkNotNullParameter(clientTime, "<set-?>");
        this.clientTime = clientTime;
    }

    public String clientTime;

    private ErrorLogger() {
    }

    /**
     * Fills in an omitted argument: when bit 1 of mask is set, the context passed in is discarded,
     * so logError falls back to ContextHolder. marker is ignored.
     */
    public static void logError$default(ErrorLogger logger, Context context, String message, int mask, Object marker) {
        if ((mask & 1) != 0) {
            context = null;
        }
        logger.logError(context, message);
    }

    private final Context fallbackContext() {
        return ContextHolder.getContext();
    }

    public static final ErrorLogger getInstance() {
        return INSTANCE;
    }

    public static final ErrorLogger get() {
        return COMPANION.getInstance();
    }


    /**
     * Returns an empty string when no source or no destination is set. Otherwise, for the template
     * "t=[TIMESTAMP]&m=[SDKERROR]" and the message "x", it returns "t=" followed by the current
     * millis, then "&m=" and the encoded "x". A null message is replaced by a fixed placeholder
     * text first.
     */
    public final String buildMessage(String message) {
        if (destinationSource == null) {
            return "";
        }

        if (destinationSource.getDestination() == null) {
            return "";
        }

        String text;
        if (message == null) {
            text = "Empty message has sent.";
        } else {
            text = message;
        }

        // The timestamp is stored before it is substituted, so getClientTime afterwards returns
        // the exact value put into the result.
        setClientTime(String.valueOf(System.currentTimeMillis()));

        if (destinationSource != null) {
            String destination = destinationSource.getDestination();
            if (destination != null) {
                String withTimestamp = StringsKt.replace(destination, timestampTag, getClientTime(), false);
                if (withTimestamp != null) {
                    String encoded = StringUtil.encodeMessage(text);
                    Intrinsics.checkNotNullExpressionValue(encoded, "encodeMessage(msg)");
                    return StringsKt.replace(withTimestamp, errorTag, encoded, false);
                }
            }
        }

        return null;
    }

    /**
     * Returns without sending when the message is null, or when no context is passed and
     * ContextHolder holds none.
     */
    public final void logError(Context context, String message) {
        Context targetContext;
        if (message == null) {
            return;
        }

        if (context != null) {
            targetContext = context;
        } else {
            targetContext = fallbackContext();
            if (targetContext == null) {
                return;
            }
        }

        // The SDK is initialized with the chosen context before the event is sent.
        SdkInitializer initializer = SdkInitializer.getInstance();
        if (!initializer.isInitialized()) {
            initializer.initialize(targetContext);
        }

        (new EventReporter()).send(targetContext, message, EventReporter.EventType.ERROR);
    }

    public final void setDestinationSource(DestinationSource provider) {
        this.destinationSource = provider;
    }

    public static final class Companion {
        public final ErrorLogger getInstance() {
            return ErrorLogger.getInstance();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public interface DestinationSource {
        String getDestination();
    }
}
