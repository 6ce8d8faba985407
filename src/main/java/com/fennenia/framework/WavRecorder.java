/*
 * Records mono 16-bit 44100 Hz microphone audio to a WAV file through static state shared with
 * RecordingTask. startRecording opens the AudioRecord, sets recording and starts the thread that
 * streams raw samples to a temp file. stopRecording clears the flag and releases the recorder. It
 * then writes a 44-byte WAV header followed by the temp file's bytes to the output path, and
 * deletes the temp file. A stop with no live recorder does nothing.
 */
package com.fennenia.framework;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WavRecorder {
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	     private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	     private static String outputPath;
	     /**
	      * Set by startRecording to the minimum AudioRecord buffer size; both RecordingTask and
	      * the copy loop size their buffers with it.
	      */
	     static int bufferSize;
	     // "" until a recording makes its temp file, so a stop without one finds no file.
	     static String tempPath = "";
	     static AudioRecord recorder = null;
	     static boolean recording = false;

	     public static void stopRecording() {
	          if( null != recorder ) {
	               // Cleared first so that RecordingTask stops reading from the recorder.
	               recording = false;
	               recorder.stop();
	               recorder.release();

	               recorder = null;
	               String in = tempPath;
	               String out = outputPath;
	               FileInputStream fis;
	               try {
	                    fis = new FileInputStream(in);

	                    FileOutputStream fos = new FileOutputStream(out);
	                    long totalAudioLen = fis.getChannel().size();
	                    // The RIFF chunk size is the whole file minus 8 bytes, which is the 36
	                    // header bytes after the size field plus the audio. For example, 88200
	                    // bytes of audio gives 88236.
	                    long totalDataLen = totalAudioLen + 36;

	                    // 44100 sample rate, 16 bit per sample, single channel.
	                    byte[] header = { 'R', 'I', 'F', 'F',
	                        (byte) ((totalDataLen) & 0xff),
	                        (byte) ((totalDataLen >> 8) & 0xff),
	                        (byte) ((totalDataLen >> 16) & 0xff),
	                        (byte) ((totalDataLen >> 24) & 0xff),

	                        'W', 'A', 'V', 'E',
	                        'f', 'm', 't', ' ',
	                        16, 0, 0, 0,
	                        1, 0, // PCM
	                        1, 0, // 1 channel
	                        (byte) (44100 & 0xff),
	                        (byte) ((44100 >> 8) & 0xff),
	                        (byte) ((44100 >> 16) & 0xff),
	                        (byte) ((44100 >> 24) & 0xff),
	                        (byte) ((88200) & 0xff),
	                        (byte) ((88200 >> 8) & 0xff),
	                        (byte) ((88200 >> 16) & 0xff),
	                        (byte) ((88200 >> 24) & 0xff),
	                        2, 0, // block align
	                        16, 0,


	                        'd', 'a', 't', 'a',
	                        (byte) ((totalAudioLen) & 0xff), // filesize LSB
	                        (byte) ((totalAudioLen >> 8) & 0xff),
	                        (byte) ((totalAudioLen >> 16) & 0xff),
	                        (byte) ((totalAudioLen >> 24) & 0xff)
	                      };

	                    // Every field in the header is little-endian. The byte rate 88200 is 44100
	                    // samples times 2 bytes times 1 channel, and the sample data starts right
	                    // after these 44 bytes.
	                    fos.write(header, 0, 44);

	                    int c = 0;
	                    byte []  buf = new byte[bufferSize];

	                    // Copies the raw PCM after the header unchanged, up to bufferSize bytes
	                    // per read.
	                    while ((c = fis.read(buf)) != -1) {
	                         fos.write(buf, 0, c);
	                    }

	                    fis.close();
	                    fos.close();
	               } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	               } catch (IOException e) {
	                    e.printStackTrace();
	               }

	               // Reached whether or not the copy succeeded, so the temp file is deleted either
	               // way.
	               File file = new File(tempPath);
	               file.delete();

	          }

	     }

	     public static void startRecording( String outputPath) {

	          WavRecorder.outputPath = outputPath;
	          // The buffer and the AudioRecord both use 44100 Hz, mono and 16-bit PCM, which must
	          // match the fixed header that stopRecording writes.
	          bufferSize = AudioRecord.getMinBufferSize( 44100, channelConfig, audioFormat);
	          recorder = new AudioRecord( MediaRecorder.AudioSource.MIC ,44100 ,channelConfig , audioFormat, bufferSize);
	          recorder.startRecording();
	          recording = true;

	          // The thread reads the static recorder and recording fields, so both must be set
	          // before it starts.
	          Thread recordingThread = new Thread( new RecordingTask(), "AudioRecorder Thread");
	          recordingThread.start();
	     }
}
