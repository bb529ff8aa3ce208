/*
 * Base class for the game tests. start builds an activity with Robolectric, runs its set-up and
 * then pumps the main looper until the activity reports its game view ready, failing after 20
 * seconds. Helpers reach the game view inside frameLayout1 and read its renderer by reflection, so
 * tests can make the renderer callbacks themselves, with a proxy GL that records method names.
 * coreCalls redirects System.err while an action runs and returns each non-empty line written. A
 * media info provider is installed before each test, and the sound palette singleton and the ad
 * load status are reset after each.
 */
package net.priletec.newdotquest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.nend.android.NendAdInterstitial;
import net.priletec.gamelib.GameGLView;
import net.priletec.sound.SoundPalette;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game's activities as the launcher does, and reads back what the Java side hands to
 * the native core: the core's stand-in writes one line a call to System.err.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @Before
    public void giveMediaInfo() {
        // Robolectric's ShadowMediaPlayer fails on a data source it has no media info for, so
        // every source gets a default MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void resetStatics() {
        // destroy runs only when a palette exists; the ad load status is static, so it goes back
        // to SUCCESS in case a test changed it.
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
        // setup runs create, start, postCreate, resume and visible, but the game view is only
        // ready later, hence the wait.
        return waitForGame(controller.setup().get());
    }

    public static <T extends NewDotQuestActivity> T waitForGame(T activity) {
        // The loop idles the main looper until getGameReady turns true, failing once 20 seconds
        // have passed; the idle after the loop runs tasks posted while the view became ready.
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.getGameReady()) {
            assertTrue("the game view was not made in time", System.currentTimeMillis() < deadline);
            idle();
        }
        idle();
        return activity;
    }

    public static GameGLView gameView(NewDotQuestActivity activity) {
        return ((GFlameLayout) activity.findViewById(R.id.frameLayout1)).gameView;
    }

    /** The game view's renderer, which the GL thread would drive. */
    public static GLSurfaceView.Renderer renderer(NewDotQuestActivity activity) {
        // The renderer is private to the game view, so it is read by field name.
        return ReflectionHelpers.getField(gameView(activity), "renderer");
    }

    /** A GL that records the names of the calls made on it. */
    public static GL10 recordingGl(List<String> calls) {
        // Every call returns null, which suits void methods only; a GL10 method returning a
        // primitive would fail to unbox null.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
    }

    private static void idle() {
        // Runs every task due on the main looper, then sleeps 5 ms so work on other threads can
        // move on.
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
        // The stream flushes on each println, and finally puts System.err back even when the
        // action throws.
        System.setErr(new PrintStream(lines, true));
        try {
            action.run();
        } finally {
            System.setErr(stderr);
        }
        List<String> calls = new ArrayList<>();
        // Empty pieces are dropped, so a trailing newline adds no entry.
        for (String line : lines.toString().split("\n")) {
            if (!line.isEmpty()) {
                calls.add(line);
            }
        }
        return calls;
    }
}
