/*
 * Holds one checklist item row: ID and name read from JSON, the chosen option, a comment, UI state
 * flags, and lists of image files and bitmaps. The three-argument constructor also records the
 * checklist ID and turns on the image button for the two risk-assessment types. Every other member
 * is a plain accessor.
 */
package com.zalvalor.model;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class DTChecklistData {

    String checklistId = "";
    String itemId;
    String checklistName;
    String itemName;
    /**
     * Stays -1 until setSelectedOption is called.
     */
    int selectedOption = -1;
    String comment = "";
    public boolean commentViewVisible = false;
    public boolean isImageMandatory = false;
    public boolean isImageTaken = false;
    public boolean isImageButtonShow = false;

    /**
     * Both lists start empty for each instance and are filled by callers; nothing here keeps the
     * files and bitmaps in step.
     */
    public ArrayList<File> arrayImages = new ArrayList<>();
    public ArrayList<Bitmap> arrayBitmap = new ArrayList<>();


    /**
     * Reads only itemId and itemName. A missing key is printed and swallowed, which leaves the
     * remaining fields null. checklistName is set only through its setter.
     */
    public DTChecklistData(JSONObject jObj) {
        try {
            this.setItemId(jObj.getString("itemId"));
            this.setItemName(jObj.getString("itemName"));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public DTChecklistData(JSONObject jObj, CheckListAndTCData.EnumCheckListType enumCheckListType, String checklistId) {
        try {
            this.setItemId(jObj.getString("itemId"));
            this.setItemName(jObj.getString("itemName"));
            // Runs after both getString calls, so if "itemName" is missing, checklistId stays ""
            // and the image-button check below is skipped as well.
            setChecklistId(checklistId);
            // For example, PICKUP_RISK_ASSESSMENT sets the flag to true, while PICKUP, DELIVERY or
            // null leave it false.
            if (enumCheckListType == CheckListAndTCData.EnumCheckListType.PICKUP_RISK_ASSESSMENT || enumCheckListType == CheckListAndTCData.EnumCheckListType.DELIVERY_RISK_ASSESSMENT) {
                isImageButtonShow = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getChecklistName() {
        return checklistName;
    }

    public void setChecklistName(String checklistName) {
        this.checklistName = checklistName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the default when the key is absent, holds JSON null, or reads exactly "[]";
     * otherwise it returns the string. Any exception is printed, and the default is returned.
     */
    String checkStringIsNull(JSONObject jsonObject, String stringName, String defaultString) {
        String keyValue = defaultString;
        try {
            if (jsonObject.has(stringName) && !jsonObject.isNull(stringName) && !jsonObject.getString(stringName).equals("[]")) {
                keyValue = jsonObject.getString(stringName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyValue;
    }

    public boolean isCommentViewVisible() {
        return commentViewVisible;
    }

    public void setCommentViewVisible(boolean commentViewVisible) {
        this.commentViewVisible = commentViewVisible;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }
}
