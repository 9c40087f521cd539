/*
 * Fragment that shows two dated entries from the database's "Tarife" node and opens their links.
 * It reads Gisim and Gsicilno from the hosting activity's intent extras, disables both buttons and
 * shows a progress bar. It then chains four persistent listeners in order: yenitarih, eskitarih,
 * eskitarife and yenitarife. The buttons are enabled only when the last one delivers. Each button
 * parses its stored string as a Uri and sends an ACTION_VIEW intent.
 */
package com.garsalio.tcddiskenderun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Tarife extends Fragment {

    Button btneskiindir,btnyeniindir;
    TextView txtgiris;
    String Gsicilno,Gisim;
    String Gtarihyeni,Gtariheski,Gtarifeyeni,Gtarifeeski;
    FirebaseDatabase database;
    ProgressBar prograssbar;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tarife, container, false);
        // These keys match the extras MainActivity puts on the intent it uses to start
        // Main2Activity.
        Bundle bundle = getActivity().getIntent().getExtras();
        Gsicilno = bundle.getString("Gsicilno");
        Gisim = bundle.getString("Gisim");
        btneskiindir = view.findViewById(R.id.btneskiindir);
        btnyeniindir = view.findViewById(R.id.btnyeniindir);
        txtgiris = view.findViewById(R.id.txtgiristarife);
        prograssbar = view.findViewById(R.id.progressBar);
        // Both buttons stay disabled until all four values have arrived, so a click cannot reach
        // Uri.parse before its string is set.
        btneskiindir.setEnabled(false);
        btnyeniindir.setEnabled(false);
        prograssbar.setVisibility(View.VISIBLE);
        database = FirebaseDatabase.getInstance();
        final DatabaseReference DFtarihyeni= database.getReference("Tarife").child("yenitarih");
        final DatabaseReference DFtariheski= database.getReference("Tarife").child("eskitarih");
        final DatabaseReference DFtarifeyeni= database.getReference("Tarife").child("yenitarife");
        final DatabaseReference DFtarifeeski= database.getReference("Tarife").child("eskitarife");
        // Each listener attaches the next only inside its onDataChange, so the four values load
        // strictly in sequence.
        DFtarihyeni.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Gtarihyeni = dataSnapshot.getValue(String.class);
                btnyeniindir.setText("Yeni İndir (" + Gtarihyeni +")");
                // Greets the user by the Gisim extra and shows the yenitarih date.
                txtgiris.setText("Sayın " + Gisim + " en güncel tarife " + Gtarihyeni+" tarihlidir.");
                DFtariheski.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Gtariheski = dataSnapshot.getValue(String.class);
                        btneskiindir.setText("Eski İndir (" + Gtariheski +")");
                        DFtarifeeski.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Gtarifeeski = dataSnapshot.getValue(String.class);
                                DFtarifeyeni.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // The last value in the chain; once it arrives, the UI
                                        // becomes usable.
                                        Gtarifeyeni = dataSnapshot.getValue(String.class);
                                        btneskiindir.setEnabled(true);
                                        btnyeniindir.setEnabled(true);
                                        prograssbar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(view.getContext(),"Bir sorun oluştu bilgiler alınamadı!",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // An outer failure hides the progress bar, but both buttons stay disabled because
                // the chain never reached its last step.
                prograssbar.setVisibility(View.GONE);
                Toast.makeText(view.getContext(),"Bir sorun oluştu bilgiler alınamadı!",Toast.LENGTH_SHORT).show();
            }
        });
        btneskiindir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getView().getContext(),"Eski tarife iniyor.",Toast.LENGTH_SHORT).show();
                // The stored eskitarife string is used as a URI. ACTION_VIEW lets the system
                // choose an app, such as a browser, to open it.
                Uri uri = Uri.parse(Gtarifeeski);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        btnyeniindir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getView().getContext(),"Yeni tarife iniyor.",Toast.LENGTH_SHORT).show();
                // Same handling for yenitarife, the link behind the "Yeni İndir" button.
                Uri uri = Uri.parse(Gtarifeyeni);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });

        return view;
    }

}
