// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore): set stores the object's getter values, get reads them back.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class DocumentReference {
    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Object data) {
        try {
            JSONObject document = new JSONObject();
            // Only public getters and boolean is-getters become fields, and annotations are
            // ignored; Firestore's mapper also reads public fields and honours annotations such as
            // Exclude.
            for (Method m : data.getClass().getMethods()) {
                String name = m.getName();
                if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || name.equals("getClass")) continue;
                String key = name.startsWith("get") ? name.substring(3)
                        : name.startsWith("is") && m.getReturnType() == boolean.class ? name.substring(2) : null;
                if (key == null || key.isEmpty()) continue;
                key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
                document.put(key, JSONObject.wrap(m.invoke(data)));
            }
            collection.write(id, document);
            return new Task<>(null, null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public Task<DocumentSnapshot> get() {
        try {
            return new Task<>(new DocumentSnapshot(collection.read().optJSONObject(id)), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
