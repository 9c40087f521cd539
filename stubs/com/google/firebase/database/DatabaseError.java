package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError: made when the rules refuse a write. */
public class DatabaseError {
}
