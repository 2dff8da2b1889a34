/*
 * Holds one docket for a job, namely its job id, number, a temporary number and an image name, as
 * strings. Public fields carry a view, image files, bitmaps and two state flags that other code
 * reads and writes directly.
 */
package com.zalvalor.model;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

public class JobDocketData {
    private String docketJobId = "";
    private String docketNumber = "";
    private String docketNumberTemp = "";
    private String docketUniqueImageName = "";
    /**
     * Public and also exposed through getView/setView; both routes reach the same field.
     */
    public View view;
    /**
     * Both lists start null here, so callers must create them before adding files or bitmaps.
     */
    public ArrayList<File> arrayImages;
    public ArrayList<Bitmap> arrayBitmap;
    public boolean isDocketAdded = false;
    public boolean isItemSelected = false;

    public String getDocketJobId() {
        return docketJobId;
    }

    public void setDocketJobId(String docketJobId) {
        this.docketJobId = docketJobId;
    }

    public String getDocketNumber() {
        return docketNumber;
    }

    public void setDocketNumber(String docketNumber) {
        this.docketNumber = docketNumber;
    }

    public String getDocketUniqueImageName() {
        return docketUniqueImageName;
    }

    public void setDocketUniqueImageName(String docketUniqueImageName) {
        this.docketUniqueImageName = docketUniqueImageName;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getDocketNumberTemp() {
        return docketNumberTemp;
    }

    public void setDocketNumberTemp(String docketNumberTemp) {
        this.docketNumberTemp = docketNumberTemp;
    }
}
