/*
 * Covers the details fragment of NewRouteDetailsActivity. The tests check the media cover flow of
 * an unlocked place, the locked and no-media states, and the dots, audio play and video buttons
 * for several groups. They also check that a tapped group opens GalleryActivity. Some tests change
 * a place mid-test by writing to PlacesContentProvider and use until to wait for the fragment to
 * show the new row.
 */
package com.elrinor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.elrinor.AppTest;
import com.elrinor.activities.GalleryActivity;
import com.elrinor.activities.NewRouteDetailsActivity;
import com.elrinor.activities.VideoActivity;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.view.CoverFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

public class DetailsFragmentTest extends AppTest {

    private static View view(NewRouteDetailsActivity activity, int id) {
        // Looks inside the details fragment's own view, so the same id in another fragment cannot
        // match.
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_details").getView().findViewById(id);
    }

    /**
     * Selects a place and waits for its name as the subtitle, which marks the new place as loaded.
     */
    private void select(final NewRouteDetailsActivity activity, String placeId, final String name) throws Exception {
        ((NavigationFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_navigation")).setSelection(placeId);
        until(() -> name.equals(activity.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void showsThePlaceMediaOnceDownloaded() throws Exception {
        final NewRouteDetailsActivity activity = startRoute("1").get();
        // content becomes visible once Tower's media has arrived.
        until(() -> view(activity, R.id.content).getVisibility() == View.VISIBLE);
        // Tower has a single media group without audio, so the indicator dots are gone and the
        // play button is invisible.
        assertEquals(1, ((CoverFlow) view(activity, R.id.coverflow)).getCount());
        assertEquals("The tower can be seen from far away.", ((TextView) view(activity, R.id.caption)).getText().toString());
        assertEquals(View.GONE, view(activity, R.id.indicator).getVisibility());
        assertEquals(View.INVISIBLE, view(activity, R.id.btn_play).getVisibility());
    }

    @Test
    public void showsLockedAndNoMediaPlaces() throws Exception {
        final NewRouteDetailsActivity activity = startRoute("1").get();
        select(activity, "102", "Gate");
        // Gate, place 102, is locked, so the locked view shows and content is gone.
        until(() -> view(activity, R.id.locked).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.content).getVisibility());

        select(activity, "103", "Market");
        // Market, 103, is unlocked with no media: content is invisible rather than gone, and
        // neither the empty nor the locked view shows.
        until(() -> view(activity, R.id.content).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, view(activity, R.id.empty).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.locked).getVisibility());
    }

    @Test
    public void groupsShowDotsAudioAndAVideoThatPlays() throws Exception {
        final NewRouteDetailsActivity activity = startRoute("1").get();
        select(activity, "102", "Gate");
        until(() -> view(activity, R.id.locked).getVisibility() == View.VISIBLE);
        // Players created from here on emulate invalid-state behavior, so a call in the wrong
        // state acts as on a device instead of throwing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // Unlocks Gate and gives it an audio group and a video group, written straight to the
        // provider so no download is needed.
        ContentValues values = new ContentValues();
        values.put("is_locked", false);
        values.put("media_items", "[[{\"type\":\"audio\",\"source\":\"a.wav\"}],"
                + "[{\"type\":\"video\",\"source\":\"http://localhost/v.mp4\"}]]");
        activity.getContentResolver().update(PlacesContentProvider.CONTENT_URI, values, "place_id = '102'", null);
        until(() -> view(activity, R.id.content).getVisibility() == View.VISIBLE);

        // One dot for each group.
        assertEquals(2, ((RadioGroup) view(activity, R.id.indicator)).getChildCount());
        // The first group is audio, so play shows and the video button is gone.
        assertEquals(View.VISIBLE, view(activity, R.id.btn_play).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.btn_video).getVisibility());
        // a.wav can't be loaded, so play leaves the play button up.
        view(activity, R.id.btn_play).performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.btn_play).getVisibility());

        ((CoverFlow) view(activity, R.id.coverflow)).setSelection(1);
        // runPending lets the selection change reach the indicator before the checked dot is read.
        runPending();
        // Dot ids match group positions, so the second group checks id 1.
        assertEquals(1, ((RadioGroup) view(activity, R.id.indicator)).getCheckedRadioButtonId());
        view(activity, R.id.btn_video).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, video).setup();
        // The video activity puts its URL in an AlertFragmentDialog tagged dialog_video, taken
        // from the group's source.
        AlertFragmentDialog dialog = (AlertFragmentDialog) player.get().getSupportFragmentManager().findFragmentByTag("dialog_video");
        assertEquals("http://localhost/v.mp4", dialog.getArguments().getString("com.elrinor.amersfoort.intent.EXTRA_URL"));
        dialog.dismiss();
        // Once the dismissal has run, the video activity finishes.
        runPending();
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void tappedGroupOpensTheGalleryAtIt() throws Exception {
        final NewRouteDetailsActivity activity = startRoute("1").get();
        select(activity, "102", "Gate");
        ContentValues values = new ContentValues();
        values.put("is_locked", false);
        // Only the lock is lifted, so the cover flow shows Gate's own two groups from the served
        // data.
        activity.getContentResolver().update(PlacesContentProvider.CONTENT_URI, values, "place_id = '102'", null);
        until(() -> ((CoverFlow) view(activity, R.id.coverflow)).getCount() == 2);
        ((CoverFlow) view(activity, R.id.coverflow)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        Gallery images = (Gallery) gallery.findViewById(R.id.full_screen_gallery);
        assertEquals(2, images.getCount());
        // The gallery opens at the tapped group, position 1.
        assertEquals(1, images.getSelectedItemPosition());
        images.performItemClick(null, 1, 1);
        // A tap on an image returns result code 1 and closes the gallery.
        assertEquals(1, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }
}
