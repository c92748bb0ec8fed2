/*
 * Rebroadcasts media button key releases as a new intent carrying the key code in a "keyCode"
 * extra.
 */
package kr.co.galnozo.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaIntentReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {

		Intent forwardIntent = new Intent();

		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

			Log.d(this.getClass().getName(), "##### Occored ACTION_MEDIA_BUTTON");

			// Check rev event
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			if (event == null) { return; }

			// Check move keys
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Key-down events return without sending, so each physical press produces one
				// broadcast.
				forwardIntent.putExtra("keyCode", event.getKeyCode());

			} else {
				return;
			}

		}

		// For any other action, an intent with no action or extras is sent.
		context.sendBroadcast(forwardIntent);
	}

}
