/*
 * Binds one pickup or delivery item row in a RecyclerView and opens the dialogs that edit that
 * item. The constructor caches the row's views, the Request and JobHelper singletons and the
 * "logindata" preferences. The binding code then calls checkforLongComment and
 * manageItemUnitTypeView to fill the row and set which views show. changeSerialDialogue,
 * showAvailableCompartments and showValuesBox open dialogs. The first and last write edited values
 * back into the given PickupItemDetailData and also into this holder's own row views. Numbers move
 * between fields and the model as strings, usually rounded to three decimals with a US locale by
 * itemValueFormatter.
 */
package com.zalvalor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.adapters.CompartmentAdapter;
import com.zalvalor.interfaces.OnCompartmentUpdateListener;
import com.zalvalor.job.DoJob;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

/**
 * Exposes the row views as public fields so binding code can set them directly. The dialog
 * handlers also write to these fields when a button is tapped, so they change whichever row this
 * holder shows at that moment.
 */
public class PickUpAndDeliveryAdapterHelper extends RecyclerView.ViewHolder {
    public TextView itemComments;
    public LinearLayout headerLayout, commentLay;
    public RelativeLayout contraintLayoutBorder, rlItemViewHolders;
    public TextView tvJobId, referenceId, addressLocation, loadItemName, tvKgPerUnitSingleUpperTag,
            tvCubicMeterSingleUpperTag, tvQuantityTag, tvLengthTag, tvWidthTag, tvHeightTag,
            tvCubicVolumeMulWithQuantTagLower, tvKgWeightMulWithQuantTagLower, itemToleranceTag, tvSerialNumber;
    /**
     * Read by the Done handler in showValuesBox for the "lock_job_product_total_weight_m3"
     * setting, which decides whether fixed totals override the typed ones.
     */
    SharedPreferences loginPrefs;
    public EditText etItemQuantity;
    public Button btnLoadItem, btnEditValues, btnEditSerialNumber;
    public LinearLayout clRowLoadItem, clLengthWidthHeight;
    public RelativeLayout rlWeightVolumeHolder, rlCubicLWHHoler, serialHolder;
    public View separator, unitValueSeparator, volumeWeightSeparator;
    /**
     * Expand state of the comment toggle, kept per holder rather than per item. It is not reset by
     * checkforLongComment, so a reused holder keeps the last row's state. While false, the next
     * tap expands.
     */
    public boolean isItemClicked = false;
    public TextView tvEqualsToSignTag, compartmentTag;
    public CheckBox itemSerialCBoxState;
    /**
     * Passed into every ItemUnitsTextWatcher that showValuesBox creates.
     */
    JobHelper jobHelper;
    public ImageView ivCustomFieldIcHolder;
    /**
     * Its vehicleData flags are read in showValuesBox to decide whether the row's address line is
     * hidden.
     */
    Request request;
    /**
     * Kept only to hand to the ItemUnitsTextWatcher instances in showValuesBox.
     */
    String locationFragment;
    /**
     * Must be an Activity because changeSerialDialogue needs getLayoutInflater from it and uses it
     * for its toast.
     */
    Activity context;

