// Stand-in for Firebase Realtime Database, which is not served here: an in-memory store of values by path,
// whose listeners hear on the main thread. Values and listeners are static; reset() empties both between tests.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Map<String, Object> sValues = new HashMap<>();
    private static final Map<String, List<ValueEventListener>> sListeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public static void reset() {
        sValues.clear();
        sListeners.clear();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    static void listen(String path, ValueEventListener listener) {
        sListeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        post(listener, sValues.get(path));
    }

    static void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> listeners = sListeners.get(path);
        if (listeners != null) listeners.remove(listener);
    }

    static void set(String path, Object value) {
        if (value == null) sValues.remove(path);
        else sValues.put(path, value);
        List<ValueEventListener> listeners = sListeners.get(path);
        if (listeners != null) for (ValueEventListener listener : listeners) post(listener, value);
    }

    private static void post(ValueEventListener listener, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
