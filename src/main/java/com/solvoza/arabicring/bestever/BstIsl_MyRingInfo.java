/*
 * Shows one ring passed in through the intent. It plays the ring on a loop with a play/pause
 * toggle, loads its background image from assets, and shows its name and length. The alarm button
 * starts a countdown chosen in a TimePickerDialog; when the countdown ends, the player is stopped
 * and released and the screen closes. Setting the ring as ringtone, notification, alarm or contact
 * tone goes through BstIsl_RingTonesSet, which reads the shared request codes. The results of
 * those activity and permission round trips come back here and are forwarded to setRing. A
 * PhoneStateListener, registered in onCreate and removed in onDestroy, pauses playback when a call
 * rings.
 */
package com.solvoza.arabicring.bestever;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talnetia.BstIsl_MyRing;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class BstIsl_MyRingInfo extends Activity {
    String TAG="MyRingInfo";
    ImageView bg;
    BstIsl_MyRing myRing;
    ImageView setting,play,alarm;
    TextView name,time;
    ImageView goBack;
    MediaPlayer mediaPlayer;
    TimePickerDialog pickerDialog;
    LinearLayout progressBar;
    TextView alarmTime;
    DateFormat formatter;
    long duration ;
    public CountDownTimer timer;
    public static String index = "mhq_brd1.jpg";
    /**
     * Request code for both the contact-permission request and the contact picker, and also the
     * type passed to setRing for a contact ringtone.
     */
    public static final int CONTACTS = 100;
    /**
     * The three request codes 1, 2 and 4 are passed both to startActivityForResult and to
     * permission requests. They must stay distinct from each other and from CONTACTS (100).
     */
    public static final int RINGTONE = 1;
    public static final int NOTIFICATION = 2;
    public static final int ALARM = 4;
    BstIsl_RingTonesSet ringTonesSet;
    /**
     * hour and min hold the last values picked in the countdown dialog and persist between
     * dialogs; width and height are the screen size in pixels.
     */
    int width, height,min,hour;
    ImageView setwallpaper;
    /**
     * True while a countdown runs. onPause reads it to decide whether playback may continue in the
     * background.
     */
    boolean isAlarmOpen;
    private AdView adView1;
    PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.bsti_info_myring);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        bg = findViewById(R.id.betisl_ring_info_bg);
        // Every later step dereferences myRing, so the extra under BstIsl_FragmentTab.flag must be
        // present and non-null.
        myRing = (BstIsl_MyRing) getIntent().getSerializableExtra(BstIsl_FragmentTab.flag);
        setting = findViewById(R.id.betisl_myring_info_setting);
        play=findViewById(R.id.betisl_myring_info_play);
        alarm = findViewById(R.id.betisl_myring_info_alarm);
        name = findViewById(R.id.betisl_myring_info_name);
        time = findViewById(R.id.betisl_myring_info_time);
        goBack = findViewById(R.id.betisl_myring_info_goback);
        progressBar = findViewById(R.id.betisl_ring_info_prograss);
        alarmTime = findViewById(R.id.betisl_ring_info_alarmtimetx);
        adView1 = findViewById(R.id.betisl_adView1);
        // The GMT zone makes a plain millisecond count format as elapsed time: 5,400,000 ms gives
        // "01:30:00". With the device zone, the hours would shift by the local offset.
        formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Built before the listeners because the setting button and onBackPressed read its
        // settingll panel.
        ringTonesSet=new BstIsl_RingTonesSet(BstIsl_MyRingInfo.this,myRing);
        showBannerAd();
        mediaPlayer = MediaPlayer.create(this, myRing.getId());
        mediaPlayer.setLooping(true);
        // Drops the last four characters of the name, so "abc.mp3" shows as "abc"; the name must
        // have at least four characters.
        name.setText(myRing.getName().substring(0,myRing.getName().length() - 4));
        time.setText(myRing.getTime());
        try {
            // Any exception from the image load is swallowed, leaving the background view as it
            // was.
            Glide.with(this).load("file:///android_asset/" + myRing.getBg()).into(bg);
        }catch (Exception e){
        }
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon always shows the action the next tap will perform: the play icon while
                // paused, the pause icon while playing.
                if(mediaPlayer.isPlaying()){
                    play.setBackgroundResource(R.mipmap.bssti_goplay);
                    mediaPlayer.pause();
                }else{
                    play.setBackgroundResource(R.mipmap.bssti_gopause);
                    mediaPlayer.start();
                }
            }
        });
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setting button toggles the helper's panel between visible and gone.
                if(ringTonesSet.settingll.getVisibility()==View.VISIBLE){
                    ringTonesSet.settingll.setVisibility(View.GONE);
                }else{
                    ringTonesSet.settingll.setVisibility(View.VISIBLE);
                }
            }
        });
        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a countdown running, a tap cancels it and hides the remaining time;
                // playback itself is left as it is.
                if(isAlarmOpen){
                    isAlarmOpen=false;
                    alarm.setBackgroundResource(R.mipmap.bssti_ring_info_alarmn);
                    alarmTime.setVisibility(View.GONE);
                    timer.cancel();
                    timer = null;
                }else{
                    // The dialog opens at 0:00 in 24-hour mode. onTimeSet only stores the picked
                    // values into hour and min. The overridden onClick calls super.onClick first,
                    // because that call fires onTimeSet for the positive button, so the fields
                    // hold the new values before they are read.
                    pickerDialog = new TimePickerDialog(BstIsl_MyRingInfo.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            hour=hourOfDay;
                            min=minute;
                        }
                    }, 0, 0, true) {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            super.onClick(dialog, which);
                            if(which==DialogInterface.BUTTON_POSITIVE){
                                // A pick of 0:00 counts as no countdown: the alarm stays off and
                                // nothing is started.
                                if(hour==0&&min==0){
                                    duration = 0 ;
                                    isAlarmOpen=false;
                                }else{
                                    isAlarmOpen=true;
                                    // Example: 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000
                                    // ms. The largest pick, 23:59, is 86,340,000 ms, which still
                                    // fits in int arithmetic.
                                    duration = hour * (60 * 60 * 1000) + min * (1000 * 60);
                                }
                                pickerDialog.dismiss();
                                if(isAlarmOpen) {
                                    alarmTime.setVisibility(View.VISIBLE);
                                    alarm.setBackgroundResource(R.mipmap.bssti_ring_info_alarmy);
                                    timer = null;
                                    // Ticks once a second to refresh the remaining-time label with
                                    // the UTC formatter.
                                    timer = new CountDownTimer(duration, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            alarmTime.setText(formatter.format(millisUntilFinished));
                                        }

                                        @Override
                                        public void onFinish() {
                                            isAlarmOpen=false;
                                            alarmTime.setVisibility(View.GONE);
                                            alarm.setBackgroundResource(R.mipmap.bssti_ring_info_alarmn);
                                            if(mediaPlayer!=null){
                                                mediaPlayer.stop();//停止播放
                                                 mediaPlayer.release();//释放资源
                                                // Nulling the player lets onDestroy, onPause and the
                                                // call listener see that it was already released and
                                                // skip it.
                                                mediaPlayer = null;
                                            }finish();
                                        }
                                    }; timer.start();
                                }
                            }else if(which==DialogInterface.BUTTON_NEGATIVE){
                                // Cancel clears the picked values and leaves the alarm off.
                                hour=0;
                                min=0;
                                pickerDialog.dismiss();
                                pickerDialog=null;
                                isAlarmOpen=false;
                            }
                        }
                    };pickerDialog.setCanceledOnTouchOutside(false);
                    pickerDialog.setTitle(getString(R.string.ringi_info_setalarmtimetitle));
                    pickerDialog.show();
                }
            }
        });
        // The listener is kept in a field so onDestroy can unregister the same instance.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    // Off-hook and idle states do nothing, so playback paused by a ringing call is
                    // not resumed afterwards.
                    case TelephonyManager.CALL_STATE_OFFHOOK: // call,callback,dialing
                        break;
                    case TelephonyManager.CALL_STATE_RINGING: // RINGING
                        // The null check is needed because the timer's onFinish sets mediaPlayer to
                        // null while this listener stays registered until onDestroy.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            play.setBackgroundResource(R.mipmap.bssti_goplay);
                        }    break;
                    case TelephonyManager.CALL_STATE_IDLE: // onHook
                        break;    }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * Loads a banner ad with a request that names one test device. If loading fails, the banner
     * view is hidden so it takes no space.
     */
    void showBannerAd() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adView1.loadAd(adRequest1);
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int arg0) {
                super.onAdFailedToLoad(arg0);
                adView1.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A contact pick without a returned URI is ignored; otherwise the picked contact's id and
        // name go to setRing, which makes the ring that contact's ringtone.
        if(requestCode ==CONTACTS){
            if (data == null || data.getData() == null) {return;}
            // The projection fixes the column order, so getString(0) is the contact id and
            // getString(1) the display name.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ringTonesSet.setRing(myRing.getName(), CONTACTS, cursor.getString(0), cursor.getString(1));
                }
                cursor.close();
            }

        }else if(requestCode==RINGTONE){
            // Only on API 23 and above, and only once writing system settings is allowed, does it
            // go on. If storage permission is still missing, checkPermission is called with the
            // same request code, so the grant comes back through onRequestPermissionsResult. Below
            // API 23 this branch does nothing.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(this);
                if(canWrite){
                    int permission = ContextCompat.checkSelfPermission(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                    // 检查该权限是否已经获取
                    if(permission!= PackageManager.PERMISSION_GRANTED) {
                        ringTonesSet.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",RINGTONE);
                    }else if(permission== PackageManager.PERMISSION_GRANTED){
                        ringTonesSet.setRing(myRing.getName(),RINGTONE,null,null);
                    }
                }
            }
        }else if (requestCode == NOTIFICATION) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                boolean canWrite = Settings.System.canWrite(this);
                // Returns when writing system settings is not allowed; otherwise it follows the
                // same storage check as the RINGTONE branch.
                if (!(canWrite && Settings.System.canWrite(this))) {
                    return;
                }else{
                    int permission = ContextCompat.checkSelfPermission(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                    // 检查该权限是否已经获取
                    if(permission!= PackageManager.PERMISSION_GRANTED) {
                        ringTonesSet.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",NOTIFICATION);
                    }else if(permission== PackageManager.PERMISSION_GRANTED){
                        ringTonesSet.setRing(myRing.getName(),NOTIFICATION,null,null);
                    }
                }
            }
        } else if(requestCode==ALARM){
            // Same flow as the RINGTONE branch, ending in setRing with the ALARM type.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(this);
                if(canWrite){
                    int permission = ContextCompat.checkSelfPermission(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
                    // 检查该权限是否已经获取
                    if(permission!= PackageManager.PERMISSION_GRANTED) {
                        ringTonesSet.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",ALARM);
                    }else if(permission== PackageManager.PERMISSION_GRANTED){
                        ringTonesSet.setRing(myRing.getName(),ALARM,null,null);
                    }
                }
            }

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. An empty array, as from a cancelled request,
        // falls through to the failure toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RINGTONE){
                ringTonesSet.setRing(myRing.getName(),RINGTONE,null,null);
            }
            else if(requestCode==NOTIFICATION){
                ringTonesSet.setRing(myRing.getName(),NOTIFICATION,null,null);
            }
            else if(requestCode==ALARM){
                ringTonesSet.setRing(myRing.getName(),ALARM,null,null);
            }else if(requestCode==CONTACTS){
                // After contacts access is granted, the picker opens with CONTACTS, and its result
                // is handled in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACTS);
            }
        } else {
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT)
                    .show();
        }
    }
    /**
     * Any message hides the progress layout and shows a centred success toast; the message
     * contents are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            Toast toast=Toast.makeText(BstIsl_MyRingInfo.this,getString(R.string.ringi_info_setpapersucseful), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
    };


    @Override
    public void onBackPressed() {
        // Back first closes an open settings panel, and only closes the screen when the panel is
        // already hidden.
        if(ringTonesSet.settingll.getVisibility()==View.VISIBLE){
            ringTonesSet.settingll.setVisibility(View.GONE);
        }else{
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player unless the countdown's onFinish already did.
        if(mediaPlayer!=null){
            mediaPlayer.release();//释放资源
            mediaPlayer = null;
        }
        // Cancelling stops a pending onFinish from running against the destroyed activity. Passing
        // LISTEN_NONE unregisters the call listener.
        if (timer != null) timer.cancel();
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused only when no countdown runs. With a timer set, the ring keeps playing
        // in the background until onFinish stops it.
        if(!isAlarmOpen){
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                play.setBackgroundResource(R.mipmap.bssti_goplay);
            }
        }
    }
}
