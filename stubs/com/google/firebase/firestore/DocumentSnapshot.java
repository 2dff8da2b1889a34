// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore): fills an object through its setters.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final JSONObject data;

    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        try {
            T object = valueType.getConstructor().newInstance();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (data.isNull(key)) continue;
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                // Values reach only public one-argument setters, and other types get the raw JSON
                // value; Firestore's mapper also fills public fields and converts nested objects
                // and lists.
                for (Method m : valueType.getMethods()) {
                    if (!m.getName().equals(setter) || m.getParameterCount() != 1) continue;
                    Class<?> type = m.getParameterTypes()[0];
                    Object value = type == String.class ? data.getString(key)
                            : type == int.class || type == Integer.class ? data.getInt(key)
                            : type == long.class || type == Long.class ? data.getLong(key)
                            : type == double.class || type == Double.class ? data.getDouble(key)
                            : type == boolean.class || type == Boolean.class ? data.getBoolean(key)
                            : data.get(key);
                    m.invoke(object, value);
                    break;
                }
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException("Could not deserialize object of " + valueType, e);
        }
    }
}
