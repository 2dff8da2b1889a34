/*
 * Reads one question's ID, text, answer, reason and details from JSON through
 * MyHelper.checkStringIsNull, passing "" as each fallback argument.
 */
package com.zalvalor.model;

import com.zalvalor.helper.MyHelper;

import org.json.JSONObject;

public class CheckListLogQuestionData {
    /**
     * Each field starts as "", so if the constructor's try block throws partway through, the
     * fields not yet read remain "".
     */
    public String questionID = "";
    public String question = "";
    public String answer = "";
    public String reason = "";
    public String details = "";

    public CheckListLogQuestionData(JSONObject jsonObject) {
        try {
            this.questionID = MyHelper.checkStringIsNull(jsonObject, "QuestionID", "");
            this.question = MyHelper.checkStringIsNull(jsonObject, "Question", "");
            this.answer = MyHelper.checkStringIsNull(jsonObject, "Answer", "");
            this.reason = MyHelper.checkStringIsNull(jsonObject, "Reason", "");
            this.details = MyHelper.checkStringIsNull(jsonObject, "Details", "");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
