// Stand-in for Firebase Realtime Database's DatabaseError (the library is not served here; the store never fails).
package com.google.firebase.database;

public class DatabaseError {
}
