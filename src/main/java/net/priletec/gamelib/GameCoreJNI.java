/*
 * Bridges GameCore calls to native game code: each input, lifecycle and frame call goes to a
 * native method. Native code calls handleJNIGameCommand to pass commands on to the listener. The
 * constructor creates a sound pool and a SoundPalette whose loader uses the given asset name.
 * gameInitialize registers the sound callbacks before native initialization, and stepRun runs the
 * native main loop before stepping the sound palette. A touch move is sent only after a pointer
 * travels more than 20 pixels from the last point sent for it.
 */
package net.priletec.gamelib;

import android.content.Context;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.priletec.sound.SePool;
import net.priletec.sound.SoundLoader;
import net.priletec.sound.SoundPalette;

public class GameCoreJNI extends GameCore {

    String tag = "GameCoreJNI";

    // タッチ位置の履歴
    Point[] lastTouchPoints = new Point[10];

    public GameCoreJNI(Context context, String soundIndexAssetName) {
        super();

        // サウンド関連の初期化
        SePool pool = new SePool(context, 60);
        SoundPalette.create(pool)
                .setCreater(new SoundLoader(context, soundIndexAssetName, pool));
    }

    @Override
    public void changeScreenSize(int width, int height) {
        nativeGameChangeScreenSize(width, height);
    }

    @Override
    public void gameFinalize() {
        nativeGameFinalize();
    }

    @Override
    public void gameInitialize(int screenWidth, int screenHeight) {

        // JavaとJNIのコールバックの橋渡し準備
        SoundPalette.instance().nativeRegisterCallbacks();

        // 初期化
        nativeGameInitialize(screenWidth, screenHeight);
    }

    /**
     * Each space-separated token that parses as an int is added as an Integer, and any other token
     * as a String. For example, args "3 up" give [3, "up"]. An empty args string gives one
     * empty-string argument, because split returns [""]. Returns the listener's result, or false
     * when no listener is set.
     */
    public boolean handleJNIGameCommand(String command, String spaceSeparatedArgs) {

        // コマンドを作成
        GameCommand cmd = new GameCommand(command);

        // 引数を分解
        String[] elems = spaceSeparatedArgs.split(" ");
        for (String s : elems) {

            try {
                cmd.addArg(Integer.parseInt(s));
            }
            catch (NumberFormatException e) {
                // 引数がString
                cmd.addArg(s);
            }
        }

        // コールバック
        if (listener != null)
            return listener.onCommand(cmd);

        return false;
    }

    native void nativeGameChangeScreenSize(int width, int height);
    native void nativeGameFinalize();
    native void nativeGameInitialize(int screenWidth, int screenHeight);
    native void nativeGameKeyEvent(int eventNum, int keyCode);
    native void nativeGameMainLoop();
    native void nativeGamePadEvent(int eventNum, int keyCode);
    native void nativeGamePause();
    native void nativeGameResume();
    native void nativeGameSubLoop();
    native void nativeGameTiltEvent(int pitch, int roll, int yaw);
    native void nativeGameTouchEvent(int eventNum, int x, int y, int pId, int pCount, int index);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Event number 0 marks a press and 1 (in onKeyUp) a release; both methods always report
        // the key as handled.
        nativeGameKeyEvent(0, keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        nativeGameKeyEvent(1, keyCode);
        return true;
    }

    @Override
    public void onPadEvent(int eventNum, int keyCode) {
        nativeGamePadEvent(eventNum, keyCode);
    }

    @Override
    public void onTiltEvent(int pitch, int roll, int yaw) {
        nativeGameTiltEvent(pitch, roll, yaw);
    }

    @Override
    public void onTouchEvent(MotionEvent motion) {

        int index;
        int id;

        switch(motion.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Takes the changed pointer's index from the action bits; for example, a second
                // finger going down gives index 1.
                index = (motion.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = (int)motion.getX(index);
                int y = (int)motion.getY(index);
                // History is keyed by pointer id, not by index, because an id stays with its
                // finger while indexes shift as other fingers lift.
                id = motion.getPointerId(index);
                // The stored point is set on down and on each move sent, so move distance below is
                // measured from the last point passed on.
                lastTouchPoints[id] = new Point(x, y);
                // Touch kinds sent to native code are 0 for down, 2 for move and 1 for up; the
                // last two arguments are always 1 and 0.
                nativeGameTouchEvent(0, x, y, id, 1, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                int pCount = motion.getPointerCount();
                for(int i=0; i<pCount; ++i) {
                    x = (int) motion.getX(i);
                    y = (int) motion.getY(i);
                    id = motion.getPointerId(i);

                    // 前回の位置を取得
                    Point last = lastTouchPoints[id];

                    // 移動量が一定以上の場合のみイベント送信
                    int dx = last.x - x;
                    int dy = last.y - y;
                    double length = Math.sqrt(dx * dx + dy * dy);
                    // Distance is measured from the last point sent. For example, a move from
                    // (100,100) to (112,116) gives dx=-12 and dy=-16, so the length is exactly 20
                    // and nothing is sent; one pixel further, the move is sent and becomes the new
                    // reference point.
                    if (length > 20) {
                        lastTouchPoints[id] = new Point(x, y);
                        nativeGameTouchEvent(2, x, y, id, 1, 0);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                index = (motion.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                x = (int)motion.getX(index);
                y = (int)motion.getY(index);
                id = motion.getPointerId(index);
                // Up is sent without a distance check and leaves the stored point in place; the
                // next down for this id overwrites it.
                nativeGameTouchEvent(1, x, y, id, 1, 0);
                break;
        }
    }

    @Override
    public void pause() {
        nativeGamePause();
    }

    @Override
    public void resume() {
        nativeGameResume();
    }

    /**
     * Called once per drawn frame: first the native game step, then the sound palette's step.
     */
    @Override
    public void stepRun() {

        // メインループ
        nativeGameMainLoop();

        // サウンド
        SoundPalette.instance().stepRun();
    }
}
