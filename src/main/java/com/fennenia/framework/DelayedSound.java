/*
 * Holds one queued play: which sound, whether it loops, whether it counts as music, and when it
 * starts.
 */
package com.fennenia.framework;

/**
 * A play queued by SoundManager2.playAfter; playAt is wall-clock time in ms.
 */
final class DelayedSound {
	/**
	 * Not final, so the start time can be moved after queuing.
	 */
	long playAt;
	final int soundId;
	final boolean loop;
	final boolean isMusic;

	DelayedSound(long playAt, int soundId, boolean loop, boolean isMusic) {
		this.playAt = playAt;
		this.soundId = soundId;
		this.loop = loop;
		this.isMusic = isMusic;
	}
}
