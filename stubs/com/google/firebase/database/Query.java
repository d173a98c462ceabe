/*
 * Stand-in for the Firebase Realtime Database client's Query: an ordered, filtered view of a
 * location of the in-memory tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    /** The child that orders and filters, or null to order by key. */
    private final String orderBy;
    private final boolean hasStart, hasEqual;
    private final String bound;

    Query(FirebaseDatabase database, List<String> path, String orderBy, boolean hasStart, boolean hasEqual, String bound) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.hasStart = hasStart;
        this.hasEqual = hasEqual;
        this.bound = bound;
    }

    /** Children whose value sorts at or after value; null means no lower bound. */
    public Query startAt(String value) {
        return new Query(database, path, orderBy, value != null, false, value);
    }

    public Query equalTo(String value) {
        // This stub replaces any startAt bound, while Firebase throws when equalTo is combined
        // with startAt.
        return new Query(database, path, orderBy, false, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = database.get(path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (!(value instanceof Map)) return new DataSnapshot(key, value);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        // Children without the ordering value first, then numbers, then strings; ties by key.
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = compareValues(orderValue(a), orderValue(b));
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        Map<String, Object> filtered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object orderValue = orderValue(child);
            if (hasStart && compareValues(orderValue, bound) < 0) continue;
            if (hasEqual && compareValues(orderValue, bound) != 0) continue;
            filtered.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, filtered);
    }

    @SuppressWarnings("unchecked")
    private Object orderValue(Map.Entry<String, Object> child) {
        // Keys compare here as plain strings, while Firebase sorts keys that parse as 32-bit
        // integers first, in number order.
        if (orderBy == null) return child.getKey();
        // orderBy is looked up as one literal key, while Firebase's orderByChild also takes a
        // nested path such as "a/b".
        return child.getValue() instanceof Map ? ((Map<String, Object>) child.getValue()).get(orderBy) : null;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) return byRank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }
}
