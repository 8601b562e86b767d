/*
 * Receives Firebase Cloud Messaging callbacks: it logs incoming messages and stores each refreshed
 * registration token in URLs.fc_token for other code to read.
 */
package com.selrilor.sands

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // 1. دریافت داده‌های دلخواه
        if (remoteMessage.data.isNotEmpty()) {
        }
        // Logged whether or not the payload has entries; an empty map prints as {}.
        Log.d(TAG, "Message data payload: ${remoteMessage.data}")

        // 2. دریافت Notification رسمی Firebase
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        // Overwrites any earlier token, so URLs.fc_token always holds the latest one.
        URLs.fc_token = token
    }
}
