/*
 * Indexes a sound archive when constructed and hands out players from it. Each se_ effect with an
 * audio extension is loaded into the SePool under its name without the extension, for example
 * se_hit.wav under se_hit. Every entry is also kept in a table, so create() can build a
 * file-streaming player for the other sounds.
 */
package net.priletec.sound;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class SoundLoader implements SoundFactory {

	Hashtable<String, SoundEntry> entries;
	Context context;
	String indexPath;
	SePool sePool;

	public SoundLoader(Context ctx, String path, SePool spl) {
		context = ctx;
		entries = new Hashtable<String, SoundEntry>();
		indexPath = path;
		sePool = spl;
		File file = new File(path);
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			// reads entries until the end of the file
			for (;;) {
				// At the end of the file readUTF throws an EOFException, which is an IOException,
				// and the catch below absorbs it; this is the only way out of the loop.
				SoundEntry entry = new SoundEntry();
				entry.name = in.readUTF();
				entry.length = in.readInt();
				// The data follows the name (a 2-byte length plus its bytes) and the 4-byte
				// length, so a first entry named se_a.ogg starts at offset 2+8+4 = 14.
				entry.offset = (int) in.getFilePointer();
				entries.put(entry.name, entry);
				in.skipBytes(entry.length);
				
				if(entry.name.startsWith("se_") &&
					!entry.name.equals("se_kabe.ogg") &&
							(entry.name.endsWith(".mp3") || entry.name.endsWith(".wav") || entry.name.endsWith(".ogg"))){
					String seKey = entry.name;
					int pos = seKey.lastIndexOf('.');
					if(pos != -1){
						seKey = seKey.substring(0, pos);
					}
					Log.d("sound", "load sePool = " + seKey);
					if(seKey.equals("se_talk")){
						sePool.addPlayer(new TalkPlayer(context, sePool.pool, path, seKey, entry.offset, entry.length));
					}else{
						sePool.addEffect(path, seKey, entry.offset, entry.length);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public SoundPlayer create(String filename, String mimeType) {
		SoundPlayer player = null;
		
		// soundPool
		player = sePool.findPlayer(filename);
		if(player != null){
			return player;
		}
		
		// mp3...
		SoundEntry entry = entries.get(filename + ".mp3");
		if (entry == null) {
			entry = entries.get(filename + ".wav");
		}
		if (entry == null) {
			entry = entries.get(filename + ".ogg");
		}
		if (entry != null) {
			player = new FilePlayer(filename, indexPath, entry.offset, entry.length);
		}
		return player;
	}

}
