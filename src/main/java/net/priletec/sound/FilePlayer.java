/*
 * Plays one sound, stored as a byte range of an archive file, through a MediaPlayer.
 * openAndPrepare builds and prepares the player; after a load or playback error the player is
 * released and set to null, and the next play() opens it again. The public methods that touch the
 * player lock on the instance, and so does the error callback. Volume is kept in a static field,
 * so the last volume set by any instance applies to every later play().
 */
package net.priletec.sound;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class FilePlayer implements SoundPlayer {
    MediaPlayer player;
    /**
     * Volume 0-100 shared by all instances; play() divides it by 100, so 70 becomes 0.7f on both
     * channels.
     */
    static int globalVolume = 100;

    String name;
    String path; // sound archive file path
    SoundListener listener = null;
    int offset;
    int length;
    /**
     * Only the constructor clears this; setLooping2(-1) sets it, and play() reapplies it to each
     * newly opened player.
     */
    boolean looping;
    
    public FilePlayer(String name, String path, int offset, int length) {
    	this.path = path;
    	this.offset = offset;
    	this.length = length;
        this.name = name;
    	this.looping = false;
        openAndPrepare();
    }

    private void openAndPrepare() {
        player = new MediaPlayer();
        player.setLooping(false);
        // Releasing here and setting player to null makes play() reopen the file; returning true
        // tells MediaPlayer the error was handled, so no completion callback follows.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
                synchronized (FilePlayer.this) {
                    try {
						mp.release();
                    } catch (IllegalStateException e) {
						e.printStackTrace();
					}
                    player = null;

                    if (listener != null) {
                        listener.onLoadError();
                    }
                }
                return true;
			}
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    // Completion is reported only for one-shot playback.
                    if (!looping) {
                        listener.onCompletedPlay(FilePlayer.this);
                    }
                }
            }
        });
   
        File file = new File(path);
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            FileDescriptor fd = in.getFD();
            // Plays only this entry's bytes: offset and length give its position inside the
            // archive, as read by SoundLoader.
            player.setDataSource(fd, offset, length);
            player.prepare();
        } catch (IllegalArgumentException |
                 IllegalStateException |
                 Resources.NotFoundException |
                 IOException e) {
            Log.e("sound", "setDataSource() error");
            e.printStackTrace();
            // As after a playback error, the player is released so that the next play() opens the
            // file again.
            release();
            if (listener != null) {
                listener.onLoadError();
            }
        } finally {
            // The stream is closed on every path, including after a successful prepare.
            try {
                if (in != null) { in.close(); }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }
    
    public void update() {
    }
    
    /**
     * Does nothing once released; player becomes null so that play() reopens the file.
     */
    public void release() {
        synchronized (this) {
            if (player == null) {
                return;
            }
            try {
                player.release();
                player = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }
    
    public void play() {
        synchronized (this) {
            try {
                // A released or failed player is reopened here; the reopen can fail and leave
                // player null, hence the second check.
                if (player == null) {
                    openAndPrepare();
                }
                if (player != null) {
                    // ループ設定
                    player.setLooping(looping);
                    player.setVolume(globalVolume / 100.0f,
                            globalVolume / 100.0f);
                    player.start();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(SoundListener listener) {
        this.listener = listener;
    }
    
    /**
     * Only a count of -1 has an effect; any other count leaves the looping state as it is.
     */
    public void setLooping2(int count) {
        synchronized (this) {
            if (player != null) {
                if (count == -1) {
                    looping = true;
                    try {
                        player.setLooping(true);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (count == -1) {
                    looping = true;
                }
            }
        }
    }
    
    public void setVolume(int volume) {
        synchronized (this) {
            // Updates the shared static volume even when no player is open.
            globalVolume = volume;
            if (player != null) {
                float vm = volume / 100.0f;
                try {
                    player.setVolume(vm, vm);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isPlaying() {
        synchronized (this) {
            if (player != null) {
                return player.isPlaying();
            }
        }
        return false;
    }
    
    public void pause() {
        synchronized (this) {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                try {
                    player.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Pauses rather than resetting, so a later play() continues from the current position.
     */
    public void stop() {
        synchronized (this) {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                try {
                    player.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
