/*
 * Lets the user change their password. The user number, name and current password arrive as extras
 * on the hosting activity's intent. The button handler checks the three text boxes before anything
 * is written. A change needs every box filled, the current-password box equal to the password from
 * the extras, and the two new-password boxes equal. After a successful write to
 * kisiler/e<number>/sifre in Firebase, the new password is also saved to default shared
 * preferences and MainActivity is started.
 */
package com.garsalio.tcddiskenderun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class Bilgi extends Fragment {

    String[] ArraySicilisim,ArraySicilno;
    String Gsicilno,Gisim,Gsifre;
    Context context;
    SharedPreferences preferences;
    Button btndegistir;
    EditText editmevcutsifre,edityenisifre1,edityenisifre2;
    TextView cikis;
    SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bilgi, container, false);

        // The extras are read from the hosting activity's intent, not from fragment arguments,
        // each time the view is created, so Gsifre holds the value the activity was started with.
        Bundle bundle = getActivity().getIntent().getExtras();
        Gsicilno = bundle.getString("Gsicilno");
        Gisim = bundle.getString("Gisim");
        Gsifre = bundle.getString("Gsifre");


        btndegistir = view.findViewById(R.id.btndegistir);
        editmevcutsifre = view.findViewById(R.id.editmevcutsifre);
        edityenisifre1 = view.findViewById(R.id.edityenisifre1);
        edityenisifre2 = view.findViewById(R.id.edityenisifre2);

        btndegistir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: empty boxes, then the current password, then
                // whether the two new passwords match. Only the first failing check's toast is
                // shown and nothing is written.
                if(editmevcutsifre.getText().toString().length()!=0&&edityenisifre1.getText().toString().length()!=0&&edityenisifre2.getText().toString().length()!=0){
                    if(Gsifre.equals(editmevcutsifre.getText().toString())){
                        if(edityenisifre1.getText().toString().equals(edityenisifre2.getText().toString())){
                            // The user's node key is the user number prefixed with "e", so number
                            // 1234 writes to kisiler/e1234/sifre.
                            DatabaseReference DFSifre = FirebaseDatabase.getInstance().getReference("kisiler")
                                    .child("e"+Gsicilno)
                                    .child("sifre");
                            DFSifre.setValue(edityenisifre2.getText().toString(), new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // A non-null error means the write failed. Returning here
                                    // leaves preferences untouched and keeps the user on this
                                    // screen.
                                    if (databaseError != null) {
                                        Toast.makeText(getView().getContext(),"Şifreniz Değiştirilemedi.",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The password is stored under SharedGsifre only after the
                                    // server confirms the write, so the local copy matches the
                                    // database. commit writes synchronously before the toast and
                                    // navigation.
                                    editor = PreferenceManager.getDefaultSharedPreferences(getView().getContext()).edit();
                                    editor.putString("SharedGsifre", edityenisifre2.getText().toString()).commit();
                                    Toast.makeText(getView().getContext(),"Şifreniz Değişti.Tebrikler.",Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getView().getContext(),MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            Toast.makeText(getView().getContext(),"Yeni şifreler aynı değil.",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getView().getContext(),"Mevcut şifreyi hatalı girdiniz.",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getView().getContext(),"Kutular Boş Olamaz!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }
}
