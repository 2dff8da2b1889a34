/*
 * Shows the barrel unload screen during delivery. Its one override button hands off through
 * replaceFragmentBarrelUnload, while the activity's shared back and comment buttons are rewired to
 * go back to the delivery start screen or to open the comment screen.
 */
package com.zalvalor.job;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalvalor.helper.AppConstants;
import com.zalvalor.trackn.R;

public class JobDeliverBarelUnloadFragment extends BaseFragment {
    public static JobDeliverBarelUnloadFragment instance = null;
    ImageButton btnBack, btnComment;
    Button btnOverride;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_deliver_barrel_unload, null);
        initializeView(view);
        // Rewires the host activity's shared back and comment buttons for this screen.
        initializeHeader();
        return view;
    }

    private void initializeView(View view) {
        this.btnOverride = (Button) view.findViewById(R.id.btn_barel_override);
    }

    @Override
    protected String getCurrentFragmentName() {
        // Besides returning the name, this sets the shared screen name that the comment button
        // later reads.
        AppConstants.curFragmentName = "JobDeliverBarelUnloadFragment";
        return "JobDeliverBarelUnloadFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The override listener is attached here, after onCreateView has looked up the button.
        instance = this;
        this.btnOverride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragmentBarrelUnload();
            }
        });
    }

    private void initializeHeader() {
        btnBack = (ImageButton) getActivity().findViewById(R.id.btn_back);
        this.btnComment = (ImageButton) getActivity().findViewById(R.id.btn_comment);
        this.btnComment.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoJob.instance.replaceFragment(new JobDeliverStartFragment(),
                        "JobDeliverStartFragment", "slide");
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared screen name set in getCurrentFragmentName so the comment
                // screen can return here.
                DoJob.instance.setBackFromComment(AppConstants.curFragmentName);
                DoJob.instance.replaceFragment(new JobCommentFragment(),
                        "JobCommentFragment", "fade");
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_job_deliver_barrel_unload;
    }
}
