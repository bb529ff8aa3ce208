/*
 * Owns the SoundPool shared by all sound-effect players, plus the list of those players, which is
 * searched by name. The pool is built with media usage and a stream limit equal to maxStreams.
 */
package net.priletec.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;

public class SePool {

    private ArrayList<PoolPlayer> players;
    private int maxStreams;
    private Context context;

    public SoundPool pool;
    public SePool(Context ctx, int maxStreams) {
        this.context = ctx;
        this.maxStreams = maxStreams;
        this.players = new ArrayList<PoolPlayer>();
    	AudioAttributes attr = new AudioAttributes.Builder()
    			.setUsage(AudioAttributes.USAGE_MEDIA)
    			.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
    			.build();
    	pool = new SoundPool.Builder()
    			.setAudioAttributes(attr)
    			.setMaxStreams(this.maxStreams)
    			.build();
    }

    public void addPlayer(PoolPlayer player){
    	players.add(player);
    }

    
    public PoolPlayer findPlayer(String name){
    	 
    	for(PoolPlayer player: players){
    		// Linear search, so the first player added under a name wins.
    		if(player.name.equals(name)){
    			return player;
    		}
    	}
    	return null;
    }

    public void addEffect(String idxpath, String filename, long offset, long length) {
    	// maxStreams also caps how many effects are loaded: with 4, the fifth and later addEffect
    	// calls are ignored. addPlayer has no such limit.
    	if(maxStreams <= players.size()){
    		return;
    	}
        players.add(new PoolPlayer(context, pool, idxpath, filename, offset, length));
    }

}
