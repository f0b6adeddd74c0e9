// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path in the in-memory store.
package com.google.firebase.database;

public class DatabaseReference {

    private final String mPath;

    DatabaseReference(String path) {
        mPath = path;
    }

    public void addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(mPath, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(mPath, listener);
    }

    public void setValue(Object value) {
        FirebaseDatabase.set(mPath, value);
    }
}
