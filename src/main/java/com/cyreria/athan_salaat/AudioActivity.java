/*
 * Shows a two-level audio browser: a list of categories and, under the selected one, its tracks,
 * which can be streamed, downloaded to shared music storage, cancelled, deleted or played one
 * after another. Category and track data come from a JSON array fetched with Volley from
 * AppConstants.quranUrl. If the request or its parsing fails, OldDatabaseLoader reparses Volley's
 * cached copy of the same URL instead. Both paths fill categories and downloadTracks, then
 * selectCategory copies the chosen category's tracks into playlist, which the track adapter, the
 * player and the playlist advance all index into. One MediaPlayer at a time is built by
 * preparePlayer and torn down by releasePlayer, and downloadReceiver matches each DownloadManager
 * completion to a track by the download id stored on it.
 */
package com.cyreria.athan_salaat;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.cyreria.athan_salaat.adapters.MyGridLayoutManager;
import com.cyreria.athan_salaat.application.MainApplication;
import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.model.AthanSettings;
import com.cyreria.athan_salaat.model.PrayerSettings;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;
import com.cyreria.athan_salaat.settings.TimeParts;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioActivity extends AppCompatActivity
    implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Shared with the download receiver, the cancel button and the back-press dialog. It stays null
   * until the first startDownload call, and until then all three skip their DownloadManager work.
   */
  public static DownloadManager downloadManager;
  private AppPreferences preferences;
  private NumberFormat numberFormat;
  /**
   * Category whose tracks fill playlist; only selectCategory sets it, and titles and toast labels
   * read it.
   */
  private AthanSettings selectedCategory;
  /**
   * Track loaded in mediaPlayer or being prepared; onCompletion clears it, and releasePlayer does
   * nothing while it is null.
   */
  private PrayerSettings currentTrack;
  /**
   * Null whenever no track is loaded; preparePlayer only builds a player when this is null, so
   * switching tracks needs releasePlayer first.
   */
  private MediaPlayer mediaPlayer;
  /**
   * Most recent runnable posted by updateProgress; releasePlayer removes it from uiHandler to end
   * the progress loop.
   */
  private Runnable progressUpdater;
  private MyGridLayoutManager categoryLayoutManager, trackLayoutManager;
  private CategoryAdapter categoryAdapter;
  private TrackAdapter trackAdapter;

  /**
   * Every parsed category in JSON order, without those missing any of their six text fields.
   */
  private List<AthanSettings> categories = new ArrayList<>();
  /**
   * Valid tracks of every category. Each one keeps its category id in getLocation and a pending
   * download id in getLastUpdate, which is 0 when no download is pending.
   */
  private List<PrayerSettings> downloadTracks = new ArrayList<>();
  /**
   * Tracks of the selected category, kept in their order within downloadTracks, so a track's
   * getHourOffset equals its position here; the track adapter draws this list.
   */
  private List<PrayerSettings> playlist = new ArrayList<>();

  /**
   * Built on the main thread while the activity is constructed, so runnables posted to it run on
   * the main thread where the views are updated.
   */
  private Handler uiHandler = new Handler();

  private RelativeLayout alertContainer, playerContainer;
  private TextView alertText, noteText, durationText, progressText, titleText;
  private RecyclerView categoryList;
  private ImageButton playlistButton;
  private SeekBar seekBar;
  private ImageView alertIcon;

  /**
   * Downloads queued from this screen: startDownload raises it, and a successful completion or a
   * cancel lowers it. onBackPressed asks for confirmation while it is not zero.
   */
  private int activeDownloads = 0;
  /**
   * Flipped by the playlist button; when true, onCompletion moves on to the next track in
   * playlist.
   */
  private boolean playlistEnabled = false;

  /**
   * Handles DownloadManager completion broadcasts. It queries the finished id, and on a successful
   * status finds the track holding that id, clears the id, marks the file as present and redraws
   * its row if it belongs to the selected category. Any other status leaves the tracks and the
   * counter unchanged.
   */
  private BroadcastReceiver downloadReceiver =
      new BroadcastReceiver() {
        public void onReceive(Context context, android.content.Intent intent) {
          // Falls back to -1 when the broadcast carries no id.
          long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
          if (downloadManager != null) {

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            // An empty cursor, meaning the id is not in DownloadManager's table, leaves everything
            // unchanged.
            if (c.moveToFirst()) {
              int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
              if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                for (int i = 0; i < downloadTracks.size(); i++) {
                  if (downloadTracks.get(i).getLastUpdate() == downloadId) {
                    downloadTracks.get(i).setLastUpdate(0);
                    downloadTracks.get(i).setAthanEnabled(true);
                    // getHourOffset works as the row index here because it equals the track's
                    // position in playlist when the track is in the selected category.
                    if (downloadTracks.get(i).getLocation().equals(selectedCategory.getCity()))
                      trackAdapter.notifyItemChanged(downloadTracks.get(i).getHourOffset());
                    // Arabic labels use the track's getTimeFormat and other languages its
                    // getMethod; the same language split recurs in every toast and dialog below.
                    Toast.makeText(
                            context,
                            LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar")
                                ? String.format(
                                    getString(R.string.loading_end), downloadTracks.get(i).getTimeFormat())
                                : String.format(
                                    getString(R.string.loading_end), downloadTracks.get(i).getMethod()),
                            Toast.LENGTH_LONG)
                        .show();
                    // A download id is stored on one track only, so the search stops at the first
                    // match.
                    break;
                  }
                }
                activeDownloads--;
              }
            }
            // Closed whether or not a row matched.
            c.close();
          }
        }
      };

  // Allow vector drawables to be loaded from resources on older platforms
  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

