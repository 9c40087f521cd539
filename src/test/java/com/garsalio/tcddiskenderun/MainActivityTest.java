/*
 * Drives MainActivity under Robolectric against data seeded through Data, checking the
 * announcement text, login refusals and their toasts, the intent to Main2Activity with its
 * credential extras, the later automatic login, and the dialog shown without a network. Each test
 * uses its own sicil number, so its account keys never collide with another test's. The login
 * helper fills both fields, clicks the button and returns whatever activity that started, or null.
 */
package com.garsalio.tcddiskenderun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // setup() runs the activity through create, start and resume, so views exist and start-up
        // reads are done before any assertion.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent login(MainActivity activity, String sicilno, String sifre) {
        ((EditText) activity.findViewById(R.id.editsicil)).setText(sicilno);
        ((EditText) activity.findViewById(R.id.editsifre)).setText(sifre);
        activity.findViewById(R.id.btngiris).performClick();
        // Taking the next started intent also consumes it, so each later call sees only activities
        // started after it; null means nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheAnnouncementOrItsAbsence() {
        // Written before start because the screen shows the announcement when it opens.
        Data.put("duyuru", "Yarın 09:00 toplantı var.");
        MainActivity activity = start();
        TextView duyuru = activity.findViewById(R.id.txtduyurugiriş);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("Duyuru: Yarın 09:00 toplantı var.", duyuru.getText().toString());
        // Removing the value changes text already on screen, so the activity must keep listening
        // to duyuru after start-up.
        Data.put("duyuru", null);
        assertEquals("Duyuru: Duyuru yok hatası.", duyuru.getText().toString());
    }

    @Test
    public void loginWelcomesRemembersAndOpensThePages() {
        Data.account("101", "gizli", "Ali Veli");
        MainActivity activity = start();
        Intent next = login(activity, "101", "gizli");
        assertEquals("Hoşgeldin, Ali Veli", ShadowToast.getTextOfLatestToast());
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("Gsicilno"));
        assertEquals("gizli", next.getStringExtra("Gsifre"));
        assertEquals("Ali Veli", next.getStringExtra("Gisim"));
        // A successful login is expected to record SonGiris under the account and set the status
        // flag that the next start relies on.
        assertNotNull(Data.get("kisiler/e101/SonGiris"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("status", false));
        Data.put("kisiler/e101/isim", "Ali Veli Kaya");
        // A name change after login must not start Main2Activity again, so the account listener
        // must not outlive the login.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndUnknownSicilNo() {
        Data.account("102", "gizli", "Ayşe");
        MainActivity activity = start();
        // Each refusal starts nothing and shows its own toast; the last check proves a failed
        // login writes no SonGiris.
        assertNull(login(activity, "102", ""));
        assertEquals("Sicil No ya da Şifre boş olamaz!", ShadowToast.getTextOfLatestToast());
        assertNull(login(activity, "102", "yanlis"));
        assertEquals("Şifre Yanlış", ShadowToast.getTextOfLatestToast());
        assertNull(login(activity, "99999", "gizli"));
        assertEquals("Bu sicil numarasına ait kayıt bulunamadı!", ShadowToast.getTextOfLatestToast());
        assertNull(Data.get("kisiler/e102/SonGiris"));
    }

    @Test
    public void nextStartLogsInWithTheRememberedCredentials() {
        Data.account("103", "gizli", "Mehmet");
        // The first activity's login saves the credentials, so the second start opens
        // Main2Activity with no input at all.
        login(start(), "103", "gizli");
        MainActivity activity = start();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("Gsicilno"));
        Data.put("kisiler/e103/isim", "Mehmet Can");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutInternetTheDialogClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity behave as offline: the announcement shows its
        // failure text and the no-internet dialog appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals("Duyuru Alınamadı!", ((TextView) activity.findViewById(R.id.txtduyurugiriş)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("İnternet Yok! Giriş Yapamazsınız", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper, so isFinishing is read after the
        // button's handler has acted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
