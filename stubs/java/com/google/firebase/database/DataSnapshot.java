// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): one value read from the store.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(mValue);
    }
}