    /**
     * Looks up each view once here so that binding a row does no further findViewById searches.
     * Every field used by the other methods is set before they can run.
     */
    public PickUpAndDeliveryAdapterHelper(@NonNull View itemView, String locationFragment, Activity context) {
        super(itemView);

        headerLayout = itemView.findViewById(R.id.sub_headerLayout);
        commentLay = itemView.findViewById(R.id.comment_lay);
        itemComments = itemView.findViewById(R.id.item_comment);
        unitValueSeparator = itemView.findViewById(R.id.sepa_2);
        itemToleranceTag = itemView.findViewById(R.id.item_tolerance_);

        rlItemViewHolders = itemView.findViewById(R.id.rl_upr);

        rlCubicLWHHoler = itemView.findViewById(R.id.rl_cubic_l_w_h_holder);

        clLengthWidthHeight = itemView.findViewById(R.id.rv_length_width_height);

        tvJobId = itemView.findViewById(R.id.job_id);
        referenceId = itemView.findViewById(R.id.reference_id);
        addressLocation = itemView.findViewById(R.id.address_location);
        loadItemName = itemView.findViewById(R.id.load_item_name);

        tvKgPerUnitSingleUpperTag = itemView.findViewById(R.id.tv_kg_per_unit_single_upper_tag);
        tvCubicMeterSingleUpperTag = itemView.findViewById(R.id.tv_cubic_single_upper_tag);
        tvQuantityTag = itemView.findViewById(R.id.item_quantity_tag);
        tvLengthTag = itemView.findViewById(R.id.tv_length);
        tvWidthTag = itemView.findViewById(R.id.tv_Width);
        tvHeightTag = itemView.findViewById(R.id.tv_Height);

        ivCustomFieldIcHolder = itemView.findViewById(R.id.iv_custom_field_ic_holder);
        etItemQuantity = itemView.findViewById(R.id.edt_item_quantity);
        rlWeightVolumeHolder = itemView.findViewById(R.id.rlWeightVolumeHolder);

        tvCubicVolumeMulWithQuantTagLower = itemView.findViewById(R.id.tv_cubic_volume_mul_with_quant_tag_lower);
        tvKgWeightMulWithQuantTagLower = itemView.findViewById(R.id.tv_kg_weight_mul_with_quant_tag_lower);

        clRowLoadItem = itemView.findViewById(R.id.cl_row_load_item);
        btnLoadItem = itemView.findViewById(R.id.btn_load_item);
        btnEditValues = itemView.findViewById(R.id.btn_edit_values);

        contraintLayoutBorder = itemView.findViewById(R.id.contraint_layout);

        separator = itemView.findViewById(R.id.separator);
        volumeWeightSeparator = itemView.findViewById(R.id.separa);

        tvEqualsToSignTag = itemView.findViewById(R.id.tv_equalsto_sign_tag);
        compartmentTag = itemView.findViewById(R.id.compartment_tag);
        serialHolder = itemView.findViewById(R.id.serial_holder);
        btnEditSerialNumber = itemView.findViewById(R.id.btn_edit);
        tvSerialNumber = itemView.findViewById(R.id.tv_serial_number);
        itemSerialCBoxState = itemView.findViewById(R.id.item_state);

        request = Request.getInstance();
        this.locationFragment = locationFragment;
        this.context = context;

        jobHelper = JobHelper.getInstance();

        // Same preference file that showAvailableCompartments opens again through its own activity
        // argument.
        loginPrefs = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
    }

