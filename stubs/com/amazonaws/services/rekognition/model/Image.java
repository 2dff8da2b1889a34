// Stand-in for the AWS Rekognition SDK (com.amazonaws:aws-android-sdk-rekognition) Image: the picture bytes sent with a request.
package com.amazonaws.services.rekognition.model;

import java.nio.ByteBuffer;

public class Image {
    private ByteBuffer bytes;

    public Image withBytes(ByteBuffer bytes) {
        this.bytes = bytes;
        return this;
    }

    public ByteBuffer getBytes() {
        return bytes;
    }
}
