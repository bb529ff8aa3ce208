/*
 * Checks the ad SDK's helper classes under Robolectric: the image cache's handling of recycled
 * bitmaps, the context holder's weak hold, how the error logger builds and sends messages, and the
 * VAST error state. Reports are read back from the Android log under the tag EventReporter, where
 * EventReporter.send writes the event type, a space and the message. ContextHolder and the
 * SdkInitializer singleton are static, so what one call leaves there is what the next call sees.
 */
package net.nend.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import net.nend.android.cache.ImageCache;
import net.nend.android.core.SdkInitializer;
import net.nend.android.vast.VastErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BundledSdkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageCacheKeepsLiveBitmapsAndDropsRecycledOnes() {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // A second put under the same key keeps the first bitmap while that bitmap is still
        // usable, so get still returns first.
        ImageCache.put("https://example.com/a.png", first);
        ImageCache.put("https://example.com/a.png", second);
        assertSame(first, ImageCache.get("https://example.com/a.png"));

        // Once the held bitmap is recycled, get answers null instead of handing back an unusable
        // bitmap, and the next put fills the key again.
        first.recycle();
        assertNull(ImageCache.get("https://example.com/a.png"));
        ImageCache.put("https://example.com/a.png", second);
        assertSame(second, ImageCache.get("https://example.com/a.png"));
    }

    @Test
    public void contextHolderHoldsTheContextWeakly() throws InterruptedException {
        ContextHolder.setContext(context);
        assertSame(context, ContextHolder.getContext());

        // Nothing else refers to the wrapper, so after collection the holder answers null;
        // System.gc is only a request, hence up to 50 rounds of 10 ms.
        ContextHolder.setContext(new ContextWrapper(context));
        for (int i = 0; i < 50 && ContextHolder.getContext() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ContextHolder.getContext());
    }

    @Test
    public void errorLoggerBuildsAndSendsMessages() {
        ErrorLogger logger = ErrorLogger.get();
        assertSame(ErrorLogger.getInstance(), logger);

        // With no destination source, or one that yields null, the result is an empty string.
        logger.setDestinationSource(null);
        assertEquals("", logger.buildMessage("lost"));
        logger.setDestinationSource(() -> null);
        assertEquals("", logger.buildMessage("lost"));
        // [TIMESTAMP] becomes the client time and [SDKERROR] the form-encoded message: "bad
        // ad&more" turns into bad+ad%26more, with the space as + and & as %26.
        logger.setDestinationSource(() -> "https://example.com/e?t=[TIMESTAMP]&m=[SDKERROR]");
        String message = logger.buildMessage("bad ad&more");
        assertEquals("https://example.com/e?t=" + logger.getClientTime() + "&m=bad+ad%26more", message);
        assertTrue(Long.parseLong(logger.getClientTime()) > 0);
        // A null message is replaced by a fixed text before encoding.
        assertTrue(logger.buildMessage(null).endsWith("&m=Empty+message+has+sent."));

        // With no context given and none held, nothing is sent; a context with a null message
        // sends nothing either, and neither call initializes the SDK.
        ContextHolder.setContext(null);
        logger.logError(context, null);
        logger.logError(null, "no context");
        assertEquals(new ArrayList<>(), sent());
        assertFalse(SdkInitializer.getInstance().isInitialized());

        // The first logError with a context initializes the SDK, and SdkInitializer.initialize
        // stores that context in ContextHolder.
        logger.logError(context, "first");
        assertTrue(SdkInitializer.getInstance().isInitialized());
        assertSame(context, ContextHolder.getContext());
        // Mask 1 asks for the first parameter's default instead of the context passed, and a
        // second report is still sent.
        ErrorLogger.logError$default(logger, context, "held", 1, null);
        assertEquals(List.of("ERROR first", "ERROR held"), sent());
    }

    @Test
    public void vastErrorStateKeepsTheFirstCodeAndSendsIt() {
        VastErrorState state = new VastErrorState();
        // Only the first code is kept; the second set is refused and logged as the second entry
        // under the tag nend.
        state.setErrorCode(VastErrorCode.LINEAR_ERROR);
        state.setErrorCode(VastErrorCode.WRAPPER_ERROR);
        assertEquals(VastErrorCode.LINEAR_ERROR, state.getErrorCode());
        assertEquals("Already set VAST Error Code.", ShadowLog.getLogsForTag("nend").get(1).msg);

        // [ERRORCODE] is replaced by the code's number, 100 for XML_PARSING_ERROR, and the URL
        // goes out through the event reporter.
        VastErrorState.showError(context, "https://example.com/err?code=[ERRORCODE]", VastErrorCode.XML_PARSING_ERROR);
        assertEquals(List.of("ERROR https://example.com/err?code=100"), sent());
    }

    /**
     * Collects every logged report in order, each as type then message, for comparison with a
     * whole list.
     */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
