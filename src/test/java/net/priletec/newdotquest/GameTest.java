package net.priletec.newdotquest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.nend.android.NendAdInterstitial;
import net.priletec.sound.SoundPalette;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game's activities as the launcher does, and reads back what the Java side hands to
 * the native core: the core's stand-in writes one line a call to System.err.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @After
    public void resetStatics() {
        if (SoundPalette.instance() != null) {
            SoundPalette.destroy();
        }
        NendAdInterstitial.setLoadStatusForTest(NendAdInterstitial.NendAdInterstitialStatusCode.SUCCESS);
    }

    public static <T extends NewDotQuestActivity> T start(Class<T> type) {
        return start(Robolectric.buildActivity(type));
    }

    /** Runs the activity's start-up until the game view exists. */
    public static <T extends NewDotQuestActivity> T start(ActivityController<T> controller) {
        T activity = controller.setup().get();
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.getGameReady()) {
            assertTrue("the game view was not made in time", System.currentTimeMillis() < deadline);
            idle();
        }
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The lines that reach the native core while the action runs. */
    public static List<String> coreCalls(Runnable action) {
        PrintStream stderr = System.err;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        System.setErr(new PrintStream(lines, true));
        try {
            action.run();
        } finally {
            System.setErr(stderr);
        }
        List<String> calls = new ArrayList<>();
        for (String line : lines.toString().split("\n")) {
            if (!line.isEmpty()) {
                calls.add(line);
            }
        }
        return calls;
    }
}
