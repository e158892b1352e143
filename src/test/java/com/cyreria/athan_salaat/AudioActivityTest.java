/*
 * Robolectric tests of AudioActivity against a local ContentServer, whose address is put into
 * AppConstants.quranUrl before each test. open waits until the catalogue or its fallback has been
 * handled. await polls with short sleeps because the network, cache and image threads answer off
 * the main looper. The tests check rows by position, the time fields, the player bar, the
 * DownloadManager requests and the files under music().
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.athan_salaat.config.AppConstants;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Recitations: the catalogue from the content server stand-in, a category's tracks streamed,
 * playlist mode, downloads into Music/athannow, and the fallbacks when the catalogue can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        // quranUrl is a static field, so every test sets it again. Otherwise a value left by
        // another test would point at a stopped server.
        AppConstants.quranUrl = server.base() + "/apps/json/quran.json";
        // Granted up front so downloads and deletes in the public Music folder are not held up by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void choosesACategoryAndPlaysATrack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibAudio).performClick();
        // Opens the screen with the exact intent that MainActivity's audio button started.
        AudioActivity a = open(Robolectric.buildActivity(AudioActivity.class, shadowOf(main).getNextStartedActivity()));
        RecyclerView categories = a.findViewById(R.id.rvCategory);
        assertEquals(2, categories.getChildCount());
        // Waits until the image loader has put the second category's picture in place before that
        // row is tapped.
        await(() -> ((ImageView) categories.getChildAt(1).findViewById(R.id.ivImage)).getDrawable() != null);

        categories.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second reciter", text(a, R.id.tvTitle));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvAudio)).getChildCount());
        // ShadowMediaPlayer needs media info for each address it plays: here 2000 ms for category
        // 2, track 2, which is row 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(2, 2)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(a, 1).findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("00:02", text(a, R.id.tvDuration));
        // 00:02 is the 2000 ms length. 00:01 equals that length less the 600 ms played, in whole
        // seconds.
        assertEquals("00:01", text(a, R.id.tvProgress));

        row(a, 1).findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.containerPlayer).getVisibility());
    }

    @Test
    public void catalogueSkipsIncompleteEntriesFallsBackToTheCacheOrAlerts() throws Exception {
        Path root = Files.createTempDirectory("content");
        Files.write(root.resolve("keys.tsv"), new byte[0]);
        Files.createDirectories(root.resolve("apps/json"));
        Path catalogue = root.resolve("apps/json/quran.json");
        ContentServer other = new ContentServer(root, 0);
        // No catalogue and no cached copy.
        AppConstants.quranUrl = other.base() + "/apps/json/none.json";
        // A missing catalogue with no cached copy ends in the error alert instead of a list.
        assertEquals(str(R.string.error_after_get_old_db), text(open(), R.id.tvAlert));

        AppConstants.quranUrl = other.base() + "/apps/json/quran.json";
        Files.write(catalogue, "[]".getBytes());
        // An empty JSON array is reported as an empty catalogue.
        assertEquals(str(R.string.error_db_empty), text(open(), R.id.tvAlert));

        // The first category has no image and the second's first track no address: both are left out.
        Files.write(catalogue, ("[" + category("1", "") + "," + category("2", "${base}/x.png") + "]").getBytes());
        AudioActivity a = open();
        // With a single category left, its tracks are listed without a tap, and the one track that
        // has an address is numbered 01.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rvCategory)).getChildCount());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rvAudio)).getChildCount());
        assertEquals("01. b", text(row(a, 0), R.id.tvTitle));

        // With the server gone, the next load fails and the screen falls back to the copy cached
        // from the load just before. It warns with a toast and shows the same track.
        other.stop();
        a = open();
        assertEquals(str(R.string.warn_use_old_db), ShadowToast.getTextOfLatestToast());
        assertEquals("01. b", text(row(a, 0), R.id.tvTitle));
    }

    @Test
    public void playlistModePlaysTheNextTrackWhenOneEnds() throws Exception {
        AudioActivity a = open();
        for (int i = 1; i <= 2; i++) {
            // Track 1 lasts 2000 ms and track 2 lasts 3000 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(1, i)), new ShadowMediaPlayer.MediaInfo(1000 + 1000 * i, 0));
        }
        row(a, 0).findViewById(R.id.ibPlay).performClick();
        // After 3 s track 1 has ended. With playlist mode off, nothing follows and the player bar
        // hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, a.findViewById(R.id.containerPlayer).getVisibility());

        // Turns playlist mode on before track 1 is played again.
        a.findViewById(R.id.ibPlaylist).performClick();
        row(a, 0).findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, a.findViewById(R.id.containerPlayer).getVisibility());
        // At 2.5 s track 1 has ended and track 2, with its 3000 ms length, is playing.
        assertEquals("00:03", text(a, R.id.tvDuration));
    }

    @Test
    public void downloadCompletesOrIsCancelledAndBackAsksWhilePending() throws Exception {
        AudioActivity a = open();
        DownloadManager manager = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // The platform's download ids start at 1, the shadow's at 0.
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.base())));
        row(a, 0).findViewById(R.id.ibDownload).performClick();
        row(a, 1).findViewById(R.id.ibDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager.Request first = shadowOf(manager).getRequest(1);
        assertEquals(audio(1, 1), shadowOf(first).getUri().toString());
        File file = new File(shadowOf(first).getDestination().getPath());
        // The file is named after the category and track, inside the Music/athannow folder that
        // music() builds.
        assertEquals(new File(music(), "1_sura1.ogg"), file);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.ibCancel).getVisibility());

        a.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.cancel_all_download_file), text(ask.findViewById(R.id.tvConfirm)));
        // btnExit closes the question and keeps both the screen and the pending downloads.
        ask.findViewById(R.id.btnExit).performClick();

        // The download manager writes the file and announces it.
        Files.write(file.toPath(), new byte[] {1});
        shadowOf(first).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries request 1, which the activity matches to row 0.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast names the track by its title.
        assertEquals(String.format(str(R.string.loading_end), "Al-Fatiha"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.ibDelete).getVisibility());

        row(a, 1).findViewById(R.id.ibCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling removes request 2 from the manager, and the row offers the download again.
        assertEquals(null, shadowOf(manager).getRequest(2));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.ibDownload).getVisibility());

        a.onBackPressed();
        // With nothing pending, back asks nothing: it starts MainActivity and finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadStateComesFromDiskAndDeleteAsksFirst() throws Exception {
        File file = new File(music(), "1_sura2.ogg");
        // A file that already exists before the screen opens must make its row show delete instead
        // of download.
        assertTrue(file.createNewFile());
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class);
        AudioActivity a = open(controller);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.ibDownload).getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.ibDelete).getVisibility());

        row(a, 1).findViewById(R.id.ibDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The question names the category and the track.
        assertEquals("Delete First reciter - Al-Baqara?", text(ask.findViewById(R.id.tvConfirm)));
        ask.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.ibDownload).getVisibility());

        // A file put there while the screen was away shows as downloaded on return.
        assertTrue(file.createNewFile());
        // Pausing and resuming makes the screen read the disk again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.ibDelete).getVisibility());
    }

    @Test
    public void leavingOrClosingTheScreenStopsTheTrackAndFreesThePlayer() throws Exception {
        MediaPlayer[] player = new MediaPlayer[1];
        // An array holds the player because the lambda can only write to an effectively final
        // variable.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(1, 1)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Back with a download pending, confirmed.
        AudioActivity a = open();
        // The platform's download ids start at 1, the shadow's at 0.
        ((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(server.base())));
        row(a, 1).findViewById(R.id.ibDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(a, 0).findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player[0].isPlaying());
        a.onBackPressed();
        // btnConfirm on the back question leaves the screen, and the playing track must be
        // released with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        // The screen closed by the system, as on a rotation.
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class);
        a = open(controller);
        row(a, 0).findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player[0].isPlaying());
        // Destroying the activity through its lifecycle, without back, must also release the
        // player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    private static AudioActivity open() throws Exception {
        return open(Robolectric.buildActivity(AudioActivity.class));
    }

    /** Starts the screen and waits until the catalogue (or its fallback) has been handled. */
    private static AudioActivity open(ActivityController<AudioActivity> controller) throws Exception {
        AudioActivity a = controller.setup().get();
        // The alert leaves both waiting messages once the catalogue, or its fallback, has been
        // handled.
        await(() -> !text(a, R.id.tvAlert).equals(str(R.string.warn_please_wait_db))
                && !text(a, R.id.tvAlert).equals(str(R.string.warn_please_wait_local_db)));
        // Lets the lists lay out their rows, so row() finds them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Volley, the cache reader and Glide answer on their own threads. */
    private static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails after 10 s instead of hanging the test run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Runs the callbacks that the background threads posted to the main looper, so the
            // condition can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String category(String id, String image) {
        // A catalogue entry with two tracks under "pists": "a" with an empty host and "b" served
        // under ${base}.
        return "{\"id\":\"" + id + "\",\"title\":\"t\",\"title_alt\":\"t\",\"image\":\"" + image + "\",\"note\":\"n\","
                + "\"note_alt\":\"n\",\"pists\":[{\"title\":\"a\",\"name\":\"a\",\"host\":\"\"},"
                + "{\"title\":\"b\",\"name\":\"b\",\"host\":\"${base}/b.ogg\"}]}";
    }

    private String audio(int category, int track) {
        // The address pattern of the served tracks: /apps/audio/<category>/sura<track>.ogg.
        return server.base() + "/apps/audio/" + category + "/sura" + track + ".ogg";
    }

    private static File music() {
        // The public Music folder with the AppConstants.prefsName subfolder, where downloads are
        // written and looked up.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + "/" + AppConstants.prefsName);
    }

    private static View row(AudioActivity a, int position) {
        View row = ((RecyclerView) a.findViewById(R.id.rvAudio)).getChildAt(position);
        // Fails with an assertion instead of a NullPointerException when the row is not laid out.
        assertNotNull(row);
        return row;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(AudioActivity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
