/*
 * Shows a splash layout, counts launches in preferences, then opens MainActivity after a delay.
 * When AdEligibility.isEligible passes, the delay is 3000 ms and a remote configuration fetch
 * starts; its result sets the adsEnable preference that LinkAct reads. Otherwise the delay is 2000
 * ms and adsEnable keeps its stored value. The delayed start is posted in onResume and removed in
 * onPause, so leaving the screen cancels the navigation and returning restarts the full delay.
 */
package com.solteto.linkmanager.Activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.links.AdEligibility;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.solteto.linkmanager.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper.
     */
    Handler handler = new Handler();
    int delayMillis;
    private String enableFlag;
    public SharedPreferences prefs;
    AdEligibility connectivityChecker;

    /**
     *
     * dont go back to previous activity
     */
    public void onBackPressed() {
        //do nothing
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();
        connectivityChecker = new AdEligibility();
        // Portrait is forced only below Android O; on O and later the requested orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        // count reads as 0 when absent, so the first launch stores 1.
        int launchCount = prefs.getInt("count", 0);
        launchCount++;

        prefs.edit().putInt("count", launchCount).apply();

        if (connectivityChecker.isEligible(this))
        {
            delayMillis = 3000;
            fetchRemoteConfig();
        }
        else
        {
            delayMillis = 2000;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback, here the delayed openMainActivity, so it
        // cannot fire after the screen is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                openMainActivity();
            }
        }, delayMillis);
    }

    private void openMainActivity()
    {
        Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
        startActivity(mainIntent);
        // finish removes the splash from the back stack, so going back from MainActivity does not
        // return here.
        finish();
    }

    public void fetchRemoteConfig()
    {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetched values are reused for an hour; fetches within that window are served from the
        // cached values.
        remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600);
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // applyConfig runs whether or not the fetch succeeded, and a failed fetch reads the
        // earlier activated or default values. The navigation delay does not wait for this
        // callback.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task)
                    {
                        applyConfig();
                    }

                    //configuration setup process
                    private void applyConfig() {
                        if (remoteConfig != null) {
                            String displayData = remoteConfig.getString("ads_1");
                            Log.e("ConfigTAG_displayData", "moreApp_data:" + displayData);
                            JSONArray jsonObjArr = null;
                            try {
                                // ads_1 must hold a JSON object with an ads array. Each element's
                                // enable string overwrites adsEnable, so the last element decides:
                                // ads [{"enable":"1"},{"enable":"0"}] stores 0. Any value other
                                // than "1" stores 0, and a parse error stops the loop and keeps
                                // what was written before it.
                                jsonObjArr = new JSONObject(displayData).getJSONArray("ads");
                                for (int i = 0; i < jsonObjArr.length(); i++) {
                                    final JSONObject obj = jsonObjArr.getJSONObject(i);
                                    enableFlag = obj.getString("enable");
                                    if(enableFlag.equals("1"))
                                    {
                                        prefs.edit().putInt("adsEnable", 1).apply();
                                    }
                                    else
                                    {
                                        prefs.edit().putInt("adsEnable", 0).apply();
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                });

    }

}
