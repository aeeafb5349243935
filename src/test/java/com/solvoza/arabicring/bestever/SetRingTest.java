/*
 * Checks the settings panel of BstIsl_MyRingInfo, which copies a ring to external storage,
 * registers it in the media store and points a system sound or a contact's ringtone at that media
 * row. Tests grant or withhold WRITE_SETTINGS, WRITE_EXTERNAL_STORAGE and READ_CONTACTS through
 * the shadow application. They answer the screen's settings intent, permission requests and
 * contact pick by hand. They then read Settings.System, the media table, the contact row and the
 * latest toast.
 */
package com.solvoza.arabicring.bestever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import host.HostProviders;

/** Jobs 8 to 10: the settings panel sets the ring as a default sound or a contact's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SetRingTest {
    /**
     * This is the internal audio table. In a fresh store, the first row the screen inserts is
     * expected at MEDIA/1.
     */
    static final Uri MEDIA = Uri.parse("content://media/internal/audio/media");
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ringtoneGoesThroughTheSettingsScreenAndStorageRequestToTheDefault() throws Exception {
        BstIsl_MyRingInfo info = Start.info(0).get();
        // As installed: the app-op left at its default, so the WRITE_SETTINGS grant decides.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Tapped on Android 8.0, which asks for the grant as 6.0 and later do.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        // The try limits the faked SDK_INT to this single click. The finally restores the runtime
        // level so that later code and tests see the real one.
        try {
            info.findViewById(R.id.betisl_ring_info_phone).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        // Without the WRITE_SETTINGS grant, the screen opens the system's write-settings page for
        // a result. It tags the request with the RINGTONE code so that the answer resumes the
        // ringtone job.
        ShadowActivity.IntentForResult settings = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(BstIsl_MyRingInfo.RINGTONE, settings.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Once the grant exists, the settings result leads to a storage permission request under
        // the same RINGTONE code.
        shadowOf(info).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest storage = shadowOf(info).getLastRequestedPermission();
        assertEquals(BstIsl_MyRingInfo.RINGTONE, storage.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storage.requestedPermissions);

        grant(info, storage);
        // After the storage grant, the ring is copied byte for byte from its raw resource to
        // system/picx/ under external storage, keeping its file name and extension.
        File copy = new File(Environment.getExternalStorageDirectory(), "system/picx/islamic Ring 1.MP3");
        try (InputStream raw = app.getResources().openRawResource(R.raw.islamic_ring1)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The default ringtone points at the ring's media row. The toast names the ring without
        // its extension, followed by the ringtone string.
        assertEquals(MEDIA + "/1", Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("islamic Ring 1" + info.getString(R.string.ringi_info_setringtoast),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationThenAlarmReuseTheRingsMediaRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 4 is ring 5. Both permissions are granted up front, so neither tap asks for
        // anything.
        BstIsl_MyRingInfo info = Start.info(4).get();
        info.findViewById(R.id.betisl_ring_info_notifill).performClick();
        assertEquals("islamic Ring 5" + info.getString(R.string.ringi_info_setnotifitoast),
                ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.betisl_ring_info_alerm).performClick();
        assertEquals("islamic Ring 5" + info.getString(R.string.ringi_info_setalarmtoast),
                ShadowToast.getTextOfLatestToast());
        // Both sounds point at the same row and the table holds exactly one row. The second tap
        // therefore used the row the first tap inserted instead of adding another.
        assertEquals(MEDIA + "/1", Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals(MEDIA + "/1", Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
        try (Cursor rows = app.getContentResolver().query(MEDIA, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // The row's DATA column is the path of the copied file.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "system/picx/islamic Ring 5.MP3").getPath(),
                    rows.getString(rows.getColumnIndex(MediaStore.MediaColumns.DATA)));
            assertEquals("audio/*", app.getContentResolver().getType(Uri.parse(MEDIA + "/1")));
        }
    }

    @Test
    public void aRefusedMediaInsertIsReportedAfterTheSetToast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BstIsl_MyRingInfo info = Start.info(0).get();
        // Replaces the media provider after the screen has opened, so the insert made by the phone
        // button is refused.
        Robolectric.setupContentProvider(RefusingMedia.class, "media");
        info.findViewById(R.id.betisl_ring_info_phone).performClick();
        // The failure shows as a toast naming the ring, and the default ringtone is left unset.
        assertEquals("Error islamic Ring 1", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    /** The media store of a device that refuses this app's insert. */
    public static class RefusingMedia extends HostProviders.Media {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Thrown for every insert, whatever the URI or values.
            throw new SecurityException("No write access to " + uri);
        }
    }

    @Test
    public void aRefusedPermissionSetsNothingAndSaysSo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        BstIsl_MyRingInfo info = Start.info(0).get();
        // Only WRITE_SETTINGS is granted, so the alarm tap stops at a storage request tagged
        // ALARM.
        info.findViewById(R.id.betisl_ring_info_alerm).performClick();
        ShadowActivity.PermissionsRequest storage = shadowOf(info).getLastRequestedPermission();
        assertEquals(BstIsl_MyRingInfo.ALARM, storage.requestCode);
        info.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denying the request yields a toast and no alarm sound.
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_CONTACTS, true);
        info.findViewById(R.id.betisl_ring_info_contactr).performClick();
        // With a rationale due for READ_CONTACTS, the contact tap requests nothing. The last
        // request is still the ALARM one, and the second toast counted is the one the tap showed
        // instead.
        assertEquals(BstIsl_MyRingInfo.ALARM, shadowOf(info).getLastRequestedPermission().requestCode);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void pickedContactGetsTheRingAsItsRingtone() throws Exception {
        ContentValues amina = new ContentValues();
        amina.put(ContactsContract.Contacts.DISPLAY_NAME, "Amina");
        BstIsl_MyRingInfo info = Start.info(6).get();
        // The URI of the inserted contact is what the pick later returns.
        Uri contact = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, amina);
        info.findViewById(R.id.betisl_ring_info_contactr).performClick();
        ShadowActivity.PermissionsRequest read = shadowOf(info).getLastRequestedPermission();
        // The contact tap first asks for READ_CONTACTS under the CONTACTS code.
        assertEquals(BstIsl_MyRingInfo.CONTACTS, read.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, read.requestedPermissions);
        grant(info, read);
        // Once the permission is granted, a contact picker opens for a result under the same code.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(BstIsl_MyRingInfo.CONTACTS, pick.requestCode);

        // A cancelled pick changes nothing and shows no toast.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        try (Cursor row = app.getContentResolver().query(contact, null, null, null, null)) {
            row.moveToFirst();
            // The picked contact's custom ringtone is set to the ring's media row, and the toast
            // names the ring and the contact's display name.
            assertEquals(MEDIA + "/1", row.getString(row.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE)));
        }
        assertEquals("successful assinged ringtone islamic Ring 7 to Amina", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelShowsTheStoredCoinsOrFive() throws Exception {
        BstIsl_MyRingInfo info = Start.info(0).get();
        // With no stored value, the panel shows 5 coins.
        assertEquals("5 x ", InfoScreenTest.text(info, R.id.betisl_setring_coinscount));
        info.finish();
        // The count is stored under coincount in the preferences file named after the package.
        // commit writes it before the next screen starts.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("coincount", 12).commit();
        info = Start.info(0).get();
        // A new info screen shows the stored 12.
        assertEquals("12 x ", InfoScreenTest.text(info, R.id.betisl_setring_coinscount));
    }

    void grant(BstIsl_MyRingInfo info, ShadowActivity.PermissionsRequest request) {
        // Grants the permissions on the shadow application and passes one GRANTED result. This
        // matches the single permission that each request in this file carries.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        info.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
