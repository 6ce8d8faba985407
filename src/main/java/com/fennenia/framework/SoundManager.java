/*
 * Maps int ids from generateId to SoundPlayer objects and forwards each per-id call to the
 * matching player. For an unknown id, calls do nothing or return false or 0, and some log a
 * warning. A SoundPlayer creates its MediaPlayer on first use through the static createPlayer. It
 * frees it through releasePlayer, which keeps activePlayers as the count of players not yet
 * released.
 */
package com.fennenia.framework;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SoundManager extends SoundManager2{

	Map sounds;
	static int activePlayers = 0;
	
	SoundManager(Context context)
	{
		super(context);
		
		sounds = new HashMap(30);
	}
	
	public static MediaPlayer createPlayer()
	{
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Counts up here and down in releasePlayer; unbalanced calls skew the count.
		activePlayers++;
		return player;
	}
	
	public static void releasePlayer(MediaPlayer player)
	{
		player.release();
		activePlayers--;
	}
	
	@Override
	public final int loadSound(String name)
	{
		// Only records the player; no MediaPlayer exists until the sound is first used.
		int key = generateId();
		SoundPlayer sound = new SoundPlayer(this,name);
		
		sounds.put(key,sound);
		return key;
	}
	
	@Override
	public final void setVolume(int id, float volume)
	{
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
		if(sound != null)
			sound.setVolume(volume);
	}
	
	@Override
	public final void playNow(int id, boolean loop)
	{
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
		if(sound != null)
			sound.play(loop);
		else
			Log.w("PlaySound not exist",""+id);
	}
	
	@Override
	public final boolean isPlaying(int id)
	{
		boolean playing;
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
			
		if(sound != null)
			 playing = sound.isPlaying();
		else
		{
			 Log.w("IsSoundPlaying not exist",""+id);
			 playing = false;
		}
		
		return playing;
	}
	
	@Override
	public final int getDuration(int id){
		
		int duration;
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
		if(sound != null)
			duration = sound.getDuration();
		else
		{
			duration = 0;
			 Log.w("GetsoundDuration not exist",""+id);
		}
		
		return duration;
	}
	
	@Override
	public final void pause()
	{
		super.pause();
		
		// An exception during the pass restarts it from the first sound, so the method returns
		// only after a full pass finishes without throwing.
		while(true)
		{
			try
			{
				Iterator sound = sounds.values().iterator();
				
				while(sound.hasNext())
					((SoundPlayer)sound.next()).pause();
				
				break;
			}
			catch(Exception ex){}
		}
	}
	
	@Override
	public final void resume()
	{
		super.resume();
		
		for(Iterator i = sounds.values().iterator(); i.hasNext(); )
			((SoundPlayer)i.next()).resume();
	}

	@Override
	public final void stopSound(int id) {
			
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
		if(sound != null)
			sound.stop();
	}
	
	@Override
	public final void releaseSound(int id){
		
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
		if(sound != null){
			
			sound.release();
			// Releases the player before removing it, so the id no longer resolves afterwards.
			sounds.remove(id);
		}
	}
	
	@Override
	public final void startVolumeDetect(int id){
		
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
		if(sound != null)
			sound.enableVisualizer();
	}
	
	@Override
	public final int getVolume(int id){
		
		int volume;
		SoundPlayer sound = (SoundPlayer)sounds.get(id);
		if(sound != null)
			volume = sound.getVolumeLevel();
		else
			volume = 0;
		
		// 0 is also returned when no visualizer is running, so it matches silence.
		return volume;
	}
}
