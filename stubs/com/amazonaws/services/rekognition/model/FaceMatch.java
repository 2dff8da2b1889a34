// Stand-in for the AWS Rekognition SDK (com.amazonaws:aws-android-sdk-rekognition) FaceMatch: a face from the collection and how alike it is, in percent.
package com.amazonaws.services.rekognition.model;

public class FaceMatch {
    private final Float similarity;
    private final Face face;

    public FaceMatch(Float similarity, Face face) {
        this.similarity = similarity;
        this.face = face;
    }

    public Float getSimilarity() {
        return similarity;
    }

    public Face getFace() {
        return face;
    }
}
