/*
 * Shows the truck, driver and chosen depot, and lets the depot job start only after a confirmation
 * checkbox is ticked. The fragment reads its data from the shared Request and DepotJobHelper
 * singletons once the host activity exists, and mirrors the checkbox into the helper so the tick
 * survives the fragment being rebuilt. When OK is pressed with the box ticked, it resets the
 * per-job check flags, swaps in DepotJobFragment through the hosting DepotJobActivity, stamps the
 * loading time and clears the confirmation flag. If the box is not ticked, it shows a warning
 * dialog instead.
 */
package com.zalvalor.job;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.DepotJobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

public class DepotConfirmationFragment extends Fragment {

    /**
     * Shared singleton state, fetched in onActivityCreated. It carries the selected depot, the job
     * list and the confirmation flag between the depot screens.
     */
    DepotJobHelper depotJobHelper;
    Request request;
    TextView txtTruckId, txtTruckRego, txtDriverName, txtDepotAddress, txtDepotName;
    Button btnOk;
    CheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so any layout params on the layout's root element are not
        // applied. The views are looked up at once so onActivityCreated can fill them.
        View view = inflater.inflate(R.layout.fragment_depot_confirmation, null);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        txtTruckId = (TextView) view.findViewById(R.id.txt_truck_id);
        txtTruckRego = (TextView) view.findViewById(R.id.txt_truck_rego);
        txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
        txtDepotAddress = (TextView) view.findViewById(R.id.txt_depot_address);
        txtDepotName = (TextView) view.findViewById(R.id.txt_depot_name);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
        btnOk = (Button) view.findViewById(R.id.btnok);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on DepotJobActivity.instance having been set in the activity's onCreate before
        // this fragment was added. The submit button is not used on this screen.
        DepotJobActivity.instance.btnSubmit.setVisibility(View.GONE);
        depotJobHelper = DepotJobHelper.getInstance();
        request = Request.getInstance();
        txtTruckId.setText(request.truckID);
        txtTruckRego.setText(request.licencePlate);
        txtDriverName.setText(request.firstName+ " "+ request.lastName);
        // currentContactAddressData must already hold the chosen depot; if it is null this line
        // throws and the screen is left unfilled.
        txtDepotName.setText(depotJobHelper.currentContactAddressData.getDepotName());
        txtDepotAddress.setText(depotJobHelper.currentContactAddressData.getFullAddress());
        // The saved tick is restored before the listener is attached, so restoring it does not
        // write back into the helper.
        checkBox.setChecked(depotJobHelper.isConfirmationCheck);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                depotJobHelper.isConfirmationCheck = isChecked;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()){
                    try {
                        // One flag per job in arrayPickupDelivery, all starting false. For
                        // example, 3 filtered jobs give [false, false, false]. Any failure here,
                        // such as a null job array, falls into the catch below and the screen
                        // stays as it is.
                        depotJobHelper.arrayCheckedJob = new boolean[depotJobHelper.arrayPickupDelivery.length()];
                        for (int i = 0; i < depotJobHelper.arrayCheckedJob.length; i++) {
                            depotJobHelper.arrayCheckedJob[i] = false;
                        }
                        DepotJobFragment jobFragment = new DepotJobFragment();
                        DepotJobActivity.instance.replaceFragment(jobFragment, "DepotJobFragment", "fade");
                        // The loading time is stamped when the job screen is requested, not when
                        // the depot was chosen.
                        depotJobHelper.loadingTime = MyHelper.getDateTime();
                        // Cleared so that a later visit to this screen starts unticked.
                        depotJobHelper.isConfirmationCheck = false;
                    }catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }else {
                    // Without the tick nothing changes except the warning; the job flow is not
                    // started.
                    confirmationAlertDialog();
                }
            }
        });
    }

    public void confirmationAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Please check the confirmation note to Start the job officially.");
        builder.setIcon(R.drawable.ic_alert);
        builder.setTitle("Warning");
        builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The size is set after show(), on the window that is now displayed. The values 500 and
        // 300 are raw pixels.
        alertDialog.getWindow().setLayout(500, 300);
        // The dialog is handed to the host activity's doKeepDialog, the same way the activity's
        // own warning dialogs are.
        DepotJobActivity.instance.doKeepDialog(alertDialog);
    }
}
