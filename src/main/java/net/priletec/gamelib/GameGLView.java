/*
 * OpenGL view that hosts a GameCore. When the surface is created, its renderer initializes the
 * game, notifies the listener and sets fixed GL state. It passes surface size changes to the core
 * and calls stepRun on each frame unless rendering is paused or no core is set. The drawing buffer
 * is fixed at 960x640 in landscape and 640x960 otherwise, and it is reset on configuration
 * changes. Touch coordinates are scaled from view pixels into that buffer. Key and touch events go
 * to the core when one is set, and otherwise to default handling.
 */
package net.priletec.gamelib;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameGLView extends GLSurfaceView {

    /**
     * Checked by the renderer on each frame; while it is true, the frame is neither cleared nor
     * stepped.
     */
    private boolean paused;
    private GlRenderer renderer;

    /**
     * May stay null; each use checks it, and input then falls back to the superclass.
     */
    private GameCore gameCore = null;
    GameViewListener viewListener = null;

    private String logTag = "GameGLView";
    /**
     * Drawing-buffer size in pixels, set by updateFixedSize from the orientation; it scales
     * touches and is the size passed to gameInitialize.
     */
    private int height = 640;
    private int width = 960;

    public GameGLView(Context context) {
        super(context);
        initView();
    }

    /**
     * The buffer size is matched to the current orientation before the renderer is attached.
     */
    private void initView() {

        // 画面サイズの固定
        updateFixedSize();

        // 描画を有効にする
        paused = false;

        // レンダラー設定
        renderer = new GlRenderer();
        setRenderer(renderer);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(logTag, "dispatchKeyEvent code=" + event.getKeyCode());

        return super.dispatchKeyEvent(event);
    }

    /*******************************************************************************************
     * 以下、ライフサイクル関連
     *******************************************************************************************/

    public void pauseRendering() {
        // Only makes onDrawFrame skip its work; it does not stop the GL thread from calling the
        // renderer.
        paused = true;
    }

    public void resumeRendering() {
        paused = false;
    }

    /*******************************************************************************************
     * 以下、イベント関連
     *******************************************************************************************/

    public void updateFixedSize() {

        Context context = getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.height = 640;
            this.width= 960;
        } else {
            this.height = 960;
            this.width = 640;
        }

        //回転に合わせて表示領域を変化させる
        getHolder().setFixedSize(width, height);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("screen","onConfigurationChanged view w = " + getWidth() + " h = " + getHeight());

        updateFixedSize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "keyDown code=" + keyCode);

        if (gameCore != null) {
            gameCore.onKeyDown(keyCode, event);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (gameCore != null) {
            gameCore.onKeyUp(keyCode, event);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {

        if (gameCore != null) {

            // 書き換え
            int rawX = (int)motion.getX();
            int rawY = (int)motion.getY();
            // Multiplies before dividing, which keeps integer precision. For example, in a
            // 1920x1080 landscape view, a touch at (960,540) becomes (960*960/1920, 540*640/1080)
            // = (480,320) in the buffer.
            int x = rawX * width / getWidth();
            int y = rawY * height / getHeight();
            motion.setLocation(x, y);

            // イベント実行
            gameCore.onTouchEvent(motion);

            return true;
        }

        else {
            return super.onTouchEvent(motion);
        }
    }

    /*******************************************************************************************
     * 以下、セッター
     *******************************************************************************************/

    public void setGameCore(GameCore gameCore) {
        this.gameCore = gameCore;
    }

    /**
     * リスナーを設定する。
     *
     * @param listener リスナー
     */
    public void setGameViewListener(GameViewListener listener) {
        this.viewListener = listener;
    }

    /*******************************************************************************************
     * 内部クラス
     *******************************************************************************************/

    class GlRenderer implements Renderer {

        @Override
        public void onDrawFrame(GL10 gl) {

            // The clear and the game step happen together, so a paused or core-less frame leaves
            // the buffer untouched.
            if (gameCore != null && !paused) {

                // 画面をクリア
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

                // イベント・ループ開始
                gameCore.stepRun();
            }
        }

        /**
         * The width and height parameters hide the view's fields, so the core receives the size GL
         * reports for the surface.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d("screen","onSurfaceChanged w = " + width + " h = " + height);
            Log.d("screen","onSurfaceChanged view w = " + getWidth() + " h = " + getHeight());

            if (gameCore != null) {
                gameCore.changeScreenSize(width, height);
            }

            gl.glViewport(0, 0, width, height);
        }

        /**
         * Runs on the GL thread each time a surface or context is created, so gameInitialize and
         * onSurfaceReady may run more than once.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            // ゲーム本体の初期化
            if (gameCore != null) {
                // Passes the fixed buffer fields, not a size reported by GL.
                gameCore.gameInitialize(width, height);
            }

            // リスナの実行
            if (viewListener != null) {
                viewListener.onSurfaceReady();
            }

            // This GL state is set after the core and the listener have run, so it overrides any
            // of the same settings they made.
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // ブレンドの設定
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            // テクスチャ
            gl.glEnable(GL10.GL_TEXTURE_2D);

            // デフォルトカラー
            gl.glColor4f(1.f, 1.f, 1.f, 1.f);

            // 背景クリア色
            gl.glClearColor(0, 0, 0, 1.f);
        }
    }
}
