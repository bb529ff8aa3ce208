/*
 * Checks that the phone and TV activities both finish start-up: the game data and a file named
 * after the resource version are written to the files directory, the progress panel is hidden, the
 * core exists and exactly one interstitial ad is shown. It also checks that the game view is the
 * frame's last child, sized to 3:2 or 2:3 inside the frame and centred. A failed ad load skips the
 * ad but the game still starts.
 */
package net.priletec.newdotquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import net.nend.android.NendAdInterstitial;
import net.priletec.gamelib.GameGLView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameTest {

    @Test
    public void phoneStartsTheGame() {
        assertStarted(start(NewDotQuestActivity.class));
    }

    @Test
    public void tvStartsTheGame() {
        assertStarted(start(TVNewDotQuestActivity.class));
    }

    @Test
    public void failedAdIsNotShownAndTheGameStillStarts() {
        // Every ad load in this test answers FAILED_AD_REQUEST; GameTest sets SUCCESS again
        // afterwards.
        NendAdInterstitial.setLoadStatusForTest(NendAdInterstitial.NendAdInterstitialStatusCode.FAILED_AD_REQUEST);

        NewDotQuestActivity activity = start(NewDotQuestActivity.class);

        assertNotNull(activity.getGameCore());
        // NendAdInterstitial.showAd logs under this tag, so an empty log means no ad was shown.
        assertTrue(ShadowLog.getLogsForTag("NendAdInterstitial").isEmpty());
    }

    private static void assertStarted(NewDotQuestActivity activity) {
        File filesDir = activity.getFilesDir();
        assertTrue(new File(filesDir, activity.getString(R.string.game_data)).isFile());
        assertTrue(new File(filesDir, String.valueOf(activity.getResources().getInteger(R.integer.resVer))).isFile());
        assertEquals(View.GONE, activity.findViewById(R.id.progressPanel).getVisibility());
        assertNotNull(activity.getGameCore());
        // One log entry means showAd ran exactly once during start-up.
        assertEquals(1, ShadowLog.getLogsForTag("NendAdInterstitial").size());

        GFlameLayout frame = activity.findViewById(R.id.frameLayout1);
        View game = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(game instanceof GameGLView);
        assertSame(game, frame.gameView);
        int w = frame.getWidth();
        int h = frame.getHeight();
        assertTrue(w > 0 && h > 0);
        // 3:2 when wider than tall, 2:3 otherwise.
        double widthParts = w > h ? 3 : 2;
        double heightParts = w > h ? 2 : 3;
        // For example, a 1080 by 1920 frame is taller than wide, so unit is min(540, 640) = 540,
        // the view is 1080 by 1620, at left 0 and top 150.
        double unit = Math.min(w / widthParts, h / heightParts);
        int expectedWidth = (int) (unit * widthParts);
        int expectedHeight = (int) (unit * heightParts);
        assertEquals(expectedWidth, game.getWidth());
        assertEquals(expectedHeight, game.getHeight());
        assertEquals((w - expectedWidth) / 2, game.getLeft());
        assertEquals((h - expectedHeight) / 2, game.getTop());
        // The frame itself must not already have the target ratio, or the checks above could not
        // tell a fitted view from one filling the frame.
        assertFalse(expectedWidth == w && expectedHeight == h);
    }
}
