/*
 * Shows the receiving side of a swap: a search animation runs until another device connects, and
 * then the name of the connected device is shown. onAttach requires the host activity to implement
 * OnFragmentInteractionListener. After the views are bound in onCreateView, onActivityCreated runs
 * init and then onClick. init gets the shared SwapHelper, DB, Request and BluetoothConnectivity
 * singletons, changes the buttons and footer owned by SwapJobsActivity, and publishes this
 * fragment through the static instance. Other code can use that instance to call manageConnection
 * once a socket exists.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobFragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.SwapJobsModule.BLEConnection.BluetoothConnectivity;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobAdapters.AvailableSwapJobsAdapter;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.trackn.R;

import pl.droidsonroids.gif.GifImageView;

public class SwapReceiveFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    SwapHelper swapHelper;
    private LinearLayout layStatus;
    private TextView tvStatus;
    private ImageView ivConnected;
    GifImageView ivGifSearch;
    private LinearLayout footer;
    AvailableSwapJobsAdapter availableSwapJobsAdapter = null;
    /**
     * Starts as an empty array; nothing in this class ever resizes it.
     */
    boolean[] rowState = new boolean[0];
    DB db;
    Request request;
    /**
     * Set in init, so it is null until this fragment's activity has been created.
     */
    public static SwapReceiveFragment instance = null;
    BluetoothConnectivity bluetoothConnectivity = null;


    public SwapReceiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swap_recieve, container, false);
        initializeView(view);

        return view;
    }

    /**
     * Binds only the four views that manageConnection changes; layStatus is bound but never used
     * afterwards in this class.
     */
    private void initializeView(View view) {
        layStatus=(LinearLayout)view.findViewById(R.id.lay_status);
        tvStatus=(TextView)view.findViewById(R.id.tv_inidicator_rec);
        ivConnected=(ImageView)view.findViewById(R.id.iv_connected_rec);
        ivGifSearch=(GifImageView)view.findViewById(R.id.iv_gif_search_rec);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before onClick, because the back listener uses the bluetoothConnectivity
        // value that init assigns.
        init();
        onClick();

    }

    private void onClick(){
        // Replaces any back listener a previous fragment put on the activity's shared button, so
        // that leaving from here closes the Bluetooth links before the activity finishes.
        SwapJobsActivity.instance.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                bluetoothConnectivity.closeBLEConnections();
                getActivity().finish();
            }
        });
    }

    private void init(){
        swapHelper = SwapHelper.getInstance();
        db = DB.getInstance(getActivity());
        request = Request.getInstance();
        // Lets other code find out through the shared helper which swap step is on screen.
        swapHelper.curFragmentName = "SwapReceiveFragment";

        SwapJobsActivity.instance.btnNext.setVisibility(View.INVISIBLE);

        SwapJobsActivity.instance.manageBluetoothStatus();

        footer = (LinearLayout) getActivity().findViewById(R.id.job_footer);

        if(footer != null){
            // Empties the shared footer container that the previous step may have filled; the null
            // check covers layouts that have no job_footer view.
            footer.removeAllViews();
        }

        bluetoothConnectivity = BluetoothConnectivity.getInstance(getActivity());

        instance = this;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that lacks the listener fails at once, not later when
            // onButtonPressed runs.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Swaps the search GIF for the connected icon in every case. The status text changes only when
     * curBTSocket is set; it then reads, for example, "Connected To " followed by the remote
     * device's name.
     */
    public void manageConnection(){
            ivGifSearch.setVisibility(View.GONE);
            ivConnected.setVisibility(View.VISIBLE);
            if(bluetoothConnectivity.curBTSocket != null) {
                tvStatus.setText("Connected To " + bluetoothConnectivity.curBTSocket.getRemoteDevice().getName());
            }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
