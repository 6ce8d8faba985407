package com.fennenia.framework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for sound backends. Subclasses load and play sounds. This class keeps delayed plays in
 * pendingEvents until processPending starts them.
 */
public abstract class SoundManager2 {
	protected Context context;
	protected AssetManager assets;
	private String privateDir;
	private long pausedAt;
	List pendingEvents = new ArrayList();
	
	SoundManager2(Context context) {
		this.context = context;
		assets = this.context.getAssets();
		privateDir = this.context.getFilesDir().getAbsolutePath() + File.separator;
	}
	
	private static int idCounter = 1;
	/**
	 * Pre-increments, so the first id is 2. After Integer.MAX_VALUE the counter wraps to 1, so 1
	 * is returned only after a wrap.
	 */
	protected static int generateId() {
		if(idCounter != Integer.MAX_VALUE) {
			++idCounter;
		} else {
			idCounter = 1;
		}
		return idCounter;
	}

	public abstract int loadSound(String sound);
	
	public abstract void setVolume(int soundId, float volume);
	
	protected abstract void playNow(int soundId, boolean loop);
	
	/**
	 * Plays the sound now, or queues it when a positive delay is given.
	 */
	public final void playAfter(int soundId, boolean isMusic, int delayInMillis, boolean loop) {
		// A zero or negative delay plays at once. playAt is an absolute wall-clock time: a 500 ms
		// delay at 10000 gives 10500.
		if(delayInMillis > 0) {
			DelayedSound e = new DelayedSound(delayInMillis + System.currentTimeMillis(), soundId, loop, isMusic);
			pendingEvents.add(e);
		} else {
			playNow(soundId, loop);
		}
	}
	
	public abstract boolean isPlaying(int soundId);

	/**
	 * Lookup order is assets audio/name, then the asset with .3gp/.mp3 changed to .ogg, then the
	 * private files dir, by the name and then by its .ogg form. Returns true only if setDataSource
	 * and prepare both succeed.
	 */
	protected final boolean prepareAudio(MediaPlayer player, String filename) {
		boolean loaded = false;
		
		//try load from assets first
		AssetFileDescriptor assetFd = null;
		try {
			assetFd = assets.openFd("audio/"+filename);
		} catch (Exception e) {
			//shut up if not found
		}

		if(assetFd == null) {
			//try to find ogg version
			String oggName = filename.replace(".3gp", ".ogg").replace(".mp3", ".ogg");
			try {
				assetFd = assets.openFd("audio/"+oggName);
			} catch (Exception e) {
				Log.e("soundItem failed to find sound", filename);
				assetFd = null;
			}			
		}
		
		if(assetFd != null) {
			try {
				player.setDataSource(assetFd.getFileDescriptor(),
						assetFd.getStartOffset(),
						assetFd.getLength());
				assetFd.close();
				player.prepare();
				loaded = true;
			} catch (Exception e) {
				Log.e("soundItem failed to prepare sound", filename);
			}		
		} else {
			//try to load from private folder
			String soundPath = privateDir + filename;
			File f = new File(soundPath);		
			if(!f.exists()) {
				//try same file name but ogg extension
				soundPath = soundPath.replace(".3gp", ".ogg").replace(".mp3", ".ogg");
				f = new File(soundPath);
			}
			if(f.exists()) {
				try {
					player.setDataSource(soundPath);
					player.prepare();
					loaded = true;
				} catch (Exception e) {
					Log.e("soundItem failed to play sound from private folder", filename);
				}			
			} 		
		}
		
		return loaded;
	}

	public abstract int getDuration(int soundId);
	
	public void pause() {
		pausedAt = System.currentTimeMillis();
	}
	
	/**
	 * Shifts every queued playAt by the paused span so paused time does not count toward delays.
	 * Paused 3000 ms, an event due at 10500 becomes 13500.
	 */
	public void resume() {
		long pausedTime = System.currentTimeMillis() - pausedAt;
		pausedAt = 0;
		Iterator it = pendingEvents.iterator();
		while(it.hasNext()) {
			DelayedSound e = (DelayedSound) it.next();
			e.playAt += pausedTime;  
		}
	}

	/**
	 * Stop a playing sound.
	 */
	public abstract void stopSound(int soundId);

	/**
	 * Release a sound's player and forget its id.
	 */
	public abstract void releaseSound(int soundId);

	/**
	 * Call this regularly; it starts every due event in list order. The index advances only when
	 * nothing is removed, because remove(i) shifts later items down.
	 */
	public final void processPending() {
		long now = System.currentTimeMillis();
		int i = 0;
		while(i < pendingEvents.size()) {
			DelayedSound e = (DelayedSound) pendingEvents.get(i);
			if(e.playAt <= now) {
				playNow(e.soundId, e.loop);
				
				pendingEvents.remove(i);
			} else {
				++i;
			}
		}
	}
	
	public abstract void startVolumeDetect(int soundId);

	public abstract int getVolume(int soundId);

	/**
	 * True while the id is queued or still playing.
	 */
	public final boolean isActive(int soundId) {
		boolean active = false;
		Iterator it = pendingEvents.iterator();
		while(it.hasNext()) {
			DelayedSound event = (DelayedSound) it.next();
			if(event.soundId == soundId) {
				active = true;
				break;
			} 
		}
		
		if(!active) {
			active = isPlaying(soundId);
		}
		return active;
	}
	
	/**
	 * Cancel a soundId, if its play timer is active, remove the timer also
	 */
	public final void cancel(int soundId) {
		// Removes only the first queued event with this id. stopSound runs only when nothing is
		// queued, so a sound both playing and queued keeps playing.
		Iterator it = pendingEvents.iterator();
		DelayedSound e = null;
		while(it.hasNext()) {
			e = (DelayedSound) it.next();
			if(e.soundId == soundId) {
				break;
			} else {
				e = null;
			}
		}
		
		if(e != null) {
			pendingEvents.remove(e);
		} else {
			stopSound(soundId);
		}
	}
}
