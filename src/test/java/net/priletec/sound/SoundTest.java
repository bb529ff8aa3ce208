/*
 * Exercises the sound palette that the started activity creates. Its loader splits the archive's
 * sounds between a shared pool and players reading from the archive file; BGM slots loop and
 * follow pause, restart, stop and volume; a talk sound is cut a set number of steps after its last
 * play; and finished sounds are reported to the core by name. Private fields are read by
 * reflection to reach the pool, loader and BGM table. Two tests cover a FilePlayer: its error
 * callback waits on its lock, and one built before its archive exists opens it on play.
 */
package net.priletec.sound;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Hashtable;

import net.priletec.newdotquest.GameTest;
import net.priletec.newdotquest.NewDotQuestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Plays the native core's part: it drives the palette that the started activity made. */
public class SoundTest extends GameTest {

    private SoundPalette palette;

    @Before
    public void startTheGame() {
        start(NewDotQuestActivity.class);
        // The activity's start-up created this singleton, and GameTest destroys it after each
        // test.
        palette = SoundPalette.instance();
    }

    @Test
    public void theArchiveIsLoadedIntoPoolAndFilePlayers() {
        SePool pool = ReflectionHelpers.getField(palette, "sePool");
        SoundFactory loader = ReflectionHelpers.getField(palette, "creater");

        // se_select is pooled and create returns that same pooled object; se_talk is pooled as a
        // TalkPlayer; se_kabe is not pooled, so create gives a FilePlayer, as for bgm_title.
        PoolPlayer effect = pool.findPlayer("se_select");
        assertFalse(effect instanceof TalkPlayer);
        assertSame(effect, loader.create("se_select", "audio/x-wav"));
        assertTrue(pool.findPlayer("se_talk") instanceof TalkPlayer);
        assertNull(pool.findPlayer("se_kabe"));
        assertTrue(loader.create("se_kabe", "audio/x-wav") instanceof FilePlayer);
        assertTrue(loader.create("bgm_title", "audio/x-wav") instanceof FilePlayer);
    }

    @Test
    public void bgmPlaysLoopedAndFollowsItsControls() {
        assertTrue(palette.addBgmWav(1, "bgm_title"));
        assertTrue(palette.addBgmMidi(2, "se_kabe"));

        assertTrue(palette.playBgm(1));
        assertTrue(palette.isPlaying(1));
        // A BGM loops and starts at volume 0.7.
        assertTrue(bgm(1).player.isLooping());
        assertEquals(0.7f, shadowOf(bgm(1).player).getLeftVolume(), 0.001f);

        // Playing another slot stops the first, so only one BGM plays at a time.
        palette.playBgm(2);
        assertFalse(palette.isPlaying(1));
        assertTrue(palette.isPlaying(2));

        palette.pause();
        assertFalse(palette.isPlaying(2));
        // restart resumes the paused BGM and returns true.
        assertTrue(palette.restart());
        assertTrue(palette.isPlaying(2));

        // The volume is a percentage: 40 becomes 0.4 on the current BGM's player.
        palette.setSoundVolume(40);
        assertEquals(0.4f, shadowOf(bgm(2).player).getLeftVolume(), 0.001f);

        // After stop there is nothing to restart, so restart returns false.
        assertTrue(palette.stop());
        assertFalse(palette.isPlaying(2));
        assertFalse(palette.restart());

        // removeBGM drops the slot from the table; clear keeps slot 1 in the table but leaves its
        // player field null.
        palette.removeBGM(2);
        assertNull(bgm(2));
        palette.clear();
        assertNull(bgm(1).player);
    }

    @Test
    public void talkStopsTwoStepsAfterItsLastPlay() {
        palette.addBgmWav(3, "se_talk");
        TalkPlayer talk = (TalkPlayer) palette.getPlayer(3, bgms());

        // Counting starts again at each play: one step after the second play the stream is still
        // set, and the second step clears streamId to 0.
        palette.playSe(3);
        palette.stepRun();
        palette.playSe(3);
        palette.stepRun();
        assertNotEquals(0, talk.streamId);
        palette.stepRun();
        assertEquals(0, talk.streamId);
    }

    @Test
    public void finishedSoundsReachTheCoreByName() {
        palette.addBgmWav(1, "se_select");
        palette.addBgmWav(2, "se_kabe");

        // A pooled sound reports completion within playSe itself.
        assertEquals(asList("nativeOnCompletedPlay se_select"), coreCalls(() -> palette.playSe(1)));
        // A file sound reports only when its MediaPlayer completes, so the looper is advanced 2
        // seconds, past the one second of the default MediaInfo given in GameTest.
        assertEquals(asList("nativeOnCompletedPlay se_kabe"), coreCalls(() -> {
            palette.playSe(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }));
    }

    @Test
    public void unknownNamesAreRefused() {
        // Names missing from the archive are refused, and slot 5 stays empty, so play and
        // isPlaying answer false as well.
        assertFalse(palette.addBgmWav(5, "nothing"));
        assertFalse(palette.addBgmMidi(5, "nothing"));
        assertFalse(palette.playSe(5));
        assertFalse(palette.playBgm(5));
        assertFalse(palette.isPlaying(5));
    }

    @Test
    public void anErrorWaitsWhileAnotherCallHoldsThePlayer() throws InterruptedException {
        palette.addBgmWav(1, "bgm_title");
        FilePlayer bgm = bgm(1);
        MediaPlayer errored = bgm.player;
        // This thread holds the FilePlayer's monitor while the error callback runs on another
        // thread; after 200 ms player is still set, so the callback waits on the same lock and
        // clears player only once the lock is released.
        Thread error = new Thread(() -> shadowOf(errored).invokeErrorListener(1, 0));
        synchronized (bgm) {
            error.start();
            error.join(200);
            assertNotNull(bgm.player);
        }
        error.join();
        assertNull(bgm.player);
    }

    @Test
    public void aPlayerMadeWhileItsArchiveIsMissingOpensItAtItsNextPlay() throws IOException {
        File archive = new File(RuntimeEnvironment.getApplication().getCacheDir(), "late.dat");
        // Built while the archive file does not exist yet; the file is created before play.
        FilePlayer late = new FilePlayer("bgm_title", archive.getPath(), 0, 100);
        assertTrue(archive.createNewFile());
        late.play();
        assertTrue(late.isPlaying());
    }

    /**
     * The BGM table is private, so it is read by field name.
     */
    private Hashtable<Integer, SoundPlayer> bgms() {
        return ReflectionHelpers.getField(palette, "bgms");
    }

    private FilePlayer bgm(int no) {
        return (FilePlayer) palette.getPlayer(no, bgms());
    }
}
