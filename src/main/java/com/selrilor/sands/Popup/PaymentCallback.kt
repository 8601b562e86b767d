/*
 * Reads the payment-result URI that launched this activity and shows a success or failure toast.
 * On success it restarts the app at SplashScreen; either way, the activity finishes immediately.
 */
package com.selrilor.sands.Popup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.selrilor.sands.SplashScreen

class PaymentCallback : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url: String = intent?.data?.toString() ?: ""
        if (url.contains("=true")) {
            Toast.makeText(this, "پرداخت با موفقیت انجام شد", Toast.LENGTH_LONG).show()
            val i = Intent(this, SplashScreen::class.java)
            // CLEAR_TASK drops the existing back stack, so SplashScreen becomes the only activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
        } else {
            Toast.makeText(this, "پرداخت ناموفق بود", Toast.LENGTH_LONG).show()
        }
        finish()
    }
}
