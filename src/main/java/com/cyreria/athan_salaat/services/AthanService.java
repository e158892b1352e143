/*
 * Handles one prayer alarm intent at a time on the IntentService worker thread. It first checks
 * that the app's notifications and the CHANNEL_ATHAN channel are allowed, then posts the prayer
 * notification. After that it plays the athan, vibrates, or does nothing, according to that
 * prayer's saved mode and the ringer mode. The media player and shake detector are static, so the
 * static stopAthan can end playback after the intent has been handled. stopAthan is reached from a
 * dismissed notification via AthanReceiver, from a detected shake, or from the start of the next
 * athan.
 */
package com.cyreria.athan_salaat.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cyreria.athan_salaat.MainActivity;
import com.cyreria.athan_salaat.R;
import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.receiver.AthanReceiver;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import com.squareup.seismic.ShakeDetector;

public class AthanService extends IntentService implements ShakeDetector.Listener {

	/**
	 * Class to handle only adhan services.
	 */

	private static MediaPlayer mediaPlayer;
	/**
	 * Static like mediaPlayer so the static stopAthan can reach it; stopAthan stops it but keeps
	 * the reference, and playAthan replaces it whenever shake-to-stop is on.
	 */
	private static ShakeDetector sensorController;
	/**
	 * Assigned at the start of each onHandleIntent call; playAthan and showNotification read it,
	 * so they only work after that assignment.
	 */
	private AppPreferences preferences;

