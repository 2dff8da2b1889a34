// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore): one JSON file holding the collection's documents by id.
package com.google.firebase.firestore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionReference {
    private final File file;

    CollectionReference(File file) {
        this.file = file;
    }

    /**
     * Any string becomes a key; Firestore rejects null or a path not naming a document.
     */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    synchronized JSONObject read() throws IOException, JSONException {
        if (!file.exists()) return new JSONObject();
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    synchronized void write(String id, JSONObject document) throws IOException, JSONException {
        JSONObject all = read();
        all.put(id, document);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
    }
}
