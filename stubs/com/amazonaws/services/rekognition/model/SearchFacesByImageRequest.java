// Stand-in for the AWS Rekognition SDK (com.amazonaws:aws-android-sdk-rekognition) SearchFacesByImageRequest: which collection to search for the face in which image.
package com.amazonaws.services.rekognition.model;

public class SearchFacesByImageRequest {
    private final String collectionId;
    private final Image image;

    public SearchFacesByImageRequest(String collectionId, Image image) {
        this.collectionId = collectionId;
        this.image = image;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public Image getImage() {
        return image;
    }
}
