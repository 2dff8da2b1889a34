/*
 * Holds one image's data: its bitmap, an optional original bitmap, its path, name and unique name,
 * an optional File, and a removal flag. Both constructors fill fields through the setters; only
 * the five-argument form sets the original bitmap, and mediaFile is set only through its setter.
 */
package com.zalvalor.model;

import android.graphics.Bitmap;

import java.io.File;

public class CameraImagesData {
    private Bitmap imageData;
    private File mediaFile;
    /**
     * The constructors always replace these empty defaults, so a null argument leaves the field
     * null.
     */
    private String uniqueName = "";
    private String imagePath = "";
    private String imageName = "";
    private Bitmap orignalBitmap;
    /**
     * Starts false; it is package-private, so besides setRemoveImage, classes in this package can
     * write it directly.
     */
    boolean removeImage = false;

    public CameraImagesData(Bitmap imageData, String uniqueName, String imagePath, String imageName) {
        setImageData(imageData);
        setUniqueName(uniqueName);
        setImagePath(imagePath);
        setImageName(imageName);
    }

    /**
     * Same as the four-argument constructor, plus the original bitmap kept beside imageData.
     */
    public CameraImagesData(Bitmap imageData, String uniqueName, String imagePath, String imageName, Bitmap originalImagedata) {
        setImageData(imageData);
        setUniqueName(uniqueName);
        setImagePath(imagePath);
        setImageName(imageName);
        setOrignalBitmap(originalImagedata);
    }
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }


    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }


    public Bitmap getImageData() {
        return imageData;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public File getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(File mediaFile) {
        this.mediaFile = mediaFile;
    }

    public boolean isRemoveImage() {
        return removeImage;
    }

    public void setRemoveImage(boolean removeImage) {
        this.removeImage = removeImage;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public Bitmap getOrignalBitmap() {
        return orignalBitmap;
    }

    public void setOrignalBitmap(Bitmap orignalBitmap) {
        this.orignalBitmap = orignalBitmap;
    }
}
