/*
 * Tests sound playback, delayed starts, volume detection and WAV recording through the renderer's
 * sound calls, using Robolectric's media, visualizer and audio-record shadows. soundFile creates
 * an empty file and registers its media info, so the host's MediaPlayer can prepare it. The name
 * passed to CreateSound may have a different extension from the file created ("cafe_click.caf"
 * against "cafe_click.3gp"), so the host is expected to find the file under another extension.
 */
package com.fennenia.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/** A sound in the files folder, with the media info the host's player needs. */
	private static void soundFile(DDMActivity a, String name) throws Exception {
		File f = new File(a.getFilesDir(), name);
		new FileOutputStream(f).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
	}

	/**
	 * Reaches into the renderer's sound table by id, assuming the manager and its entries are the
	 * SoundManager and SoundPlayer types.
	 */
	private static SoundPlayer sound(DDMRenderer r, int id) {
		return (SoundPlayer) ((SoundManager) r.soundManager).sounds.get(id);
	}

	private static MediaPlayer player(DDMRenderer r, int id) {
		return sound(r, id).player;
	}

	@Test
	public void soundsPlayStopPauseAndRelease() throws Exception {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		soundFile(a, "cafe_click.3gp");
		int id = r.CreateSound("cafe_click.caf", false);
		assertEquals(1500, r.GetSoundDuration(id));

		// The third argument is a delay in ms and the fourth turns looping on.
		r.PlaySound(id, false, 0, true);
		assertTrue(r.IsSoundPlaying(id, false));
		assertTrue(player(r, id).isLooping());
		r.SetVolume(id, false, 0.5f);
		// SetVolume must reach the player's left channel as the given value.
		assertEquals(0.5f, shadowOf(player(r, id)).getLeftVolume(), 0);

		// Pausing the activity pauses a playing sound, and resuming must restart it.
		a.onPause();
		assertFalse(player(r, id).isPlaying());
		a.onResume();
		assertTrue(player(r, id).isPlaying());

		r.StopSound(id, false);
		assertFalse(r.IsSoundPlaying(id, false));

		r.ReleaseSound(id, false);
		// A released sound reports duration 0 and is not playing.
		assertEquals(0, r.GetSoundDuration(id));
		assertFalse(r.IsSoundPlaying(id, false));
	}

	@Test
	public void delayedPlayWaitsAndPausedTimeIsNotCounted() throws Exception {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		soundFile(a, "step.ogg");
		int id = r.CreateSound("step.mp3", false);
		r.PlaySound(id, false, 400, false);
		r.onDrawFrame(null);
		// A queued play already counts as playing although no player exists yet.
		assertTrue(r.IsSoundPlaying(id, false));
		assertNull(player(r, id));

		a.onPause();
		Thread.sleep(500);
		// The 500 ms spent paused is not counted toward the 400 ms delay, so the next frame still
		// starts nothing.
		a.onResume();
		r.onDrawFrame(null);
		assertNull(player(r, id));
		Thread.sleep(500);
		// After 500 ms of unpaused time the delay has passed, and this frame starts the player.
		r.onDrawFrame(null);
		assertTrue(player(r, id).isPlaying());

		// Stop takes a queued play away first and leaves a playing sound alone.
		r.PlaySound(id, false, 10000, false);
		r.StopSound(id, false);
		assertTrue(player(r, id).isPlaying());
		r.StopSound(id, false);
		assertFalse(r.IsSoundPlaying(id, false));
	}

	/** The host's capture size range, which Robolectric's visualizer leaves out. */
	@Implements(Visualizer.class)
	public static class VisualizerRange extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			// Gives the capture range 128 to 1024, which the host's visualizer setup reads.
			return new int[] { 128, 1024 };
		}
	}

	@Test
	@Config(shadows = VisualizerRange.class)
	public void volumeDetectReadsPeakLevel() throws Exception {
		MainActivity a = Host.start();
		DDMRenderer r = a.glView.renderer;
		soundFile(a, "song.3gp");
		int id = r.CreateSound("song.3gp", true);
		// Before detection starts, the level is 0.
		assertEquals(0, r.GetVolumeLevel(id, false));
		r.PlaySound(id, true, 0, false);
		r.StartVolumeDetect(id, false);
		SoundPlayer sound = sound(r, id);
		// The test source hands over a waveform with one raised byte, and the level is read from
		// that waveform.
		shadowOf(sound.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				java.util.Arrays.fill(waveform, (byte) 0x90);
				waveform[3] = (byte) 0xC0; // peak 64 above the middle
				return 0;
			}
		});
		assertEquals(4, r.GetVolumeLevel(id, false));
	}

	@Test
	public void wavRecorderWritesHeaderAndAudio() throws Exception {
		// Each read waits 5 ms and returns an error once recording has stopped, so the recorder's
		// read loop can end.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// a microphone gives its buffer in real time, and nothing once stopped
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				if (!WavRecorder.recording)
					return android.media.AudioRecord.ERROR_INVALID_OPERATION;
				// a short read, as a microphone may give
				java.util.Arrays.fill(data, offset, offset + size - 2, (byte) 7);
				return size - 2;
			}
		});
		MainActivity a = Host.start();
		File wav = new File(a.getFilesDir(), "voice.wav");
		a.glView.renderer.StartWavRecorder(wav.getPath());
		Thread.sleep(200);
		a.glView.renderer.StopWavRecorder();
		String temp = WavRecorder.tempPath;

		byte[] bytes = Files.readAllBytes(wav.toPath());
		ByteBuffer h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// The WAV header is 44 bytes, so everything after it is audio.
		int audio = bytes.length - 44;
		assertTrue(audio > 0);
		assertEquals("RIFF", new String(bytes, 0, 4));
		// The RIFF size is the audio length plus the 36 header bytes after this field.
		assertEquals(audio + 36, h.getInt(4));
		assertEquals("WAVEfmt ", new String(bytes, 8, 8));
		assertEquals(1, h.getShort(20)); // PCM
		assertEquals(1, h.getShort(22)); // mono
		assertEquals(44100, h.getInt(24));
		// The byte rate is 44100 samples times 1 channel times 2 bytes, which gives 88200.
		assertEquals(88200, h.getInt(28));
		assertEquals(2, h.getShort(32)); // block align
		assertEquals(16, h.getShort(34));
		assertEquals("data", new String(bytes, 36, 4));
		assertEquals(audio, h.getInt(40));
		for (int i = 44; i < bytes.length; i++)
			assertEquals(7, bytes[i]);
		// The temp recording file must be deleted once the WAV is written.
		assertFalse(new File(temp).exists());
	}
}
