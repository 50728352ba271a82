/*
 * Wraps a MediaPlayer for one audio source and mirrors its state on optional play, pause and stop
 * buttons and a progress bar. Preparation is lazy: the first start() calls prepareAsync and shows
 * only the progress bar, and playback begins once prepared, while later starts play at once.
 * updateUI's four flags choose which controls are visible, and each state change goes through it.
 * An error releases the player, builds a new one and loads the same source again, so the next
 * start prepares anew.
 */
package com.elrinor.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;

import java.io.IOException;

public class AudioPlayer implements MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "AudioPlayer";

	private MediaPlayer mMediaPlayer;
	/**
	 * Set only by the prepared listener in start; initPlayer clears it.
	 */
	private boolean isPrepared;
	private ImageButton btnPlay, btnPause, btnStop;
	private ProgressBar progress;
	private String source;

	public AudioPlayer () {
		initPlayer();
	}
	
	private void initPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);        
		isPrepared = false;
	}

	public AudioPlayer (ImageButton aPlayButton, ImageButton aPauseButton, ImageButton aStopButton, ProgressBar aProgressBar) {
		this();
		setMediaControls(aPlayButton, aPauseButton, aStopButton, aProgressBar);
	}	

	/**
	 * All four views must be non-null here, since listeners are attached without checks; updateUI
	 * elsewhere skips nulls.
	 */
	public void setMediaControls (ImageButton aPlayButton, ImageButton aPauseButton, ImageButton aStopButton, ProgressBar aProgressBar){
		btnPlay = aPlayButton;
		btnPause = aPauseButton;
		btnStop = aStopButton;
		progress = aProgressBar;
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});            

		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});        
		resetUI();
	}

	public void setDataSource(String aPath) {
		try {
			// Kept so onError can load the same path into a fresh player.
			source = aPath;
			mMediaPlayer.setDataSource(aPath);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getMessage());
			resetUI();
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage());
			resetUI();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			resetUI();
		}
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// While paused or stopped this reports 0 rather than the held position.
		if(mMediaPlayer.isPlaying()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		return (mMediaPlayer != null) ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public int getAudioSessionId() {
		return (mMediaPlayer != null) ? mMediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}
	
	@Override	
	public void start() {
		if(isPrepared) {
			mMediaPlayer.start();
			updateUI(false, true, true, false);
		} else {
			try {
				mMediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				// setDataSource failed, so the player holds nothing to prepare.
				return;
			}
			updateUI(false, false, false, true);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Marking the player prepared makes later starts skip prepareAsync and play at
					// once.
					isPrepared = true;
					mMediaPlayer.start();
					updateUI(false, true, true, false);
				}
			});
		}
	}

	@Override
	public void pause() {
		if(mMediaPlayer != null) {
			mMediaPlayer.pause();	
			updateUI(true, false, true, false);
		}
	}

	public void stop() {
		if(mMediaPlayer != null) {
			// Stop is a pause plus a rewind to 0, so the player stays prepared and the next start
			// plays from the beginning without preparing again.
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(0);
			updateUI(true, false, false, false);
		}
	}

	@Override
	public void seekTo(int pos) {
		if(mMediaPlayer != null) {
			mMediaPlayer.seekTo(pos);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		updateUI(true, false, false, false);
		if(mMediaPlayer != null)
			mMediaPlayer.release();
		// The new player is unprepared with isPrepared false, so the next start prepares the
		// reloaded source.
		initPlayer();
		setDataSource(source);		
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		updateUI(true, false, false, false);		
	}

	private void updateUI(boolean aPlayBtn, boolean aPauseBtn, boolean aStopBtn, boolean aProgress) {
		if(btnPlay != null)
			btnPlay.setVisibility(aPlayBtn ? View.VISIBLE : View.GONE);
		if(btnPause != null)
			btnPause.setVisibility(aPauseBtn ? View.VISIBLE : View.GONE);
		if(btnStop != null)
			btnStop.setVisibility(aStopBtn ? View.VISIBLE : View.GONE);
		if (progress != null)
			progress.setVisibility(aProgress ? View.VISIBLE: View.GONE);
	}

	private void resetUI() {
		updateUI(true, false, false, false);
	}
	
	/**
	 * After this mMediaPlayer is null, and the null-guarded methods do nothing.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		resetUI();
	}
}
