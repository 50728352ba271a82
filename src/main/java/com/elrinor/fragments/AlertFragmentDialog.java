/*
 * Plays a video from a URL inside an alert dialog with a title and a Dismiss button. newInstance
 * packs the title and URL into the arguments, and onCreate reads them back and cancels the app's
 * notifications. onCreateDialog then builds the VideoView and its MediaController. The position
 * and playing flag saved in onSaveInstanceState are read in onCreate, so onResume can restart and
 * seek after the dialog is re-created. The dialog closes when the video completes or reports an
 * error.
 */
package com.elrinor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.R;

public class AlertFragmentDialog extends DialogFragment implements OnErrorListener, OnCompletionListener,
    OnPreparedListener {

  private static final String TAG = "AlertFragmentDialog";

  private MediaController controller;
  private VideoView video;
  
  private String title;
  private String path;
  /**
   * Playback offset in milliseconds from saved state; -1 means none was saved, so onResume does
   * not seek.
   */
  private int position = -1;
  /**
   * Starts true so a fresh dialog plays at once; after re-creation it holds the saved flag, or
   * false if the key is missing.
   */
  private boolean wasPlaying = true;
  
  /**
   * Values go into the arguments bundle rather than a constructor because the framework re-creates
   * fragments with the no-argument constructor and restores only the arguments.
   */
  public static AlertFragmentDialog newInstance(String title, String url) {
    final AlertFragmentDialog frag = new AlertFragmentDialog();
    final Bundle args = new Bundle();
    args.putString("com.elrinor.amersfoort.intent.EXTRA_TITLE", title);
    args.putString("com.elrinor.amersfoort.intent.EXTRA_URL", url);
    frag.setArguments(args);
    return frag;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancelAll();
    
    title = getArguments().getString("com.elrinor.amersfoort.intent.EXTRA_TITLE");
    path = getArguments().getString("com.elrinor.amersfoort.intent.EXTRA_URL");
    
    if(savedInstanceState != null) {
      position = savedInstanceState.getInt("com.elrinor.amersfoort.intent.EXTRA_VIDEO_POSITION", -1);
      wasPlaying = savedInstanceState.getBoolean("com.elrinor.amersfoort.intent.EXTRA_VIDEO_IS_PLAYING", false);
    }
    
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    video = new VideoView(getActivity());
    controller = new MediaController(getActivity());

    controller.setAnchorView(video);
    controller.setMediaPlayer(video);
    controller.bringToFront();
    controller.setEnabled(true);
    video.setMediaController(controller);
    video.setVideoPath(path);
    video.requestFocus();
    video.setOnErrorListener(this);
    video.setOnCompletionListener(this);
    video.setOnPreparedListener(this);

    builder.setTitle(title);
    builder.setView(video);
    builder.setNeutralButton("Dismiss", new OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dismiss();
      }

    });
    return builder.create();
  }

  /**
   * Reads the live video view, so it relies on onCreateDialog having created it first.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("com.elrinor.amersfoort.intent.EXTRA_VIDEO_POSITION", video.getCurrentPosition());
    outState.putBoolean("com.elrinor.amersfoort.intent.EXTRA_VIDEO_IS_PLAYING", video.isPlaying());
  }
  
  @Override
  public void onLowMemory() {
    // LOW ON MEMORY
    Toast.makeText(getActivity(), getResources().getString(R.string.toast_error), Toast.LENGTH_LONG).show();
    if(video != null){
      video.stopPlayback();
    }
    super.onLowMemory();
  }
  
  /**
   * Starting before seeking lets a restored video carry on playing from the saved offset.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (wasPlaying) {
      video.start();
    }
    if (position != -1) {
      video.seekTo(position);
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    if(video.isPlaying()){
      video.pause();
    }
  }
  
  @Override
  public void onDestroy() {
    if(video != null){
      video.stopPlayback();
    }
    super.onDestroy();
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if(video.isPlaying()){
      video.stopPlayback();
    }
    dismiss();
  }

  /**
   * Returning true marks the error as handled, so the video view does not show its own error
   * dialog.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Toast.makeText(getActivity(), String.format(getString(R.string.toast_error), what), Toast.LENGTH_LONG).show();
    dismiss();
    return true;
  }

  /**
   * Starts playback once the source is ready and keeps the controls on screen for 60 * 1000 =
   * 60000 ms, one minute.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    if(controller != null){
      video.start();
      controller.show(60*1000);
    }
  }

}
