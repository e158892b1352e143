/*
 * Robolectric tests of AthanActivity. They check that a chosen athan is stored per prayer in
 * AppPreferences and that the preview plays the right raw resource through ShadowMediaPlayer with
 * its time fields and icons. They also check that the player ends when the row's button is pressed
 * again or when the screen is destroyed. Every list row is found by position, so the row order
 * named above must hold.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The athan chooser as the athan card opens it (Fajr). Rows: Saad al-Ghamdi, Mishari Alafasy, Takbir. */
@RunWith(RobolectricTestRunner.class)
public class AthanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences the activity writes, so a choice can be checked as stored and not
     * only as shown.
     */
    private final AppPreferences prefs = new AppPreferences(app);
    private MediaPlayer player;

    private AthanActivity open() {
        AthanActivity activity = Robolectric.buildActivity(AthanActivity.class,
                new Intent(app, AthanActivity.class).putExtra("TAG_EXTRA_PRAYER_INDEX", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(AthanActivity activity, int row, int id) {
        RecyclerView list = activity.findViewById(R.id.rvAthan);
        ImageButton button = list.getChildAt(row).findViewById(id);
        // ShadowDrawable reports the resource a drawable was created from, so icons are compared
        // by R.drawable id.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static String text(AthanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingAnAthanKeepsItForThatPrayer() {
        AthanActivity activity = open();
        // The prayer buttons are looked up from the decor view; btnAsr makes the list edit the Asr
        // choice.
        click(activity.getWindow().getDecorView(), R.id.btnAsr);
        RecyclerView list = activity.findViewById(R.id.rvAthan);
        click(list.getChildAt(2), R.id.ibCheck);
        assertEquals("athan_takbir", prefs.getAthanAsr());
        assertEquals(AppConstants.athanFajrSound, prefs.getAthanFajr());

        // Opened again, Fajr keeps its own and Asr shows the chosen one marked.
        activity = open();
        // For Fajr, row 1 is still marked, so the Asr choice did not touch it. Only after
        // switching to Asr is row 2 marked.
        assertEquals(R.drawable.ic_radio_button_checked_primary_24dp, icon(activity, 1, R.id.ibCheck));
        click(activity.getWindow().getDecorView(), R.id.btnAsr);
        assertEquals(R.drawable.ic_radio_button_checked_primary_24dp, icon(activity, 2, R.id.ibCheck));
    }

    @Test
    public void playPreviewsTheAthanWithItsProgressAndStopEndsIt() throws Exception {
        // Every data source reports a 65000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Keeps the player the activity creates so its state can be checked later.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // Raw resources are opened as file descriptors. The transform names each "raw@" plus its
        // start offset, so comparing with athan_takbir's offset shows which resource was set.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        AthanActivity activity = open();
        View takbir = ((RecyclerView) activity.findViewById(R.id.rvAthan)).getChildAt(2);

        click(takbir, R.id.ibPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        long offset = app.getResources().openRawResourceFd(R.raw.athan_takbir).getStartOffset();
        assertEquals(DataSource.toDataSource("raw@" + offset), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerPlayer).getVisibility());
        assertEquals("01:05", text(activity, R.id.tvDuration));
        // 01:05 is the 65000 ms length. 01:02 equals that length less the 2.5 s the clock was
        // advanced, in whole seconds.
        assertEquals("01:02", text(activity, R.id.tvProgress));
        assertEquals(R.drawable.ic_stop_primary_24dp, icon(activity, 2, R.id.ibPlay));

        // A second press on the same button stops the preview: the player is released (END), the
        // player bar hides, the duration clears and the play icon returns.
        click(takbir, R.id.ibPlay);
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.containerPlayer).getVisibility());
        assertEquals("", text(activity, R.id.tvDuration));
        assertEquals(R.drawable.ic_play_arrow_primary_24dp, icon(activity, 2, R.id.ibPlay));
    }

    @Test
    public void closingTheScreenEndsThePreview() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // Built without the prayer extra. Destroying the activity through the lifecycle must
        // release the player.
        ActivityController<AthanActivity> controller = Robolectric.buildActivity(AthanActivity.class).setup();
        click(((RecyclerView) controller.get().findViewById(R.id.rvAthan)).getChildAt(2), R.id.ibPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(player).getState());
    }
}
