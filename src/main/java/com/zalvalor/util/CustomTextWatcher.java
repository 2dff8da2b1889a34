package com.zalvalor.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.JobHourlyTimerFragment;
import com.zalvalor.model.DTChecklistData;
import com.zalvalor.model.PreStartCheckList;

import java.util.List;

/**
 * Keeps a draft of what is typed in a screen's field, so it survives when the screen is rebuilt.
 * The screen name (and the field, for screens with several) picks where the text goes: a
 * MyHelper or JobHelper value, or, for checklist comments, the row model at the position held in
 * the EditText's tag.
 */
public class CustomTextWatcher implements TextWatcher {

    private final EditText editText;
    private final String screen;
    private final String field;
    private final int fieldIndex;

    public CustomTextWatcher(EditText editText, String screen) {
        this(editText, screen, "", 0);
    }

    public CustomTextWatcher(EditText editText, String screen, String field) {
        this(editText, screen, field, 0);
    }

    /**
     * fieldIndex is the LoginScreenFragment field: 1 server address, 2 licence, 3 password.
     */
    public CustomTextWatcher(EditText editText, String screen, int fieldIndex) {
        this(editText, screen, "", fieldIndex);
    }

    private CustomTextWatcher(EditText editText, String screen, String field, int fieldIndex) {
        this.editText = editText;
        this.screen = screen;
        this.field = field;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        switch (screen) {
            case "JobCommentFragment":
                MyHelper.comment = text;
                break;
            case "JobPickUpStartFragment":
                // The wrong-location reason, on both the pickup and the delivery start screens.
                JobHelper.getInstance().locationComment = text;
                break;
            case "JobHourlyTimerFragment":
                // The return charge answer shows or hides the return time row.
                JobHourlyTimerFragment timer = JobHourlyTimerFragment.instance;
                if (timer != null && timer.bsReturnCharge == editText)
                    timer.onSpinnerValueChange();
                break;
            case "OdometerVerifyFragment":
                MyHelper.odometerReading = text;
                break;
            case "JobProofOfDeliveryFragment":
                if (field.equals("ConsigneeName"))
                    JobHelper.getInstance().consigneeName = text;
                else if (field.equals("ConsigneeEmail"))
                    JobHelper.getInstance().consigneeEmail = text;
                break;
            case "RefuelingDocket":
                if (field.equals("Price"))
                    MyHelper.fuelDocketPrice = text;
                else if (field.equals("OdometerReading"))
                    MyHelper.odometerReading = text;
                else if (field.equals("Quantity"))
                    MyHelper.fuelDocketQuantity = text;
                break;
            case "DTChecklistFragment":
                setRowComment(JobHelper.getInstance().arrayDTChecklist, text);
                break;
            case "LoadRestraintCheckListFragment":
                setRowComment(JobHelper.getInstance().arrayLRChecklist, text);
                break;
            case "PrestartCheckFragmentExpandable":
                setRowComment(MyHelper.arrayPrestartChecklist, text);
                break;
            case "LoginScreenFragment":
                // Restoring the stored text is no edit, so it must not reset the server check.
                if (!text.equals(MyHelper.getLoginScreenData(fieldIndex)))
                    MyHelper.setLoginScreenData(fieldIndex, text);
                break;
        }
    }

    /**
     * Writes a checklist comment into the row at the position held in the EditText's tag.
     */
    private void setRowComment(List<?> rows, String text) {
        if (!field.equals("Comment") || rows == null || !(editText.getTag() instanceof Integer))
            return;
        int position = (Integer) editText.getTag();
        if (position < 0 || position >= rows.size())
            return;
        Object row = rows.get(position);
        if (row instanceof DTChecklistData)
            ((DTChecklistData) row).setComment(text);
        else if (row instanceof PreStartCheckList)
            ((PreStartCheckList) row).setComment(text);
    }
}
