/*
 * Binds the ring-detail screen's coin label and four buttons to one bundled sound, which can
 * become the phone ringtone, the notification sound, the alarm, or one contact's ringtone. The
 * constructor must run after the activity's layout is set, because it looks the views up on that
 * activity and wires the listeners at once. Each button first clears the platform gate it needs:
 * system-settings write access and storage permission, or contacts permission. Otherwise it opens
 * a settings screen or a permission request, with the target type as the request code. Once every
 * gate is clear, setRing copies the raw resource to external storage, and setUserCustomVoice
 * registers the copy with the media store and applies it. The coin balance lives in the app's
 * private SharedPreferences and is shared with the contact path, which may spend from it.
 */
package com.solvoza.arabicring.bestever;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnetia.BstIsl_MyConstants;
import com.talnetia.BstIsl_MyRing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BstIsl_RingTonesSet {
    Activity context;
    LinearLayout settingll,notifill,alarm,phone;
    TextView coinstv;
    RelativeLayout contact;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Cached coin balance, read with a default of 5 when none is stored. It is reread before each
     * contact pick and written back when a contact assignment spends coins.
     */
    int coins;
    AlertDialog.Builder alertDialog;
    BstIsl_MyRing myRing;
    /**
     * When true, a successful contact assignment costs 10 coins. The contact button resets it to
     * false.
     */
    boolean isVideo;
    /**
     * Write-settings intent, built on first use by requestWriteSettings and reused afterwards.
     */
    Intent intent;
public BstIsl_RingTonesSet(Activity context,BstIsl_MyRing myRing){
    this.context=context;
    this.myRing=myRing;
    // The preferences file is named after the package and opened private to the app. The editor is
    // kept for the later commit of a spent balance.
    sharedPreferences=context.getSharedPreferences(context.getPackageName(),context.MODE_PRIVATE);
    editor=sharedPreferences.edit();
    initView();
    setViewData();
}
void initView(){
    coinstv=context.findViewById(R.id.betisl_setring_coinscount);
    settingll=context.findViewById(R.id.betisl_ring_info_settingll);
    notifill=context.findViewById(R.id.betisl_ring_info_notifill);
    contact=context.findViewById(R.id.betisl_ring_info_contactr);
    alarm=context.findViewById(R.id.betisl_ring_info_alerm);
    phone=context.findViewById(R.id.betisl_ring_info_phone);
}
void setViewData(){
    // The default of 5 applies only when no balance has been saved yet, so the label then reads "5
    // x ".
    coins=sharedPreferences.getInt(BstIsl_MyConstants.COINS,5);
    coinstv.setText(coins+" x ");


    phone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Settings.System.canWrite exists only from API 23 (M), so older devices go straight
            // to setRing. Newer ones need write-settings access and then storage permission, and
            // each missing grant opens a request in place of setting anything.
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M)
            {
                setRing(myRing.getName(),BstIsl_MyRingInfo.RINGTONE,null,null);
            }
            else{
                if(!((Settings.System.canWrite(context))))
                {
                    requestWriteSettings(BstIsl_MyRingInfo.RINGTONE);
                }
                else{
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,BstIsl_MyRingInfo.RINGTONE);
                    }else{
                        setRing(myRing.getName(),BstIsl_MyRingInfo.RINGTONE,null,null);
                    }
                }
            }



        }
    });

    // Same gating as the phone button, with NOTIFICATION as the type passed on to the request or
    // to setRing.
    notifill.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M)
            {
                setRing(myRing.getName(),BstIsl_MyRingInfo.NOTIFICATION,null,null);
            }
            else{
                if(!((Settings.System.canWrite(context))))
                {
                    requestWriteSettings(BstIsl_MyRingInfo.NOTIFICATION);
                }
                else{
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,BstIsl_MyRingInfo.NOTIFICATION);
                    }else{
                        setRing(myRing.getName(),BstIsl_MyRingInfo.NOTIFICATION,null,null);
                    }
                }
            }      }
    });
    // Same gating again, with ALARM as the type.
    alarm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M)
            {
                setRing(myRing.getName(),BstIsl_MyRingInfo.ALARM,null,null);
            }
            else{
                if(!((Settings.System.canWrite(context))))
                {
                    requestWriteSettings(BstIsl_MyRingInfo.ALARM);

                }
                else{
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,BstIsl_MyRingInfo.ALARM);
                    }else{
                        setRing(myRing.getName(),BstIsl_MyRingInfo.ALARM,null,null);
                    }
                }
            }   }
    });
