/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: a location of the
 * in-memory tree of FirebaseDatabase, ordered by key.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushId;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, false, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.join(this.path, path));
    }

    /** A child with a new unique key; a later key sorts after an earlier one. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            // Keys here are a dash and 19 digits, the time in ms times 1000, raised by one on a
            // clash; Firebase push IDs are 20 characters, but both sort in order of creation.
            lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
            return child(String.format("-%019d", lastPushId));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Sets or replaces the value at each path, relative to this location, such as "/" + key. */
    public void updateChildren(Map<String, Object> update) {
        List<List<String>> written = new ArrayList<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            List<String> target = FirebaseDatabase.join(path, entry.getKey());
            database.set(target, entry.getValue());
            written.add(target);
        }
        database.written(written);
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, false, false, null);
    }

    public Query orderByKey() {
        return this;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }
}
