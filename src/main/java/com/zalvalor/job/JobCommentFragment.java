/*
 * Lets the driver write a free-text comment on the current job and send it, then returns to the
 * screen that opened the comment screen. The return target is read from DoJob in
 * onActivityCreated, and every exit path clears that target and calls getChangeFragment with it.
 * The customer job id comes from the "jobInfo" JSON in the "jobdata" preferences, and the text box
 * is prefilled from the static MyHelper.comment. onBack offers a separate route back by a fixed
 * set of screen names, using fade animations.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class JobCommentFragment extends BaseFragment {
    EditText edtComment;
    Button btnSubmit, btnCancel;
    View footerView;
    LinearLayout footer;
    MyHelper myHelper;
    ImageButton btnComment;
    JSONObject obj;
    /**
     * Name of the screen to return to, taken from DoJob when the activity is created.
     */
    String fragmentName;
    /**
     * Set in onAttach only when the host activity implements GroupEventListener; the button
     * handlers call handleKeyboard through it.
     */
    private GroupEventListener listener;


    @Override
    protected String getCurrentFragmentName() {
        return "JobCommentFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_comment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_comment, null);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        edtComment = view.findViewById(R.id.edt_comment);
        btnSubmit = view.findViewById(R.id.btn_comment_submit);
        btnCancel = view.findViewById(R.id.btn_comment_cancel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConstants.curFragmentName = "JobCommentFragment";
        myHelper = MyHelper.getInstance(getActivity());
        fragmentName = DoJob.instance.getBackFromComment();
        SharedPreferences jobData = getActivity().getSharedPreferences("jobdata", Context.MODE_PRIVATE);

        // Clears the shared activity footer so the previous screen's buttons are gone. The footer
        // is set up before the job info is read.
        setupConfirmationFooter();
        try {
            // If jobInfo is missing or not valid JSON, the error is recorded and obj is left empty.
            obj = new JSONObject(jobData.getString("jobInfo", ""));
        } catch (JSONException e) {
            obj = new JSONObject();
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        myHelper.hideKeyBoard(edtComment, AppConstants.KEYBOARD_TEXT);
        edtComment.addTextChangedListener(new CustomTextWatcher(edtComment, "JobCommentFragment"));
        // The static draft is restored into the box; submit and cancel reset it to empty, while
        // back leaves it as it is.
        edtComment.setText(MyHelper.comment);

        ImageButton btnBack = getActivity().findViewById(R.id.btn_back);
        btnComment = getActivity().findViewById(R.id.btn_comment);

        DoJob.instance.setButtonVisibility(true);
        // Hidden while this screen is open; submit, cancel and onBack make it visible again.
        btnComment.setVisibility(View.INVISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back sends nothing and does not reset MyHelper.comment; it only clears the
                // return target and goes back to fragmentName.
                DoJob.instance.clearBackFromComment();
                listener.handleKeyboard();
                DoJob.instance.getChangeFragment(fragmentName);

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is cleared and the return target dropped before validation, even when
                // an empty comment is then rejected with a toast.
                MyHelper.comment = "";
                listener.handleKeyboard();
                DoJob.instance.clearBackFromComment();

                try {
                    // Trimming rejects a comment made only of spaces, but the untrimmed text is
                    // what gets sent.
                    if (!edtComment.getText().toString().trim().matches("")) {

                        Request request = Request.getInstance(getActivity());
                        LocationHelper mLocationHelper = LocationHelper.getInstance();
                        String latlong = mLocationHelper.getLatitude() + "," + mLocationHelper.getLongitude();
                        // Sends the driver id, the comment text, the job's Job_CustomerId and
                        // "latitude,longitude". When jobInfo was empty or missing the key,
                        // getString throws, and the catch only records the error.
                        request.storeComment(request.driverId, edtComment.getText().toString(), obj.getString("Job_CustomerId"), latlong);
                        btnComment.setEnabled(true);
                        btnComment.setVisibility(View.VISIBLE);
                        DoJob.instance.getChangeFragment(fragmentName);
                    } else {
                        Toast.makeText(getActivity(), "Please write a comment First !",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHelper.comment = "";
                DoJob.instance.clearBackFromComment();
                listener.handleKeyboard();
                btnComment.setVisibility(View.VISIBLE);
                DoJob.instance.getChangeFragment(fragmentName);
            }
        });
    }

    /**
     * Empties the activity footer and inflates footer_address with its road view, GPS, empty and
     * hold sections hidden.
     */
    public void setupConfirmationFooter() {
        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);
        footer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_address, null);
        LinearLayout layoutRoad = (LinearLayout) footerView.findViewById(R.id.layout_road_view);
        LinearLayout btnGPS = (LinearLayout) footerView.findViewById(R.id.layout_gps);
        LinearLayout layoutEmpty = (LinearLayout) footerView.findViewById(R.id.layout_empty);
        LinearLayout layoutHold = (LinearLayout) footerView.findViewById(R.id.layout_hold_job);

        layoutRoad.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        layoutHold.setVisibility(View.GONE);
        btnGPS.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof GroupEventListener) {
            listener = (GroupEventListener) context;
        }
    }

    /**
     * Replaces the container with a new instance of the named screen, using fade in and fade out
     * for both the forward and pop animations. A name outside the eight listed ones commits a
     * transaction with no replace. It reads btnComment, so it must run after onActivityCreated.
     */
    public void onBack(String fragmentName) {
        MyHelper.comment = "";
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fadein, R.animator.fadeout, R.animator.fadein, R.animator.fadeout);
        if (fragmentName.equals("JobPickUpAddressFragment")) {
            transaction.replace(R.id.fragment_container, new JobPickUpAddressFragment(), "JobPickUpAddressFragment");

        } else if (fragmentName.equals("JobConfirmationFragment")) {
            transaction.replace(R.id.fragment_container, new JobConfirmationFragment(), "JobConfirmationFragment");

        } else if (fragmentName.equals("JobDetailFragment")) {
            transaction.replace(R.id.fragment_container, new JobDetailFragment(), "JobDetailFragment");

        } else if (fragmentName.equals("JobPickUpStartFragment")) {
            transaction.replace(R.id.fragment_container, new JobPickUpStartFragment(), "JobPickUpStartFragment");
        } else if (fragmentName.equals("JobDeliverItemFragment")) {
            transaction.replace(R.id.fragment_container, new JobDeliverItemFragment(), "JobDeliverItemFragment");

        } else if (fragmentName.equals("JobPickUpLoadItemFragment")) {
            transaction.replace(R.id.fragment_container, new JobPickUpLoadItemFragment(), "JobPickUpLoadItemFragment");

        } else if (fragmentName.equals("JobDeliverAddressFragment")) {
            transaction.replace(R.id.fragment_container, new JobDeliverAddressFragment(), "JobDeliverAddressFragment");
        } else if (fragmentName.equals("JobDeliverStartFragment")) {
            transaction.replace(R.id.fragment_container, new JobDeliverStartFragment(), "JobDeliverStartFragment");
        }

        btnComment.setEnabled(true);
        btnComment.setVisibility(View.VISIBLE);
        transaction.commit();
    }
}
