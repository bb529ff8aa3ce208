/*
 * Calls the game view's renderer as the GL thread would and checks the order of native core calls
 * at surface creation, resize and each frame. It also checks how the activity's pause and resume
 * reach the core, the sound palette and the keep-screen-on flag. A GL proxy per test records GL
 * method names, which shows whether a frame touched GL at all.
 */
package net.priletec.newdotquest;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.priletec.sound.SoundPalette;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SurfaceAndPauseTest extends GameTest {

    private final List<String> glCalls = new ArrayList<>();
    private final GL10 gl = recordingGl(glCalls);

    @Test
    public void surfaceInitialisesTheCoreAndFramesStepIt() {
        NewDotQuestActivity activity = start(NewDotQuestActivity.class);
        // The touchscreen feature is set before the renderer callbacks that build the core's
        // start-up line run.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        GLSurfaceView.Renderer renderer = renderer(activity);

        List<String> calls = coreCalls(() -> {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 1080, 1920);
            renderer.onDrawFrame(gl);
        });

        // pocketInitialize gets the package name, the files and save directories each with a
        // trailing slash, the path of newdotquest.dat in the files directory, and 1; the save
        // directory must exist afterwards.
        String files = activity.getFilesDir().getPath();
        File save = new File(activity.getExternalFilesDir(null), "save");
        assertTrue(save.isDirectory());
        // Creation registers callbacks and initializes the core at the 640 by 960 logical size,
        // the change passes the real surface size, and each frame runs one main loop.
        assertEquals(asList(
                "nativeRegisterCallbacks",
                "nativeGameInitialize 640 960",
                "pocketInitialize net.priletec.newdotquest " + files + "/ " + save.getPath() + "/ "
                        + files + "/newdotquest.dat 1",
                "nativeGameChangeScreenSize 1080 1920",
                "nativeGameMainLoop"), calls);
        // The frame cleared the screen through GL.
        assertTrue(glCalls.contains("glClear"));
    }

    @Test
    public void pauseAndResumeReachCoreSoundAndScreen() {
        ActivityController<NewDotQuestActivity> controller = Robolectric.buildActivity(NewDotQuestActivity.class).setup();
        // Before the game core exists, both do nothing.
        controller.pause().resume();
        // Waiting here lets the game view and palette exist before the calls that should reach
        // them.
        NewDotQuestActivity activity = waitForGame(controller.get());
        SoundPalette palette = SoundPalette.instance();
        palette.addBgmWav(1, "bgm_title");
        palette.playBgm(1);

        // Pause sends only nativeGamePause, stops the playing BGM and clears FLAG_KEEP_SCREEN_ON.
        assertEquals(asList("nativeGamePause"), coreCalls(controller::pause));
        assertFalse(palette.isPlaying(1));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Resume sends only nativeGameResume, plays the same BGM again and sets the keep-screen-on
        // flag back.
        assertEquals(asList("nativeGameResume"), coreCalls(controller::resume));
        assertTrue(palette.isPlaying(1));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void frameIsSkippedWhilePaused() {
        ActivityController<NewDotQuestActivity> controller = Robolectric.buildActivity(NewDotQuestActivity.class);
        // Built from the controller so the test can pause and resume the same activity.
        GLSurfaceView.Renderer renderer = renderer(start(controller));

        controller.pause();
        // While paused, onDrawFrame reaches neither the core nor GL, so both recorders stay empty.
        assertEquals(emptyList(), coreCalls(() -> renderer.onDrawFrame(gl)));
        assertEquals(emptyList(), glCalls);

        controller.resume();
        // After resume the next frame runs the main loop again.
        assertEquals(asList("nativeGameMainLoop"), coreCalls(() -> renderer.onDrawFrame(gl)));
    }
}
