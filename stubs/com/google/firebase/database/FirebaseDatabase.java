/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, not
 * served): one in-memory tree per app process, with the members that the app calls.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Application process;

    /** Nested maps; keys in key order, so push() keys keep their creation order. */
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The tree lives as long as the app's process, like the client's memory cache. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || process != application) {
            instance = new FirebaseDatabase();
            process = application;
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    @SuppressWarnings("unchecked")
    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        Map<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        // A parent left with no children stays here as an empty map, while in Firebase a node
        // without children no longer exists.
        if (value == null) node.remove(last);
        else node.put(last, resolve(value));
    }

    /** Copies maps into the tree and replaces ServerValue.TIMESTAMP with the time in ms. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value) {
        // This stub uses the device clock, while Firebase fills in the server's time.
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            if (entry.getValue() != null) copy.put(entry.getKey(), resolve(entry.getValue()));
        }
        return copy;
    }

    void listen(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        listeners.add(registration);
        deliver(registration, null);
    }

    /** Drops the listener, with any delivery to it that is still on its way. */
    void unlisten(Object listener) {
        for (Iterator<Registration> it = listeners.iterator(); it.hasNext(); ) {
            if (it.next().listener == listener) it.remove();
        }
    }

    /** Calls again, on the main thread, every listener at, above or beneath the written paths. */
    void written(List<List<String>> paths) {
        for (Registration registration : listeners) {
            for (List<String> path : paths) {
                if (isPrefix(registration.query.path, path) || isPrefix(path, registration.query.path)) {
                    deliver(registration, path);
                    break;
                }
            }
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private void deliver(final Registration registration, final List<String> written) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(registration)) return;
                DataSnapshot snapshot = registration.query.snapshot();
                if (registration.listener instanceof ValueEventListener) {
                    ((ValueEventListener) registration.listener).onDataChange(snapshot);
                    return;
                }
                // A child listener hears of the children it has not seen, then of those written.
                ChildEventListener children = (ChildEventListener) registration.listener;
                String previous = null;
                for (DataSnapshot child : snapshot.getChildren()) {
                    List<String> childPath = join(registration.query.path, child.getKey());
                    if (registration.known.add(child.getKey())) children.onChildAdded(child, previous);
                    else if (isPrefix(childPath, written) || isPrefix(written, childPath)) children.onChildChanged(child, previous);
                    previous = child.getKey();
                }
            }
        });
    }

    static List<String> join(List<String> path, String child) {
        List<String> joined = new ArrayList<>(path);
        joined.addAll(split(child));
        return joined;
    }

    private static class Registration {
        final Query query;
        final Object listener;
        final Set<String> known = new HashSet<>();

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
