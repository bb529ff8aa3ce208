/*
 * Sends the commands that the native core hands to the activity through
 * GameCoreJNI.handleJNIGameCommand and checks their effect on the process, dialogs, started
 * intents and the requested orientation. Each test starts a fresh activity through GameTest.start.
 * The orientation commands also save their result in the default shared preferences, and later
 * starts read it back. The last test installs a command listener to see how the argument string is
 * split and typed.
 */
package net.priletec.newdotquest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.priletec.gamelib.GameCommand;
import net.priletec.gamelib.GameCoreJNI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class CommandTest extends GameTest {

    @Test
    public void exitGameEndsTheProcess() {
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM, so
        // wasKilled can be asserted.
        NewDotQuestActivity activity = start(NewDotQuestActivity.class);

        activity.getGameCore().handleJNIGameCommand("exitGame", "");

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void licenseShowsTheTextGotoUrlOpensTheUrlAndHomeInDoesNothing() {
        NewDotQuestActivity activity = start(NewDotQuestActivity.class);
        GameCoreJNI core = activity.getGameCore();

        // HomeIn is answered false and has no visible effect: no dialog is shown and no activity
        // is started.
        assertFalse(core.handleJNIGameCommand("HomeIn", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The license dialog is titled LICENSE and shows the license text from the app's string
        // resources.
        core.handleJNIGameCommand("license", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("LICENSE", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.ftgles_license_text), shadowOf(dialog).getMessage());

        // The argument becomes the data of an ACTION_VIEW intent.
        core.handleJNIGameCommand("gotoURL", "https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
    }

    @Test
    public void orientationFixLocksTheCurrentOrientationAndAutoFreesIt() {
        NewDotQuestActivity activity = start(NewDotQuestActivity.class);

        // With the default portrait qualifiers, OrientationFix locks the current orientation and
        // also saves it, so later starts get the same lock.
        activity.getGameCore().handleJNIGameCommand("OrientationFix", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, storedOrientation());

        // OrientationAuto clears the lock and saves UNSPECIFIED in place of the earlier value.
        activity.getGameCore().handleJNIGameCommand("OrientationAuto", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, storedOrientation());

        // +land makes activities started from here on landscape, so this second activity's fix
        // locks and saves LANDSCAPE.
        RuntimeEnvironment.setQualifiers("+land");
        NewDotQuestActivity landscape = start(NewDotQuestActivity.class);
        landscape.getGameCore().handleJNIGameCommand("OrientationFix", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, storedOrientation());
    }

    @Test
    public void storedOrientationIsAppliedAtTheNextStart() {
        RuntimeEnvironment.setQualifiers("+land");
        start(NewDotQuestActivity.class).getGameCore().handleJNIGameCommand("OrientationFix", "");
        // The new activity applies the saved orientation at start-up, before any command reaches
        // it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start(NewDotQuestActivity.class).getRequestedOrientation());

        // Once UNSPECIFIED is saved, the next start no longer locks.
        start(NewDotQuestActivity.class).getGameCore().handleJNIGameCommand("OrientationAuto", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start(NewDotQuestActivity.class).getRequestedOrientation());
    }

    @Test
    public void gameViewFollowsAConfigurationChange() {
        ActivityController<NewDotQuestActivity> controller = Robolectric.buildActivity(NewDotQuestActivity.class);
        NewDotQuestActivity activity = start(controller);

        // After a switch to landscape on the same activity, a new surface initializes the core
        // with the logical size swapped to 960 by 640, where portrait gives 640 by 960.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();

        List<String> calls = coreCalls(() -> renderer(activity).onSurfaceCreated(recordingGl(new ArrayList<>()), null));
        assertTrue(calls.contains("nativeGameInitialize 960 640"));
    }

    @Test
    public void argumentsAreParsedIntoIntsAndStrings() {
        GameCoreJNI core = start(NewDotQuestActivity.class).getGameCore();
        List<GameCommand> received = new ArrayList<>();
        // The listener gets each parsed command; handleJNIGameCommand returns true while a
        // listener is set.
        core.setCommandListener(command -> received.add(command));

        assertTrue(core.handleJNIGameCommand("move", "12 left -3"));
        assertEquals("move", received.get(0).getName());
        // Tokens separated by spaces that read as integers become Integers and the rest stay
        // Strings: "12 left -3" gives 12, "left", -3.
        assertEquals(asList(12, "left", -3), received.get(0).getArgs());

        // Without a listener the same command is answered false.
        core.setCommandListener(null);
        assertFalse(core.handleJNIGameCommand("move", "12"));
    }

    /**
     * -2 is only this test's default for a missing key, so it is never mistaken for UNSPECIFIED,
     * which Android defines as -1.
     */
    private static int storedOrientation() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("SP_KEY_ORIENTATION", -2);
    }
}
