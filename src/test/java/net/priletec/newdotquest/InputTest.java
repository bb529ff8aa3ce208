/*
 * Feeds key, touch and tilt input to a started game and checks, through the lines
 * GameTest.coreCalls captures, which native core calls it becomes and with what arguments. Keys go
 * through the activity's dispatchKeyEvent; touches go through the game view, which scales them to
 * the logical size, or straight to GameCoreJNI.onTouchEvent, which takes the coordinates as given.
 * The first number after the call name is the action, and these tests show 0 for down, 1 for up
 * and 2 for move.
 */
package net.priletec.newdotquest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import net.priletec.gamelib.GameCoreJNI;

import org.junit.Test;

public class InputTest extends GameTest {

    @Test
    public void padKeysBecomePadEvents() {
        NewDotQuestActivity activity = start(NewDotQuestActivity.class);
        // Pairs of an Android key code and the pad number the core should receive; several keys
        // share one pad number.
        int[][] keyToPad = {
                {KeyEvent.KEYCODE_BACK, 2}, {KeyEvent.KEYCODE_BUTTON_B, 2},
                {KeyEvent.KEYCODE_DPAD_UP, 12}, {KeyEvent.KEYCODE_DPAD_RIGHT, 13},
                {KeyEvent.KEYCODE_DPAD_DOWN, 14}, {KeyEvent.KEYCODE_DPAD_LEFT, 15},
                {KeyEvent.KEYCODE_DPAD_CENTER, 1}, {KeyEvent.KEYCODE_ENTER, 1}, {KeyEvent.KEYCODE_BUTTON_A, 1},
                {KeyEvent.KEYCODE_BUTTON_Y, 0}, {KeyEvent.KEYCODE_MENU, 0},
                {KeyEvent.KEYCODE_BUTTON_L1, 6}, {KeyEvent.KEYCODE_1, 6},
                {KeyEvent.KEYCODE_BUTTON_R1, 7}, {KeyEvent.KEYCODE_3, 7},
        };
        for (int[] pair : keyToPad) {
            // An array, so the lambda can store both results.
            boolean[] consumed = new boolean[2];
            assertEquals("key " + pair[0],
                    asList("nativeGamePadEvent 0 " + pair[1], "nativeGamePadEvent 1 " + pair[1]),
                    coreCalls(() -> {
                        consumed[0] = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pair[0]));
                        consumed[1] = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, pair[0]));
                    }));
            // Every mapped key must be reported consumed on both down and up.
            assertTrue(consumed[0] && consumed[1]);
        }
    }

    @Test
    public void otherKeysReachTheCoreThroughTheGameView() {
        NewDotQuestActivity activity = start(NewDotQuestActivity.class);

        // A key missing from the pad table goes to nativeGameKeyEvent with its Android key code;
        // 29 is KeyEvent.KEYCODE_A.
        assertEquals(asList("nativeGameKeyEvent 0 29", "nativeGameKeyEvent 1 29"), coreCalls(() -> {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        }));
    }

    @Test
    public void touchesAreScaledToTheLogicalSizeAndSentForTheActingPointer() {
        NewDotQuestActivity activity = start(NewDotQuestActivity.class);
        View view = gameView(activity);

        // A touch at the view's full width and height arrives as 640 960, so view coordinates are
        // scaled to a 640 by 960 logical size in portrait, and 0,0 stays 0,0.
        assertEquals(asList("nativeGameTouchEvent 0 640 960 0 1 0", "nativeGameTouchEvent 1 0 0 0 1 0"), coreCalls(() -> {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, view.getWidth(), view.getHeight()));
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
        }));

        GameCoreJNI core = activity.getGameCore();
        // Puts pointer index 1 into the action's pointer index bits, as ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP carry it.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Only the acting second pointer is reported, with its own 300,400 rather than the first
        // pointer's 10,10; the field after the coordinates is 1 here where single touches give 0.
        assertEquals(asList("nativeGameTouchEvent 0 300 400 1 1 0", "nativeGameTouchEvent 1 300 400 1 1 0"), coreCalls(() -> {
            core.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | second, 300, 400));
            core.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | second, 300, 400));
        }));
    }

    @Test
    public void moveIsSentOnlyBeyondTwentyPixelsFromTheDown() {
        GameCoreJNI core = start(NewDotQuestActivity.class).getGameCore();

        // From the down at 100,100, the move to 112,116 is exactly 20 pixels away (the square root
        // of 144 + 256) and is not sent; 112,117 is about 20.8 away and is.
        assertEquals(asList("nativeGameTouchEvent 0 100 100 0 1 0", "nativeGameTouchEvent 2 112 117 0 1 0"), coreCalls(() -> {
            core.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
            core.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 112, 116));
            core.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 112, 117));
        }));
    }

    @Test
    public void tiltReachesTheCore() {
        GameCoreJNI core = start(NewDotQuestActivity.class).getGameCore();

        // The three tilt values pass through unchanged, sign included.
        assertEquals(asList("nativeGameTiltEvent 10 -20 30"), coreCalls(() -> core.onTiltEvent(10, -20, 30)));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // A single pointer, with down time and event time both now and no meta state.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A first pointer at 10,10 and a second, with id 1, at x,y. */
    private static MotionEvent twoPointers(int action, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 10 : x;
            coords[i].y = i == 0 ? 10 : y;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers with precision 1 on both axes and zero for meta state, buttons, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
