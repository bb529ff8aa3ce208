/*
 * Notified by GameGLView each time its GL surface is created, after the game is initialized.
 */
package net.priletec.gamelib;

public interface GameViewListener {

    void onSurfaceReady();
}
