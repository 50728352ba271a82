/*
 * Builds its view from the "media" array in its arguments, letting each item fill one part of the
 * layout according to its type. Types are compared ignoring case, and items of any other type are
 * skipped. The audio player exists only when an audio item was present; it is stopped in onPause
 * if playing and released in onDestroy. The video item only wires a button that starts
 * VideoActivity with the item's URL.
 */
package com.elrinor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragment;
import com.elrinor.Media;
import com.elrinor.activities.VideoActivity;
import com.elrinor.utils.ImageLoader;
import com.elrinor.view.AudioPlayer;

/**
 * Shows one media group, passed under "media": its image, its text, its audio controls and a
 * video button.
 */
public class MediaFragment extends SherlockFragment {

  /**
   * Null unless the media held an audio item, hence the null checks in onPause and onDestroy.
   */
  private AudioPlayer mMediaPlayer;

  public static Fragment newInstance(Bundle args) {
    MediaFragment frag = new MediaFragment();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fragment_media, container, false);
    final TextView caption = (TextView) root.findViewById(R.id.caption);
    final ImageButton btnVideo = (ImageButton) root.findViewById(R.id.btn_video);

    // The arguments must contain a "media" array, or the loop has nothing to iterate and throws.
    for (Parcelable p : getArguments().getParcelableArray("media")) {
      final Media m = (Media) p;
      // Calling equalsIgnoreCase on the literal means a null type simply matches nothing.
      if ("image".equalsIgnoreCase(m.type)) {
        new ImageLoader(getActivity()).displayImage(m.source, (ImageView) root.findViewById(R.id.image),
            R.drawable.img_error);
      } else if ("text".equalsIgnoreCase(m.type)) {
        // The source is parsed as HTML, and the caption is made visible only when a text item
        // exists.
        caption.setText(Html.fromHtml(m.source), BufferType.SPANNABLE);
        caption.setVisibility(View.VISIBLE);
      } else if ("audio".equalsIgnoreCase(m.type)) {
        mMediaPlayer = new AudioPlayer((ImageButton) root.findViewById(R.id.btn_play),
            (ImageButton) root.findViewById(R.id.btn_pause), (ImageButton) root.findViewById(R.id.btn_stop),
            (ProgressBar) root.findViewById(R.id.progress));
        mMediaPlayer.setDataSource(m.source);
      } else if ("video".equalsIgnoreCase(m.type)) {
        btnVideo.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // m is final per iteration, so the listener captures this item's source. Only
            // EXTRA_URL is passed to the activity.
            startActivity(new Intent(getActivity(), VideoActivity.class).putExtra(
                "com.elrinor.amersfoort.intent.EXTRA_URL", m.source));
          }
        });
        btnVideo.setVisibility(View.VISIBLE);
      }
    }

    return root;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops only a player that is playing, so onPause does nothing for a paused or idle one.
    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
      mMediaPlayer.stop();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mMediaPlayer != null) {
      // Released and nulled so a second destroy skips it and the player is not used afterwards.
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

}
