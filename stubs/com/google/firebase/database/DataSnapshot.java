// Stand-in for the Firebase Realtime Database (not served): the value read at a path.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

    /** The raw value: a Map for a node with children, else the stored value; null when absent. */
    public Object getValue() {
        return value;
    }

    /** The node's children copied into the public fields of the same names. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) return valueType.cast(value);
        if (!(value instanceof Map)) {
            throw new IllegalStateException("Can't convert " + value + " to " + valueType.getName());
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object v = ((Map<?, ?>) value).get(field.getName());
                if (v == null || Modifier.isStatic(field.getModifiers())) continue;
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) v = ((Number) v).intValue();
                else if (type == long.class || type == Long.class) v = ((Number) v).longValue();
                else if (type == double.class || type == Double.class) v = ((Number) v).doubleValue();
                else if (type == String.class) v = String.valueOf(v);
                field.set(object, v);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
