/*
 * A short-lived screen that shows the exit layout, ignores the back button, and finishes itself
 * one second after each resume. Pausing cancels the pending finish, so coming back starts the full
 * delay again.
 */
package com.solteto.linkmanager.Activitys;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.solteto.linkmanager.R;

public class ExitActivity extends AppCompatActivity {

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper and
     * finish() runs there.
     */
    Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        //Disable back button behaviour for this activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message, including the delayed finish.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Delay of 1 second before finishing this activity
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
