// Stand-in for the AWS Rekognition SDK (com.amazonaws:aws-android-sdk-rekognition) SearchFacesByImageResult: the faces found.
package com.amazonaws.services.rekognition.model;

import java.util.List;

public class SearchFacesByImageResult {
    private final List<FaceMatch> faceMatches;

    public SearchFacesByImageResult(List<FaceMatch> faceMatches) {
        this.faceMatches = faceMatches;
    }

    public List<FaceMatch> getFaceMatches() {
        return faceMatches;
    }
}
