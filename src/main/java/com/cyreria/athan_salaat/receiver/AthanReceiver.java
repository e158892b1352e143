/*
 * Stops a playing athan whenever a broadcast arrives with the TAG_ATHAN_SERVICE_KILLME flag set,
 * as the notification's dismiss intent does.
 */
package com.cyreria.athan_salaat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyreria.athan_salaat.services.AthanService;

public class AthanReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("TAG_ATHAN_SERVICE_KILLME", false)) {

			AthanService.stopAthan();
		}
	}
}
