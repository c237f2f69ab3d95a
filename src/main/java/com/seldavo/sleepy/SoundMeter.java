/*
 * Opens the microphone in start, takes one blocking read for each getNoiseLevel call and releases
 * the microphone in stop, so start must come before the other two methods.
 */
package com.seldavo.sleepy;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone as 16-bit mono PCM. getNoiseLevel gives the peak of the samples read, in
 * decibels of full scale plus about 90: 20 * log10 of the largest sample, 0 for silence.
 */
public class SoundMeter {

	private static final int SAMPLE_RATE = 8000;

	private AudioRecord audioRecord;
	private short[] buffer;

	public void start() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// getMinBufferSize counts bytes, two for each 16-bit sample, so the array holds half as
		// many shorts.
		buffer = new short[bufferSize / 2];
		audioRecord.startRecording();
	}

	public void stop() {
		audioRecord.stop();
		audioRecord.release();
	}

	public double getNoiseLevel() {
		int read = audioRecord.read(buffer, 0, buffer.length);
		int peak = 0;
		// A negative error code from read skips the loop, and the result is 0.
		for (int i = 0; i < read; i++) {
			// Each short is widened to int first, so -32768 gives 32768 without overflow; a peak
			// of 1000 gives 60, and 32767 gives about 90.3.
			peak = Math.max(peak, Math.abs(buffer[i]));
		}
		return peak == 0 ? 0 : 20 * Math.log10(peak);
	}
}
