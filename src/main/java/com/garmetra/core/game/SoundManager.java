package com.garmetra.core.game;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.garmetra.core.util.Constants;

/**
 * Collision sounds. There are no sound resources, so each sound is a short generated tone at a
 * random pitch.
 */
public class SoundManager {

	public static SoundManager instance;

	private static final int rate = 22050;
	private static final int samples = rate / 10;
	private AudioTrack track;

	public static void init(Context context) {
		instance = new SoundManager();
	}

	/**
	 * Plays a 0.1 s fading tone between 300 and 900 Hz, stopping the one before.
	 */
	public void playRandom() {
		double frequency = 300 + Constants.rng.nextInt(600);
		short[] tone = new short[samples];
		for (int i = 0; i < samples; i++)
			tone[i] = (short) (Short.MAX_VALUE / 4 * (1 - i / (double) samples)
					* Math.sin(2 * Math.PI * frequency * i / rate));
		if (track != null)
			track.release();
		track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, samples * 2, AudioTrack.MODE_STATIC);
		track.write(tone, 0, samples);
		track.play();
	}
}