	public AthanService() {
		// IntentService uses this name for its worker thread.
		super("AthanService");
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Ensure the saved locale is applied when the service runs outside an Activity.
		super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Without an intent there is no prayer index, so nothing is shown or played.
		if (intent == null)
			return;

		/*
		Get Preferences
		 */
		preferences = new AppPreferences(this);

		/*
		get Audio Manager system service used with vibrate and athan
		 */
		AudioManager mAudioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));

		/*
		get prayer Index
		 */
		int intentPrayerIndex = intent.getIntExtra(
				"TAG_EXTRA_PRAYER_INDEX", 0);

		/*
		check if prayer is jomoaa
		 */
		boolean intentPrayerIsJomoa = intent.getBooleanExtra(
				"TAG_EXTRA_PRAYER_ISJOMOAA", false);

		/*
		check if device notification allow
		 */
		boolean isNotificationEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
		// Turning useAthan off here also keeps DeviceReceiver from rescheduling alarms after a
		// boot or a time change, since it checks that flag first.
		if (!isNotificationEnable) {
			preferences.setUseAthan(false);
		} else {
			/*
			for API 26 Oreo => check if notification channel enabled
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationChannel notificationChannel = null;
				if (mNotificationManager != null)
					notificationChannel = mNotificationManager.getNotificationChannel("CHANNEL_ATHAN");
				// A missing channel (null) counts as enabled; only a channel with importance none
				// disables the athan.
				if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
					preferences.setUseAthan(false);
					isNotificationEnable = false;
				}
			}
		}
		if (isNotificationEnable) {
			/*
			Show our notification alarm.
			 */
			showNotification(this, intentPrayerIndex, intentPrayerIsJomoa);

			// Notification mode per prayer: 1 = play athan, 2 = vibrate
			boolean playAthan = false;
			boolean vibrate = false;
			// An index outside 1..6, including the default 0 for a missing extra, matches no case,
			// so only the notification appears.
			switch (intentPrayerIndex) {
				case 1: // Fajr
					if (preferences.getNotificationFajr() == 1) {
						playAthan = true;
					} else if (preferences.getNotificationFajr() == 2) {
						vibrate = true;
					}
					break;
				case 2: // Chorouq
					if (preferences.getNotificationChorouq() == 1) {
						playAthan = true;
					} else if (preferences.getNotificationChorouq() == 2) {
						vibrate = true;
					}
					break;
				case 3: // Dohr
					if (preferences.getNotificationDohr() == 1) {
						playAthan = true;
					} else if (preferences.getNotificationDohr() == 2) {
						vibrate = true;
					}
					break;
				case 4: // Asr
					if (preferences.getNotificationAsr() == 1) {
						playAthan = true;
					} else if (preferences.getNotificationAsr() == 2) {
						vibrate = true;
					}
					break;
				case 5: // Maghrib
					if (preferences.getNotificationMaghrib() == 1) {
						playAthan = true;
					} else if (preferences.getNotificationMaghrib() == 2) {
						vibrate = true;
					}
					break;
				case 6: // Isha
					if (preferences.getNotificationIsha() == 1) {
						playAthan = true;
					} else if (preferences.getNotificationIsha() == 2) {
						vibrate = true;
					}
					break;
			}

			if (playAthan) {
				// Forced sound plays whatever the ringer mode is. Otherwise a normal ringer plays
				// the athan, a vibrate ringer gets a 3000 ms vibration instead, and silent mode
				// gets only the notification.
				if (preferences.isUseAthanSoundForce()) {
					playAthan(intentPrayerIndex);
				} else if (mAudioManager == null) {
					// Without an AudioManager the ringer mode is unknown, so neither sound nor
					// vibration follows.
					return;
				} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					playAthan(intentPrayerIndex);
				} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					Vibrator vibrators = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					if (vibrators != null)
						vibrators.vibrate(3000);
				}
			} else {
				// Mode 2 vibrates for 3000 ms without checking the ringer mode.
				if (vibrate) {
					Vibrator vibrators = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					if (vibrators != null)
						vibrators.vibrate(3000);
				}
			}
		}

	}

	/**
	 * Maps index 1..6 to a localized prayer name, and gives Jomoa instead of Dohr for index 3 when
	 * isJomoa is set. Any other index yields an empty string, which then fills the title formats
	 * in showNotification.
	 */
	private String getPrayerName(Context context, int prayerIndex, boolean isJomoa) {
		String prayerName = "";
		switch (prayerIndex) {
			case 1:
				prayerName = context.getString(R.string.fajr);
				break;
			case 2:
				prayerName = context.getString(R.string.chorouq);
				break;
			case 3:
				prayerName = (isJomoa) ? context.getString(R.string.jomoa) : context.getString(R.string.dohr);
				break;
			case 4:
				prayerName = context.getString(R.string.asr);
				break;
			case 5:
				prayerName = context.getString(R.string.maghrib);
				break;
			case 6:
				prayerName = context.getString(R.string.isha);
				break;
		}

		return prayerName;
	}

	private void playAthan(int intentPrayerIndex) {

		// A previous athan's player and shake detector are released before new ones replace them.
		stopAthan();

		// The detector starts before playback and reports shakes to hearShake on this service
		// instance.
		if (preferences.isUseShakeToStopAthan()) {

			SensorManager sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
			sensorController = new ShakeDetector(this);
			sensorController.start(sensorManager);

		}

		// A new player is created here because stopAthan has just released and cleared any earlier
		// one.
		mediaPlayer = new MediaPlayer();
		AssetFileDescriptor afd = null;
		try {
			// Get the athan sound file
			afd = getResources().openRawResourceFd(
					getResources().getIdentifier(
							"raw" + "/"
									+ AppConstants.athanSaadSound, null,
							getPackageName()));
			// The default sound is opened first; indexes 1..6 close it and replace it with the raw
			// resource named in that prayer's setting. An unknown name resolves to id 0, so
			// openRawResourceFd throws and lands in the generic catch below.
			if (intentPrayerIndex >= 1 && intentPrayerIndex <= 6)
				afd.close();
			switch (intentPrayerIndex) {
				case 1 :
					afd = getResources().openRawResourceFd(
							getResources().getIdentifier(
									"raw" + "/" + preferences.getAthanFajr(),
									null, getPackageName()));
					break;
				case 2 :
					afd = getResources().openRawResourceFd(
							getResources().getIdentifier(
									"raw" + "/"
											+ preferences.getAthanChorouq(), null,
									getPackageName()));
					break;
				case 3 :
					afd = getResources().openRawResourceFd(
							getResources().getIdentifier(
									"raw" + "/" + preferences.getAthanDohr(),
									null, getPackageName()));
					break;
				case 4 :
					afd = getResources().openRawResourceFd(
							getResources().getIdentifier(
									"raw" + "/" + preferences.getAthanAsr(),
									null, getPackageName()));
					break;
				case 5 :
					afd = getResources().openRawResourceFd(
							getResources().getIdentifier(
									"raw" + "/"
											+ preferences.getAthanMaghrib(), null,
									getPackageName()));
					break;
				case 6 :
					afd = getResources().openRawResourceFd(
							getResources().getIdentifier(
									"raw" + "/" + preferences.getAthanIsha(),
									null, getPackageName()));
					break;
			}
			// Set the data source as above imported file.
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// prepare runs synchronously on the worker thread, so start only follows once the data
			// is ready.
			mediaPlayer.prepare();
			afd.close();

			mediaPlayer.start();

		} catch (IllegalStateException e) {
			// An IllegalStateException from the player is only logged. Any other failure, such as
			// a raw resource name that does not resolve, is shown as a long toast with its
			// message.
			e.printStackTrace();

		} catch (Exception e) {
			Toast.makeText(AthanService.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Releases the player and clears its field, so a second call finds no player; the detector is
	 * stopped but its field is kept.
	 */
	public static void stopAthan() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (sensorController != null) {
			sensorController.stop();
		}
	}

	private void showNotification(Context context, int prayerIndex, boolean isJomoa) {

		// Get default alarm notification text
		String title, text = context.getString(R.string.athan_note);
		// With shake-to-stop on, the shake hint (one wording below Android P, another from P on)
		// goes before the default text, separated by a blank line.
		if (preferences.isUseShakeToStopAthan())
			text = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ?
					context.getString(R.string.athan_note_plus) :
					context.getString(R.string.athan_note_plus_v28_plus))
					+ " \n\n"
					+ text;

		title = getPrayerName(context, prayerIndex, isJomoa);
		// Chorouq alarm notification (2) uses a Chorouq-specific text
		if (prayerIndex == 2) {
			// For Chorouq this replaces the whole text, so any shake hint is dropped as well.
			text = context.getString(R.string.athan_chorouq_note);
		}
		// The Jomoa reminder title takes precedence over the general before-X-minutes title.
		if (prayerIndex == 3 && isJomoa && preferences.isUseAthanJomoaBeforeXMinutes()) {
			// Math.abs shows the configured offset as a positive count, so an offset of -10 would
			// read as 10.
			String value = String.valueOf(Math.abs(AppConstants.jomoaBeforeMinutes));
			title = String.format(context.getString(R.string.notification_alarm_jomoa_befor_x_minute), value);
		} else if (preferences.isUseAthanBeforeXMinutes()) {
			title = getPrayerName(context, prayerIndex, isJomoa);
			String value = String.valueOf(Math.abs(AppConstants.athanBeforeMinutes));
			title = String.format(context.getString(R.string.notification_alarm_befor_x_minute), title, value);
		} else {
			title = getPrayerName(context, prayerIndex, isJomoa);
			title = String.format(context.getString(R.string.notification_alarm), title);
		}

		// Build intent for notification content
		Intent viewIntent = new Intent(context, MainActivity.class);

		// Tapping opens MainActivity with the same stop flag AthanReceiver checks; CLEAR_TOP
		// brings an existing MainActivity in the task forward instead of stacking another.
		viewIntent.putExtra("TAG_ATHAN_SERVICE_KILLME", true);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 2003 with FLAG_UPDATE_CURRENT reuses one activity PendingIntent across
		// alarms and refreshes its extras. The broadcast below shares the code without clashing
		// because it is a different PendingIntent kind.
		PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 2003, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Build intent sent when the notification is dismissed
		Intent cancelIntent = new Intent(context, AthanReceiver.class);
		cancelIntent.putExtra("TAG_ATHAN_SERVICE_KILLME", true);
		// Dismissing the notification sends this broadcast, and AthanReceiver then stops the
		// athan.
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 2003, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Build the notification
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(context, "CHANNEL_ATHAN")
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle(title)
						.setContentText(text)
						.setAutoCancel(true)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
						.setCategory(NotificationCompat.CATEGORY_ALARM)
						.setContentIntent(viewPendingIntent)
						.setDeleteIntent(cancelPendingIntent);
		Notification n = notificationBuilder.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 331019449 makes each new athan notification replace the previous one rather
		// than add another.
		if (notificationManager != null)
			notificationManager.notify(331019449, n);
	}

	// Called back by the sensor controller to stop the athan
	@Override
	public void hearShake() {
		// A shake stops playback and the detector, with the same effect as dismissing the
		// notification.
		stopAthan();
	}
}
