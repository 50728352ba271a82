/*
 * Shows one place's media as a cover flow with a caption, audio controls, a video button and a row
 * of position dots. Attaching starts an update service for the place, and a cursor loader reads
 * the place's row from the content provider. onLoadFinished switches the root among locked, empty
 * and content views; for an unlocked place it parses the media JSON into groups that fill the
 * gallery. Selecting a group shows its text, builds a new audio player and wires the video button.
 * The player is shared across callbacks and is released on a new selection, on no selection, on
 * loader reset and on destroy.
 */
package com.elrinor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elrinor.Constants;
import com.elrinor.Media;
import com.elrinor.activities.GalleryActivity;
import com.elrinor.activities.VideoActivity;
import com.elrinor.adapters.GalleryMediaAdapter;
import com.elrinor.interfaces.OnPlaceUpdatedListener;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.services.PlaceDetailsUpdateService;
import com.elrinor.view.AudioPlayer;
import com.elrinor.view.CoverFlow;

public class DetailsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    OnItemSelectedListener, OnItemClickListener {

  /**
   * Stays null when the host activity does not implement the interface; place updates are then not
   * reported.
   */
  private OnPlaceUpdatedListener mOnPlaceUpdatedListener;

  private CoverFlow gallery;
  private TextView caption;
  private ImageButton btnVideo;
  private ImageButton btnPlay;
  private ImageButton btnPause;
  private ImageButton btnStop;
  private ProgressBar progress;
  private RadioGroup indicator;

  private View root;

  /**
   * Owned by this fragment; each new selection releases the old instance before creating the next.
   */
  private AudioPlayer mMediaPlayer;

