// Stand-in for the AWS Rekognition SDK (com.amazonaws:aws-android-sdk-rekognition) AmazonRekognitionClient: searches a face collection kept in this process, where a face is the exact image bytes indexed.
package com.amazonaws.services.rekognition;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.rekognition.model.Face;
import com.amazonaws.services.rekognition.model.FaceMatch;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonRekognitionClient {
    /** Collection id, then SHA-256 of the indexed image bytes (hex), then external image id. */
    private static final Map<String, Map<String, String>> COLLECTIONS = new HashMap<>();

    public AmazonRekognitionClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
    }

    /**
     * Adds a face to a collection (made on first use) under externalImageId, e.g. "licence__password".
     * The app never indexes; only the tests (FaceLoginTest) call this.
     */
    public static void indexFace(String collectionId, byte[] imageBytes, String externalImageId) {
        synchronized (COLLECTIONS) {
            Map<String, String> collection = COLLECTIONS.get(collectionId);
            if (collection == null) {
                collection = new HashMap<>();
                COLLECTIONS.put(collectionId, collection);
            }
            collection.put(sha256(imageBytes), externalImageId);
        }
    }

    /** Matches the image against the collection: identical bytes are a 100% match; anything else finds none. */
    public SearchFacesByImageResult searchFacesByImage(SearchFacesByImageRequest request) {
        ByteBuffer buffer = request.getImage().getBytes().duplicate();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        String externalImageId;
        synchronized (COLLECTIONS) {
            Map<String, String> collection = COLLECTIONS.get(request.getCollectionId());
            if (collection == null) {
                throw new IllegalArgumentException("The collection id: " + request.getCollectionId() + " does not exist");
            }
            externalImageId = collection.get(sha256(bytes));
        }
        List<FaceMatch> matches = new ArrayList<>();
        if (externalImageId != null) {
            matches.add(new FaceMatch(100f, new Face(externalImageId)));
        }
        return new SearchFacesByImageResult(matches);
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
