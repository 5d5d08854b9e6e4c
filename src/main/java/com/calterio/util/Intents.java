/*
 * Builds an explicit Intent for the given activity class; a non-Activity context gets
 * FLAG_ACTIVITY_NEW_TASK, which Android requires for starting an activity from outside an
 * activity's task.
 */
package com.calterio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Intents {

	public static Intent getStartActivityIntent(Context context, Class<? extends Activity> clazz, Bundle extras) {
		Intent intent = new Intent(context, clazz);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
