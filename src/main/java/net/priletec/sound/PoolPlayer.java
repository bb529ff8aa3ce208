/*
 * Plays a short sound effect loaded into a shared SoundPool from a byte range of the archive file.
 * Playback is fire-and-forget: the listener is told of completion as soon as play is issued, and
 * looping, pause, stop and release do nothing.
 */
package net.priletec.sound;

import android.content.Context;
import android.media.SoundPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class PoolPlayer implements SoundPlayer {

    int soundId;
    String name;
    SoundListener listener = null;    //!< 再生完了通知
    String path; // sound archive file path
    SoundPool pool;
    float volume = 1.0f;
    
    PoolPlayer(Context ctx, SoundPool plpool, String path, String name, long offset, long length) {
        pool = plpool;
        this.path = path;
        this.name = name;
        try (FileInputStream in = new FileInputStream(path)) {
	        FileDescriptor fd = in.getFD();
	        this.soundId = this.pool.load(fd, offset, length, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    @Override
    public String getName() {
        return name;
    }
    
    public void update() {
    }
    
    public void release() {
    }
    
    public void play() {
        // Plays once (loop 0) at normal rate 1.0 with priority 0, using the volume from the last
        // setVolume call, full volume by default.
        pool.play(soundId, volume, volume, 0, 0, 1.0f);
        if (listener != null) {
            listener.onCompletedPlay(this);
        }
    }

    public void setListener(SoundListener listener) {
        this.listener = listener;
    }
    
    public void setLooping2(int count) {
        // SoundPool 1 shot ok
    }
    
    public void setVolume(int volume) {
        // Scales 0-100 to 0.0-1.0, so 70 gives 0.7f.
        this.volume = volume / 100.0f;
    }

    public boolean isPlaying() {
        return false;
    }
    
    public void pause() {
    }

    public void stop() {
    }

}
