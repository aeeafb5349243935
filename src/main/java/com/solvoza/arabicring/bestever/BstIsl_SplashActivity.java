/*
 * Shows a StartApp splash ad over a splash layout, then opens the main activity after a short
 * countdown or on a touch, whichever comes first, and finishes itself either way. The countdown is
 * a single Runnable reposted on the activity's Handler. Each exit path removes that Runnable's
 * pending posts, so a finished splash leaves no tick behind.
 */
package com.solvoza.arabicring.bestever;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class BstIsl_SplashActivity extends Activity {
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getResources().getString(R.string.startapp), false);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig().setTheme(SplashConfig.Theme.OCEAN).setLogo(R.mipmap.icon).setAppName(getResources().getString(R.string.app_name)));


        setContentView(R.layout.bsti_splashpage);
        handler.removeCallbacks(runnable);
        // Removing first drops any earlier post of the same Runnable, and the first tick then runs
        // one second after onCreate.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Ticks left: 3 becomes 2 after one second, 1 after two seconds, and 0 after three, when the
     * main screen opens.
     */
    protected int seconds = 3;
    private Runnable runnable = new Runnable(){

        public void run() {
            seconds--;
            if(seconds>0) {

                handler.postAtTime(this, System.currentTimeMillis());
                handler.postDelayed(runnable, 1000);
            }else{

                Intent mainIntent = new Intent(BstIsl_SplashActivity.this,BstIsl_MainActivity.class);
                BstIsl_SplashActivity.this.startActivity(mainIntent);
                handler.removeCallbacks(runnable);
                BstIsl_SplashActivity.this.finish();

            }
        }};
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still pending when the splash goes, by back or by recreation, opens nothing.
        handler.removeCallbacks(runnable);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger-down skips the rest of the countdown and opens the main screen at once.
        // Returning true consumes every touch the activity receives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            handler.removeCallbacks(runnable);
            startActivity(new Intent(this,BstIsl_MainActivity.class));
            finish();

        }
        return true;
    }


}
