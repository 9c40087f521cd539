/*
 * Records worked hours per date for one user under kisiler/e<number>/CalismaSaatleri in Firebase
 * and shows the stored entries with a total. The save button writes one "hours:minutes" string
 * keyed by "day:month:year", and the delete button clears the whole node after confirmation. The
 * refresh button and each save or delete call CalismaSaatleriGuncelle, which rebuilds the two list
 * text views and the isaat/idakika totals from the database. The total button only reads those
 * shared totals, folding surplus minutes into hours, so it reflects what the last rebuild
 * accumulated.
 */
package com.garsalio.tcddiskenderun;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalismaSaati extends Fragment {

    TextView txtgiris,txtcalismagun,txtcalismasaat,txtcalismatoplam;
    EditText editgun,editay,edityil,editsaat,editdakika;
    Button btnkaydet,btnsil,btnyenile,btntopla;
    String Gsicilno,Gisim;
    Calendar calendar;
    SimpleDateFormat formatGun,formatAy,formatYil;
    /**
     * Running totals filled by the child listener: isaat sums the stored hours and idakika sums
     * the stored minutes. idakika may exceed 59 until the total button normalizes it.
     */
    int isaat=0,idakika = 0;
    /**
     * Holds the currently attached child listener so that a rebuild can detach it before attaching
     * a fresh one. It is null until the first rebuild.
     */
    ChildEventListener dinleyici;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calismasaati,container,false);

        txtgiris = view.findViewById(R.id.txtgiriscalisma);
        editgun = view.findViewById(R.id.editgun);
        editay = view.findViewById(R.id.editay);
        edityil = view.findViewById(R.id.edityil);
        editsaat = view.findViewById(R.id.editcalismasaat);
        editdakika = view.findViewById(R.id.editcalismadakika);
        btnkaydet = view.findViewById(R.id.btnkaydet);
        btnyenile = view.findViewById(R.id.btnyenile);
        btnsil = view.findViewById(R.id.btnsil);
        btntopla = view.findViewById(R.id.btntopla);


        txtcalismagun = view.findViewById(R.id.txtcalismagun);
        txtcalismasaat = view.findViewById(R.id.txtcalismasaat);
        txtcalismatoplam = view.findViewById(R.id.txtcalismatoplam);


        // The user number and name come from the hosting activity's intent extras. The number
        // selects the database node for every read and write in this fragment.
        Bundle bundle = getActivity().getIntent().getExtras();
        Gsicilno = bundle.getString("Gsicilno");
        Gisim = bundle.getString("Gisim");
        txtgiris.setText("Gün ve Ay formatını 09 şeklinde giriniz.\nÇalışılmayan gün için Ç. saatini saat:0  dakika:0 olarak giriniz.");

        // The calendar is captured once, so the date boxes are reset after each save to this same
        // moment rather than to the current time.
        calendar = Calendar.getInstance();
        formatGun = new SimpleDateFormat("dd");
        formatAy = new SimpleDateFormat("MM");
        formatYil = new SimpleDateFormat("yyyy");

        editgun.setText(formatGun.format(calendar.getTime()));
        editay.setText(formatAy.format(calendar.getTime()));
        edityil.setText(formatYil.format(calendar.getTime()));
        editdakika.setText("00");
        btnkaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Any empty box stops the save with a toast. The hours box is never prefilled, so
                // it always has to be typed.
                if(editgun.getText().toString().length()==0||editay.getText().toString().length()==0||edityil.getText().toString().length()==0||editsaat.getText().toString().length()==0||editdakika.getText().toString().length()==0){
                    Toast.makeText(getView().getContext(),"Boş alan bırakmayınız.",Toast.LENGTH_SHORT).show();
                }
                else{

                    // Only upper bounds are checked, day below 32 and month below 13. The year is
                    // not checked.
                    if(Integer.valueOf(editgun.getText().toString())<32&&Integer.valueOf(editay.getText().toString())<13) {
                        // The key is built from the boxes exactly as typed, so day "9" and day
                        // "09" produce different children. The hint text asks for the two-digit
                        // form.
                        DatabaseReference DFcalismasaati = FirebaseDatabase.getInstance().getReference("kisiler")
                                .child("e" + Gsicilno)
                                .child("CalismaSaatleri")
                                .child(editgun.getText().toString() + ":" + editay.getText().toString() + ":" + edityil.getText().toString());
                        // Saving the same date again overwrites that child, so each date holds one
                        // entry. For example, 7 hours 30 minutes is stored as "7:30".
                        DFcalismasaati.setValue(editsaat.getText().toString() + ":" + editdakika.getText().toString(), new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Toast.makeText(getView().getContext(), "Kayıt Başarısız", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(getView().getContext(), "Kayıt Başarılı", Toast.LENGTH_SHORT).show();
                                // After success the form returns to its initial state and the list
                                // is rebuilt, so the new entry and the updated totals appear.
                                editgun.setText(formatGun.format(calendar.getTime()));
                                editay.setText(formatAy.format(calendar.getTime()));
                                edityil.setText(formatYil.format(calendar.getTime()));
                                editsaat.setText("");
                                editdakika.setText("00");

                                CalismaSaatleriGuncelle();
                            }


                        });
                    }else{
                        Toast.makeText(getView().getContext(),"Bir yıl maksimum 12 ay,Bir ay ise maksimum 31 gündür.Lütfen doğru tarihler giriniz.",Toast.LENGTH_LONG).show();

                    }

                }

            }
        });

        btnsil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This points at the user's whole hours node, so setting it to null removes every
                // stored date at once.
                final DatabaseReference DFcalismasaatlerisil = FirebaseDatabase.getInstance().getReference("kisiler")
                        .child("e"+Gsicilno)
                        .child("CalismaSaatleri");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());

                alertDialogBuilder.setTitle("Uyarı");

                alertDialogBuilder
                        .setMessage("Tüm çalışma saatlerinizi sileceksiniz. Devam etmek istiyor musunuz?")
                        .setCancelable(false)
                        .setPositiveButton("Evet",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // The refresh is issued right after the delete request, without a
                                // completion callback.
                                DFcalismasaatlerisil.setValue(null);
                                CalismaSaatleriGuncelle();
                            }
                        })
                        .setNegativeButton("Hayır",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        });

        btnyenile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalismaSaatleriGuncelle();
            }
        });

        btntopla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // carry whole hours out of the minute total
                idakika = isaat*60 + idakika;
                // For example, with isaat 7 and idakika 95: 7*60+95 = 515 minutes, which gives 8
                // hours and 35 minutes. The normalized values are written back, so pressing the
                // button again shows the same result.
                isaat = idakika/60;
                idakika = idakika%60;
                txtcalismatoplam.setText("Toplam "+isaat+" saat "+idakika+" dk.");

            }
        });

        // Loads the list once when the view is created.
        CalismaSaatleriGuncelle();


        return view;
    }

    /**
     * Runs a one-time read of the hours node. In its callback it clears the displayed lists and
     * totals and swaps in a new child listener that refills them.
     */
    public void CalismaSaatleriGuncelle(){
        DatabaseReference DFcalismasaatleri = FirebaseDatabase.getInstance().getReference("kisiler")
                .child("e"+Gsicilno)
                .child("CalismaSaatleri");
        // The single-value read only serves as a trigger. The entries themselves arrive through
        // the child listener's onChildAdded.
        DFcalismasaatleri.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                txtcalismagun.setText("");
                txtcalismasaat.setText("");
                txtcalismatoplam.setText("");
                isaat=0;
                idakika=0;


                // Detaching the previous listener keeps a single listener attached, so each entry
                // is counted once per rebuild rather than once per attached listener.
                if (dinleyici != null) {
                    DFcalismasaatleri.removeEventListener(dinleyici);
                }
                // onChildAdded fires once for each existing child, then for each child added while
                // the listener stays attached. Each call appends one key line and one value line
                // and adds to the totals.
                dinleyici = DFcalismasaatleri.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        txtcalismagun.setText(txtcalismagun.getText().toString()+"\n"+dataSnapshot.getKey());
                        txtcalismasaat.setText(txtcalismasaat.getText().toString()+"\n"+dataSnapshot.getValue());

                        // value is stored as "hours:minutes"
                        String[] gecici = dataSnapshot.getValue().toString().split(":");
                        // Values written by the save button have exactly one colon, so index 0 is
                        // hours and index 1 is minutes. For example, "7:30" adds 7 and 30.
                        isaat = isaat + Integer.valueOf(gecici[0]);
                        idakika = idakika + Integer.valueOf(gecici[1]);
                    }

                    // Changes, removals and moves are ignored, so the lists only catch up on the
                    // next rebuild.
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shown when the one-time read fails or is denied. The lists and totals keep their
                // previous content.
                Toast.makeText(txtcalismagun.getContext(),"Çalışma Saatleri Alınamadı.",Toast.LENGTH_SHORT).show();
            }
        });

    }
}
