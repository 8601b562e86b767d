/*
 * Shows the streamer screen edge to edge with transparent dark system bars. It pads the root view
 * by the system bar insets so content stays clear of them, and a back button closes the activity.
 */
package com.selrilor.sands.streamer

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageButton
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.selrilor.sands.R

class StreamerView : AppCompatActivity() {

    private lateinit var  back_bt:ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContentView(R.layout.activity_streamer_view)

        // The padding is reapplied on every insets dispatch, so rotation or bar changes resize the
        // gap; returning insets leaves them unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }


            back_bt = findViewById(R.id.imageButton2);
            back_bt.setOnClickListener(){
                finish()
            }
        }
    }
