/*
 * Backs the consignee email section of a job screen and keeps its checkboxes and address field in
 * step with the JobHelper singleton, so choices survive when the view is rebuilt. The tag picks
 * the layout variant: 2 binds nothing, 1 also binds the label views that setDeliveryTypeView
 * writes, and 3 hides the terms row. setDeliveryTypeView shows only the options whose codes appear
 * in jobHelper.arrayEmailDeliveryTypes, split by whether fragmentLocation is pickup.
 * validateContent checks the address, and createAndSendEmail maps the same codes to section names
 * and sends one Request per job id. These methods read the bound views, so they expect a tag other
 * than 2.
 */
package com.zalvalor.helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.trackn.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EmailHelper {
    RelativeLayout rvDynamicEmailOptions, rvEmailOptions;
    CardView cvEmailParent;
    LinearLayout termConditionParentL, checklistParentL;
    CheckBox emailCheckBoxTC, emailCheckBoxChecklist, checkBoxPOP;
    TextView txtRiskAssessTC,txtLoadRestraint, txtPickUpTC, txtRiskAssessmentCheckList, txtCheckListTag;
    JobHelper jobHelper;
    EditText etEmailAddress;
    Request request;
    String tag;
    Context context;

    public EmailHelper(Context context, View view, String tag) {
        // The email choices live in JobHelper, not in this object, so every EmailHelper over the
        // same job shares them.
        this.request = Request.getInstance(context);
        this.jobHelper = JobHelper.getInstance();

        this.tag = tag;
        this.context = context;

        // tag "2" has no email views to bind
        if (!tag.matches("2"))
            initializeViews(view);


    }

    private void initializeViews(View view) {
        this.rvDynamicEmailOptions = view.findViewById(R.id.dynamic_options);
        this.rvEmailOptions = view.findViewById(R.id.email_options);
        cvEmailParent = view.findViewById(R.id.card_view_email);
        termConditionParentL = view.findViewById(R.id.term_parent);
        checklistParentL = view.findViewById(R.id.checkList_parent);

        emailCheckBoxTC = view.findViewById(R.id.dt_term_cond);
        emailCheckBoxChecklist = view.findViewById(R.id.dt_check_list);


        etEmailAddress = view.findViewById(R.id.et_consignee_email);
        checkBoxPOP = view.findViewById(R.id.pop_email);

        // Label views exist only in the tag 1 layout; with other tags these fields stay null, so a
        // call to setDeliveryTypeView with a non-empty code list expects tag 1.
        if (tag.matches("1")) {
            txtRiskAssessTC = view.findViewById(R.id.risk_assessment_term_tag);
            txtPickUpTC = view.findViewById(R.id.pickup_term_tag);
            txtRiskAssessmentCheckList = view.findViewById(R.id.riskAssessment_checkList_tag);
            txtCheckListTag = view.findViewById(R.id.txt_checklist_tag);
            txtLoadRestraint = view.findViewById(R.id.lr_check_list_tag);
        }
        // INVISIBLE hides the terms row but keeps its space in the layout.
        if (tag.matches("3"))
            termConditionParentL.setVisibility(View.INVISIBLE);

        // Each checkbox is optional in the layout. Its state is restored from JobHelper before the
        // listener is attached, so the restore does not write back, and later toggles go straight
        // into JobHelper.
        if (emailCheckBoxTC != null) {
            emailCheckBoxTC.setChecked(jobHelper.emilOptionsTC);

            emailCheckBoxTC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    jobHelper.emilOptionsTC = checked;
                }
            });
        }

        if (checkBoxPOP != null) {
            checkBoxPOP.setChecked(jobHelper.emilOptionsPOP);

            checkBoxPOP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    jobHelper.emilOptionsPOP = checked;
                }
            });
        }

        if (emailCheckBoxChecklist != null) {

            emailCheckBoxChecklist.setChecked(jobHelper.emilOptionsCheck);

            emailCheckBoxChecklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    jobHelper.emilOptionsCheck = checked;
                }
            });
        }

        // The address field is used without a null check, so the layout must provide it; it is
        // restored from jobHelper.consigneeEmail and mirrored back on every edit.
        etEmailAddress.setText(jobHelper.consigneeEmail);
        etEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null)
                    jobHelper.consigneeEmail = editable.toString();
            }
        });
    }

    /**
     * Reads checkBoxPOP directly, so this holds only for layouts that include it.
     */
    public boolean popCheckBoxState() {
        return checkBoxPOP.isChecked();
    }

    /**
     * true hides the whole email card and takes it out of layout; false shows it again.
     */
    public void handleProofView(boolean flag) {
        if (flag) {
            cvEmailParent.setVisibility(View.GONE);
        } else {
            cvEmailParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both option checkboxes start hidden and each is revealed by any code that uses it: the terms
     * box for pTC, pRATC, dTC or dRATC, and the checklist box for pCL, pRACL, dCL, dRACL or
     * lrCheckList. Each label whose code is missing is hidden. Example: pickup with [pTC] shows
     * the terms box with txtPickUpTC reading PickUp, leaves the checklist box and its labels
     * hidden, and names the proof checkbox POP.
     */
    public void setDeliveryTypeView() {
        // With no codes at all the whole options block is removed and no label view is touched.
        if (jobHelper.arrayEmailDeliveryTypes == null || jobHelper.arrayEmailDeliveryTypes.size() <= 0) {
            rvEmailOptions.setVisibility(View.GONE);
        } else {
            emailCheckBoxTC.setVisibility(View.INVISIBLE);
            emailCheckBoxChecklist.setVisibility(View.INVISIBLE);
            if (jobHelper.fragmentLocation.matches("pickup")) {
                checkBoxPOP.setText("POP");
                if (jobHelper.arrayEmailDeliveryTypes.contains("pCL")) {
                    emailCheckBoxChecklist.setVisibility(View.VISIBLE);
                    txtCheckListTag.setText("PickUp");
                } else {
                    txtCheckListTag.setVisibility(View.INVISIBLE);
                }
                if (jobHelper.arrayEmailDeliveryTypes.contains("pTC")) {
                    emailCheckBoxTC.setVisibility(View.VISIBLE);
                    txtPickUpTC.setText("PickUp");
                } else {
                    txtPickUpTC.setVisibility(View.INVISIBLE);
                }
                if (jobHelper.arrayEmailDeliveryTypes.contains("pRACL")) {
                    emailCheckBoxChecklist.setVisibility(View.VISIBLE);
                    txtRiskAssessmentCheckList.setText("Risk Assessment");
                } else {
                    txtRiskAssessmentCheckList.setVisibility(View.INVISIBLE);
                }
                if (jobHelper.arrayEmailDeliveryTypes.contains("pRATC")) {
                    emailCheckBoxTC.setVisibility(View.VISIBLE);
                    txtRiskAssessTC.setText("Risk Assessment");
                } else {
                    txtRiskAssessTC.setVisibility(View.INVISIBLE);
                }

            } else {
                // Any location other than pickup is treated as delivery and names the proof
                // checkbox POD.
                checkBoxPOP.setText("POD");
                if (jobHelper.arrayEmailDeliveryTypes.contains("dCL")) {
                    emailCheckBoxChecklist.setVisibility(View.VISIBLE);
                    txtCheckListTag.setText("Delivery");
                } else {
                    txtCheckListTag.setVisibility(View.INVISIBLE);
                }
                if (jobHelper.arrayEmailDeliveryTypes.contains("dTC")) {
                    emailCheckBoxTC.setVisibility(View.VISIBLE);
                    txtPickUpTC.setText("Delivery");
                } else {
                    txtPickUpTC.setVisibility(View.INVISIBLE);
                }
                if (jobHelper.arrayEmailDeliveryTypes.contains("dRACL")) {
                    emailCheckBoxChecklist.setVisibility(View.VISIBLE);
                    txtRiskAssessmentCheckList.setText("Risk Assessment");
                } else {
                    txtRiskAssessmentCheckList.setVisibility(View.INVISIBLE);
                }
                if (jobHelper.arrayEmailDeliveryTypes.contains("dRATC")) {
                    emailCheckBoxTC.setVisibility(View.VISIBLE);
                    txtRiskAssessTC.setText("Risk Assessment");
                } else {
                    txtRiskAssessTC.setVisibility(View.INVISIBLE);
                }
                // Load restraint is offered only on the delivery side; its label is removed with
                // GONE rather than INVISIBLE, so it gives up its layout space.
                if (jobHelper.arrayEmailDeliveryTypes.contains("lrCheckList")) {
                    emailCheckBoxChecklist.setVisibility(View.VISIBLE);
                    txtLoadRestraint.setVisibility(View.VISIBLE);
                    txtLoadRestraint.setText("Load Restraint");
                } else {
                    txtLoadRestraint.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Sends only when the terms or checklist box is checked. The sections come from the codes, not
     * from which box is ticked: delivery with [dCL, lrCheckList] gives
     * ["delivery","loadRestraint"], passed on as that JSON text.
     */
    public void createAndSendEmail(String jobId) {

        JSONArray arrayDeliveryTypes = new JSONArray();
        // Unlike setDeliveryTypeView, this reads arrayEmailDeliveryTypes without a null check, so
        // it must be set before this call.
        if (jobHelper.fragmentLocation.matches("pickup")) {
            if (jobHelper.arrayEmailDeliveryTypes.contains("pTC") || jobHelper.arrayEmailDeliveryTypes.contains("pCL")) {
                arrayDeliveryTypes.put("pickup");

            }
            if (jobHelper.arrayEmailDeliveryTypes.contains("pRATC") || jobHelper.arrayEmailDeliveryTypes.contains("pRACL")) {
                arrayDeliveryTypes.put("pickupRiskAssessment");

            }
        } else {
            if (jobHelper.arrayEmailDeliveryTypes.contains("dTC") || jobHelper.arrayEmailDeliveryTypes.contains("dCL")) {
                arrayDeliveryTypes.put("delivery");

            }
            if (jobHelper.arrayEmailDeliveryTypes.contains("dRATC") || jobHelper.arrayEmailDeliveryTypes.contains("dRACL")) {
                arrayDeliveryTypes.put("deliveryRiskAssessment");
            }
            if (jobHelper.arrayEmailDeliveryTypes.contains("lrCheckList")) {
                arrayDeliveryTypes.put("loadRestraint");
            }

        }
        try {
            String termsCondition = emailCheckBoxTC.isChecked() ? "1" : "0";
            String checklistEmail = emailCheckBoxChecklist.isChecked() ? "1" : "0";


            if (termsCondition.matches("1") || checklistEmail.matches("1")) {

                if (jobHelper.isGroupJob) {
                    // group jobs carry a comma-separated list of job ids
                    JSONArray groupJobs = new JSONArray();
                    // Only an id containing a comma is split, and String.split drops trailing
                    // empty pieces: 12,13 sends twice, while 12, sends once for 12. An id without
                    // a comma falls through to a single send below.
                    if (jobId.contains(",")) {
                        List<String> myList = Arrays.asList(jobId.split(","));
                        groupJobs = new JSONArray(myList);

                    }
                    if (groupJobs.length() > 0) {
                        for (int i = 0; i < groupJobs.length(); i++) {
                            // Each job gets its own request with the same sections, flags and
                            // trimmed address.
                            sendEmail(groupJobs.getString(i), arrayDeliveryTypes + "", termsCondition, checklistEmail, etEmailAddress.getText().toString().trim());

                        }

                    } else
                        sendEmail(jobId, arrayDeliveryTypes + "", termsCondition, checklistEmail, etEmailAddress.getText().toString().trim());
                } else
                    sendEmail(jobId, arrayDeliveryTypes + "", termsCondition, checklistEmail, etEmailAddress.getText().toString().trim());

            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void sendEmail(String jobId, String deliveryTypes, String termsCondition, String checklistEmail, String consigneeEmail) {

        // The timestamp is taken on each call, so the jobs of a group may carry different times.
        request.sendDeliveryTypeEmail(jobId, consigneeEmail, MyHelper.getDateTime(), deliveryTypes + "", termsCondition, checklistEmail);
    }

    /**
     * Passes when neither box is checked, since nothing will be sent. Otherwise the trimmed field
     * must match Patterns.EMAIL_ADDRESS. createAndSendEmail also sends the field trimmed.
     */
    public boolean validateContent() {
        String termsCondition = emailCheckBoxTC.isChecked() ? "1" : "0";
        String checklistEmail = emailCheckBoxChecklist.isChecked() ? "1" : "0";
        if (termsCondition.matches("1") || checklistEmail.matches("1")) {
            if (Patterns.EMAIL_ADDRESS.matcher(etEmailAddress.getText().toString().trim()).matches()) {
                return true;
            }

        } else {
            return true;
        }
        // Reached only when a box is checked and the trimmed address fails the pattern, which
        // includes an empty field.
        return false;
    }
}
