/*
 * Builds one checklist question from a JSON object and then keeps the user's answer state for it:
 * selected option, comment, severity, images and view flags. The constructor reads the identity
 * fields, whose setters are private, so those fields change only during construction. Answer
 * fields have public setters for later code. Parsing stops at the first JSONException, which is
 * recorded to Crashlytics, and every field after that point keeps its default.
 */
package com.zalvalor.model;

import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.MyHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreStartCheckList {
    private String checklistId = "";
    private String checklistName = "";
    private String questionId = "";
    private String question = "";
    private String name = "";
    /**
     * Both ints start at -1, which lies outside any zero-based position, until setSelectedOption
     * or setQuestionIndex stores a real value.
     */
    private int selectedOption = -1;
    private int questionIndex = -1;
    private String comment = "";
    private String severity = "";
    private String severityName = "";
    private String questionName = "";
    private String instruction = "";
    private String parentQuestionId = "";
    private String parentChecklistId = "";
    private String whatNextStatus = "";
    private boolean isImageDone = false;
    private boolean isSelected = false;
    private boolean isOldScenario = false;

    /**
     * Created eagerly, unlike in JobDocketData, so callers can add files and bitmaps straight
     * away. The fields are public, though, and can still be reassigned.
     */
    public ArrayList<File> arrayImages = new ArrayList<>();
    public ArrayList<Bitmap> arrayBitmap = new ArrayList<>();

    private boolean commentViewVisible = false;
    private boolean SeverityViewVisible = false;
    /**
     * Stays null if the constructor throws before the condition step, so readers must check for
     * null.
     */
    public JSONArray conditionArray;

    public PreStartCheckList(JSONObject aQuestionDataObject) {
        try {
            setChecklistId(MyHelper.checkStringIsNull(aQuestionDataObject, "checklistId", ""));
            setChecklistName(MyHelper.checkStringIsNull(aQuestionDataObject, "checklistName", ""));
            // getString throws JSONException when "QuestionID" is missing, which skips every later
            // step. For example, an object without "Question" leaves question, instruction,
            // questionName, severity, severityName and isOldScenario at their defaults and
            // conditionArray null.
            setQuestionId(aQuestionDataObject.getString("QuestionID"));
            setQuestion(aQuestionDataObject.getString("Question"));
            setInstruction(MyHelper.checkStringIsNull(aQuestionDataObject, "instruction", ""));
            setQuestionName(MyHelper.checkStringIsNull(aQuestionDataObject, "QuestionName", ""));
            setCommentViewVisible(false);
            setImageDone(false);
            setSelected(false);
            setSeverity(MyHelper.checkStringIsNull(aQuestionDataObject, "SeverityID", ""));
            setSeverityName(MyHelper.checkStringIsNull(aQuestionDataObject, "SeverityName", ""));
            // True only when the "checklistId" key is absent altogether. The value read on the
            // first line cannot show this, because a present key holding "" looks the same there.
            setOldScenario(!aQuestionDataObject.has("checklistId"));
            // The "condition" value is read as text, with "[]" passed as the third argument, and
            // then parsed. A JSONException here leaves conditionArray null but keeps all the
            // fields set above.
            conditionArray = new JSONArray(MyHelper.checkStringIsNull(aQuestionDataObject, "condition", "[]"));
        } catch (JSONException e) {
            // The exception is not rethrown, so the caller still gets a constructed object that
            // may be only partly filled.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public String getQuestionId() {
        return questionId;
    }

    private void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    private void setQuestion(String question) {
        this.question = question;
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

    public boolean isCommentViewVisible() {
        return commentViewVisible;
    }

    public void setCommentViewVisible(boolean commentViewVisible) {
        this.commentViewVisible = commentViewVisible;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public boolean isSeverityViewVisible() {
        return SeverityViewVisible;
    }

    public void setSeverityViewVisible(boolean severityViewVisible) {
        SeverityViewVisible = severityViewVisible;
    }

    public String getQuestionName() {
        return questionName;
    }

    private void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getSeverityName() {
        return severityName;
    }

    private void setSeverityName(String severityName) {
        this.severityName = severityName;
    }

    public boolean isImageDone() {
        return isImageDone;
    }

    public void setImageDone(boolean imageDone) {
        isImageDone = imageDone;
    }

    public String getChecklistId() {
        return checklistId;
    }

    private void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public String getChecklistName() {
        return checklistName;
    }

    private void setChecklistName(String checklistName) {
        this.checklistName = checklistName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getInstruction() {
        return instruction;
    }

    private void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    public String getParentChecklistId() {
        return parentChecklistId;
    }

    public void setParentChecklistId(String parentChecklistId) {
        this.parentChecklistId = parentChecklistId;
    }

    public String getWhatNextStatus() {
        return whatNextStatus;
    }

    public void setWhatNextStatus(String whatNextStatus) {
        this.whatNextStatus = whatNextStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isOldScenario() {
        return isOldScenario;
    }

    private void setOldScenario(boolean oldScenario) {
        isOldScenario = oldScenario;
    }
}
