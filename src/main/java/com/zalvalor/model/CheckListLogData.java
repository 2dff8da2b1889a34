/*
 * Turns one checklist log entry in JSON into labelled display text plus a list of question
 * records, each built by CheckListLogQuestionData.
 */
package com.zalvalor.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckListLogData {
    public String date, driverName;

    public ArrayList<CheckListLogQuestionData> arrayCheckListLogQuestionData;

    public CheckListLogData(JSONObject jsonObject) {
        try {

            // A label is prepended to each value, so a "DateTime" of X becomes "Date : X".
            date = "Date : " + jsonObject.getString("DateTime");
            driverName = "Driver Name : " + jsonObject.getString("DriverName");
            JSONArray arrayQuestions = jsonObject.getJSONArray("Questions");
            arrayCheckListLogQuestionData = new ArrayList<>();
            for (int i = 0; i < arrayQuestions.length(); i++) {
                CheckListLogQuestionData checkListLogQuestionData = new CheckListLogQuestionData(arrayQuestions.getJSONObject(i));
                arrayCheckListLogQuestionData.add(checkListLogQuestionData);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }


    }
}