    /**
     * Shows a dialog with the item name, the old serial and any new serial already entered. OK
     * with an empty field clears the new serial and shows a toast. OK with text stores it and
     * rewrites this row's serial label. Cancel leaves the item untouched.
     */
    public void changeSerialDialogue(PickupItemDetailData pickupItemDetailData) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_item_serial_change, null);
        builder.setView(dialogView);
        // With cancel disabled, back or an outside touch does not close the dialog; only OK or
        // Cancel does.
        builder.setCancelable(false);

        TextView displayItemName = dialogView.findViewById(R.id.txt_item_name);
        displayItemName.setText(pickupItemDetailData.getItemName());
        TextView tvOldSerialNumber = dialogView.findViewById(R.id.txt_item_old_serial);
        EditText edNewSerialNumber = dialogView.findViewById(R.id.ed_item_new_serial);
        tvOldSerialNumber.setText(pickupItemDetailData.getOldSerialKey());
        edNewSerialNumber.setText(pickupItemDetailData.getNewSerialKey());
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for a zero-length string. A value of spaces counts as
                // text and is stored as the new serial.
                if (edNewSerialNumber.getText().toString().matches("")) {
                    pickupItemDetailData.setNewSerialKey("");
                    Toast.makeText(context, "No Serial Key Added", Toast.LENGTH_LONG).show();
                    alertDialog.cancel();
                } else {
                    pickupItemDetailData.setNewSerialKey(edNewSerialNumber.getText().toString());
                    // The label reads getSerialKey, while the dialog shows getOldSerialKey.
                    // Joining the Html.fromHtml result into a String keeps only its plain text and
                    // drops any styling.
                    tvSerialNumber.setText("Old Serial Number = " + Html.fromHtml(pickupItemDetailData.getSerialKey()) + "\nNew Serial :" + pickupItemDetailData.getNewSerialKey());
                    alertDialog.cancel();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        DoJob.instance.doKeepDialog(alertDialog);
    }

    /**
     * Shows the comment in full when it has at most 16 space-separated tokens. Longer comments
     * start collapsed to two lines with a down arrow. Consecutive spaces add empty tokens, so "a
     * b" counts as 3. An empty comment leaves the comment layout's visibility as it was, because
     * this method never hides it.
     */
    public void checkforLongComment(String comment) {
        String array[] = comment.split(" ");
        if (!comment.matches("")) {
            commentLay.setVisibility(View.VISIBLE);
        }
        if (array.length > 16) {
            itemComments.setText(comment);
            itemComments.setMaxLines(2);
            itemComments.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);

        } else {
            itemComments.setText(comment);
            itemComments.setMaxLines(Integer.MAX_VALUE);
        }
        // Tapping the comment toggles between collapsed and expanded text
        itemComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow appears only for long comments, but the two-line limit is applied on
                // any collapse. For example, a 5-word comment starts in full; a first tap (state
                // false) keeps it full, and a second tap clips it to two lines.
                if (isItemClicked) {
                    if (array.length > 16) {
                        itemComments.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_down, 0);
                    }
                    itemComments.setText(comment);
                    itemComments.setMaxLines(2);
                    isItemClicked = false;
                } else {
                    if (array.length > 16) {
                        itemComments.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_up, 0);
                    }
                    itemComments.setText(comment);
                    itemComments.setMaxLines(Integer.MAX_VALUE);
                    isItemClicked = true;
                }
            }
        });
    }

    /**
     * Reads the truck compartments stored as a JSON array under "TruckCompartments" and shows them
     * in a two-column grid dialog. The dialog, the row position, the listener and the type go to
     * CompartmentAdapter so it can report the choice and close the dialog. An empty array gives a
     * toast. A malformed array throws JSONException, which is printed and recorded in Crashlytics,
     * and no dialog appears.
     */
    public void showAvailableCompartments(Activity activity, int position, OnCompartmentUpdateListener onCompartmentUpdateListener
            , String type) {

        try {
            // This local copy shadows the field and is opened through the activity argument, not
            // the holder's stored context.
            SharedPreferences loginPrefs = activity.getSharedPreferences("logindata",
                    Context.MODE_PRIVATE);
            // A stored empty string skips everything without a toast. The "[]" default covers a
            // missing key and goes on to the empty-array toast.
            if (!loginPrefs.getString("TruckCompartments", "[]").matches("")) {
                JSONArray jsonTruckCompartment = new JSONArray(loginPrefs.getString("TruckCompartments", "[]"));

                if (jsonTruckCompartment.length() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.compartments_list_row, null);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    AlertDialog alertDialog = builder.create();

                    RecyclerView recyclerView = dialogView.findViewById(R.id.compartments_list_rv);
                    recyclerView.setAdapter(new CompartmentAdapter(activity, position, jsonTruckCompartment, alertDialog, onCompartmentUpdateListener,
                            type));
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                    // Showing a dialog on an activity that is finishing can fail with a window
                    // error, so the dialog is only shown while the activity is still live.
                    if (!activity.isFinishing())
                        alertDialog.show();
                } else {
                    Toast.makeText(activity, "No Compartment Found", Toast.LENGTH_LONG).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Opens the editor for quantity, per-unit or total weight in tonnes, per-unit or total volume
     * in m3, and optionally length, width and height. It fills the fields from the item and
     * disables the ones that are locked or not used. Done validates the input, converts it, and
     * writes the results into the item and this row's tags. Undo closes the dialog without that
     * write-back.
     */
    public void showValuesBox(Activity activity, PickupItemDetailData pickupItemDetailData) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.item_units_dialouge_layout, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        TextView tvItemDetail = dialogView.findViewById(R.id.tv_item_detail);
        TextView tvUnitState = dialogView.findViewById(R.id.tag_total_unit_state);
        TextView tvDialogJobId = dialogView.findViewById(R.id.tv_job_id);

        EditText etTonne = dialogView.findViewById(R.id.et_tonne);
        EditText etTonneTotal = dialogView.findViewById(R.id.et_tonne_total);
        EditText etM3Total = dialogView.findViewById(R.id.et_m3_total);
        EditText etM3 = dialogView.findViewById(R.id.et_m3);
        EditText etLength = dialogView.findViewById(R.id.et_length);
        EditText etWidth = dialogView.findViewById(R.id.et_width);
        EditText etHeight = dialogView.findViewById(R.id.et_height);
        EditText etQuant = dialogView.findViewById(R.id.et_quant);
        RadioGroup itemChoice = dialogView.findViewById(R.id.item_choice);
        ConstraintLayout clLHW = dialogView.findViewById(R.id.constraintLayout2);
        // The dimension block starts hidden and is shown again further down only when the item's
        // cubic measurement type is "1".
        clLHW.setVisibility(View.GONE);
        // Each watcher gets a type tag saying which field it serves. They are attached before the
        // fields are filled below, so every prefill setText already runs them with the item's
        // stored values. Moving these lines after the prefill changes what runs when the dialog
        // opens.
        etQuant.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "Quantity", pickupItemDetailData, etTonne, etM3, etTonneTotal, etM3Total, jobHelper));
        etTonne.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "ST", pickupItemDetailData, etTonne, etM3, etTonneTotal, etM3Total, jobHelper));
        etTonneTotal.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "TT", pickupItemDetailData, etTonne, etM3, etTonneTotal, etM3Total, jobHelper));
        etM3Total.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "TM", pickupItemDetailData, etTonne, etM3, etTonneTotal, etM3Total, jobHelper));
        etM3.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "SM", pickupItemDetailData, etTonne, etM3, etTonneTotal, etM3Total, jobHelper));
        // The dimension watchers also get the length, height and width fields, which the other
        // watchers do not receive.
        etLength.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "Length", pickupItemDetailData, etTonne, etM3, etLength, etHeight, etWidth, etTonneTotal, etM3Total, jobHelper));
        etHeight.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "Height", pickupItemDetailData, etTonne, etM3, etLength, etHeight, etWidth, etTonneTotal, etM3Total, jobHelper));
        etWidth.addTextChangedListener(new ItemUnitsTextWatcher(etQuant, locationFragment, "Width", pickupItemDetailData, etTonne, etM3, etLength, etHeight, etWidth, etTonneTotal, etM3Total, jobHelper));

        // The choice group is hidden, so the user cannot change it. It is still checked below and
        // read again on Done.
        itemChoice.setVisibility(View.GONE);

        if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
            etLength.setText(itemValueFormatter(pickupItemDetailData.getItemCubicLengthUpdated()));
            etWidth.setText(itemValueFormatter(pickupItemDetailData.getItemCubicWidthUpdated()));
            etHeight.setText(itemValueFormatter(pickupItemDetailData.getItemCubicHeightUpdated()));
            clLHW.setVisibility(View.VISIBLE);
        } else {
            clLHW.setVisibility(View.GONE);
        }

        // Hides the address line of the row behind the dialog, not a view inside the dialog, when
        // both vehicle flags are "1".
        if (request.vehicleData.getTruckBleUnloader().matches("1") && request.vehicleData.getBleAutoLoad().matches("1")) {
            addressLocation.setVisibility(View.GONE);
        }

        // With the total-unit flag "1", the "single" fields are filled with the totals. Done then
        // divides the volume and the weight back by the quantity.
        if (pickupItemDetailData.isTotalUnit().matches("1")) {
            itemChoice.check(R.id.radio_total);
            etTonne.setText(itemValueFormatter(pickupItemDetailData.getKgPerUnitMulWQuan()));
            etM3.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterMulWQuan()));
        } else {
            itemChoice.check(R.id.radio_per_unit);
            etTonne.setText(itemValueFormatter(pickupItemDetailData.getKgPerUnitSingleCTonne()));
            etM3.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()));
        }

        // Builds a two-part status label, for example "State\n KG:Locked | M3:UnLocked".
        String totalUnitState = "State";
        if (pickupItemDetailData.getIsTotalWeightLocked().matches("1") && !pickupItemDetailData.getKgFixedWeight().matches("")) {
            // The fixed weight is stored in kilograms and divided by 1000 to get tonnes, so "2500"
            // becomes 2.5 and is shown as "2.500".
            double kgWeightFixed = Double.parseDouble(pickupItemDetailData.getKgFixedWeight()) / 1000;
            etTonneTotal.setText(itemValueFormatter("" + kgWeightFixed));
            etTonneTotal.setEnabled(false);
            totalUnitState += "\n" + " KG:Locked";
        } else {
            // Unlike the other fills, the unlocked total weight is set from the raw string without
            // itemValueFormatter.
            etTonneTotal.setText(pickupItemDetailData.getKgPerUnitMulWQuan());
            etTonneTotal.setEnabled(true);
            totalUnitState += "\n" + " KG:UnLocked";

        }
        if (pickupItemDetailData.getIsTotalVolumeLocked().matches("1") && !pickupItemDetailData.getM3FixedVolume().matches("")) {
            // The fixed volume is already in m3, so no unit conversion is applied here.
            etM3Total.setText(itemValueFormatter(pickupItemDetailData.getM3FixedVolume()));
            etM3Total.setEnabled(false);
            totalUnitState += " | M3:Locked";

        } else {
            etM3Total.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterMulWQuan()));
            etM3Total.setEnabled(true);
            totalUnitState += " | M3:UnLocked";

        }

        // These checks run after the lock block, so they can disable a total field that the lock
        // block has just enabled. Volume cannot be typed when it comes from dimensions or the item
        // has no cubic unit; weight cannot be typed when the kg unit type is "0".
        if (pickupItemDetailData.getCubicMeasurementType().matches("1") || pickupItemDetailData.getCubicUnitType().matches("0")) {
            etM3.setEnabled(false);
            etM3Total.setEnabled(false);
        }
        if (pickupItemDetailData.getKgPerUnitType().matches("0")) {
            etTonneTotal.setEnabled(false);
            etTonne.setEnabled(false);
        }
        tvUnitState.setText(totalUnitState);
        tvItemDetail.setText(pickupItemDetailData.getItemName());
        tvDialogJobId.setText("JobId: " + pickupItemDetailData.getJobId());
        // Quantity is filled last, so its watcher runs while the weight and volume fields already
        // hold their prefilled values.
        etQuant.setText(pickupItemDetailData.getItemWeightLoaded());

        MyHelper.getInstance(activity).hideKeyBoard(activity);

        Button btnUndo = dialogView.findViewById(R.id.btn_undo);
        Button btnDone = dialogView.findViewById(R.id.btn_done);
        AlertDialog alertDialog = builder.create();
        // The dialog is kept through doKeepDialog even when the finishing check skips show().
        if (!activity.isFinishing())
            alertDialog.show();
        BaseActivity.instance.doKeepDialog(alertDialog);

        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the Done write-back. Anything the text watchers already did to the item
                // while the user typed is not reverted here.
                alertDialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Number parsing is wrapped here, so input such as "." in a field throws, shows
                // "Please Enter Valid Values" and leaves the dialog open.
                try {
                    // Checks run in order and only the first failure is reported. The dialog stays
                    // open until every required field has a value.
                    if (etQuant.getText().toString().matches("")) {
                        etQuant.setError("Quantity Can't Be Empty");
                    } else if (pickupItemDetailData.getKgPerUnitType().matches("1") && etTonne.getText().toString().matches("")) {
                        etTonne.setError("Tonne Can't Be Empty");
                    } else if (pickupItemDetailData.getCubicUnitType().matches("1") && pickupItemDetailData.getCubicMeasurementType().matches("1") &&
                            (etHeight.getText().toString().matches("") || etWidth.getText().toString().matches("") || etLength.getText().toString().matches(""))) {
                        Toast toast = Toast.makeText(activity, "Please Enter Cubic Measurements", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (pickupItemDetailData.getCubicUnitType().matches("1") && pickupItemDetailData.getCubicMeasurementType().matches("0")
                            && etM3.getText().toString().matches("")) {
                        etM3.setError("M3 Can't be Empty");
                    } else {
                        double quanty;
                        quanty = Double.parseDouble(etQuant.getText().toString());
                        // The row shows the parsed double, so an entered "3" appears as "3.0".
                        etItemQuantity.setText("" + quanty);

                        // Because the group is hidden, this writes back the same total-unit flag
                        // that picked the radio button during prefill.
                        pickupItemDetailData.setTotalUnit(itemChoice.getCheckedRadioButtonId() == R.id.radio_per_unit ? "0" : "1");

                        if (pickupItemDetailData.getCubicUnitType().matches("1")) {
                            double cubicMeterSingle;
                            /*Manual Cubic Measurements**/
                            if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                                double itemCubicLength = Double.parseDouble(etLength.getText().toString());
                                double itemCubicWidth = Double.parseDouble(etWidth.getText().toString());
                                double itemCubicHeight = Double.parseDouble(etHeight.getText().toString());
                                tvLengthTag.setText(etLength.getText().toString());
                                tvWidthTag.setText(etWidth.getText().toString());
                                tvHeightTag.setText(etHeight.getText().toString());

                                // Dimensions are treated as centimetres and converted to m3. For
                                // example, 120 × 80 × 100 = 960000, divided by 1000000 gives 0.96.
                                cubicMeterSingle = (itemCubicLength * itemCubicWidth * itemCubicHeight) / 1000000;
                                pickupItemDetailData.setItemCubicLengthUpdated("" + itemCubicLength);
                                pickupItemDetailData.setItemCubicHeightUpdated("" + itemCubicHeight);
                                pickupItemDetailData.setItemCubicWidthUpdated("" + itemCubicWidth);

                            } else {
                                cubicMeterSingle = Double.parseDouble(etM3.getText().toString());
                            }
                            if (pickupItemDetailData.isTotalUnit().matches("1")) {
                                // Totals typed into the single field are divided back to per-unit
                                // values; 0.96 with quantity 4 gives 0.24. A quantity of 0 does
                                // not throw with doubles: it gives Infinity or NaN, and the format
                                // below writes those words.
                                cubicMeterSingle = cubicMeterSingle / quanty;
                            }

                            double totalCubicMeterMulWQuan;
                            // The total uses the first source that applies. The fixed volume is
                            // used only when both the setting and the item lock are "1". Otherwise
                            // the typed total is used when it is neither empty nor a lone dot.
                            // Otherwise the total is quantity × single, for example 4 × 0.24 =
                            // 0.96.
                            if (loginPrefs.getString("lock_job_product_total_weight_m3", "0").matches("1") && pickupItemDetailData.getIsTotalVolumeLocked().matches("1")) {
                                totalCubicMeterMulWQuan = Double.parseDouble(pickupItemDetailData.getM3FixedVolume());
                            } else if (!etM3Total.getText().toString().matches("") && !etM3Total.getText().toString().matches("\\.")) {
                                totalCubicMeterMulWQuan = Double.parseDouble(etM3Total.getText().toString());
                            } else {
                                totalCubicMeterMulWQuan = quanty * cubicMeterSingle;
                            }

                            // Locale.US keeps the decimal point as ".", which is what
                            // Double.parseDouble and itemValueFormatter expect when these strings
                            // are read back on any device locale.
                            pickupItemDetailData.setCubicMeterSingle(String.format(Locale.US, "%.3f", cubicMeterSingle));
                            pickupItemDetailData.setCubicMeterMulWQuan(String.format(Locale.US, "%.3f", totalCubicMeterMulWQuan));
                            tvCubicMeterSingleUpperTag.setText(pickupItemDetailData.getCubicMeterSingle() + " m3");
                            tvCubicVolumeMulWithQuantTagLower.setText("Volume " + pickupItemDetailData.getCubicMeterMulWQuan() + " m3");


                        }

                        if (pickupItemDetailData.getKgPerUnitType().matches("1")) {

                            // The tonne field holds weight in tonnes, per unit or as a total
                            // depending on the total-unit flag, and it is divided by quantity the
                            // same way as volume.
                            Double kgPerUnitSinglePInTonne = Double.parseDouble(etTonne.getText().toString());
                            if (pickupItemDetailData.isTotalUnit().matches("1")) {
                                kgPerUnitSinglePInTonne = kgPerUnitSinglePInTonne / quanty;
                            }
                            double totalKgPerUnitMulWQuan;

                            if (loginPrefs.getString("lock_job_product_total_weight_m3", "0").matches("1") && pickupItemDetailData.getIsTotalWeightLocked().matches("1")) {
                                // The fixed weight is in kilograms and is converted to tonnes
                                // here, matching the prefill conversion.
                                totalKgPerUnitMulWQuan = Double.parseDouble(pickupItemDetailData.getKgFixedWeight()) / 1000;
                            } else if (!etTonneTotal.getText().toString().matches("") && !etTonneTotal.getText().toString().matches("\\.")) {
                                totalKgPerUnitMulWQuan = Double.parseDouble(etTonneTotal.getText().toString());
                            } else {
                                totalKgPerUnitMulWQuan = quanty * kgPerUnitSinglePInTonne;
                            }

                            // The total weight is stored unrounded, so 2.5 is stored as "2.5". The
                            // per-unit weight on the next line is stored with three decimals.
                            pickupItemDetailData.setKgPerUnitMulWQuan("" + totalKgPerUnitMulWQuan);
                            pickupItemDetailData.setKgPerUnitSingleCTonne(String.format(Locale.US, "%.3f", kgPerUnitSinglePInTonne));
                            tvKgPerUnitSingleUpperTag.setText(pickupItemDetailData.getKgPerUnitSingleCTonne() + " Tonne");
                            tvKgWeightMulWithQuantTagLower.setText("Weight= " + pickupItemDetailData.getKgPerUnitMulWQuan() + " Tonne");
                        }
                        // Dismissing only at the end of the success path keeps the dialog open
                        // after any validation error or parse failure.
                        alertDialog.dismiss();

                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                    Toast.makeText(activity, "Please Enter Valid Values", Toast.LENGTH_SHORT).show();
                }
            }


        });
    }

    /**
     * Sets which value tags, separators and dimension views the row shows, based on the item unit
     * ("Kilo", "Number", "Tonne", "m3") and the cubic and kg unit-type flags. When neither flag is
     * "1", the values and the edit button are hidden. Each branch changes only the views it names;
     * others keep whatever visibility they had before.
     */
    public void manageItemUnitTypeView(String quantityType, PickupItemDetailData pickupItemDetailData) {
        if (pickupItemDetailData.getCubicUnitType().matches("1") || pickupItemDetailData.getKgPerUnitType().matches("1")) {
            // This only makes the edit button visible. For "Fixed" it is left as it was, not
            // hidden.
            if (!quantityType.matches("Fixed")) {
                btnEditValues.setVisibility(View.VISIBLE);
            }
            if (pickupItemDetailData.getItemUnit().matches("Kilo")) {
                tvKgWeightMulWithQuantTagLower.setVisibility(View.GONE);
                tvKgPerUnitSingleUpperTag.setVisibility(View.GONE);
                if (pickupItemDetailData.getCubicUnitType().matches("1")) {
                    if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                        manageCubicMeasurementValuesAndViews(pickupItemDetailData);
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                        tvCubicVolumeMulWithQuantTagLower.setVisibility(View.GONE);
                        tvEqualsToSignTag.setVisibility(View.GONE);
                    } else {
                        rlWeightVolumeHolder.setVisibility(View.GONE);
                        clLengthWidthHeight.setVisibility(View.GONE);
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                        tvCubicMeterSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()) + " m3");

                    }
                }
            } else if (pickupItemDetailData.getItemUnit().matches("Number")) {
                // Number items split into three cases: volume only, weight only, or both. Flag
                // pairs outside these cases change nothing under this branch.
                if (pickupItemDetailData.getCubicUnitType().matches("1") && pickupItemDetailData.getKgPerUnitType().matches("0")) {
                    tvKgWeightMulWithQuantTagLower.setVisibility(View.GONE);
                    tvKgPerUnitSingleUpperTag.setVisibility(View.GONE);
                    if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                        manageCubicMeasurementValuesAndViews(pickupItemDetailData);
                        // Visibility is set after the helper returns, so the helper's text setup
                        // is kept and only the visibility is forced on.
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                    } else {
                        rlWeightVolumeHolder.setVisibility(View.GONE);
                        clLengthWidthHeight.setVisibility(View.GONE);
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                        tvCubicMeterSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()) + " m3");
                        tvCubicMeterSingleUpperTag.setTextSize(12);
                        tvCubicVolumeMulWithQuantTagLower.setText("Volume= " + itemValueFormatter(pickupItemDetailData.getCubicMeterMulWQuan()) + " m3");

                    }
                } else if (pickupItemDetailData.getCubicUnitType().matches("0") && pickupItemDetailData.getKgPerUnitType().matches("1")) {
                    // Weight-only rows show per-unit and total tonnes, and hide every volume and
                    // dimension view.
                    tvKgPerUnitSingleUpperTag.setVisibility(View.VISIBLE);
                    tvKgPerUnitSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getKgPerUnitSingleCTonne()) + " T");
                    tvKgWeightMulWithQuantTagLower.setText("Weight= " + itemValueFormatter(pickupItemDetailData.getKgPerUnitMulWQuan()) + " Tonne");
                    rlCubicLWHHoler.setVisibility(View.GONE);
                    tvEqualsToSignTag.setVisibility(View.GONE);
                    tvCubicMeterSingleUpperTag.setVisibility(View.GONE);
                    tvCubicVolumeMulWithQuantTagLower.setVisibility(View.GONE);
                    volumeWeightSeparator.setVisibility(View.GONE);

                } else if (pickupItemDetailData.getCubicUnitType().matches("1") && pickupItemDetailData.getKgPerUnitType().matches("1")) {
                    if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                        manageCubicMeasurementValuesAndViews(pickupItemDetailData);
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                    } else {
                        // Volume is typed directly here, so the holders stay visible while the
                        // dimension block and the equals sign are hidden.
                        rlWeightVolumeHolder.setVisibility(View.VISIBLE);
                        clLengthWidthHeight.setVisibility(View.VISIBLE);
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                        rlCubicLWHHoler.setVisibility(View.GONE);
                        tvEqualsToSignTag.setVisibility(View.GONE);
                        tvCubicMeterSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()) + " m3");
                        tvCubicMeterSingleUpperTag.setTextSize(12);
                        tvCubicVolumeMulWithQuantTagLower.setText("Volume= " + itemValueFormatter(pickupItemDetailData.getCubicMeterMulWQuan()) + " m3");
                    }
                    // Both-flags rows always show the weight tags after the volume setup,
                    // whichever volume branch ran.
                    tvKgPerUnitSingleUpperTag.setVisibility(View.VISIBLE);
                    tvKgPerUnitSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getKgPerUnitSingleCTonne()) + " T");
                    tvKgWeightMulWithQuantTagLower.setText("Weight= " + itemValueFormatter(pickupItemDetailData.getKgPerUnitMulWQuan()) + " Tonne");
                    volumeWeightSeparator.setVisibility(View.VISIBLE);
                    unitValueSeparator.setVisibility(View.VISIBLE);

                    tvKgWeightMulWithQuantTagLower.setVisibility(View.VISIBLE);
                }
            } else if (pickupItemDetailData.getItemUnit().matches("Tonne")) {
                // Tonne rows hide the weight tags and the equals sign, and show only the volume
                // values when the cubic flag is "1".
                tvKgWeightMulWithQuantTagLower.setVisibility(View.GONE);
                tvKgPerUnitSingleUpperTag.setVisibility(View.GONE);
                tvEqualsToSignTag.setVisibility(View.GONE);
                if (pickupItemDetailData.getCubicUnitType().matches("1")) {
                    if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                        manageCubicMeasurementValuesAndViews(pickupItemDetailData);
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                        tvCubicVolumeMulWithQuantTagLower.setVisibility(View.GONE);
                    } else {
                        rlWeightVolumeHolder.setVisibility(View.GONE);
                        clLengthWidthHeight.setVisibility(View.GONE);
                        tvCubicMeterSingleUpperTag.setVisibility(View.VISIBLE);
                        tvCubicMeterSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()) + " m3");
                    }
                }
            } else if (pickupItemDetailData.getItemUnit().matches("m3")) {
                // m3 rows show only the per-unit weight in tonnes and hide the volume and
                // dimension tags.
                clLengthWidthHeight.setVisibility(View.GONE);
                tvCubicMeterSingleUpperTag.setVisibility(View.GONE);
                tvEqualsToSignTag.setVisibility(View.GONE);
                tvKgPerUnitSingleUpperTag.setVisibility(View.VISIBLE);
                tvKgPerUnitSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getKgPerUnitSingleCTonne()) + " T");
            }
        } else {
            tvCubicMeterSingleUpperTag.setVisibility(View.GONE);
            tvKgPerUnitSingleUpperTag.setVisibility(View.GONE);
            unitValueSeparator.setVisibility(View.GONE);
            btnEditValues.setVisibility(View.GONE);
            rlWeightVolumeHolder.setVisibility(View.GONE);
            clLengthWidthHeight.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the dimension block with the equals sign and fills length, width and height, then sets
     * the volume text for the item's unit. Callers set the per-unit volume tag's visibility after
     * this returns. For "Tonne" the equals sign shown at the start is hidden again at the end.
     * Items with other units get no volume text here.
     */
    private void manageCubicMeasurementValuesAndViews(PickupItemDetailData pickupItemDetailData) {
        clLengthWidthHeight.setVisibility(View.VISIBLE);
        rlWeightVolumeHolder.setVisibility(View.VISIBLE);
        rlCubicLWHHoler.setVisibility(View.VISIBLE);
        tvEqualsToSignTag.setVisibility(View.VISIBLE);
        tvLengthTag.setText(itemValueFormatter(pickupItemDetailData.getItemCubicLengthUpdated()));
        tvWidthTag.setText(itemValueFormatter(pickupItemDetailData.getItemCubicWidthUpdated()));
        tvHeightTag.setText(itemValueFormatter(pickupItemDetailData.getItemCubicHeightUpdated()));
        if (pickupItemDetailData.getItemUnit().matches("Kilo")) {
            tvCubicMeterSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()) + " m3");

            tvKgWeightMulWithQuantTagLower.setVisibility(View.GONE);
            volumeWeightSeparator.setVisibility(View.GONE);
        } else if (pickupItemDetailData.getItemUnit().matches("Number")) {
            tvCubicMeterSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()) + " m3");
            tvCubicVolumeMulWithQuantTagLower.setText("Volume= " + itemValueFormatter(pickupItemDetailData.getCubicMeterMulWQuan()) + " m3");
            tvCubicMeterSingleUpperTag.setTextSize(12);
            volumeWeightSeparator.setVisibility(View.GONE);
            tvKgWeightMulWithQuantTagLower.setVisibility(View.GONE);

        } else if (pickupItemDetailData.getItemUnit().matches("Tonne")) {
            tvCubicMeterSingleUpperTag.setText(itemValueFormatter(pickupItemDetailData.getCubicMeterSingle()) + " m3");
            tvKgWeightMulWithQuantTagLower.setVisibility(View.GONE);
            volumeWeightSeparator.setVisibility(View.GONE);
            tvEqualsToSignTag.setVisibility(View.GONE);

        }
    }

    /**
     * Reformats a numeric string to three decimals with a US locale, so "2.5" becomes "2.500". An
     * empty string or a lone "." is returned unchanged. Any other non-numeric text makes
     * Double.parseDouble throw NumberFormatException to the caller, and a null argument throws
     * NullPointerException at the first call on it.
     */
    private String itemValueFormatter(String dataToConvert) {
        String valueToSet = "";
        if (!dataToConvert.matches("") && !dataToConvert.equals(".")) {
            valueToSet = String.format(Locale.US, "%.3f", Double.parseDouble(dataToConvert));
        }
        // Once formatting has run, the result is never empty, so the fallback returns the input
        // only for the empty and "." cases.
        if (!valueToSet.matches("")) {
            return valueToSet;
        } else {
            return dataToConvert;
        }
    }

    /**
     * Watches one EditText and trims what it holds to at most three digits after the decimal
     * point.
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;
        private String type;

        public CustomTextWatcher(EditText mEditText, String type) {
            this.mEditText = mEditText;
            this.type = type;
        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Limit the input to three decimal places
            if (mEditText.getText().toString().contains(".")) {
                // Splitting "1." gives a single element, so the length check keeps a trailing dot
                // from being treated as a fraction.
                String[] arr = mEditText.getText().toString().split("\\.");
                if (arr.length > 1 && arr[1].length() > 3) {
                    int length = mEditText.getText().length();
                    // Removes the final character, not necessarily the one just typed. Deleting
                    // changes the Editable, which runs this watcher again, so pasting "1.23456" is
                    // trimmed one character per pass until it reads "1.234".
                    mEditText.getText().delete(length - 1, length);
                }
            }

        }
    }
}
