/*
 * Abstract game engine driven by a view. Subclasses receive the screen size, lifecycle calls, and
 * key, pad, tilt and touch input, and they advance one frame per stepRun call. The CommandListener
 * set here is kept in a protected field so that subclasses can pass commands to it.
 */
package net.priletec.gamelib;

import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class GameCore {

    protected CommandListener listener;

    public abstract void changeScreenSize(int screenWidth, int screenHeight);
    public abstract void gameFinalize();
    public abstract void gameInitialize(int screenWidth, int screenHeight);
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
    public abstract boolean onKeyUp(int keyCode, KeyEvent event);
    public abstract void onPadEvent(int eventNum, int keyCode);
    public abstract void onTiltEvent(int x, int y, int z);
    public abstract void onTouchEvent(MotionEvent motion);
    public abstract void pause();
    public abstract void resume();
    public abstract void stepRun();

    /**
     * コマンドリスナーを設定する。
     *
     * @param listener リスナー
     */
    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

}
