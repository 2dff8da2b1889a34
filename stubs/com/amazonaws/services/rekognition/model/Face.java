// Stand-in for the AWS Rekognition SDK (com.amazonaws:aws-android-sdk-rekognition) Face: a face in a collection, with the id it was indexed under.
package com.amazonaws.services.rekognition.model;

public class Face {
    private final String externalImageId;

    public Face(String externalImageId) {
        this.externalImageId = externalImageId;
    }

    public String getExternalImageId() {
        return externalImageId;
    }
}
