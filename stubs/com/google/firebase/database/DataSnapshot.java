/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: the data at a location, its
 * children in the query's order, and its value read into an object through its setters.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null) return null;
        if (value instanceof Number) {
            Number number = (Number) value;
            // A long beyond int range is silently cut down here, whereas the real Firebase client
            // throws a DatabaseException.
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) return number.longValue();
            if (raw == double.class || raw == Double.class) return number.doubleValue();
            if (raw == float.class || raw == Float.class) return number.floatValue();
        }
        if (raw == boolean.class && value instanceof Boolean) return value;
        Map<String, Object> map = value instanceof Map ? (Map<String, Object>) value : null;
        if (map != null && Map.class.isAssignableFrom(raw)) {
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> converted = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                converted.put(entry.getKey(), convert(entry.getValue(), element));
            }
            return converted;
        }
        if (raw.isInstance(value)) return value;
        // Failures throw IllegalArgumentException here, not the DatabaseException the real client
        // throws.
        if (map == null) throw new IllegalArgumentException("Can't convert " + value + " to " + raw.getName());
        try {
            // Each child goes through its setter: "modified_on" through setModified_on.
            Object bean = raw.getDeclaredConstructor().newInstance();
            // Only setters fill the object here, whereas the real Firebase mapper also fills
            // public fields and honours @PropertyName.
            for (Method method : raw.getMethods()) {
                if (method.getParameterTypes().length != 1 || !method.getName().startsWith("set")) continue;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String name = entry.getKey();
                    if (!name.isEmpty() && method.getName().equals("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1))) {
                        method.invoke(bean, convert(entry.getValue(), method.getGenericParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + raw.getName(), e);
        }
    }
}
