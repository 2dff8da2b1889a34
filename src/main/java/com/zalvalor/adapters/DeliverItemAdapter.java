/*
 * Binds each row of a job's delivery list into a RecyclerView and lets the driver confirm it; a
 * row is either a product item (row type "Items") or a custom field. All row state lives in the
 * shared ItemStateAndQuantityManager: pickupItemDetailData holds each row's values and rowState
 * marks rows already delivered, both indexed by adapter position. onBindViewHolder sets up the
 * row's views and wires its buttons. Typing in the quantity field goes through CustomTextWatcher,
 * which stores the text as the loaded weight and calls updateWeightField to recompute tonnes and
 * cubic metres. Pressing the row button validates the entry and calls deliverCurrentItem, which
 * checks tolerance through JobDeliverItemFragment, sets rowState and greys out the row.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.PickUpAndDeliveryAdapterHelper;
import com.zalvalor.interfaces.OnCompartmentUpdateListener;
import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobDeliverItemFragment;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ScannerActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

public class DeliverItemAdapter extends RecyclerView.Adapter<PickUpAndDeliveryAdapterHelper> {

    boolean quantityWatcherEnabled;
    ItemStateAndQuantityManager itemStateQuantityManager;
    Activity context;
    /**
     * deliveryQuantityType defaults to "Fixed". In that mode item quantities can't be edited, and
     * the variance toasts in deliverCurrentItem are skipped.
     */
    String deliveryQuantityType = "",deliverReturnType = "";
    JobHelper jobHelper;
    OnCompartmentUpdateListener onCompartmentUpdateListener;
    private SharedPreferences loginPreferences;
    /**
     * Long product comments are shown only when this preference equals "1"; the default is "0".
     */
    private String productComments;
    /**
     * Holds one watcher per EditText, so a rebind can detach the watcher it replaces instead of
     * stacking listeners.
     */
    private final Map<EditText, CustomTextWatcher> quantityWatchers = new HashMap<>();

    /**
     * Preferences are read once here, so later changes to them only take effect in a newly built
     * adapter.
     */
    public DeliverItemAdapter(Activity context, SharedPreferences loginPreferences, ItemStateAndQuantityManager itemStateAndQuantityManager, boolean quantityWatcherEnabled, OnCompartmentUpdateListener onCompartmentUpdateListener) {

        this.context = context;
        this.itemStateQuantityManager = itemStateAndQuantityManager;
        deliveryQuantityType = loginPreferences.getString("delivery_quantity", "Fixed");
        deliverReturnType = loginPreferences.getString("delivery_return", "no_return");
        this.productComments = loginPreferences.getString("product_comments", "0");
        jobHelper = JobHelper.getInstance();
        this.quantityWatcherEnabled = quantityWatcherEnabled;
        this.onCompartmentUpdateListener = onCompartmentUpdateListener;
        this.loginPreferences = loginPreferences;
    }

    @Override
    public PickUpAndDeliveryAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pick_deliver_layout, parent, false);
        return new PickUpAndDeliveryAdapterHelper(v, "Delivery", context);
    }

    @Override
    public void onBindViewHolder(final PickUpAndDeliveryAdapterHelper holder, int position) {
        try {
            int adapterPosition = position;
            // Rows are looked up by position, so pickupItemDetailData and rowState must be at
            // least getItemCount() long and stay in the same order.
            final PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[adapterPosition];
            holder.tvJobId.setText(pickupItemDetailData.getJobId());
            holder.commentLay.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            // The tag carries the row position; CustomTextWatcher reads it on every edit to find
            // which model entry to update.
            holder.etItemQuantity.setTag(position);

            DoJob.instance.customFieldsAndDrawBorder(position,holder.tvJobId,holder.contraintLayoutBorder,holder.separator,holder.headerLayout,holder.referenceId,holder.addressLocation,"pickup");

            if (pickupItemDetailData.getRowType().matches("Items")) {
                holder.serialHolder.setVisibility(View.GONE);
                // Quantity is editable only when the delivery type isn't "Fixed", the row isn't
                // delivered yet and the item has no return enabled. The same rule is applied again
                // near the end of this method.
                holder.etItemQuantity.setEnabled(!deliveryQuantityType.matches("Fixed") && !itemStateQuantityManager.rowState[position] && !pickupItemDetailData.isReturnEnabled());
                holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
                holder.btnEditValues.setVisibility(View.GONE);
                holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                holder.btnLoadItem.setText("Deliver Item");
                if (productComments.matches("1")) {
                    holder.checkforLongComment(pickupItemDetailData.getProductComments());
                }
                // Name, quantity and watcher are set only for positions below
                // jobHelper.arrayItemData.size(). Items rows past that keep whatever those views
                // already showed.
                if (position < jobHelper.arrayItemData.size()) {
                    if (pickupItemDetailData.getSerialKey().matches("") && pickupItemDetailData.getNewSerialKey().matches("")) {
                        holder.loadItemName.setText(Html.fromHtml(pickupItemDetailData.getItemName()));
                    } else {
                        String itemnamePlusSeralKey ;
                        // A new serial key takes precedence over the original one. For example,
                        // name "Pipe" with serial "A1" and new serial "B2" shows "Pipe - B2". The
                        // result is parsed as HTML.
                        if (!pickupItemDetailData.getNewSerialKey().matches(""))
                            itemnamePlusSeralKey = pickupItemDetailData.getItemName() + " - " + pickupItemDetailData.getNewSerialKey();
                        else
                            itemnamePlusSeralKey = pickupItemDetailData.getItemName() + " - " + pickupItemDetailData.getSerialKey();

                        holder.loadItemName.setText(Html.fromHtml(itemnamePlusSeralKey));
                    }

                    holder.tvQuantityTag.setVisibility(View.VISIBLE);
                    // The field shows the driver's loaded value when there is one, and otherwise
                    // the planned item weight.
                    if (pickupItemDetailData.getItemWeightLoaded().matches("")) {
                        holder.etItemQuantity.setText(pickupItemDetailData.getItemWeight());
                    } else {
                        holder.etItemQuantity.setText(pickupItemDetailData.getItemWeightLoaded());
                    }
                    holder.tvQuantityTag.setText(pickupItemDetailData.getItemUnit());
                    // Text is set before the watcher is swapped, so a watcher kept from an earlier
                    // bind of this field still runs on that setText.
                    setQuantityWatcher(holder.etItemQuantity, new CustomTextWatcher(position, holder.etItemQuantity, "Quantity", holder));
                }

                //set cubic volumes, kg per unit and unit type
                holder.manageItemUnitTypeView(deliveryQuantityType, pickupItemDetailData);
                // The compartment arrives as a JSON string, and an empty object hides the tag. A
                // missing "Identifier" throws, which the catch at the end of this method handles,
                // so the rest of this bind is skipped.
                final JSONObject compartment = new JSONObject(pickupItemDetailData.getItemCompartmentObject());
                if (compartment.length() > 0) {
                    holder.compartmentTag.setVisibility(View.VISIBLE);
                    holder.compartmentTag.setText(compartment.getString("Identifier"));
                    holder.compartmentTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Category defaults to "" when absent. The chooser gets the row
                                // position so the listener can update the right row.
                                String catagory = MyHelper.checkStringIsNull(compartment, "Category", "");
                                holder.showAvailableCompartments(context, position, onCompartmentUpdateListener, catagory);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                } else
                    holder.compartmentTag.setVisibility(View.GONE);
            } else {
                holder.compartmentTag.setVisibility(View.GONE);
                // Custom-field rows hide every weight and volume view and take the value as plain
                // text, unless the unit type checked below changes that.
                holder.loadItemName.setText(pickupItemDetailData.getCustomFieldName());
                holder.btnLoadItem.setText("Confirm");
                holder.btnEditValues.setVisibility(View.GONE);
                holder.tvKgPerUnitSingleUpperTag.setVisibility(View.GONE);
                holder.unitValueSeparator.setVisibility(View.GONE);
                holder.tvCubicMeterSingleUpperTag.setVisibility(View.GONE);
                holder.tvQuantityTag.setVisibility(View.GONE);
                holder.rlWeightVolumeHolder.setVisibility(View.GONE);
                holder.clLengthWidthHeight.setVisibility(View.GONE);
                holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
                holder.etItemQuantity.setText(pickupItemDetailData.getItemWeightLoaded());
                holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_TEXT);

                // Unit type "4" gets an "Age" watcher. Either way the typed value is stored; the
                // watcher's decimal trimming only runs for Items rows.
                if (pickupItemDetailData.getCustFieldUnitType().matches("4")) {
                    setQuantityWatcher(holder.etItemQuantity, new CustomTextWatcher(position, holder.etItemQuantity, "Age", holder));
                } else {
                    setQuantityWatcher(holder.etItemQuantity, new CustomTextWatcher(position, holder.etItemQuantity, "Quantity", holder));
                }

                //hide edit texts and show more custom field for press with down arrow icon
                if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData")) {
                    // The unit type picks the input: "1" shows the drop-down icon, "2" and "3" a
                    // calendar icon, and "6" a QR icon. "0" gives plain text, "4" decimal numbers
                    // and "5" whole numbers. Icon clicks are handled by the ivCustomFieldIcHolder
                    // listener below.
                    String customFieldUnitType = pickupItemDetailData.getCustFieldUnitType();
                    if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData")) {

                        if (customFieldUnitType.matches("1")) {
                            holder.ivCustomFieldIcHolder.setVisibility(View.VISIBLE);
                            holder.ivCustomFieldIcHolder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.down_arrow));

                        } else if (customFieldUnitType.matches("0")) {
                            holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if (customFieldUnitType.matches("4")) {
                            holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else if (customFieldUnitType.matches("2")) {
                            holder.ivCustomFieldIcHolder.setVisibility(View.VISIBLE);
                            holder.ivCustomFieldIcHolder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calender_view_icon));
                        } else if (customFieldUnitType.matches("3")) {
                            holder.ivCustomFieldIcHolder.setVisibility(View.VISIBLE);
                            holder.ivCustomFieldIcHolder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calender_view_icon));
                        } else if (customFieldUnitType.matches("5")) {
                            holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (customFieldUnitType.matches("6")) {
                            holder.tvQuantityTag.setVisibility(View.VISIBLE);
                            holder.tvQuantityTag.setText("QR Code");
                            holder.ivCustomFieldIcHolder.setVisibility(View.VISIBLE);
                            holder.ivCustomFieldIcHolder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qr_code));
                            // A QR field with no value yet hides the confirm button until a value
                            // fills it.
                            if (holder.etItemQuantity.getText().toString().matches("")) {
                                holder.btnLoadItem.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
            holder.btnEditValues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.showValuesBox(context, pickupItemDetailData);
                }
            });

            // Listeners are set again on every bind, replacing earlier ones, and capture this
            // bind's position and row data.
            holder.btnLoadItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An empty value or a lone "." blocks Items rows. A custom field is blocked
                    // only when it is empty and marked mandatory ("1"). So an optional empty
                    // field, or a custom field holding ".", is still confirmed.
                    if (pickupItemDetailData.getItemWeightLoaded().trim().matches("") || pickupItemDetailData.getItemWeightLoaded().equals(".")) {
                        //show toast for load item button when item weight is not provided
                        if (pickupItemDetailData.getRowType().matches("Items")) {
                            Toast.makeText(context, "Please enter item quantity because it cannot empty!", Toast.LENGTH_SHORT).show();

                        } else {
                            if (pickupItemDetailData.getItemWeightLoaded().matches("") && pickupItemDetailData.getIsCustomFieldMandatory().matches("1")) {
                                Toast.makeText(context, "Please enter " + pickupItemDetailData.getCustomFieldName(), Toast.LENGTH_SHORT).show();
                            } else {
                                deliverCurrentItem(position, holder, view);
                            }
                        }

                    } else {
                        deliverCurrentItem(position, holder, view);
                    }

                }
            });

            holder.ivCustomFieldIcHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only custom-field rows react to the icon: type "1" opens
                    // moreCustomFieldDialougeData with the row's drop-down data, "2"/"3" the
                    // date-time picker, and "6" the scanner.
                    MyHelper.getInstance(context).hideKeyBoard(context);
                    holder.etItemQuantity.requestFocus();
                    if (!pickupItemDetailData.getRowType().matches("Items")) {
                        if (pickupItemDetailData.getCustFieldUnitType().matches("1")) {
                            jobHelper.moreCustomFieldDialougeData(context, holder.etItemQuantity, pickupItemDetailData.getDropDownData());
                        } else if (pickupItemDetailData.getCustFieldUnitType().matches("2") || pickupItemDetailData.getCustFieldUnitType().matches("3")) {
                            jobHelper.dateTimePickerManager(position, holder.etItemQuantity, context, pickupItemDetailData.getCustFieldUnitType());
                        } else if (pickupItemDetailData.getCustFieldUnitType().matches("6") && (context != null)) {
                            // The position travels as "itemIndexNumber" with request code 9, so
                            // the result can be tied to this row.
                            Intent qrScanner = new Intent(context, ScannerActivity.class);
                            qrScanner.putExtra("itemIndexNumber", position);
                            JobDeliverItemFragment.instance.startActivityForResult(qrScanner, 9);
                        }
                    }
                }
            });

            // Holders are reused, so both branches reset every view they touch. Delivered rows are
            // greyed (#EDEDED), locked and lose their button; pending rows get them back.
            if (itemStateQuantityManager.rowState[position]) {
                holder.btnLoadItem.setVisibility(View.INVISIBLE);
                holder.btnEditValues.setVisibility(View.GONE);
                holder.rlItemViewHolders.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.commentLay.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.etItemQuantity.setEnabled(false);
                holder.etItemQuantity.setClickable(false);
                if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData")) {
                    holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.btnLoadItem.setVisibility(View.VISIBLE);
                holder.commentLay.setBackgroundColor(0);
                if (pickupItemDetailData.getRowType().matches("Items")) {
                    holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
                    holder.etItemQuantity.setEnabled(!deliveryQuantityType.matches("Fixed") && !itemStateQuantityManager.rowState[position] && !pickupItemDetailData.isReturnEnabled());
                    holder.etItemQuantity.setClickable(true);

                } else {
                    //if item is custom field not enable deliverquantity  edit text
                    String customFieldUnitType = pickupItemDetailData.getCustFieldUnitType();
                    // Drop-down, date and QR fields (types 1, 2, 3 and 6) can't be typed into;
                    // their value only comes through the icon.
                    if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData") && (customFieldUnitType.matches("1") || customFieldUnitType.matches("2") || customFieldUnitType.matches("3") || customFieldUnitType.matches("6"))) {
                        holder.ivCustomFieldIcHolder.setVisibility(View.VISIBLE);
                        holder.etItemQuantity.setEnabled(false);
                    } else {
                        holder.etItemQuantity.setEnabled(true);
                    }

                }
            }
        } catch (Exception e) {
            // Any exception ends this bind with only a stack trace, so later steps for this row
            // are not applied.
            e.printStackTrace();
        }
    }

    private void setQuantityWatcher(EditText editText, CustomTextWatcher watcher) {
        // put returns the watcher this field had before. It must be removed, or each rebind would
        // add another listener and every edit would be processed several times.
        CustomTextWatcher previous = quantityWatchers.put(editText, watcher);
        if (previous != null)
            editText.removeTextChangedListener(previous);
        editText.addTextChangedListener(watcher);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the data array alone; rowState is indexed with the same
        // positions.
        return itemStateQuantityManager.pickupItemDetailData.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. RecyclerView only reuses a
        // holder for the same type, so a holder stays with one position.
        return position;
    }


    /**
     * Marks a row delivered. Items rows first copy the loaded quantity into the deliver quantity
     * and pass the row to checkItemTolerance; custom fields skip that check.
     */
    private void deliverCurrentItem(int position, PickUpAndDeliveryAdapterHelper holder, View btnLoadItem) {
        if (itemStateQuantityManager.pickupItemDetailData[position].getRowType().matches("Items")) {
            PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[position];
            pickupItemDetailData.setItemDeliverQuantity(pickupItemDetailData.getItemWeightLoaded());
            pickupItemDetailData.setCubicMeterSingle(pickupItemDetailData.getCubicMeterSingle());
            pickupItemDetailData.setKgPerUnitSingleCTonne(pickupItemDetailData.getKgPerUnitSingleCTonne());
            // The result drives the branches below. "max_variance_error" and "min_variance_error"
            // show a toast and leave the row open when not in Fixed mode; any other result is
            // parsed as a number.
            String remainingDeliverQuantity = JobDeliverItemFragment.instance.checkItemTolerance(pickupItemDetailData);

            if (remainingDeliverQuantity.matches("max_variance_error") && !deliveryQuantityType.matches("Fixed"))
                Toast.makeText(context, "Item \"" + pickupItemDetailData.getItemName() + "\" value has been exceeded to max variance Please Check it", Toast.LENGTH_LONG).show();
            else if (remainingDeliverQuantity.matches("min_variance_error") && !deliveryQuantityType.matches("Fixed")) {
                Toast.makeText(context, "Item \"" + pickupItemDetailData.getItemName() + "\" value has been exceeded to min variance Please Check it", Toast.LENGTH_LONG).show();
            } else {
                // A non-zero difference outside Fixed mode sets jobHelper.isItemQuantityChanges.
                // For example, "0.5" sets it, while "0" or "0.000" doesn't.
                Double doubleDiff = Double.valueOf(Double.parseDouble(remainingDeliverQuantity));
                if (doubleDiff != 0 && !deliveryQuantityType.matches("Fixed")) {
                    jobHelper.isItemQuantityChanges = true;
                }
                itemStateQuantityManager.rowState[position] = true;
                holder.commentLay.setBackgroundColor(context.getResources().getColor(R.color.canvas));
                holder.btnLoadItem.setVisibility(View.INVISIBLE);
                holder.btnEditValues.setVisibility(View.GONE);
                holder.rlItemViewHolders.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.etItemQuantity.setEnabled(false);
            }
            // The tolerance result is stored even when a variance toast kept the row open.
            pickupItemDetailData.setRemainingDeliverQuantity(remainingDeliverQuantity);

        } else {
            if (itemStateQuantityManager.pickupItemDetailData[position].getCustomFieldType().matches("MoreCustomFieldData")) {
                holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
            }
            // The entered value becomes the deliver value and the row is closed at once.
            itemStateQuantityManager.pickupItemDetailData[position].setItemDeliverQuantity(itemStateQuantityManager.pickupItemDetailData[position].getItemWeightLoaded());
            itemStateQuantityManager.rowState[position] = true;
            holder.commentLay.setBackgroundColor(context.getResources().getColor(R.color.canvas));
            holder.btnLoadItem.setVisibility(View.INVISIBLE);
            holder.btnEditValues.setVisibility(View.GONE);
            holder.rlItemViewHolders.setBackgroundColor(Color.parseColor("#EDEDED"));
            holder.etItemQuantity.setEnabled(false);
        }
    }

    /**
     * Formats to three decimals with the US locale, so the separator is always a dot; for example,
     * "2.5" gives "2.500". An empty value or "." comes back unchanged. An infinite value comes
     * back as "Infinity", which the callers test for.
     */
    private String itemValueFormatter(String value) {
        String textFieldTextToFormat = "";
        if (!value.matches("") && !value.equals(".")) {
            double currentItemValue = Double.parseDouble(value);
            textFieldTextToFormat = String.format(Locale.US, "%.3f", currentItemValue);
        }
        if (!textFieldTextToFormat.matches(""))
            return textFieldTextToFormat;

        return value;
    }

    private void updateCubicMeasurements(PickupItemDetailData pickupItemDetailData, double itemQuantity,PickUpAndDeliveryAdapterHelper holder) {

        // Locked mode needs the global preference, the item's lock flag and unit "Number". The
        // fixed total volume is then split across the quantity: 12 over 4 gives single "3.000" and
        // total "12.0".
        if (loginPreferences.getString("lock_job_product_total_weight_m3", "0").matches("1")
                && pickupItemDetailData.getIsTotalVolumeLocked().matches("1")
                && pickupItemDetailData.getItemUnit().matches("Number")) {

            double totalVolume = Double.parseDouble(pickupItemDetailData.getM3FixedVolume());
            double singleVolume = totalVolume / itemQuantity;
            String itemSingleCubicVolume = itemValueFormatter("" + singleVolume);
            // A quantity of 0 with a non-zero total makes the division infinite, so the single
            // volume is stored as "0".
            if(itemSingleCubicVolume.matches("Infinity")){
                pickupItemDetailData.setCubicMeterSingle("0");
            }else{
                pickupItemDetailData.setCubicMeterSingle(itemSingleCubicVolume);
            }
            pickupItemDetailData.setCubicMeterMulWQuan("" + totalVolume);

        } else {
            double volumeMeasurementTypeConstant, volume;
            // The single volume comes from the reserved value, or from the web constant when that
            // is empty. Both are strings that must parse as numbers, or Double.parseDouble throws.
            volumeMeasurementTypeConstant = Double.parseDouble(pickupItemDetailData.getCubicMeterSingleReserved().matches("")
                    ? pickupItemDetailData.getCubicMeterWebConstant() : pickupItemDetailData.getCubicMeterSingleReserved());
            //if volx, voly, volz exist calculate total item value
            if (pickupItemDetailData.getCubicMeasurementType().matches("1") ) {
                // For measurement type "1", the stored volM3 replaces the constant.
                volume = Double.parseDouble(pickupItemDetailData.getVolM3());
                //check if volx, voly, volz are same with single constant volume
                if (volumeMeasurementTypeConstant != volume) {
                    volumeMeasurementTypeConstant = volume;
                }
            }
            //check if weight values are already updated or updating
            if (!pickupItemDetailData.getItemWeightLoaded().matches(pickupItemDetailData.getItemWeightCalculated()) ||
                    pickupItemDetailData.getItemWeightLoaded().matches("0.0")) {
                // Recomputes only when the loaded value differs from the last calculated one or is
                // "0.0". For example, quantity 4 and constant 0.25 give total "1.000" and single
                // "0.250".
                volume = itemQuantity != 0 ? (itemQuantity * volumeMeasurementTypeConstant) : 0;
                String formattedMultipliedVolume = String.format(Locale.US, "%.3f", volume);
                String formattedSingleVolume = String.format(Locale.US, "%.3f", volumeMeasurementTypeConstant);
                pickupItemDetailData.setCubicMeterMulWQuan(formattedMultipliedVolume);
                pickupItemDetailData.setCubicMeterSingle(formattedSingleVolume);
            }
            //set cubic values to text views of cubic measurement type 1
            if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                // The reserved length, width and height become the updated values and are shown.
                // Length is read from the reserved field, width and height from the updated ones
                // just set, so all three show the reserved values.
                pickupItemDetailData.setItemCubicLengthUpdated(pickupItemDetailData.getItemCubicLengthReserved());
                pickupItemDetailData.setItemCubicWidthUpdated(pickupItemDetailData.getItemCubicWidthReserved());
                pickupItemDetailData.setItemCubicHeightUpdated(pickupItemDetailData.getItemCubicHeightReserved());

                holder.tvLengthTag.setText(pickupItemDetailData.getItemCubicLengthReserved());
                holder.tvWidthTag.setText(pickupItemDetailData.getItemCubicWidthUpdated());
                holder.tvHeightTag.setText(pickupItemDetailData.getItemCubicHeightUpdated());
            }
        }

        String singleCubicVolume = pickupItemDetailData.getCubicMeterSingle();
        // Labels change only for cubic unit type "1", and the per-unit label only for "Number"
        // units.
        if (pickupItemDetailData.getCubicUnitType().matches("1")) {
            if (pickupItemDetailData.getItemUnit().matches("Number"))
                holder.tvCubicMeterSingleUpperTag.setText(singleCubicVolume + " m3");
            holder.tvCubicVolumeMulWithQuantTagLower.setText("Volume =" + pickupItemDetailData.getCubicMeterMulWQuan() + " m3");
        }
    }

    /**
     * Weight is kept in tonnes. Kg per unit comes from the reserved value or, when that is empty,
     * the web constant. The fixed kg weight is divided by 1000 and parsed in every case, so it
     * must be numeric even when the lock is off.
     */
    private void updateWeightMeasurements(PickupItemDetailData pickupItemDetailData, double itemQuantity,PickUpAndDeliveryAdapterHelper holder) {

        double kgWeightUnitTypeConstant, totalKgWeightInTonne;
        String kgPerUnitSingleConstantValue = pickupItemDetailData.getKgPerUnitSingleReserved();
        kgWeightUnitTypeConstant = Double.parseDouble(kgPerUnitSingleConstantValue.matches("") ? pickupItemDetailData.getKgPerUnitWebConstant() : kgPerUnitSingleConstantValue);
        totalKgWeightInTonne = (Double.parseDouble(pickupItemDetailData.getKgFixedWeight()) / 1000);

        if (loginPreferences.getString("lock_job_product_total_weight_m3", "0").matches("1")
                && pickupItemDetailData.getIsTotalWeightLocked().matches("1")
                && pickupItemDetailData.getItemUnit().matches("Number")) {

            // In locked mode the total tonnes are split by quantity, so 6000 kg over 4 gives
            // "1.500". A quantity of 0 gives "Infinity", which is stored as "0".
            String itemSingleKgWeightInTonne = itemValueFormatter("" + totalKgWeightInTonne / itemQuantity);
            if(itemSingleKgWeightInTonne.matches("Infinity")){
                pickupItemDetailData.setKgPerUnitSingleCTonne("0");
            }else{
                pickupItemDetailData.setKgPerUnitSingleCTonne(itemSingleKgWeightInTonne);
            }
            holder.tvKgPerUnitSingleUpperTag.setText(pickupItemDetailData.getKgPerUnitSingleCTonne() + " T");

        } else if (!pickupItemDetailData.getItemWeightLoaded().matches(pickupItemDetailData.getItemWeightCalculated()) ||
                pickupItemDetailData.getItemWeightLoaded().matches("0.0")) {

            // For example, 500 kg per unit and quantity 3 give "0.500" T per unit and "1.500"
            // Tonne in total. The quantity itself is stored as itemWeightCalculated ("3.000"),
            // which the next comparison here and in updateCubicMeasurements checks against.
            double tonneValueConstant = kgWeightUnitTypeConstant / 1000;
            double multipliedMassValueTonnes = tonneValueConstant * itemQuantity;
            String formattedItemWeight = String.format(Locale.US, "%.3f", itemQuantity);
            pickupItemDetailData.setItemWeightCalculated(formattedItemWeight);
            String formattedKgOfMass = String.format(Locale.US, "%.3f", tonneValueConstant);
            pickupItemDetailData.setKgPerUnitSingleCTonne(formattedKgOfMass);
            String formattedCompleteKgOfMass = String.format(Locale.US, "%.3f", multipliedMassValueTonnes);
            pickupItemDetailData.setKgPerUnitMulWQuan(formattedCompleteKgOfMass);

            String singleKgPerUnitSingleCTonne = pickupItemDetailData.getKgPerUnitSingleCTonne();

            // Labels change only for kg unit type "1", and the per-unit label only for "Number"
            // units.
            if (pickupItemDetailData.getKgPerUnitType().matches("1")) {
                if (pickupItemDetailData.getItemUnit().matches("Number"))
                    holder.tvKgPerUnitSingleUpperTag.setText(singleKgPerUnitSingleCTonne + " T");
                holder.tvKgWeightMulWithQuantTagLower.setText("Weight = " + pickupItemDetailData.getKgPerUnitMulWQuan() + " Tonne");

            } else if (pickupItemDetailData.getKgPerUnitType().matches("1") && pickupItemDetailData.getCubicUnitType().matches("0")) {
                holder.tvKgWeightMulWithQuantTagLower.setText("Weight = " + pickupItemDetailData.getKgPerUnitMulWQuan() + " Tonne");
                holder.tvKgPerUnitSingleUpperTag.setText(singleKgPerUnitSingleCTonne + " T");
            }
        }
    }


    /**
     * Custom-field rows have no weight or volume. The quantity is the loaded value, or the planned
     * weight while the field is empty or just "."; clearing the field therefore recalculates from
     * getItemWeight().
     */
    private void updateWeightField(int position,PickUpAndDeliveryAdapterHelper holder) {
        PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[position];
        if (!pickupItemDetailData.getRowType().matches("CustomFields")) {
            double itemQuantity;
            if (pickupItemDetailData.getItemWeightLoaded().matches("") || pickupItemDetailData.getItemWeightLoaded().equals(".")) {
                itemQuantity = Double.parseDouble(pickupItemDetailData.getItemWeight());
            } else {
                itemQuantity = Double.parseDouble(pickupItemDetailData.getItemWeightLoaded());
            }
            // Weight runs before volume because it may update itemWeightCalculated, which the
            // volume step compares against; swapping the calls changes when volumes are
            // recomputed.
            updateWeightMeasurements(pickupItemDetailData, itemQuantity,holder);

            updateCubicMeasurements(pickupItemDetailData, itemQuantity,holder);
        }
    }

    /**
     * Watches one quantity field for one row. The type "Quantity" or "Age" decides whether decimal
     * trimming applies; the holder is captured at bind time so recalculated labels land in this
     * row's views.
     */
    private class CustomTextWatcher implements TextWatcher {

        private int position;
        private EditText mEditText;
        private String type;
        PickUpAndDeliveryAdapterHelper holder;

        public CustomTextWatcher(int position, EditText mEditText, String type,PickUpAndDeliveryAdapterHelper holder) {
            this.position = position;
            this.mEditText = mEditText;
            this.type = type;
            this.holder = holder;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Typed text is only stored and recalculated when the adapter was built with
            // quantityWatcherEnabled true.
            if (quantityWatcherEnabled) {
                // The row is read from the view's tag rather than from the position captured at
                // construction.
                position = (int) mEditText.getTag();
                if (itemStateQuantityManager.pickupItemDetailData[position].getRowType().matches("Items")) {
                    // keep at most three decimal places
                    if (mEditText.getText().toString().contains(".") && !type.matches("Age") && !mEditText.getText().toString().contains("1.0E-")) {
                        String[] weightDecimalValues = mEditText.getText().toString().split("\\.");
                        // Only one character is removed per call, so "1.2345" becomes "1.234". The
                        // delete edits the same Editable, so afterTextChanged runs again with the
                        // shorter text. Text containing "1.0E-" is left alone.
                        if (weightDecimalValues.length > 1 && weightDecimalValues[1].length() > 3) {
                            int end = mEditText.getText().length();
                            mEditText.getText().delete(end - 1, end);
                        }
                    }

                }

                if (type.matches("Quantity") || type.matches("Age")) {

                    position = (int) mEditText.getTag();
                    // Every edit, including an empty one, becomes the loaded weight. The cursor
                    // then moves to the end, and weight and volume are recalculated for the row.
                    itemStateQuantityManager.pickupItemDetailData[position].setItemWeightLoaded(mEditText.getText().toString());
                    mEditText.setSelection(mEditText.getText().length());
                    updateWeightField(position,holder);
                }
            }

        }
    }

}
