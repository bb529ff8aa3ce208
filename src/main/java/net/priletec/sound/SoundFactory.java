/*
 * Builds a sound player for a sound name and MIME type.
 */
package net.priletec.sound;

public interface SoundFactory {
	public abstract SoundPlayer create(String filename, String mimeType);
}
