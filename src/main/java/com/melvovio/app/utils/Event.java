/*
 * Keeps the current event id in one lazily created, process-wide instance, which Dateparser reads
 * to pick its formats. Setting an id also starts push registration for that event on a background
 * thread and initializes MixpanelHandler with its properties and identities.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.nbcuus300000594.GCMIntentService;

public class Event {

	private static Event event = null;

	private String id;

	private Event() {

	}

	public static Event getInstance() {
		if (event == null)
			event = new Event();
		return event;
	}

	public String getId() {
		return id;
	}

	public void setId(final Context context, String id) {

		final String finalId = id;

		this.id = id;

		final Context finalContext = context;

		// Registration runs on a new thread so the caller is not blocked, and its outcome is not
		// awaited.
		new Thread(new Runnable() {

			@Override
			public void run() {
				GCMIntentService.registerEventForPush(finalContext, App.id, finalId);
			}
		}).start();

		MixpanelHandler.INSTANCE.init(context);
		MixpanelHandler.INSTANCE.registerSuperProperties();
		MixpanelHandler.INSTANCE.registerUserIdentities();

	}

	public void clear() {
		id = null;
	}
}
