/*
 * Logs a user in against the Firebase Realtime Database and opens Main2Activity on success.
 * onCreate first checks connectivity; offline, it shows a non-cancelable dialog whose only button
 * finishes the activity. Online, a stored "status" flag of true starts the login check at once
 * with the saved values pre-filled, and otherwise the screen listens to the "duyuru" node. The
 * button and the automatic path run the same chain: read sicilno, sifre and isim under
 * kisiler/e<number> one after another, compare them with the typed values, save them to
 * SharedPreferences, write a timestamp to SonGiris, then start Main2Activity. The G-prefixed
 * fields carry each read into the next nested callback.
 */
package com.garsalio.tcddiskenderun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    Button btngiris;
    TextView txtduyurugiris;
    EditText editsicil, editsifre;
    ProgressBar prograssbar;
    FirebaseDatabase database;
    /**
     * Context for the AlertDialog built in the offline branch of onCreate.
     */
    final Context context = this;
    /**
     * G-prefixed values come from the database and E-prefixed values from the text fields. The
     * login decision compares each G value with its E counterpart.
     */
    String Gsicilno, Esicilno;
    String Gsifre, Esifre;
    String Gisim;
    /**
     * The editor is created once in onCreate and reused by both login paths to save the
     * credentials and the status flag.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Loaded from the "status" preference, which is only written as true after a successful login.
     * When it is true, onCreate logs in automatically instead of showing the announcement.
     */
    Boolean status;
    /**
     * Formatted date-time string written to the user's SonGiris node. It is set in onCreate and
     * reset on each button press.
     */
    String zaman;


    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. With no active network, such as in airplane mode, getActiveNetworkInfo returns
     * null and the first check short-circuits to false.
     */
    public boolean internetErisimi() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * TargetApi only tells lint to treat this method as built for API N. It adds no runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        btngiris = findViewById(R.id.btngiris);
        editsicil = findViewById(R.id.editsicil);
        editsifre = findViewById(R.id.editsifre);
        prograssbar = findViewById(R.id.progressBar);
        txtduyurugiris = findViewById(R.id.txtduyurugiriş);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // When a key is missing, the default is the field Gsicilno or Gsifre, which is still null
        // at this point, so the field is left empty on first launch.
        editsicil.setText(preferences.getString("SharedGsicilno", Gsicilno));
        editsifre.setText(preferences.getString("SharedGsifre", Gsifre));
        // Defaults to false, so a fresh install takes the announcement branch and waits for a
        // button press.
        status = preferences.getBoolean("status", false);
        // Uses the default locale's date-time format, so the text stored in SonGiris depends on
        // the device's language settings.
        zaman = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

        if (internetErisimi()) {
            // The database is only obtained in the online branch, and the button handler that
            // needs it is installed only inside this branch.
            database = FirebaseDatabase.getInstance();

            // Automatic login uses the values just restored into the fields. It runs the same
            // checks as the button, so changed server data can still reject it.
            if (status) {
                prograssbar.setVisibility(View.VISIBLE);
                Esicilno = editsicil.getText().toString();
                Esifre = editsifre.getText().toString();
                // Every path is kisiler/e<entered number>/<leaf>; for example, number 12345 reads
                // kisiler/e12345/sicilno, sifre and isim and writes kisiler/e12345/SonGiris.
                final DatabaseReference DFsicilno = database.getReference("kisiler").child("e" + Esicilno).child("sicilno");
                final DatabaseReference DFsifre = database.getReference("kisiler").child("e" + Esicilno).child("sifre");
                final DatabaseReference DFisim = database.getReference("kisiler").child("e" + Esicilno).child("isim");
                final DatabaseReference DFsongiris = database.getReference("kisiler").child("e" + Esicilno).child("SonGiris");

                // Each single-value listener fires once and then starts the next read. When the
                // innermost callback runs, Gsicilno, Gsifre and Gisim all hold the fetched values.
                DFsicilno.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing user node yields null here, which the innermost callback
                        // reports as "record not found".
                        Gsicilno = (String) dataSnapshot.getValue();
                        DFsifre.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Gsifre = dataSnapshot.getValue(String.class);
                                DFisim.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Gisim = dataSnapshot.getValue(String.class);
                                        // Checks run in order: a null sicilno means no record; a
                                        // sicilno different from the typed one means a wrong
                                        // number; a different sifre means a wrong password;
                                        // otherwise login succeeds. For example, typing 12345/abc
                                        // against a stored sicilno "12345" and sifre "abc"
                                        // succeeds.
                                        if (Gsicilno != null) {
                                            if (Gsicilno.equals(Esicilno)) {
                                                if (Gsifre.equals(Esifre)) {
                                                    Toast.makeText(getApplicationContext(), "Hoşgeldin, " + Gisim + "!", Toast.LENGTH_SHORT).show();
                                                    // Saving these values with status true makes the
                                                    // next onCreate pre-fill the fields and log in
                                                    // without a button press.
                                                    editor.putString("SharedGsicilno", Gsicilno);
                                                    editor.putString("SharedGsifre", Gsifre);
                                                    editor.putBoolean("status", true);
                                                    // commit writes synchronously, so the preferences
                                                    // are stored before navigation starts.
                                                    editor.commit();
                                                    prograssbar.setVisibility(View.GONE);
                                                    // Main2Activity opens only from the completion
                                                    // callback, after the SonGiris write has finished.
                                                    // The callback runs whether or not databaseError is
                                                    // set, and the error is not examined.
                                                    DFsongiris.setValue(zaman, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            // The three extras are read back through
                                                            // getIntent().getExtras() by screens such as the
                                                            // Tarife fragment.
                                                            Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                                                            intent.putExtra("Gsicilno", Gsicilno);
                                                            intent.putExtra("Gsifre", Gsifre);
                                                            intent.putExtra("Gisim", Gisim);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                } else {
                                                    prograssbar.setVisibility(View.GONE);
                                                    Toast.makeText(getApplicationContext(), "Şifre Yanlış", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                prograssbar.setVisibility(View.GONE);
                                                Toast.makeText(getApplicationContext(), "Sicil No Yanlış", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            prograssbar.setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(), "Bu sicil numarasına ait kayıt bulunamadı!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Toast.makeText(getApplicationContext(), "Hata İsminiz Öğrenilemedi.", Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(getApplicationContext(), "Hata Şifre Yanlış", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getApplicationContext(), "Hata Sicil No alınamadı.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                // With no saved login, the announcement is shown. addValueEventListener stays
                // attached and fires again on every change, so the text updates live while the
                // activity exists.
                DatabaseReference DFduyuru = database.getReference("duyuru");
                DFduyuru.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing "duyuru" node gives null and shows the fallback text instead
                        // of "Duyuru: null".
                        if (dataSnapshot.getValue(String.class) != null) {
                            String deger = dataSnapshot.getValue(String.class);
                            txtduyurugiris.setText("Duyuru: " + deger);
                        } else {
                            txtduyurugiris.setText("Duyuru: Duyuru yok hatası.");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
            // Login runs only after a button press; the automatic path above does not depend on
            // this handler.
            btngiris.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Both fields must be non-empty. Otherwise only a toast is shown and no query
                    // is made.
                    if (editsicil.getText().toString().length() != 0 && editsifre.getText().toString().length() != 0) {
                        prograssbar.setVisibility(View.VISIBLE);
                        Esicilno = editsicil.getText().toString();
                        Esifre = editsifre.getText().toString();
                        // The timestamp is refreshed for each attempt, so SonGiris records when
                        // the button was pressed rather than when the screen opened.
                        zaman = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

                        // Same paths and the same three-step chain as the automatic login, built
                        // from the values typed at press time.
                        final DatabaseReference DFsicilno = database.getReference("kisiler").child("e" + Esicilno).child("sicilno");
                        final DatabaseReference DFsifre = database.getReference("kisiler").child("e" + Esicilno).child("sifre");
                        final DatabaseReference DFisim = database.getReference("kisiler").child("e" + Esicilno).child("isim");
                        final DatabaseReference DFsongiris = database.getReference("kisiler").child("e" + Esicilno).child("SonGiris");

                        DFsicilno.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Gsicilno = (String) dataSnapshot.getValue();
                                DFsifre.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Gsifre = dataSnapshot.getValue(String.class);
                                        DFisim.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                Gisim = dataSnapshot.getValue(String.class);
                                                if (Gsicilno != null) {
                                                    if (Gsicilno.equals(Esicilno)) {
                                                        if (Gsifre.equals(Esifre)) {
                                                            Toast.makeText(getApplicationContext(), "Hoşgeldin, " + Gisim, Toast.LENGTH_SHORT).show();
                                                            editor.putString("SharedGsicilno", Gsicilno);
                                                            editor.putString("SharedGsifre", Gsifre);
                                                            editor.putBoolean("status", true);
                                                            editor.commit();
                                                            prograssbar.setVisibility(View.GONE);
                                                            // As in the automatic path, navigation waits for the
                                                            // SonGiris write to complete.
                                                            DFsongiris.setValue(zaman, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                    Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                                                                    intent.putExtra("Gsicilno", Gsicilno);
                                                                    intent.putExtra("Gsifre", Gsifre);
                                                                    intent.putExtra("Gisim", Gisim);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                        } else {
                                                            prograssbar.setVisibility(View.GONE);
                                                            Toast.makeText(getApplicationContext(), "Şifre Yanlış", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        prograssbar.setVisibility(View.GONE);
                                                        Toast.makeText(getApplicationContext(), "Sicil No Yanlış", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    prograssbar.setVisibility(View.GONE);
                                                    Toast.makeText(getApplicationContext(), "Bu sicil numarasına ait kayıt bulunamadı!", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                Toast.makeText(getApplicationContext(), "Hata İsminiz Öğrenilemedi.", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Toast.makeText(getApplicationContext(), "Hata Şifre Yanlış", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(getApplicationContext(), "Hata Sicil No alınamadı.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Sicil No ya da Şifre boş olamaz!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Offline, no button listener is installed, so login is impossible. The non-cancelable
            // dialog leaves closing the activity as the only action.
            txtduyurugiris.setText("Duyuru Alınamadı!");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("İnternet Yok! Giriş Yapamazsınız").setCancelable(false).setPositiveButton("Uygulamayı Kapat",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

}
