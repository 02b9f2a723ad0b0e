/*
 * Stand-in for Google Cloud Messaging (play-services-gcm; no registry serves it, and the push server
 * is not rebuilt). register makes a registration id of its own, and getMessageType reads the
 * message_type extra that a push intent carries. Only the members CPushNotificationRegister calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/** Registering fails without a sender id; otherwise each call gives a new id. */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return senderIds[0] + ":" + UUID.randomUUID();
	}

	/** An intent without a message_type extra is a plain message. */
	public String getMessageType(Intent intent) {
		final String type = intent.getStringExtra("message_type");
		return (type == null) ? MESSAGE_TYPE_MESSAGE : type;
	}
}
