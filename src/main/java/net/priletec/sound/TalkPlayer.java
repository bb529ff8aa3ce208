/*
 * Talk sound player: play() starts a single looping stream and keeps it alive for two update()
 * calls, so repeated plays extend that one stream instead of stacking new ones.
 */
package net.priletec.sound;

import android.content.Context;
import android.media.SoundPool;

public class TalkPlayer extends PoolPlayer {

	int streamId = 0;
    int holdCount = 0;

    TalkPlayer(Context ctx, SoundPool plpool, String path, String name, long offset, long length) {
    	super(ctx, plpool, path, name, offset, length);
    }
    
	public void update(){
    	if(holdCount > 0){
    		holdCount--;
    	}
		if(holdCount <= 0 && streamId != 0){
			pool.stop(streamId);
			streamId = 0;
		}
	}
    
	public void play(){
		if(streamId == 0){
			streamId = pool.play(soundId, volume, volume, 0, -1, 0.99f);
		}
		holdCount = 2;
		listener.onCompletedPlay(this);
	}

}
