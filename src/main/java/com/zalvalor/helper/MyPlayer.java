/*
 * Plays sounds through one MediaPlayer at a time: play and playRingtone each release any current
 * player before creating a new one, and stop releases it and clears the field. A resource plays
 * once and releases itself on completion, while a ringtone loops until stop is called. The
 * ringTone field is only a holder used through its getter and setter.
 */
package com.zalvalor.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class MyPlayer {

	private MediaPlayer mMediaPlayer;
	Uri ringTone = null; 
	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void play(Context context, int resourceId) {
		stop();

		mMediaPlayer = MediaPlayer.create(context, resourceId);

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer.start();
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		mMediaPlayer.start();
	}

	public void playRingtone(Context context, Uri ringtoneUri) {
		stop();

		mMediaPlayer = MediaPlayer.create(context, ringtoneUri);
		// create returns null when the URI cannot be opened, and then nothing plays.
		if (mMediaPlayer == null) {
			return;
		}

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer.start();
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		mMediaPlayer.setLooping(true);
		mMediaPlayer.start();
	}
	public Uri getRingTone() { 
		return ringTone; 
	} 
	public void setRingTone(Uri tone) { 
		ringTone = tone; 
	}
}
