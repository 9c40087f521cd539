/*
 * Lets tests seed and read the shared FirebaseDatabase by slash-separated path, and builds a login
 * account under kisiler.
 */
package com.garsalio.tcddiskenderun;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Writes and reads the Firebase stand-in's data, as an administrator would on the server. */
final class Data {

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    static Object get(String path) {
        // A one-slot array lets the anonymous listener hand its result out, since a captured local
        // must be effectively final.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Holds the value only because the shown DatabaseReference runs onDataChange before
        // addListenerForSingleValueEvent returns.
        return value[0];
    }

    /**
     * Keys the account by "e" plus the sicil number, so "101" fills kisiler/e101 with sicilno,
     * sifre and isim.
     */
    static void account(String sicilno, String sifre, String isim) {
        put("kisiler/e" + sicilno + "/sicilno", sicilno);
        put("kisiler/e" + sicilno + "/sifre", sifre);
        put("kisiler/e" + sicilno + "/isim", isim);
    }
}
