/*
 * One archive entry: its name and the byte range of its data.
 */
package net.priletec.sound;

class SoundEntry {
	String name;
	int offset;
	int length;
}
