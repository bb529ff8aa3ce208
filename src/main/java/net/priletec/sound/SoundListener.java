/*
 * Callbacks a player uses to report load failures and finished playback.
 */
package net.priletec.sound;

public interface SoundListener {
	
	public void onLoadError();
	public void onCompletedPlay(SoundPlayer player);
}
