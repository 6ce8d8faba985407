/*
 * Runs on the thread that WavRecorder.startRecording starts. It creates a temp .wav file on
 * external storage and appends raw PCM from WavRecorder.recorder to it while WavRecorder.recording
 * is true.
 */
package com.fennenia.framework;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class RecordingTask implements Runnable {

	@Override
	public final void run() {
		try {
			File tmpFile = File.createTempFile("ddm", ".wav", Environment.getExternalStorageDirectory());
			// Stored before any audio is written so that stopRecording can find the file. If
			// creating the file fails, the task returns and tempPath keeps its old value.
			WavRecorder.tempPath = tmpFile.getAbsolutePath();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		//write to file
		FileOutputStream fos = null;
		byte[] buffer = new byte[WavRecorder.bufferSize];
		try {
			fos = new FileOutputStream( WavRecorder.tempPath);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}

		if(fos != null) {
			while(WavRecorder.recording) {
				// Only the bytes a read returns are written; error codes are skipped.
				int read = WavRecorder.recorder.read(buffer, 0, WavRecorder.bufferSize);
				if(read > 0) {
					try {
						fos.write(buffer, 0, read);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
}
