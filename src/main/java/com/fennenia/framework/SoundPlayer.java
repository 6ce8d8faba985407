package com.fennenia.framework;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

final class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
										MediaPlayer.OnVideoSizeChangedListener {

	final SoundManager owner;
	int cachedDuration;
	String path;
	public MediaPlayer player;
	boolean completed;
	//variables for visualizer
	Visualizer visualizer;
	int captureSize;
	byte[] waveform;
	boolean visualizerEnabled;
	private boolean pausedByUs;
	
	/**
	 * Replaces the ".caf" extension with ".3gp", e.g. "a.caf" becomes "a.3gp".
	 */
	public SoundPlayer(SoundManager owner, String path)
	{
		this.owner = owner;
		captureSize = 0;
		visualizerEnabled = false;
		pausedByUs = false;
		//set extensions for android
		path = path.replace(".caf", ".3gp");
		
		cachedDuration = 0;
		player = null;
		this.path = path;
		completed = false;
	}
	
	//find size for capture visualizer
	private static int pickCaptureSize(int[] sizes){
		
		// Takes the largest size at most 2048. For example, a range of {128, 1024} gives 1024. If
		// every size exceeds 2048, the first is kept.
		int result = sizes[0];
		
		for(int i = 0; i < sizes.length; i++){
			
			if (sizes[i] <= 2048 && sizes[i] > result) {
	            result = sizes[i];
	            if (result == 2048) break;
	        }
		}
		
		return result;
	}
	
	private void preparePlayer()
	{
		// The player is created lazily and again after release or completion. Listeners are set
		// before prepareAudio.
		if(player == null)
		{
			completed = false;
			player = SoundManager.createPlayer();
		
			player.setOnVideoSizeChangedListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			owner.prepareAudio(player,path);
		}
		//enable visualizer if it was enabled before
		if(visualizerEnabled)
			enableVisualizer();

	}
	
	public final int getDuration()
	{
		// Only a positive duration is cached, so 0 is queried again next time.
		if(cachedDuration > 0)
			return cachedDuration;
		
		synchronized(this)
		{
			if(player == null)
				preparePlayer();
		
			cachedDuration = player.getDuration();
		}
		return cachedDuration;
	}
	
	public final void setVolume(float volume)
	{
		synchronized(this)
		{
			if(player == null)
				preparePlayer();
		
			player.setVolume(volume,volume);
		}
	}
	
	final void play(boolean loop)
	{
		synchronized(this)
		{
			if(player == null)
				preparePlayer();
		
			completed = false;
			player.setLooping(loop);
			player.start();
		}
	}

	public final boolean isPlaying()
	{
		synchronized(this)
		{
			return (player != null) && player.isPlaying();
		}
	}
	
	public final void stop()
	{
		synchronized(this)
		{
			if(player != null)
			{
				SoundManager.releasePlayer(player);	
				player = null;
			}
		}
	}

	public final void release()
	{
		synchronized(this)
		{
			if(player != null)
			{
				SoundManager.releasePlayer(player);	
				player = null;
			}
		}
	}
	
	/***
	 * enable the visualizer to detect volume within the soundplayer
	***/ 
	public final void enableVisualizer(){
		
		//so that the visualizer is enabled again when a new player is prepared
		visualizerEnabled = true;
		
		//release current visualizer
		if(visualizer != null){

			visualizer.release();
			visualizer = null;
		}
		
		int audioSessionId = 0;
		synchronized(this)
		{
			if(player != null)
				audioSessionId = player.getAudioSessionId();
		}
			
		// The session id is 0 while there is no player. The flag stays set, so the next
		// preparePlayer creates the visualizer.
		if(audioSessionId != 0){
			
			visualizer = new Visualizer(audioSessionId);
			
			//set capture size
			int[] range = Visualizer.getCaptureSizeRange();
	        captureSize = pickCaptureSize(range);
			visualizer.setCaptureSize(captureSize);
			
			//set scale mode
			visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
			
			//enable 
			visualizer.setEnabled(true);
			
			//create array
			waveform = new byte[captureSize];
		}
	}
	
	/**
	 * get the volume level from visualizer
	 * **/
	public final int getVolumeLevel(){
		
		int volume = 0;
		int sum = 0;
		
		//get wave form data for volume
		if(visualizer != null && visualizer.getWaveForm(waveform) == 0){

			// Samples are unsigned 8-bit centred on 128. A byte 0xC0 gives 192 - 128 = 64. The
			// loop keeps the peak.
			for(int i = 0; i < captureSize; i++){
				
				//transform to scale at value 128				
				int level = (waveform[i] & 0x00FF) - 128;
				
				//set maximum
				if(sum < level)
					sum = level;
			}
			
			// For example, a peak of 64 gives (64 - 10) / 12 = 4. Peaks up to 21 give 0.
			volume = (sum - 10) / 12;
		}
		
		return (volume > 10) ? 10 : volume;
	}
	
	/**
	 * void pause()
	 * 
	 * pause if playing, set our variable for pausedByUs
	**/

	public final synchronized void pause()
	{
		// Marks only sounds that were really playing, so resume never starts a stopped sound.
		if(isPlaying()){

			pausedByUs = true;
			//set flag, and pause
			player.pause();
		}
	}
	
	/**
	 * void resume()
	 * 
	 * check if the pause was by us and if it was start
	**/

	public final synchronized void resume()
	{
		// Restarts only what this class paused. The flag clears once used.
		if(pausedByUs && player != null){
			
			player.start();
			pausedByUs = false;
		}
	}
	
	public void onCompletion(MediaPlayer mediaPlayer) {
			         
		// The player is released on completion, and the next play creates a fresh one.
		completed = true;
		release();
	}
	
	 //does nothing
	public void onPrepared(MediaPlayer mediaPlayer) {

	}
	
	//does nothing
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		
	}
}