@Override
  protected void attachBaseContext(Context base) {
    // Wraps the base context with the saved locale before any resources are read, so strings and
    // layouts follow the app's language setting rather than the device's.
    super.attachBaseContext(LocaleHelper.applySavedLocale(base));
  }

  /**
   * Queues the track's remote file and returns DownloadManager's id, which the caller stores in
   * getLastUpdate so the receiver and the cancel button can find the download. The target,
   * Music/<AppConstants.prefsName>/<getAdhanFile>.<getMadhab>, must match the path the loaders and
   * onResume build, or a finished download would not be seen as present.
   */
  private long startDownload(PrayerSettings track) {

    // Fetched here and kept in the static field, which is what makes the receiver and the cancel
    // paths work once a first download has been started.
    downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

    DownloadManager.Request request =
        new DownloadManager.Request(Uri.parse(track.getUnit()));
    // The title and description appear in the system's download notification.
    request.setTitle(track.getTimeFormat());
    request.setDescription(
        String.format(
            getString(R.string.loading_file),
            selectedCategory.getCountry() + " - " + track.getTimeFormat()));

    request.setDestinationInExternalPublicDir(
        Environment.DIRECTORY_MUSIC,
        AppConstants.prefsName + File.separator + track.getAdhanFile() + "." + track.getMadhab());

    long downloadID = downloadManager.enqueue(request);
    activeDownloads++;
    return downloadID;
  }

  /**
   * Deletes the local copy of the track at this playlist position. On success it marks the track
   * as not downloaded with no pending id, so its row shows the download button again. When
   * File.delete returns false, for example because the file is already gone, only an error toast
   * is shown and the flags stay as they were.
   */
  private void deleteTrack(int position) {
    File file = new File(playlist.get(position).getReminderFile());
    boolean delete = file.delete();
    if (delete == true) {
      Toast.makeText(
              this,
              LocaleHelper.getSavedLanguage(this).equals("ar")
                  ? String.format(
                      getString(R.string.file_removed_with_success),
                      selectedCategory.getCountry() + " - " + playlist.get(position).getTimeFormat())
                  : String.format(
                      getString(R.string.file_removed_with_success),
                      selectedCategory.getTimezone() + " - " + playlist.get(position).getMethod()),
              Toast.LENGTH_SHORT)
          .show();
      playlist.get(position).setAthanEnabled(false);
      playlist.get(position).setLastUpdate(0);
      trackAdapter.notifyItemChanged(position);
    } else {
      Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the alert panel with a message. Code 302 picks the error icon, 301 the wait icon, and
   * any other value, such as the 300 used for an empty database, the plain alert icon.
   */
  private void showAlert(String message, int code) {
    alertText.setText(message);
    alertContainer.setVisibility(View.VISIBLE);
    if (code == 302) alertIcon.setImageResource(R.drawable.my_ic_error_dark_48dp);
    else if (code == 301)
      alertIcon.setImageResource(R.drawable.my_ic_wait_dark_48dp);
    else alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
  }

  /**
   * Makes one category current and rebuilds playlist from downloadTracks. It stops any playing
   * track first, because positions in playlist change and currentTrack may not belong to the new
   * list. An index of -1 or one past the end falls back to the first category; for example, a
   * saved index of 5 with three categories selects index 0.
   */
  private void selectCategory(int position) {
    playlist.clear();
    hideAlert();
    releasePlayer();
    selectedCategory = position != -1 && position < categories.size() ? categories.get(position) : categories.get(0);
    if (selectedCategory != null) {
      // Only the chosen category keeps the enabled flag, which the category adapter draws as the
      // selected card.
      for (int i = 0; i < categories.size(); i++) {
        categories.get(i).setEnabled(false);
      }
      selectedCategory.setEnabled(true);
      if (LocaleHelper.getSavedLanguage(this).equals("ar")) {
        titleText.setText(selectedCategory.getCountry());
        noteText.setText(selectedCategory.getMethodName());
      } else {
        titleText.setText(selectedCategory.getTimezone());
        noteText.setText(selectedCategory.getMadhab());
      }

      noteText.setVisibility(View.VISIBLE);

      // Clears the playing mark on every track, not just on this category's, so no row comes back
      // highlighted when its category is shown again.
      for (int i = 0; i < downloadTracks.size(); i++) {
        downloadTracks.get(i).setVibrateEnabled(false);
        if (downloadTracks.get(i).getLocation().equals(selectedCategory.getCity())) {
          playlist.add(downloadTracks.get(i));
        }
      }
    }
    // Both lists are redrawn because the selection mark and the contents of playlist have changed.
    if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
    if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
  }

  /**
   * Moves the seek bar to the current position and posts a runnable 100 ms later. That runnable
   * calls updateProgress again before it writes the remaining time, which keeps the loop going
   * while the player plays. Once isPlaying is false nothing more is posted, and releasePlayer also
   * removes any pending runnable.
   */
  private void updateProgress() {
    if (mediaPlayer.isPlaying()) {
      progressUpdater =
          new Runnable() {
            @Override
            public void run() {

              updateProgress();

              // The label is left as it is during the last second (under 1000 ms remaining) and
              // once the position reaches the duration. numberFormat pads each part to two digits,
              // so 7 minutes 5 seconds left shows as 07:05.
              if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()
                  && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 999) {

                // Remaining time, with an hours part only for tracks of an hour or longer
                progressText.setText(
                    mediaPlayer.getDuration() < 3600000
                        ? String.format(
                            "%s:%s",
                            numberFormat.format(
                                TimeParts.minutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                            numberFormat.format(
                                TimeParts.seconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())))
                        : String.format(
                            "%s:%s:%s",
                            numberFormat.format(
                                TimeParts.hours(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                            numberFormat.format(
                                TimeParts.minutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                            numberFormat.format(
                                TimeParts.seconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
              }
            }
          };
      // The seek bar's maximum was set to the duration in milliseconds in onPrepared, so the
      // position maps onto it directly.
      seekBar.setProgress(mediaPlayer.getCurrentPosition());
      // A 100 ms delay redraws the bar about ten times a second.
      uiHandler.postDelayed(progressUpdater, 100);
    }
  }

  /**
   * Downloads and local copies live in the public Music directory, so onCreate and onResume send
   * the user back to MainActivity when write access has not been granted.
   */
  private boolean hasStoragePermission() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }

  private void loadOldDatabase() {
    // Runs the cache fallback on a background thread; doInBackground never reads the empty string
    // argument.
    new OldDatabaseLoader().execute("");
  }

  /**
   * Requests the JSON array of categories. Each category holds id, title, title_alt, image, note,
   * note_alt and a pists array of tracks with title, name and host. The listener parses on the
   * main thread and appends to the shared lists. A JSONException and a network error both hand
   * over to loadOldDatabase, and the wait alert stays up until a result or the fallback replaces
   * it.
   */
  private void loadRemoteDatabase() {
    showAlert(getString(R.string.warn_please_wait_db), 301);
    JsonArrayRequest getRequest =
        new JsonArrayRequest(
            AppConstants.quranUrl,
            new Response.Listener<JSONArray>() {

              @Override
              public void onResponse(JSONArray response) {
                try {
                  for (int i = 0; i < response.length(); i++) {
                    JSONObject category = (JSONObject) response.get(i);
                    AthanSettings setting = new AthanSettings();
                    setting.setCity(category.getString("id"));
                    setting.setCountry(category.getString("title"));
                    setting.setTimezone(category.getString("title_alt"));
                    setting.setReminderTime(category.getString("image"));
                    setting.setMethodName(category.getString("note"));
                    setting.setMadhab(category.getString("note_alt"));
                    JSONArray tracks = category.getJSONArray("pists");
                    // Counts only the tracks kept for this category, so they are numbered 0, 1, 2
                    // and so on in order; this number becomes the track's row index in playlist.
                    int hour = 0;
                    for (int t = 0; t < tracks.length(); t++) {
                      JSONObject track = (JSONObject) tracks.get(t);
                      PrayerSettings tr = new PrayerSettings();
                      tr.setTimeFormat(track.getString("title"));
                      tr.setMethod(track.getString("name"));
                      tr.setUnit(track.getString("host"));
                      tr.setLocation(setting.getCity());
                      // A track missing its title, category id or URL is skipped and does not use
                      // up an index.
                      if (tr.getTimeFormat() != null
                          && tr.getLocation() != null
                          && tr.getUnit() != null
                          && !tr.getTimeFormat().equals("")
                          && !tr.getLocation().equals("")
                          && !tr.getUnit().equals("")) {
                        // For a host ending in /audio/track01.mp3, getMadhab becomes mp3 (the text
                        // after the last dot) and getLanguage becomes track01 (the last path
                        // segment without .mp3). getAdhanFile is then <id>_track01, and the local
                        // file is <id>_track01.mp3. A URL with no dot gives the whole URL as
                        // getMadhab.
                        tr.setMadhab(tr.getUnit().substring(tr.getUnit().lastIndexOf(".") + 1));
                        tr.setLanguage(
                            tr.getUnit()
                                .substring(tr.getUnit().lastIndexOf("/") + 1)
                                .replace("." + tr.getMadhab(), ""));
                        tr.setAdhanFile(setting.getCity() + "_" + tr.getLanguage());
                        // This is the directory that startDownload writes to. Whether the file
                        // exists here sets the downloaded flag, and that flag makes preparePlayer
                        // play the local path instead of the URL.
                        File downloadedFile =
                            new File(
                                Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_MUSIC
                                            + File.separator
                                            + AppConstants.prefsName
                                            + File.separator),
                                tr.getAdhanFile() + "." + tr.getMadhab());
                        tr.setReminderFile(downloadedFile.getPath());
                        if (downloadedFile.exists()) tr.setAthanEnabled(true);
                        else tr.setAthanEnabled(false);
                        tr.setHourOffset(hour++);
                        downloadTracks.add(tr);
                      }
                    }

                    // A category is kept only when all six of its text fields are non-empty. Its
                    // tracks are already in downloadTracks either way, but they only reach
                    // playlist through a kept category.
                    if (setting.getCity() != null
                        && setting.getReminderTime() != null
                        && setting.getCountry() != null
                        && setting.getTimezone() != null
                        && setting.getMethodName() != null
                        && setting.getMadhab() != null
                        && !setting.getCity().equals("")
                        && !setting.getReminderTime().equals("")
                        && !setting.getCountry().equals("")
                        && !setting.getTimezone().equals("")
                        && !setting.getMethodName().equals("")
                        && !setting.getMadhab().equals("")) {

                      categories.add(setting);
                    }
                  }
                  // The lists and the playlist button appear only when both lists have entries.
                  // The saved category index is then restored and scrolled to, and selectCategory
                  // falls back to the first category if that index no longer exists.
                  if (categories.size() > 0 && downloadTracks.size() > 0) {
                    categoryList.setVisibility(View.VISIBLE);
                    selectCategory(preferences.getLastQurqn());
                    playlistButton.setVisibility(View.VISIBLE);
                    categoryLayoutManager.scrollToPosition(preferences.getLastQurqn());
                    hideAlert();
                  } else
                    showAlert(getString(R.string.error_db_empty), 300);
                } catch (JSONException e) {
                  loadOldDatabase();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                loadOldDatabase();
              }
            });

    MainApplication.getInstance().addToRequestQueue(getRequest);
  }

  /**
   * finish takes this screen off the back stack, so Back pressed in MainActivity does not return
   * here.
   */
  private void openMainActivity() {
    Intent i = new Intent(this, MainActivity.class);
    startActivity(i);
    finish();
  }

  /**
   * Resets the icon to its default so the next showAlert starts from a known state.
   */
  private void hideAlert() {
    alertText.setText("");
    alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
    alertContainer.setVisibility(View.GONE);
  }

  /**
   * Creates a player for currentTrack and prepares it asynchronously; onPrepared then starts
   * playback. The player reads the local file when the track is marked as downloaded and streams
   * its URL otherwise. It does nothing if a player already exists, and currentTrack must be set
   * before the call.
   */
  private void preparePlayer() {
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      try {

        // Plays on the music stream, so the media volume controls it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if (currentTrack.isAthanEnabled()) {
          mediaPlayer.setDataSource(currentTrack.getReminderFile());
        } else {
          mediaPlayer.setDataSource(currentTrack.getUnit());
        }
        mediaPlayer.prepareAsync();

        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);

      } catch (IllegalStateException e) {

        e.printStackTrace();

      } catch (Exception e) {

        // Other failures, such as a source path that cannot be read, are shown to the user as a
        // toast with the exception's message.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Stops and frees the player, hides the player panel and cancels the pending progress update.
   * Nothing happens while currentTrack is null, so callers that switch tracks set currentTrack to
   * the new track before calling this.
   */
  private void releasePlayer() {
    if (currentTrack != null) {
      if (mediaPlayer != null) {
        seekBar.setProgress(0);
        playerContainer.setVisibility(View.GONE);
        mediaPlayer.stop();
        mediaPlayer.release();
        // Setting the field to null lets preparePlayer build a fresh player next time.
        mediaPlayer = null;
        durationText.setText("");
        progressText.setText("");
      }
      uiHandler.removeCallbacks(progressUpdater);
    }
  }

  /**
   * Turns a theme attribute into a color by reading the resource id that the attribute points to.
   * If that id does not resolve to a color resource, the accent color is returned instead. The
   * card colors of both adapters come from here, so they follow the light or dark theme.
   */
  public int resolveThemeColor(Context context, int themeAttr) {
    TypedValue typedValue = new TypedValue();
    context.getTheme().resolveAttribute(themeAttr, typedValue, true);
    int color = typedValue.resourceId;
    try {
      return context.getResources().getColor(color);
    } catch (Resources.NotFoundException ex) {
      return ContextCompat.getColor(this, R.color.color_accent);
    }
  }

  /**
   * With no download in progress, this stops playback, unregisters the receiver and returns to
   * MainActivity. Otherwise it asks first: confirming removes every download whose id is still
   * stored on a track and then leaves, while declining keeps the user on this screen.
   */
  @Override
  public void onBackPressed() {
    if (activeDownloads == 0) {
      releasePlayer();
      // The receiver registered in onCreate is unregistered on this way out.
      if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
      openMainActivity();
    } else {

      final Dialog dialog = new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The dialog cannot be cancelled, so the user has to pick one of the two buttons.
      dialog.setCancelable(false);
      Objects.requireNonNull(dialog.getWindow())
          .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_confirm);

      TextView confirmLabel = (TextView) dialog.findViewById(R.id.tvConfirm);
      Button btnNo = (Button) dialog.findViewById(R.id.btnExit);
      Button btnYes = (Button) dialog.findViewById(R.id.btnConfirm);
      ImageView logo = (ImageView) dialog.findViewById(R.id.ivLogo);
      logo.setVisibility(View.VISIBLE);
      logo.setVisibility(View.GONE);

      confirmLabel.setText(R.string.cancel_all_download_file);

      btnNo.setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });

      btnYes.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (downloadManager != null) {
                for (int i = 0; i < downloadTracks.size(); i++) {
                  // A non-zero getLastUpdate marks a pending download; clearing it stops the track
                  // from being drawn as in progress.
                  if (downloadTracks.get(i).getLastUpdate() != 0) {
                    downloadManager.remove(downloadTracks.get(i).getLastUpdate());
                    downloadTracks.get(i).setLastUpdate(0);
                  }
                }
              }
              releasePlayer();
              if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
              openMainActivity();
              dialog.dismiss();
            }
          });

      dialog.show();
    }
  }

  @Override
  protected void onDestroy() {
    // The screen closing (a rotation, or the system after home) also stops the track.
    releasePlayer();
    super.onDestroy();
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    seekBar.setSecondaryProgress(percent);
  }

  /**
   * The playlist toggle flips playlistEnabled. Turning it on also turns off looping on the current
   * player, so playback reaches onCompletion and can advance to the next track.
   */
  @Override
  public void onClick(View v) {
    if (v == playlistButton) {
      if (playlistEnabled) {
        playlistEnabled = false;
        playlistButton.setImageResource(R.drawable.ic_subscriptions_secondary_24dp);
        Toast.makeText(this, getResources().getString(R.string.playlist_off), Toast.LENGTH_SHORT)
            .show();
      } else {
        playlistEnabled = true;
        if (mediaPlayer != null && currentTrack != null) mediaPlayer.setLooping(false);
        playlistButton.setImageResource(R.drawable.ic_subscriptions_accent_24dp);

        Toast.makeText(this, getResources().getString(R.string.playlist_on), Toast.LENGTH_SHORT)
            .show();
      }
    } else if (v == seekBar) {
      // Seeks only while playing; a paused or unprepared player is left where it is.
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.seekTo(seekBar.getProgress());
      }
    }
  }

  /**
   * Clears the finished track's playing and preparing marks and hides the player. In playlist mode
   * it treats the saved last-audio index as the finished track's position and, if another track
   * follows, saves the next index, marks that track and prepares it. For example, with four tracks
   * and index 2 saved, the track at index 3 plays next; with index 3 saved, playback stops. The
   * list is then redrawn and scrolled to the saved index.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {

    seekBar.setProgress(0);
    playerContainer.setVisibility(View.GONE);
    currentTrack.setVibrateEnabled(false);
    currentTrack.setSilentEnabled(false);
    durationText.setText("");
    progressText.setText("");
    currentTrack = null;

    // In playlist mode, continue with the next track of the current category
    if (playlistEnabled && preferences.getLastAudio() + 1 < playlist.size()) {
      currentTrack = playlist.get(preferences.getLastAudio() + 1);
      if (currentTrack != null) {
        preferences.setLastAudio(preferences.getLastAudio() + 1);
        // currentTrack already points at the next track, which is not null, so this call stops and
        // frees the finished player and sets it to null, letting preparePlayer build a new one.
        releasePlayer();
        currentTrack.setVibrateEnabled(true);
        currentTrack.setSilentEnabled(true);
        preparePlayer();
        for (int i = 0; i < playlist.size(); i++) {
          // getHourOffset equals the playlist position, which is why it can be compared with the
          // loop index.
          if (i != currentTrack.getHourOffset()) {
            playlist.get(i).setVibrateEnabled(false);
            playlist.get(i).setSilentEnabled(false);
          }
        }
      }
    }

    trackAdapter.notifyDataSetChanged();
    trackLayoutManager.scrollToPosition(preferences.getLastAudio());
  }

  /**
   * Applies the saved theme before super.onCreate so the layout is inflated with it, and leaves
   * for MainActivity if storage access is missing. It then binds the views, sets up both lists and
   * starts the remote load. The download receiver is registered last and stays registered until
   * one of the Back paths unregisters it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    preferences = new AppPreferences(this);
    setTheme(
        preferences.getSelectedTheme().equals("theme_light")
            ? R.style.AppThemeLight
            : R.style.AppTheme);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio);

    // Returning right after openMainActivity skips the view setup, since the activity is already
    // finishing.
    if (!hasStoragePermission()) {
      openMainActivity();
      return;
    }

    numberFormat =
        NumberFormat.getInstance(
            preferences.isUseNumberFormatArabic() ? new Locale("ar") : Locale.ENGLISH);
    // A minimum of two digits pads times and row numbers, so 5 prints as 05, in the locale chosen
    // by the Arabic-numbers preference.
    numberFormat.setMinimumIntegerDigits(2);

    noteText = (TextView) findViewById(R.id.tvNote);
    alertContainer = (RelativeLayout) findViewById(R.id.containerAlert);
    alertText = (TextView) findViewById(R.id.tvAlert);
    alertIcon = (ImageView) findViewById(R.id.ivAlert);

    durationText = (TextView) findViewById(R.id.tvDuration);
    progressText = (TextView) findViewById(R.id.tvProgress);
    playerContainer = (RelativeLayout) findViewById(R.id.containerPlayer);
    seekBar = (SeekBar) findViewById(R.id.sbTime);
    seekBar.setOnSeekBarChangeListener(this);
    playlistButton = (ImageButton) findViewById(R.id.ibPlaylist);
    playlistButton.setOnClickListener(this);

    titleText = (TextView) findViewById(R.id.tvTitle);
    titleText.setText(getString(R.string.title_audio));

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // The toolbar's up arrow goes through onBackPressed, so the check for active downloads applies
    // there too.
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        });

    categoryList = (RecyclerView) findViewById(R.id.rvCategory);
    categoryAdapter = new CategoryAdapter();
    categoryList.setAdapter(categoryAdapter);
    // Both lists start empty; the loaders fill them and then notify the adapters through
    // selectCategory.
    categoryLayoutManager = new MyGridLayoutManager(this, 1, categories.size());
    categoryList.setLayoutManager(categoryLayoutManager);

    RecyclerView audioList = (RecyclerView) findViewById(R.id.rvAudio);
    trackAdapter = new TrackAdapter();
    audioList.setAdapter(trackAdapter);
    trackLayoutManager = new MyGridLayoutManager(this, 1, playlist.size());
    audioList.setLayoutManager(trackLayoutManager);

    // With an empty URL nothing is requested, and the lists stay empty.
    if (!AppConstants.quranUrl.equals("")) {
      loadRemoteDatabase();
    }

    if (downloadReceiver != null)
      registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  /**
   * Shows a message chosen by the error's extra code, then reselects the saved category. That
   * releases the player and rebuilds playlist, so every row goes back to the play icon. Returning
   * true marks the error as handled, so the player does not go on to call onCompletion.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Toast.makeText(
            this,
            getString(
                extra == MediaPlayer.MEDIA_ERROR_IO
                    ? R.string.error_media_player_io
                    : extra == MediaPlayer.MEDIA_ERROR_MALFORMED
                            || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                        ? R.string.error_media_player_unsupported
                        : (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                            ? R.string.error_media_player_timedout
                            : R.string.error_media_player)),
            Toast.LENGTH_SHORT)
        .show();
    selectCategory(preferences.getLastQurqn());
    return true;
  }

  /**
   * Clears the preparing mark so the row's hourglass becomes a stop icon, then starts playback.
   * The seek bar is sized in milliseconds to the duration, and the total time shows an hours field
   * only for tracks of an hour (3600000 ms) or longer. updateProgress then starts the
   * remaining-time loop.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    currentTrack.setSilentEnabled(false);
    trackAdapter.notifyItemChanged(currentTrack.getHourOffset());
    mediaPlayer.start();
    playerContainer.setVisibility(View.VISIBLE);
    seekBar.setMax(mediaPlayer.getDuration());
    mediaPlayer.start();
    durationText.setText(
        mediaPlayer.getDuration() < 3600000
            ? String.format(
                "%s:%s",
                numberFormat.format(TimeParts.minutes(mediaPlayer.getDuration())),
                numberFormat.format(TimeParts.seconds(mediaPlayer.getDuration())))
            : String.format(
                "%s:%s:%s",
                numberFormat.format(TimeParts.hours(mediaPlayer.getDuration())),
                numberFormat.format(TimeParts.minutes(mediaPlayer.getDuration())),
                numberFormat.format(TimeParts.seconds(mediaPlayer.getDuration()))));
    updateProgress();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

  /**
   * Rechecks permission and scans the files of the current playlist again, since they may have
   * been deleted or added while the screen was away.
   */
  @Override
  public void onResume() {
    if (!hasStoragePermission()) {
      openMainActivity();
    } else {
      for (int i = 0; i < playlist.size(); i++) {
        File downloadedFile =
            new File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC
                        + File.separator
                        + AppConstants.prefsName
                        + File.separator),
                playlist.get(i).getAdhanFile() + "." + playlist.get(i).getMadhab());

        // A track with a pending download (non-zero getLastUpdate) counts as not downloaded even
        // if a partial file already exists, so its row keeps the cancel button.
        if (playlist.get(i).getLastUpdate() == 0 && downloadedFile.exists())
          playlist.get(i).setAthanEnabled(true);
        else playlist.get(i).setAthanEnabled(false);
      }
      if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
    }
    super.onResume();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  /**
   * Seeks to where the user let go of the thumb, and only while playing; progress is in
   * milliseconds because the maximum was set to the duration.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.seekTo(seekBar.getProgress());
    }
  }

  /**
   * Draws one card for each entry in categories. Tapping a card selects that category and saves
   * its index, which the loaders restore on the next visit.
   */
  public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    CategoryAdapter() {}

    class CategoryViewHolder extends RecyclerView.ViewHolder {

      private View rootView, selectionMask;
      private ImageView categoryIcon;
      private AthanSettings category;

      CategoryViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;

        categoryIcon = (ImageView) itemView.findViewById(R.id.ivImage);
        selectionMask = (View) itemView.findViewById(R.id.mask);

        rootView.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the list is updating; such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                  selectCategory(position);
                  preferences.setLastQurqn(position);
                }
              }
            });
      }

      /**
       * The selected card hides the dim mask and uses the selected card color, while the other
       * cards show the mask. The category image URL is loaded with Glide, or a placeholder is used
       * when the URL is empty.
       */
      private void bindCategory(int position) {
        category = categories.get(position);
        if (category.isEnabled()) {
          selectionMask.setVisibility(View.GONE);
          rootView.setBackgroundColor(resolveThemeColor(AudioActivity.this, R.attr.bgSelectedCategoryCard));
        } else {
          selectionMask.setVisibility(View.VISIBLE);
          rootView.setBackgroundColor(resolveThemeColor(AudioActivity.this, R.attr.bgCategoryCard));
        }

        if (category.getReminderTime() != null && !category.getReminderTime().equals("")) {
          Glide.with(AudioActivity.this).load(category.getReminderTime()).into(categoryIcon);
        } else {
          categoryIcon.setBackgroundResource(R.drawable.no_image_available);
        }
      }
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
      // Skips binding while the list is empty.
      if (categories.size() > 0) {
        holder.bindCategory(position);
      }
    }

    @Override
    public int getItemCount() {
      return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audio_category, parent, false);
      return new CategoryViewHolder(root);
    }
  }

  /**
   * Draws the rows of playlist. Each row shows exactly one of the download, cancel or delete
   * buttons, chosen from the downloaded flag and the pending id, plus a play button whose icon
   * follows the playing and preparing marks.
   */
  public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

    TrackAdapter() {}

    class TrackViewHolder extends RecyclerView.ViewHolder {

      private TextView titleTxt, altTitleTxt;
      private RelativeLayout container;
      private PrayerSettings track;
      private ImageButton downloadIcon, cancelIcon, deleteIcon, playTrack;

      TrackViewHolder(View itemView) {
        super(itemView);

        container = (RelativeLayout) itemView.findViewById(R.id.containerAudio);

        titleTxt = (TextView) itemView.findViewById(R.id.tvTitle);
        altTitleTxt = (TextView) itemView.findViewById(R.id.tvAlt);
        playTrack = (ImageButton) itemView.findViewById(R.id.ibPlay);
        cancelIcon = (ImageButton) itemView.findViewById(R.id.ibCancel);
        downloadIcon = (ImageButton) itemView.findViewById(R.id.ibDownload);
        deleteIcon = (ImageButton) itemView.findViewById(R.id.ibDelete);

        playTrack.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                  // Tapping the row that is playing stops it. Tapping any other row marks that
                  // track as playing and preparing and prepares it. Every other row loses both
                  // marks, and the position is saved for the playlist advance in onCompletion.
                  currentTrack = playlist.get(position);

                  // currentTrack already points at the tapped track, which is not null, so this
                  // stops any existing player before a new one is built.
                  releasePlayer();

                  if (currentTrack.isVibrateEnabled()) {
                    currentTrack.setVibrateEnabled(false);
                  } else {
                    currentTrack.setVibrateEnabled(true);
                    currentTrack.setSilentEnabled(true);
                    preparePlayer();
                  }
                  for (int i = 0; i < playlist.size(); i++) {
                    if (i != position) {
                      playlist.get(i).setVibrateEnabled(false);
                      playlist.get(i).setSilentEnabled(false);
                    }
                  }
                  notifyDataSetChanged();
                  preferences.setLastAudio(position);
                }
              }
            });

        downloadIcon.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                  track = playlist.get(position);
                  // The returned id marks the download as pending, so the redrawn row swaps the
                  // download button for cancel.
                  track.setLastUpdate(startDownload(track));
                  notifyItemChanged(position);
                  Toast.makeText(
                          AudioActivity.this,
                          LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar")
                              ? String.format(
                                  getString(R.string.loading_file),
                                  selectedCategory.getCountry() + " - " + track.getTimeFormat())
                              : String.format(
                                  getString(R.string.loading_file),
                                  selectedCategory.getTimezone() + " - " + track.getMethod()),
                          Toast.LENGTH_SHORT)
                      .show();
                }
              }
            });

        cancelIcon.setOnClickListener(
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                // DownloadManager is only non-null after startDownload has run, and a row shows
                // cancel only after that has happened for it.
                if (downloadManager != null) {
                  int position = getAdapterPosition();
                  if (position != RecyclerView.NO_POSITION) {
                    track = playlist.get(position);
                    // Removing the id cancels the transfer, and setting it to zero brings the
                    // download button back.
                    downloadManager.remove(track.getLastUpdate());
                    track.setLastUpdate(0);
                    activeDownloads--;

                    notifyItemChanged(position);

                    Toast.makeText(
                            AudioActivity.this,
                            LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar")
                                ? String.format(
                                    getString(R.string.cancel_download_file),
                                    selectedCategory.getCountry() + " - " + track.getTimeFormat())
                                : String.format(
                                    getString(R.string.cancel_download_file),
                                    selectedCategory.getTimezone() + " - " + track.getMethod()),
                            Toast.LENGTH_SHORT)
                        .show();
                  }
                }
              }
            });

        deleteIcon.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                  // The confirmation text uses the same language-dependent label as the other
                  // toasts.
                  track = playlist.get(position);

                  final Dialog dialog = new Dialog(AudioActivity.this);
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  dialog.setCancelable(false);
                  Objects.requireNonNull(dialog.getWindow())
                      .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                  dialog.setContentView(R.layout.dialog_confirm);

                  TextView confirmLabel = (TextView) dialog.findViewById(R.id.tvConfirm);
                  Button btnNo = (Button) dialog.findViewById(R.id.btnExit);
                  Button btnYes = (Button) dialog.findViewById(R.id.btnConfirm);
                  ImageView logo = (ImageView) dialog.findViewById(R.id.ivLogo);
                  logo.setVisibility(View.GONE);

                  confirmLabel.setText(
                      LocaleHelper.getSavedLanguage(AudioActivity.this).equals("ar")
                          ? String.format(
                              getString(R.string.confirm_delet_file),
                              selectedCategory.getCountry() + " - " + track.getTimeFormat())
                          : String.format(
                              getString(R.string.confirm_delet_file),
                              selectedCategory.getTimezone() + " - " + track.getMethod()));

                  btnNo.setOnClickListener(
                      new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                          dialog.dismiss();
                        }
                      });

                  btnYes.setOnClickListener(
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          // Reads the adapter position again at the moment of confirmation, so the
                          // row's current position is passed to deleteTrack.
                          int position = getAdapterPosition();
                          deleteTrack(position);
                          dialog.dismiss();
                        }
                      });

                  dialog.show();
                }
              }
            });
      }

      /**
       * Numbers rows from 1 using getHourOffset, so offset 0 shows as 01. followed by the title. A
       * downloaded track shows delete; a track that is not downloaded shows cancel if it has a
       * pending id and download otherwise. A playing row gets the selected card color, with an
       * hourglass while preparing and a stop icon afterwards.
       */
      private void bindTrack(int position) {
        track = playlist.get(position);
        if (track.getTimeFormat() != null && !track.getTimeFormat().equals("")) {
          titleTxt.setText(
              String.format("%s. %s", numberFormat.format(track.getHourOffset() + 1), track.getTimeFormat()));
          titleTxt.setVisibility(View.VISIBLE);
        } else titleTxt.setVisibility(View.GONE);

        if (track.getMethod() != null && !track.getMethod().equals("")) {
          altTitleTxt.setText(track.getMethod());
          altTitleTxt.setVisibility(View.VISIBLE);
        } else altTitleTxt.setVisibility(View.GONE);

        if (track.isAthanEnabled()) {
          deleteIcon.setVisibility(View.VISIBLE);
          downloadIcon.setVisibility(View.GONE);
          cancelIcon.setVisibility(View.GONE);
        } else {
          deleteIcon.setVisibility(View.GONE);
          if (track.getLastUpdate() != 0) {
            downloadIcon.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.VISIBLE);
          } else {
            downloadIcon.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.GONE);
          }
        }

        if (track.isVibrateEnabled()) {
          container.setBackgroundColor(resolveThemeColor(AudioActivity.this, R.attr.bgSelectedCard));
          if (track.isSilentEnabled()) playTrack.setImageResource(R.drawable.ic_hourglass_empty_primary_24dp);
          else playTrack.setImageResource(R.drawable.ic_stop_primary_24dp);
        } else {
          container.setBackgroundColor(resolveThemeColor(AudioActivity.this, R.attr.bgCard));
          playTrack.setImageResource(R.drawable.ic_play_circle_primary_24dp);
        }
      }
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
      // Skips binding while the list is empty.
      if (playlist.size() > 0) holder.bindTrack(position);
    }

    @Override
    public int getItemCount() {
      return playlist.size();
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audio, parent, false);
      return new TrackViewHolder(root);
    }
  }

  // Falls back to the cached copy of the remote database when the request fails
  private class OldDatabaseLoader extends AsyncTask<String, Integer, String> {

    private Cache cache;
    private Cache.Entry entry;
    /**
     * Set when the cached bytes cannot be decoded or parsed; onPostExecute reads it after
     * doInBackground has finished.
     */
    private boolean failed = false;

    @Override
    protected String doInBackground(String... strings) {
      cache = MainApplication.getInstance().getRequestQueue().getCache();
      entry = cache.get(AppConstants.quranUrl);
      if (entry != null) {
        try {
          String data = new String(entry.data, "UTF-8");
          JSONArray response = new JSONArray(data);
          for (int i = 0; i < response.length(); i++) {
            JSONObject category = (JSONObject) response.get(i);
            AthanSettings setting = new AthanSettings();
            setting.setCity(category.getString("id"));
            setting.setCountry(category.getString("title"));
            setting.setTimezone(category.getString("title_alt"));
            setting.setReminderTime(category.getString("image"));
            setting.setMethodName(category.getString("note"));
            setting.setMadhab(category.getString("note_alt"));
            JSONArray tracks = category.getJSONArray("pists");
            // Counts only the kept tracks, as in the remote loader, so that getHourOffset matches
            // the row position.
            int hour = 0;
            for (int t = 0; t < tracks.length(); t++) {
              JSONObject track = (JSONObject) tracks.get(t);
              PrayerSettings tr = new PrayerSettings();
              tr.setTimeFormat(track.getString("title"));
              tr.setMethod(track.getString("name"));
              tr.setUnit(track.getString("host"));
              tr.setLocation(setting.getCity());
              if (tr.getTimeFormat() != null
                  && tr.getLocation() != null
                  && tr.getUnit() != null
                  && !tr.getTimeFormat().equals("")
                  && !tr.getLocation().equals("")
                  && !tr.getUnit().equals("")) {
                // Same derivation as in the remote loader: the extension comes from after the last
                // dot and the base name from the last path segment.
                tr.setMadhab(tr.getUnit().substring(tr.getUnit().lastIndexOf(".") + 1));
                tr.setLanguage(
                    tr.getUnit()
                        .substring(tr.getUnit().lastIndexOf("/") + 1)
                        .replace("." + tr.getMadhab(), ""));
                tr.setAdhanFile(setting.getCity() + "_" + tr.getLanguage());

                File downloadedFile =
                    new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MUSIC
                                    + File.separator
                                    + AppConstants.prefsName
                                    + File.separator),
                        tr.getAdhanFile() + "." + tr.getMadhab());
                tr.setReminderFile(downloadedFile.getPath());
                if (downloadedFile.exists()) tr.setAthanEnabled(true);
                else tr.setAthanEnabled(false);
                tr.setHourOffset(hour++);
                downloadTracks.add(tr);
              }
            }

            if (setting.getCity() != null
                && setting.getReminderTime() != null
                && setting.getCountry() != null
                && setting.getTimezone() != null
                && setting.getMethodName() != null
                && setting.getMadhab() != null
                && !setting.getCity().equals("")
                && !setting.getReminderTime().equals("")
                && !setting.getCountry().equals("")
                && !setting.getTimezone().equals("")
                && !setting.getMethodName().equals("")
                && !setting.getMadhab().equals("")) {

              categories.add(setting);
            }
          }
        } catch (UnsupportedEncodingException e) {
          failed = true;
        } catch (JSONException e) {
          failed = true;
        }
      }

      // The results are passed on through the fields, not through the return value.
      return null;
    }

    @Override
    protected void onPostExecute(String results) {
      // Runs on the main thread and picks one outcome. A parse failure shows an error, a missing
      // cache entry shows a different error, and an empty result shows the empty-database alert.
      // Otherwise the lists appear as in the remote path, and a toast says cached data is in use.
      if (failed) {
        showAlert(getString(R.string.error_in_use_old_db), 302);
      } else {
        if (entry != null) {
          if (categories.size() > 0 && downloadTracks.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            selectCategory(preferences.getLastQurqn());
            playlistButton.setVisibility(View.VISIBLE);
            categoryLayoutManager.scrollToPosition(preferences.getLastQurqn());
            Toast.makeText(AudioActivity.this, getString(R.string.warn_use_old_db), Toast.LENGTH_SHORT)
                .show();
          } else {
            showAlert(getString(R.string.error_db_empty), 300);
          }
        } else {
          showAlert(getString(R.string.error_after_get_old_db), 302);
        }
      }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {}

    @Override
    protected void onPreExecute() {
      // Replaces the remote wait message with the local one before the background work starts.
      showAlert(getString(R.string.warn_please_wait_local_db), 301);
    }
  }
}