contact.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Rereads the stored balance and clears isVideo, so a later contact assignment debits from
        // the stored value and spends nothing while isVideo stays false.
        coins=sharedPreferences.getInt(BstIsl_MyConstants.COINS,5);
        isVideo=false;
        // Below API 27 (O_MR1) the contact picker opens without a READ_CONTACTS check; from then
        // on, the permission is requested first when missing. The picker's result returns to the
        // activity under request code CONTACTS.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O_MR1)
        {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            context.startActivityForResult(intent, BstIsl_MyRingInfo.CONTACTS);
        }
        else
        {
            if(ContextCompat.checkSelfPermission(context,Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED)
            {
                checkPermission(Manifest.permission.READ_CONTACTS,BstIsl_MyRingInfo.CONTACTS);

            }else{
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                context.startActivityForResult(intent, BstIsl_MyRingInfo.CONTACTS);
            }
        }
    }
});
}

/**
 * When the system says a rationale should be shown, as after an earlier refusal, this only shows a
 * failure toast and requests nothing. Otherwise it asks for the single permission, with the target
 * type as the request code.
 */
void checkPermission(String permission,int type) {
    if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
        Toast.makeText(context, "Authorization failed", Toast.LENGTH_SHORT).show();
        return;
    } else {
        ActivityCompat.requestPermissions(context, new String[]{permission}, type);


    }
}
    private void requestWriteSettings(int type) {

        // The package: URI opens the write-settings page for this app. The result returns to the
        // activity with the target type as the request code.
        if(intent==null){
            intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }

        context.startActivityForResult(intent, type);
    }
