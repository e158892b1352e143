package com.cyreria.athan_salaat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyreria.athan_salaat.scheduler.PrayerAlarmJob;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

public class DeviceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Apply saved locale for all logic in this receiver.
		context = LocaleHelper.applySavedLocale(context);
		AppPreferences preferences = new AppPreferences(context);

		String action = intent.getAction();
		PrayerAlarmJob prayerAlarmJob = new PrayerAlarmJob();

		// After boot no alarm survives, so scheduling alone suffices; the other actions cancel
		// first so a shifted clock or reinstall never leaves a stale alarm.
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Boot completed => schedule only if athan enabled
			if (preferences.isUseAthan())
				prayerAlarmJob.scheduleNextAlarm(context);
		} else if (action != null
				&& (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
						|| action.equals(Intent.ACTION_TIME_CHANGED) || action
							.equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {
			// Time zone changed, device time changed or app
			// updated/reinstalled.
			// Cancel any existing schedule and, if enabled,
			// schedule a new one.
			prayerAlarmJob.cancelAndDisable(context);
			// When athan is off, the cancel above stays in effect and nothing is rescheduled.
			if (preferences.isUseAthan())
				prayerAlarmJob.scheduleNextAlarm(context);
		}
	}
}
