/*
 * Opens Main2Activity directly with the same extras a login sends and checks each page. Tarife
 * greets by name, shows dates read from Tarife keys and opens their links; CalismaSaati saves,
 * lists, totals and deletes hours under kisiler/e plus the sicil number, under CalismaSaatleri;
 * Bilgi changes the password. open must run first, since the text, type and click helpers all read
 * views through the activity it sets, and click idles the main looper so work queued by a handler
 * finishes before assertions.
 */
package com.garsalio.tcddiskenderun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Set by open; null until then, so every view helper depends on open having run.
     */
    private Main2Activity activity;

    /** Main2Activity as a login of the account starts it, on the given page. */
    private void open(String sicilno, String sifre, String isim, int page) {
        Intent intent = new Intent().putExtra("Gsicilno", sicilno).putExtra("Gsifre", sifre).putExtra("Gisim", isim);
        activity = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // Switching pages and idling makes the chosen fragment's views exist; from page 0 the
        // pager's default one-page offscreen limit leaves page 2 unbuilt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Casting to TextView also serves EditText and Button fields, since both extend it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds both dates and both links before open, so the Tarife page finds them when it first
     * reads.
     */
    private void tarife() {
        Data.put("Tarife/yenitarih", "01.12.2026");
        Data.put("Tarife/eskitarih", "01.06.2026");
        Data.put("Tarife/yenitarife", "https://example.org/yeni.pdf");
        Data.put("Tarife/eskitarife", "https://example.org/eski.pdf");
    }

    @Test
    public void loginOpensTheThreePagesTarifeFirst() {
        tarife();
        open("201", "gizli", "Ali Veli", 0);
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals("Tarife", pages.getPageTitle(0));
        assertEquals("Çalışma Saati", pages.getPageTitle(1));
        assertEquals("Bilgi", pages.getPageTitle(2));
        // The greeting takes its name from the Gisim extra.
        assertTrue(text(R.id.txtgiristarife).startsWith("Sayın Ali Veli "));
    }

    @Test
    public void tarifeShowsTheDatesAndEnablesTheButtons() {
        tarife();
        open("202", "gizli", "Ayşe", 0);
        assertEquals("Sayın Ayşe en güncel tarife 01.12.2026 tarihlidir.", text(R.id.txtgiristarife));
        assertEquals("Yeni İndir (01.12.2026)", text(R.id.btnyeniindir));
        assertEquals("Eski İndir (01.06.2026)", text(R.id.btneskiindir));
        assertTrue(activity.findViewById(R.id.btnyeniindir).isEnabled());
        assertTrue(activity.findViewById(R.id.btneskiindir).isEnabled());
        // The progress bar must be gone once the dates have loaded and the buttons are enabled.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void tarifeButtonsOpenTheirLinks() {
        tarife();
        open("203", "gizli", "Ayşe", 0);
        click(R.id.btnyeniindir);
        Intent yeni = shadowOf(activity).getNextStartedActivity();
        // Each button starts an ACTION_VIEW intent whose data is the link stored under its
        // matching key.
        assertEquals(Intent.ACTION_VIEW, yeni.getAction());
        assertEquals("https://example.org/yeni.pdf", yeni.getDataString());
        click(R.id.btneskiindir);
        assertEquals("https://example.org/eski.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void saveWritesTheHoursAndRefreshesTheList() {
        open("301", "gizli", "Ali", 1);
        Date today = new Date();
        // The date fields start filled with today's two-digit day and month and four-digit year,
        // and minutes with "00".
        assertEquals(new SimpleDateFormat("dd").format(today), text(R.id.editgun));
        assertEquals(new SimpleDateFormat("MM").format(today), text(R.id.editay));
        assertEquals(new SimpleDateFormat("yyyy").format(today), text(R.id.edityil));
        assertEquals("00", text(R.id.editcalismadakika));
        type(R.id.editgun, "05");
        type(R.id.editay, "03");
        type(R.id.edityil, "2026");
        type(R.id.editcalismasaat, "7");
        type(R.id.editcalismadakika, "45");
        click(R.id.btnkaydet);
        // The key joins day, month and year with colons, and the value joins hours and minutes
        // with a colon: 7 and 45 give "7:45".
        assertEquals("7:45", Data.get("kisiler/e301/CalismaSaatleri/05:03:2026"));
        assertEquals("Kayıt Başarılı", ShadowToast.getTextOfLatestToast());
        // Success clears the hour field, which the failed write below leaves untouched.
        assertEquals("", text(R.id.editcalismasaat));
        // Each listed entry is prefixed by a newline, so one entry gives a leading line break.
        assertEquals("\n05:03:2026", text(R.id.txtcalismagun));
        assertEquals("\n7:45", text(R.id.txtcalismasaat));
    }

    @Test
    public void saveRefusesAnEmptyFieldADayOver31AMonthOver12AndAFailedWrite() {
        open("302", "gizli", "Ali", 1);
        type(R.id.editcalismasaat, "");
        click(R.id.btnkaydet);
        // An empty hour field is refused before any date check.
        assertEquals("Boş alan bırakmayınız.", ShadowToast.getTextOfLatestToast());
        String tarihHatasi = "Bir yıl maksimum 12 ay,Bir ay ise maksimum 31 gündür.Lütfen doğru tarihler giriniz.";
        type(R.id.editcalismasaat, "8");
        // 32 exceeds the 31-day limit, so the date error appears.
        type(R.id.editgun, "32");
        click(R.id.btnkaydet);
        assertEquals(tarihHatasi, ShadowToast.getTextOfLatestToast());
        // Clearing the toast record proves the identical message below comes from a new toast, not
        // the previous one.
        ShadowToast.reset();
        type(R.id.editgun, "31");
        type(R.id.editay, "13");
        click(R.id.btnkaydet);
        assertEquals(tarihHatasi, ShadowToast.getTextOfLatestToast());
        // Refuses every later write under this account, so a valid day 31 and month 12 reach the
        // write and report failure.
        FirebaseDatabase.getInstance().deny("kisiler/e302");
        type(R.id.editay, "12");
        click(R.id.btnkaydet);
        assertEquals("Kayıt Başarısız", ShadowToast.getTextOfLatestToast());
        assertEquals("8", text(R.id.editcalismasaat));
        // The refused write leaves no CalismaSaatleri node behind.
        assertNull(Data.get("kisiler/e302/CalismaSaatleri"));
    }

    @Test
    public void listShowsEntriesInKeyOrderAndYenileReloads() {
        // Written out of order to show the list follows key order, which compares text: a key for
        // the first of a later month sorts ahead of one for the second of an earlier month.
        Data.put("kisiler/e303/CalismaSaatleri/02:01:2026", "8:00");
        Data.put("kisiler/e303/CalismaSaatleri/01:01:2026", "7:30");
        open("303", "gizli", "Ali", 1);
        assertEquals("\n01:01:2026\n02:01:2026", text(R.id.txtcalismagun));
        assertEquals("\n7:30\n8:00", text(R.id.txtcalismasaat));
        Data.put("kisiler/e303/CalismaSaatleri/03:01:2026", "6:15");
        // Yenile reloads the list, so the third entry appears.
        click(R.id.btnyenile);
        assertEquals("\n01:01:2026\n02:01:2026\n03:01:2026", text(R.id.txtcalismagun));
        assertEquals("\n7:30\n8:00\n6:15", text(R.id.txtcalismasaat));
        Data.put("kisiler/e303/CalismaSaatleri/04:01:2026", "5:00");
        // The fourth entry shows without a click, so the list also follows changes live.
        assertEquals("\n7:30\n8:00\n6:15\n5:00", text(R.id.txtcalismasaat));
    }

    @Test
    public void silAsksThenHayirKeepsAndEvetDeletesAll() {
        Data.put("kisiler/e304/CalismaSaatleri/01:01:2026", "7:30");
        open("304", "gizli", "Ali", 1);
        click(R.id.btnsil);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Tüm çalışma saatlerinizi sileceksiniz. Devam etmek istiyor musunuz?", message.getText().toString());
        // Hayir keeps the entry; Evet below removes the whole CalismaSaatleri node and empties the
        // day list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7:30", Data.get("kisiler/e304/CalismaSaatleri/01:01:2026"));
        click(R.id.btnsil);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Data.get("kisiler/e304/CalismaSaatleri"));
        assertEquals("", text(R.id.txtcalismagun));
    }

    @Test
    public void toplaCarriesTheMinutesIntoHours() {
        Data.put("kisiler/e305/CalismaSaatleri/01:01:2026", "7:45");
        Data.put("kisiler/e305/CalismaSaatleri/02:01:2026", "8:30");
        open("305", "gizli", "Ali", 1);
        click(R.id.btntopla);
        // Minutes 45 and 30 make 75, which carries 1 hour with 15 left, so hours are 7 + 8 + 1 =
        // 16.
        assertEquals("Toplam 16 saat 15 dk.", text(R.id.txtcalismatoplam));
    }

    @Test
    public void bilgiChangesThePasswordAndOpensTheLogin() {
        Data.account("401", "eski", "Ali");
        open("401", "eski", "Ali", 2);
        type(R.id.editmevcutsifre, "eski");
        type(R.id.edityenisifre1, "yeni");
        type(R.id.edityenisifre2, "yeni");
        // A correct current password and matching new ones write sifre, toast, reopen the login
        // screen and save the new password in SharedGsifre.
        click(R.id.btndegistir);
        assertEquals("yeni", Data.get("kisiler/e401/sifre"));
        assertEquals("Şifreniz Değişti.Tebrikler.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("yeni", PreferenceManager.getDefaultSharedPreferences(activity).getString("SharedGsifre", null));
    }

    @Test
    public void bilgiRefusesEmptyFieldsAWrongCurrentPasswordAndAFailedWrite() {
        Data.account("402", "eski", "Ali");
        open("402", "eski", "Ali", 2);
        type(R.id.edityenisifre1, "yeni");
        type(R.id.edityenisifre2, "yeni");
        // An empty current-password field is refused first, then a wrong one; with writes denied
        // the change fails, sifre stays "eski" and nothing is started.
        click(R.id.btndegistir);
        assertEquals("Kutular Boş Olamaz!", ShadowToast.getTextOfLatestToast());
        type(R.id.editmevcutsifre, "yanlis");
        click(R.id.btndegistir);
        assertEquals("Mevcut şifreyi hatalı girdiniz.", ShadowToast.getTextOfLatestToast());
        FirebaseDatabase.getInstance().deny("kisiler/e402");
        type(R.id.editmevcutsifre, "eski");
        click(R.id.btndegistir);
        assertEquals("Şifreniz Değiştirilemedi.", ShadowToast.getTextOfLatestToast());
        assertEquals("eski", Data.get("kisiler/e402/sifre"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
