package com.fennenia.framework;

import android.media.AudioRecord;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class RecordingTask implements Runnable {

	/**
	 * Writes raw PCM chunks to a temp file on external storage until WavRecorder.recording is
	 * false. The path is published in WavRecorder.tempPath for stopRecording.
	 */
	@Override
	public final void run() {
		try {
			File tmpFile = File.createTempFile("ddm", ".wav", Environment.getExternalStorageDirectory());
			WavRecorder.tempPath = tmpFile.getAbsolutePath();
		} catch (IOException e1) {
			e1.printStackTrace();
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
				// Reads that return ERROR_INVALID_OPERATION are skipped, not written.
				if(AudioRecord.ERROR_INVALID_OPERATION != WavRecorder.recorder.read(buffer, 0, WavRecorder.bufferSize)) {
					try {
						fos.write(buffer);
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