void setRing(String filename,int type,String lookupKey,String name)
{

    // Copies live under the external storage root in system/picx, and both directories are created
    // when absent.
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/system/";
    File file = new File(path);
    if (!file.exists()) {

        file.mkdirs();
    }
    File picxDir = new File(path+"/picx");
    if(!picxDir.exists()){
        picxDir.mkdirs();
    }
        // An existing file with this name is reused as is, so each sound is copied only once and
        // later taps go straight to registration.
        File ringFile = new File(path+"/picx", filename);

//                copy the raw resource out to the file
    if (!ringFile.exists()) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        byte[] buffer = new byte[1024];
        try {
            // myRing.getId() must be a raw resource id. On an IOException the copy stops and the
            // partial file is deleted, so the next tap copies again; registration below still runs.
            inputStream = context.getResources().openRawResource(myRing.getId());
            fileOutputStream = new FileOutputStream(ringFile);

            int count = 0;

            // read returns -1 at end of stream, which ends the loop, and each write takes only the
            // bytes just read. For example, a 2500-byte sound is written as 1024, 1024 and 452.
            while ((count = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);

            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            ringFile.delete();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException ignored) {}
        }
    }
    setUserCustomVoice(ringFile.getAbsolutePath(), type, lookupKey, name);
}
    /**
     * Registers the file in the media store and applies it. It builds the row's columns, finds or
     * creates the matching audio row, then either stores that row's URI as a contact's custom
     * ringtone or makes it the system default for type. lookupKey and name are used only on the
     * contact path.
     */
    private void setUserCustomVoice(String fullName, int type, String lookupKey, String name) {
        ContentValues contentValues;
        Uri newUri=null;
        File ringFile = new File(fullName);
        contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DATA, ringFile.getAbsolutePath());
        // TITLE keeps the file name with its extension.
        contentValues.put(MediaStore.MediaColumns.TITLE, ringFile.getName());

        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // type is matched against RingtoneManager's constants. Any other value, such as the
        // contacts type, falls to default and is flagged as a ringtone with no toast.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                // The toast drops the last four characters of the ring name, so "adhan.mp3"
                // becomes "adhan", which means the name needs at least four characters. This toast
                // shows before the media store is touched.
                Toast.makeText(context, myRing.getName().substring(0,myRing.getName().length()-4)+context.getText(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Toast.makeText(context, myRing.getName().substring(0,myRing.getName().length()-4)+context.getText(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_ALARM:
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                Toast.makeText(context, myRing.getName().substring(0,myRing.getName().length()-4)+context.getText(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
                break;
            default:
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }






        // getContentUriForPath picks the external audio table for a path under external storage,
        // and the internal one otherwise.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());
        if (context.getContentResolver() != null) {
            try {
                // Looks the file up by its path, so repeated taps reuse one row and do not insert
                // duplicates.
                Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{ringFile.getAbsolutePath()}, null);

                // A null cursor leaves newUri null, so nothing is applied and no error toast
                // follows.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The first column of the matched row is parsed as its numeric id to build
                        // newUri. An update failure is ignored, and the existing row's URI is
                        // still used.
                        String _id = cursor.getString(0);
                        try {
                            context.getContentResolver().update(uri, contentValues, MediaStore.MediaColumns.DATA + "=?", new String[]{ringFile.getAbsolutePath()});
                        } catch (Exception ignored) {}
                        newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
                    } else {
                        // insert returns the new row's URI, or null, in which case nothing is
                        // applied.
                        newUri = context.getContentResolver().insert(uri, contentValues);
                    }
                    cursor.close();
                }

                if (newUri != null) {
                    // type 100 assigns the ringtone to a single contact
                    if (type == BstIsl_MyRingInfo.CONTACTS) {
                        // The contacts update gets CUSTOM_RINGTONE alone, not the media columns.
                        ContentValues contactValues = new ContentValues();
                        // Only CUSTOM_RINGTONE goes into this update, as the string form of the
                        // media row's URI.
                        contactValues.put(ContactsContract.PhoneLookup.CUSTOM_RINGTONE, newUri.toString());
                        try {
                            // The contact row is matched by _ID, so lookupKey must hold the
                            // contact's _ID value.
                            context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contactValues, ContactsContract.PhoneLookup._ID + " = ?", new String[]{lookupKey});
                            Toast.makeText(context, "successful assinged ringtone "+myRing.getName().substring(0,myRing.getName().length()-4)+ " to " + name, Toast.LENGTH_LONG).show();
                        // A successful assignment spends 10 coins only when isVideo is set, so 15
                        // becomes 5. commit writes synchronously, and the label is then refreshed.
                        if(isVideo) {
                            coins = coins - 10;
                            editor.putInt(BstIsl_MyConstants.COINS, coins);
                            editor.commit();
                            coinstv.setText(coins + " x ");
                        }

                        } catch (Exception e) {
                            Toast.makeText(context, "Error" + myRing.getName().substring(0,myRing.getName().length()-4) + " to " + name, Toast.LENGTH_LONG).show();
                        }
                    } else {


                        // Only type 1, 2 or 4 is valid here. A failure reaches the outer catch,
                        // which reports it after the toast above.
                        RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);



                    }
                }
            } catch (Exception e) {
                // Reached by a failed query, insert or default-ringtone write, after the type's
                // success toast has already shown.
                Toast.makeText(context, "Error " + myRing.getName().substring(0,myRing.getName().length()-4), Toast.LENGTH_LONG).show();
            }
        }
    }
}