  /**
   * The place id is the only argument; the loader reads it, the update service receives it, and
   * the gallery activity is passed it.
   */
  public static Fragment newInstance(String placeId) {
    DetailsFragment frag = new DetailsFragment();
    Bundle args = new Bundle();
    args.putString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", placeId);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The service receives the whole arguments bundle, so it gets the same place id that the
    // loader queries.
    getActivity().startService(
        new Intent(getActivity(), PlaceDetailsUpdateService.class).putExtras(getArguments()));
    try {
      mOnPlaceUpdatedListener = (OnPlaceUpdatedListener) activity;
    } catch (ClassCastException e) {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_details, null);
    root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    gallery = (CoverFlow) root.findViewById(R.id.coverflow);
    gallery.setOnItemSelectedListener(this);
    gallery.setOnItemClickListener(this);

    caption = (TextView) root.findViewById(R.id.caption);

    btnVideo = (ImageButton) root.findViewById(R.id.btn_video);
    btnPlay = (ImageButton) root.findViewById(R.id.btn_play);
    btnPause = (ImageButton) root.findViewById(R.id.btn_pause);
    btnStop = (ImageButton) root.findViewById(R.id.btn_stop);
    progress = (ProgressBar) root.findViewById(R.id.progress);
    indicator = (RadioGroup) root.findViewById(R.id.indicator);

    // Until the loader answers, only the empty view shows.
    root.findViewById(R.id.content).setVisibility(View.GONE);
    root.findViewById(R.id.locked).setVisibility(View.GONE);
    root.findViewById(R.id.empty).setVisibility(View.VISIBLE);

    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loader id 0 is the only loader here; the arguments bundle carries the place id to
    // onCreateLoader.
    getLoaderManager().initLoader(0, getArguments(), this);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
      mMediaPlayer.stop();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    String text = null;
    String audio = null;
    String video = null;

    // The dots were given ids equal to their index, so checking by position lights the dot for
    // this group.
    indicator.check(position);

    // Each gallery item is a group of Media; if a group holds several items of one type, the last
    // one wins.
    final Media[] group = (Media[]) parent.getItemAtPosition(position);
    for (Media m : group) {
      if ("text".equalsIgnoreCase(m.type)) {
        text = m.source;
      } else if ("audio".equalsIgnoreCase(m.type)) {
        audio = m.source;
      } else if ("video".equalsIgnoreCase(m.type)) {
        video = m.source;
      }
    }

    // A source counts as absent when it is null, empty or the text "null" in any case; the same
    // test guards audio and video below.
    if ((text != null) && (text.length() > 0) && !text.equalsIgnoreCase("null")) {
      caption.setText(Html.fromHtml(text), BufferType.SPANNABLE);
      caption.setVisibility(View.VISIBLE);
    } else {
      caption.setVisibility(View.GONE);
    }

    // Release errors are swallowed so a failing previous player cannot stop the new group from
    // showing.
    if (mMediaPlayer != null) {
      try {
        mMediaPlayer.release();
      } catch (Exception e) {
      }
    }
    // Without audio only the play button keeps its space (INVISIBLE), while pause, stop and
    // progress collapse (GONE).
    if ((audio != null) && (audio.length() > 0) && !audio.equalsIgnoreCase("null")) {
      mMediaPlayer = new AudioPlayer();
      mMediaPlayer.setMediaControls(btnPlay, btnPause, btnStop, progress);
      mMediaPlayer.setDataSource(audio);
    } else {
      btnPlay.setVisibility(View.INVISIBLE);
      btnPause.setVisibility(View.GONE);
      btnStop.setVisibility(View.GONE);
      progress.setVisibility(View.GONE);
    }

    if ((video != null) && (video.length() > 0) && !video.equalsIgnoreCase("null")) {
      // Copied into a final local so the anonymous listener can capture it.
      final String url = video;
      btnVideo.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(getActivity(), VideoActivity.class).putExtra("com.elrinor.amersfoort.intent.EXTRA_URL", url));
        }
      });
      btnVideo.setVisibility(View.VISIBLE);
    } else {
      btnVideo.setVisibility(View.GONE);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    btnVideo.setOnClickListener(null);

    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /**
   * With no arguments no query is built and null is returned.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader loader = null;
    if (args != null) {
      final String placeId = args.getString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID");
      final String[] projection = { "_id", "place_id", "name", "media_items", "is_locked" };
      // The id is quoted and escaped, so a'b becomes 'a''b'; a missing id becomes the text "null"
      // through String.valueOf.
      final String selection = "place_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(placeId));
      loader = new CursorLoader(getActivity(), PlacesContentProvider.CONTENT_URI, projection, selection, null,
          null);
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // With no row for this place yet, the empty view stays showing.
    if (data.moveToFirst()) {
      // Only the value 1 means locked; any other value is treated as open.
      final boolean isLocked = data.getInt(data.getColumnIndex("is_locked")) == 1;
      if (isLocked) {
        root.findViewById(R.id.locked).setVisibility(View.VISIBLE);
        root.findViewById(R.id.content).setVisibility(View.GONE);
        root.findViewById(R.id.empty).setVisibility(View.GONE);
      } else {
        root.findViewById(R.id.locked).setVisibility(View.GONE);
        // The empty view shows while the JSON is parsed; malformed JSON is ignored and leaves
        // media null, which is handled the same as an empty list.
        root.findViewById(R.id.content).setVisibility(View.GONE);
        root.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        final String json = data.getString(data.getColumnIndex("media_items"));
        // The naming policy maps Java field names to lower-case underscore keys, so a field named
        // mediaType would read the key media_type.
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Media[][] media = null;
        if (json != null) {
          try {
            media = gson.fromJson(json, Media[][].class);
          } catch (JsonSyntaxException e) {
          }
        }
        if ((media != null) && (media.length != 0)) {
          gallery.setAdapter(new GalleryMediaAdapter(getActivity(), media, false));
          gallery.setOnItemClickListener(this);

          // Dot size is 12 scaled by Constants.DISPLAY_SCALE, so a scale of 1.5 gives 18 px; the
          // cast drops any fraction.
          int dimens = (int) (12 * Constants.DISPLAY_SCALE);
          final LayoutParams params = new LayoutParams(dimens, dimens);
          // Old dots are cleared first so that a reload does not append a second row.
          indicator.removeAllViews();
          if (media.length > 1) {
            for (int i = 0; i < media.length; i++) {
              final RadioButton child = new RadioButton(getActivity());
              child.setLayoutParams(params);
              child.setBackgroundResource(R.drawable.transparent);
              child.setButtonDrawable(R.drawable.dot_drawable);
              child.setClickable(false);
              child.setId(i);
              indicator.addView(child, i);
            }
            // INVALID_POSITION means nothing is selected yet, so the first dot is checked.
            indicator.check(gallery.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? 0 : gallery
                .getSelectedItemPosition());
            indicator.setVisibility(View.VISIBLE);
          } else {
            indicator.setVisibility(View.GONE);
          }

          // The place id is reported only when there was media to show.
          if (mOnPlaceUpdatedListener != null) {
            mOnPlaceUpdatedListener
                .onPlaceUpdated(data.getString(data.getColumnIndex("place_id")));
          }

          root.findViewById(R.id.empty).setVisibility(View.GONE);
          root.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));

          root.findViewById(R.id.content).setVisibility(View.VISIBLE);
        } else {
          // Parsed but empty: the content area keeps its space but is hidden, and neither
          // placeholder is shown.
          root.findViewById(R.id.content).setVisibility(View.INVISIBLE);
          root.findViewById(R.id.empty).setVisibility(View.GONE);
        }
      }
    } else {
      root.findViewById(R.id.content).setVisibility(View.GONE);
      root.findViewById(R.id.locked).setVisibility(View.GONE);
      root.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Fades out and clears the gallery, player and dots so that nothing still refers to the old
    // cursor.
    root.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
    root.findViewById(R.id.content).setVisibility(View.INVISIBLE);
    root.findViewById(R.id.empty).setVisibility(View.GONE);

    gallery.setAdapter(null);

    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    indicator.removeAllViews();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Opens the full gallery at the tapped position; the copied arguments add the place id.
    final Intent intent = new Intent(getActivity(), GalleryActivity.class);
    intent.putExtra("com.elrinor.amersfoort.intent.EXTRA_SELECTION", position);
    intent.putExtras(getArguments());
    getActivity().startActivity(intent);
  }

}
