/*
 * Binds the pick-up rows of a job into a RecyclerView and tracks which rows have been loaded. Each
 * row is either an item with an editable quantity or a custom field with a typed value. Row data
 * and the per-row loaded flags live in the ItemStateAndQuantityManager arrays, indexed by adapter
 * position and shared by the bind code, the click handlers, the text watchers and the comment
 * dialog. Edits go through CustomTextWatcher, which checks item quantities against a variance
 * window, stores the text on the row and recalculates weight and volume labels. The Load or
 * Confirm button calls loadCurrentItem, which locks the row or, for a required item at zero
 * quantity, first asks for a comment that is sent through Request.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.PickUpAndDeliveryAdapterHelper;
import com.zalvalor.job.DoJob;
import com.zalvalor.job.JobPickUpLoadItemFragment;
import com.zalvalor.model.ItemStateAndQuantityManager;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;
import com.zalvalor.util.ScannerActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for loading items and custom fields at pick up
 */
public class PickUpItemAdapter extends RecyclerView.Adapter<PickUpAndDeliveryAdapterHelper> {

    /**
     * Activity used for dialogs, toasts, resources, posting to the UI thread and launching the
     * scanner, so the adapter needs a live Activity rather than any Context.
     */
    Activity context;
    private JobHelper jobHelper = JobHelper.getInstance();
    private SharedPreferences loginPreferences, prefJobs;
    /**
     * "Modify" (the default) lets CustomTextWatcher run the variance check, while "Fixed" makes
     * item quantities read-only at the end of each bind; it is read once in the constructor, so a
     * later preference change needs a new adapter.
     */
    private String pickUpQuantity;
    /**
     * Supplies the row array and the rowState array, both indexed by adapter position; rowState[i]
     * true means row i is loaded, and the bind shows it greyed and locked.
     */
    private ItemStateAndQuantityManager itemStateQuantityManager;
    private Request request;
    private String job_customerId;
    /**
     * Holds the comment field of the most recently built comment dialog; onPositive reads this
     * field rather than a local, so only the newest dialog's text is submitted.
     */
    private EditText etComment;
    private View submitButton;
    private boolean quantityWatcherEnabled;
    /**
     * Keeps one watcher per EditText so a rebind can remove the watcher it replaces instead of
     * stacking another listener on the same field.
     */
    private final Map<EditText, CustomTextWatcher> quantityWatchers = new HashMap<>();

    public PickUpItemAdapter(Activity context, SharedPreferences loginPreferences, Request request, String job_customerId, boolean quantityWatcherEnabled) {
        this.loginPreferences = loginPreferences;
        // The "jobdata" preferences are read here only for EnableNormalMode in the loader check at
        // the end of onBindViewHolder.
        this.prefJobs = context.getSharedPreferences("jobdata", Context.MODE_PRIVATE);
        this.pickUpQuantity = this.loginPreferences.getString("pickup_quantity", "Modify");
        // The row array taken from this manager drives getItemCount and every bind, and the "P"
        // argument selects pick-up rows.
        this.itemStateQuantityManager = ItemStateAndQuantityManager.getInstance(jobHelper.arrayItemData, "P");
        this.request = request;
        this.job_customerId = job_customerId;
        this.context = context;
        this.quantityWatcherEnabled = quantityWatcherEnabled;

    }

    /**
     * Inflate View for multiple view on Pick Up
     *
     * @param parent ViewGroup view in Holder
     * @param i      position of Adapter
     * @return PickUpAdapter Holder View
     */
    @Override
    public PickUpAndDeliveryAdapterHelper onCreateViewHolder(ViewGroup parent, int i) {
        // The second parameter is the view type, which equals the position because getItemViewType
        // returns the position unchanged.
        View itemRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pick_deliver_layout, parent, false);
        return new PickUpAndDeliveryAdapterHelper(itemRow, "PickUp", context);
    }

    /**
     * ViewBinding
     *
     * @param holder   view holder binding
     * @param position adapter's view position
     */
    @Override
    public void onBindViewHolder(final PickUpAndDeliveryAdapterHelper holder, final int position) {
        try {
            int adapterPosition = position;
            // Rows are looked up by position in the manager array; a position outside it throws,
            // and the catch at the end of the bind reports the exception.
            final PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[adapterPosition];

            holder.tvJobId.setText(pickupItemDetailData.getJobId());

            // The comment and header views are reset to hidden before customFieldsAndDrawBorder
            // receives the header, border and separator views for this position.
            holder.commentLay.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            //tag the quantity field with its position
            holder.etItemQuantity.setTag(position);

            //drawing customfield border
            DoJob.instance.customFieldsAndDrawBorder(position, holder.tvJobId, holder.contraintLayoutBorder,
                    holder.separator, holder.headerLayout, holder.referenceId, holder.addressLocation, "pickup");
            //checking if row is of item

            if (pickupItemDetailData.getRowType().matches("Items")) {

                // Item rows accept decimal quantities and never show the custom-field icon or the
                // edit-values button.
                holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
                holder.btnEditValues.setVisibility(View.GONE);
                holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                holder.btnLoadItem.setText("Load Item");

                // The product comment is shown only when the product_comments preference is "1".
                if (loginPreferences.getString("product_comments", "0").matches("1")) {
                    holder.checkforLongComment(pickupItemDetailData.getProductComments());
                }

                // Name, unit, quantity text and the watcher are set only for positions below the
                // size of the jobHelper item list.
                if (position < jobHelper.arrayItemData.size()) {

                    // The new serial wins over the old one; for example name "Box", serial "S1"
                    // and new serial "S2" gives "Box - S2", no new serial gives "Box - S1", and no
                    // serial at all leaves the plain name, all parsed as HTML.
                    if (!pickupItemDetailData.getSerialKey().matches("") || !pickupItemDetailData.getNewSerialKey().matches("")) {
                        String itemNameWithSerial;
                        if (!pickupItemDetailData.getNewSerialKey().matches("")) {
                            itemNameWithSerial = pickupItemDetailData.getItemName() + " - " + pickupItemDetailData.getNewSerialKey();

                        } else
                            itemNameWithSerial = pickupItemDetailData.getItemName() + " - " + pickupItemDetailData.getSerialKey();

                        holder.loadItemName.setText(Html.fromHtml(itemNameWithSerial));
                    } else
                        holder.loadItemName.setText(Html.fromHtml(pickupItemDetailData.getItemName()));

                    holder.tvQuantityTag.setVisibility(View.VISIBLE);
                    holder.tvQuantityTag.setText(pickupItemDetailData.getItemUnit());
                    // The loaded quantity is shown when it is non-empty or the loader status is
                    // not "0"; otherwise the planned weight pre-fills the field.
                    if (!pickupItemDetailData.getItemWeightLoaded().matches("") || !pickupItemDetailData.getItemLoaderStatus().matches("0"))
                        holder.etItemQuantity.setText(pickupItemDetailData.getItemWeightLoaded());
                    else
                        holder.etItemQuantity.setText(pickupItemDetailData.getItemWeight());

                    // Replaces any watcher left on this field by an earlier bind; the text above
                    // is set before this new watcher is attached.
                    setQuantityWatcher(holder.etItemQuantity, new CustomTextWatcher(position, holder.etItemQuantity, "Quantity", holder));

                }

                holder.manageItemUnitTypeView("P", itemStateQuantityManager.pickupItemDetailData[position]);

                //Compartment
                JSONObject compartmentObj = new JSONObject(pickupItemDetailData.getItemCompartmentObject());
                // A compartment object with any keys shows its Identifier; text that is not a JSON
                // object, or an object without Identifier, throws and stops the bind in the catch
                // below.
                if (compartmentObj.length() > 0) {
                    holder.compartmentTag.setVisibility(View.VISIBLE);
                    holder.compartmentTag.setText(compartmentObj.getString("Identifier"));
                    // The compartment tag only shows a toast, so the compartment cannot be changed
                    // during loading.
                    holder.compartmentTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "Can not Edit Compartment Number While Loading", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    holder.compartmentTag.setVisibility(View.GONE);
                }

                // Serial tracking appears only when both the item_tracking preference and the
                // item's own tracking flag are "1".
                if (loginPreferences.getString("item_tracking", "0").matches("1") && pickupItemDetailData.getItemTracking().matches("1")) {
                    holder.serialHolder.setVisibility(View.VISIBLE);
                    if (pickupItemDetailData.getNewSerialKey().matches(""))
                        holder.tvSerialNumber.setText("Serial Number = " + Html.fromHtml(pickupItemDetailData.getSerialKey()));
                    else {
                        // Once a new serial has been set, both the old and the new serial are
                        // listed.
                        holder.tvSerialNumber.setText("Old Serial Number = " + Html.fromHtml(pickupItemDetailData.getSerialKey()) + "\nNew Serial :" + pickupItemDetailData.getNewSerialKey());
                    }
                    holder.btnEditSerialNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.changeSerialDialogue(pickupItemDetailData);
                        }
                    });

                    // handling state of serialHolder change
                    holder.itemSerialCBoxState.setChecked(pickupItemDetailData.getIsItemCheckedFSerial().matches("1"));

                    // Unchecking asks for confirmation before locking the row, while checking
                    // restores the row at once in the else branch.
                    holder.itemSerialCBoxState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!isChecked) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
                                View dialogView = context.getLayoutInflater().inflate(R.layout.warning_layout, null);

                                TextView tvWarning = (TextView) dialogView.findViewById(R.id.tv_warning);
                                tvWarning.setText("By Un Checking this item you will not be able to load this item");

                                Button positiveBtn = (Button) dialogView.findViewById(R.id.positive_button);
                                positiveBtn.setText("Un Check");

                                final AlertDialog dialog = builder.setView(dialogView).create();
                                dialog.setCancelable(false);

                                // Back undoes the uncheck; setChecked(true) fires this same
                                // listener with isChecked true, so the else branch below also runs
                                // and resets the loaded quantity.
                                Button negativeBtn = (Button) dialogView.findViewById(R.id.btn_back);
                                negativeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        holder.itemSerialCBoxState.setChecked(true);
                                        pickupItemDetailData.setItemCheckedFSerial("1");
                                        // The row stays unloaded and the planned quantity is put
                                        // back in the field.
                                        itemStateQuantityManager.rowState[position] = false;
                                        holder.etItemQuantity.setText(pickupItemDetailData.getItemWeight());
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // notifyDataSetChanged rebinds every row so each one
                                                // picks up its rowState colours and enabled states.
                                                notifyDataSetChanged();
                                            }
                                        });
                                        holder.rlItemViewHolders.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                        holder.serialHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));


                                        dialog.dismiss();
                                    }
                                });

                                positiveBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Confirming marks the serial unchecked, locks the row
                                            // and sets the quantity to "0"; the "0" serial flag
                                            // also keeps CustomTextWatcher from running the
                                            // variance check for this row.
                                            pickupItemDetailData.setItemCheckedFSerial("0");
                                            itemStateQuantityManager.rowState[position] = true;
                                            holder.etItemQuantity.setText("0");

                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                dialog.show();
                            } else {
                                // Checking sets the serial flag to "1", unlocks the row and resets
                                // the loaded quantity to the planned weight before refreshing all
                                // rows.
                                pickupItemDetailData.isItemCheckedFSerial = "1";
                                itemStateQuantityManager.rowState[position] = false;
                                pickupItemDetailData.setItemWeightLoaded(pickupItemDetailData.getItemWeight());
                                holder.etItemQuantity.setText(pickupItemDetailData.getItemWeight());
                                holder.rlItemViewHolders.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                holder.serialHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                notifyDataSetChanged();
                            }
                        }
                    });

                } else {
                    holder.serialHolder.setVisibility(View.GONE);
                }
            } else {
                /**
                 * Custom Field
                 */

                holder.compartmentTag.setVisibility(View.GONE);
                // Custom field rows show the field name, use a Confirm button, hide the weight,
                // volume and dimension views, and start as free text.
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

                // A custom field's value is kept in the same loaded-weight slot that item rows use
                // for their quantity.
                holder.etItemQuantity.setText(pickupItemDetailData.getItemWeightLoaded());
                holder.etItemQuantity.setInputType(InputType.TYPE_CLASS_TEXT);

                // Unit type "4" gets an "Age" watcher, which skips decimal trimming and the
                // variance check but still stores every edit; custom fields with a "Quantity"
                // watcher also skip both steps, because those steps require an item row.
                if (pickupItemDetailData.getCustFieldUnitType().matches("4"))
                    setQuantityWatcher(holder.etItemQuantity, new CustomTextWatcher(position, holder.etItemQuantity, "Age", holder));
                else
                    setQuantityWatcher(holder.etItemQuantity, new CustomTextWatcher(position, holder.etItemQuantity, "Quantity", holder));

                if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData")) {

                    String customFieldUnitType = pickupItemDetailData.getCustFieldUnitType();
                    if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData")) {

                        // Unit types set the input: "1" dropdown icon, "2" and "3" calendar icon,
                        // "4" decimal number, "5" whole number, "6" QR code icon, "0" plain text;
                        // any other value keeps the text input set above.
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
                            if (holder.etItemQuantity.getText().toString().matches(""))
                                holder.btnLoadItem.setVisibility(View.INVISIBLE);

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
            holder.btnLoadItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check reads the stored value, not the field text, so it sees only what
                    // the watcher has already stored.
                    String currentValues = pickupItemDetailData.getItemWeightLoaded();
                    // An empty or "." value blocks item rows, and blocks custom fields only when
                    // they are empty and mandatory; a "." custom value or an empty optional field
                    // still loads.
                    if (currentValues.trim().matches("") || currentValues.equals(".")) {
                        if (pickupItemDetailData.getRowType().matches("Items")) {
                            Toast.makeText(context, "Please enter item quantity because it cannot empty!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (currentValues.trim().matches("") && pickupItemDetailData.getRowType().matches("CustomFields") &&
                                    pickupItemDetailData.getIsCustomFieldMandatory().matches("1")) {
                                Toast.makeText(context, "Custom field value is mandatory, Please check", Toast.LENGTH_SHORT).show();
                            } else
                                loadCurrentItem(position, pickupItemDetailData, holder);
                        }
                    } else {
                        // A non-empty value loads only when neither tolerance flag is set by
                        // CustomTextWatcher.
                        if (!pickupItemDetailData.isItemMaxTolerated && !pickupItemDetailData.isItemMiniTolerated)
                            loadCurrentItem(position, pickupItemDetailData, holder);
                        else
                            Toast.makeText(context, "Your Item is Tolerated, Please Correct it", Toast.LENGTH_SHORT).show();
                    }
                }

            });


            // The icon hides the keyboard and opens the input tool for the field's unit type:
            // dropdown for "1", date-time picker for "2" and "3", scanner for "6"; taps on item
            // rows do nothing.
            holder.ivCustomFieldIcHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHelper.getInstance(context).hideKeyBoard(context);
                    holder.etItemQuantity.requestFocus();
                    if (!pickupItemDetailData.getRowType().matches("Items")) {
                        if (pickupItemDetailData.getCustFieldUnitType().matches("1")) {
                            jobHelper.moreCustomFieldDialougeData(context, holder.etItemQuantity, pickupItemDetailData.getDropDownData());
                        } else if (pickupItemDetailData.getCustFieldUnitType().matches("2") || pickupItemDetailData.getCustFieldUnitType().matches("3")) {
                            jobHelper.dateTimePickerManager(position, holder.etItemQuantity, context, pickupItemDetailData.getCustFieldUnitType());
                        } else if (pickupItemDetailData.getCustFieldUnitType().matches("6")) {
                            if (context != null) {

                                Intent intent = new Intent(context, ScannerActivity.class);
                                intent.putExtra("itemIndexNumber", position);
                                // The scanner starts from the pick-up fragment with request code
                                // 9, and the row position is passed in the itemIndexNumber extra.
                                JobPickUpLoadItemFragment.instance.startActivityForResult(intent, 9);

                            }
                        }
                    }

                }
            });


            // This runs after the type-specific setup, so the loaded state overrides it: loaded
            // rows are greyed and not editable, and unloaded rows get their buttons back.
            if (itemStateQuantityManager.rowState[position]) {
                holder.btnEditSerialNumber.setVisibility(View.GONE);
                holder.btnLoadItem.setVisibility(View.INVISIBLE);
                holder.btnEditValues.setVisibility(View.GONE);
                holder.rlItemViewHolders.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.serialHolder.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.commentLay.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.etItemQuantity.setEnabled(false);
                holder.etItemQuantity.setClickable(false);
                if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData")) {
                    holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.btnEditSerialNumber.setVisibility(View.VISIBLE);
                holder.btnLoadItem.setVisibility(View.VISIBLE);
                holder.commentLay.setBackgroundColor(Color.TRANSPARENT);

                if (pickupItemDetailData.getRowType().matches("Items")) {
                    holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);
                    holder.etItemQuantity.setEnabled(true);
                    holder.etItemQuantity.setClickable(true);
                } else {
                    String customFieldUnitType = pickupItemDetailData.getCustFieldUnitType();
                    // Dropdown, date-time and QR fields cannot be typed into while unloaded; their
                    // value comes from the icon's picker or the scanner.
                    if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData") && (customFieldUnitType.matches("1") ||
                            customFieldUnitType.matches("2") || customFieldUnitType.matches("3") || customFieldUnitType.matches("6"))) {
                        holder.etItemQuantity.setEnabled(false);
                    } else {
                        holder.etItemQuantity.setEnabled(true);
                    }

                }
            }

            // The loader lock applies only outside normal mode and for rows whose loader-location
            // flag is "1".
            if (prefJobs.getString("EnableNormalMode", "0").matches("0") && pickupItemDetailData.getIsLoaderLocation().matches("1")) {
                String enableSyncTruck = loginPreferences.getString("enableSyncTruck", "");
                String truckSyncLock = loginPreferences.getString("truck_sync_lock", "");
                /**
                 * Loader
                 */
                if (pickupItemDetailData.getRowType().matches("Items")) {
                    // For example, with enableSyncTruck "1", truck_sync_lock "1", item loader
                    // enabled "1", loader status "0" and the row loaded, the button shows "Loader
                    // Loading" and cannot be pressed.
                    if ((enableSyncTruck.matches("1") && truckSyncLock.matches("1")) && (pickupItemDetailData.getItemLoaderEnable().matches("1"))) {
                        if (pickupItemDetailData.getItemLoaderStatus().matches("0") && itemStateQuantityManager.rowState[position]) {
                            holder.btnEditValues.setVisibility(View.INVISIBLE);
                            holder.etItemQuantity.setClickable(false);
                            holder.etItemQuantity.setEnabled(false);
                            holder.btnLoadItem.setText("Loader \n Loading");
                            holder.btnLoadItem.setEnabled(false);
                            holder.btnLoadItem.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }


            // This runs last, so "Fixed" mode makes item quantities read-only even for unloaded
            // rows enabled just above.
            if (pickupItemDetailData.getRowType().matches("Items") && pickUpQuantity.matches("Fixed")) {
                holder.etItemQuantity.setEnabled(false);
                holder.etItemQuantity.setBackgroundColor(context.getResources().getColor(R.color.grey2_light));
                holder.btnEditValues.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            // Any exception ends the rest of this row's bind, leaving the views as far as they
            // were set, and is reported to Crashlytics.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Load Current Items
     * marks the row as loaded, asking for a comment first when a required item has zero quantity
     *
     * @param position current Item position current load Item
     */


    private void setQuantityWatcher(EditText editText, CustomTextWatcher watcher) {
        // put returns the watcher previously mapped to this field, if any, so that one can be
        // removed before the new one is added.
        CustomTextWatcher previous = quantityWatchers.put(editText, watcher);
        if (previous != null)
            editText.removeTextChangedListener(previous);
        editText.addTextChangedListener(watcher);
    }

    private void loadCurrentItem(int position, PickupItemDetailData pickupItemDetailData, PickUpAndDeliveryAdapterHelper holder) {
        // The row is marked loaded first; cancelling the comment dialog sets it back to false.
        itemStateQuantityManager.rowState[position] = true;
        boolean isZero = false;
        if (pickupItemDetailData.getRowType().matches("Items")) {

            // Only item rows parse the loaded value; for example "0", "0.0" and "00" all parse to
            // 0.0, and text that is not a number throws, which this method does not catch.
            Double itemWeightLoaded = Double.parseDouble(pickupItemDetailData.getItemWeightLoaded());
            // Items typed "optional" never count as zero, so they load without a comment.
            isZero = (!pickupItemDetailData.getItemType().matches("optional") && itemWeightLoaded.equals(0.0));

        }
        if (pickupItemDetailData.getCustomFieldType().matches("MoreCustomFieldData"))
            holder.ivCustomFieldIcHolder.setVisibility(View.INVISIBLE);

        // a required item loaded with zero quantity needs a comment
        if (isZero) {
            // The dialog, not this method, stores the quantity and greys the row when a comment is
            // submitted.
            showCustomView(holder.etItemQuantity, holder.btnLoadItem, position, holder.commentLay);
            itemStateQuantityManager.isAnyZero = false;
        } else {
            if (itemStateQuantityManager.rowState[position]) {
                // Copies the field text into the row, then greys and locks the views directly
                // without a rebind.
                pickupItemDetailData.setItemWeightLoaded(holder.etItemQuantity.getText().toString());
                holder.rlItemViewHolders.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.serialHolder.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.btnEditSerialNumber.setVisibility(View.GONE);
                holder.btnLoadItem.setVisibility(View.INVISIBLE);
                holder.btnEditValues.setVisibility(View.INVISIBLE);
                holder.etItemQuantity.setEnabled(false);
                holder.etItemQuantity.setClickable(false);
                holder.commentLay.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.itemSerialCBoxState.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * get total number of PickUp  available for Jobs
     *
     * @return size ,number of pick up Item for job
     */
    @Override
    public int getItemCount() {
        // The count comes from the manager's row array, so items and custom fields together make
        // up the list.
        return itemStateQuantityManager.pickupItemDetailData.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position, and onCreateViewHolder receives the position as its type.
        return position;
    }

    /**
     * this method allow a dialog box show,
     * with confirmation message & a edit text to input comments
     *
     * @param etQty         edit text of item
     * @param btnLoad       button to hide button once clicked
     * @param pos           position of item
     * @param comment_Layer on zero items value show layer highlighting it
     */
    private void showCustomView(final EditText etQty, final Button btnLoad, final int pos, final LinearLayout comment_Layer) {
        // The dialog cannot be dismissed by tapping outside, so the user must either submit or
        // cancel.
        final MaterialDialog md = new MaterialDialog.Builder(context)
                .title("Confirmation")
                .customView(R.layout.dialog_customview, true)
                .positiveText("SUBMIT")
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        LocationHelper locationHelper = LocationHelper.getInstance();
                        // The location is sent as "latitude,longitude" from LocationHelper.
                        String latlong = locationHelper.getLatitude() + "," + locationHelper.getLongitude();
                        // A blank comment only shows a toast, and nothing is stored or greyed.
                        if (!etComment.getText().toString().trim().matches("")) {
                            // The comment goes out with the driver id and the job's customer id
                            // before the row's quantity is saved and the row is locked.
                            request.storeComment(request.driverId, etComment.getText().toString(), job_customerId, latlong);
                            itemStateQuantityManager.pickupItemDetailData[pos].setItemWeightLoaded(etQty.getText().toString());
                            comment_Layer.setBackgroundColor(Color.parseColor("#EDEDED"));
                            btnLoad.setVisibility(View.INVISIBLE);
                            etQty.setEnabled(false);
                            etQty.setClickable(false);
                            itemStateQuantityManager.rowState[pos] = true;
                        } else {
                            Toast.makeText(context, "Please write a comment First !", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel unlocks the row that loadCurrentItem marked loaded, so it can be
                        // loaded again.
                        itemStateQuantityManager.rowState[pos] = false;
                    }
                })
                .build();

        submitButton = md.getActionButton(DialogAction.POSITIVE);
        final View positive = md.getActionButton(DialogAction.POSITIVE);

        // The comment text is read from the dialog's custom view under the id R.id.password.
        etComment = (EditText) md.getCustomView().findViewById(R.id.password);

        // Submit becomes enabled only while the trimmed comment is non-empty.
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                positive.setEnabled(charSequence.toString().trim().length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        md.show();
        // Disabling after show makes the dialog open with submit unavailable until text is typed.
        positive.setEnabled(false);
    }


    /**
     * calculate weight of items
     *.
     * recalculates the weight and volume labels of the item
     * every time its quantity changes
     *
     * @param pos    position of item in adapter
     * @param holder view holder of adapter
     */

    private void updateWeightField(int pos, PickUpAndDeliveryAdapterHelper holder) {
        // Custom field rows are skipped, so only item rows get weight and volume updates.
        PickupItemDetailData data = itemStateQuantityManager.pickupItemDetailData[pos];
        if (!data.getRowType().matches("CustomFields")) {

            double weightToBeLoad;
            // The quantity to calculate with is the loaded value when usable, otherwise the
            // planned weight; for example loaded "25" gives 25, and loaded "" or "." with planned
            // "40" gives 40.
            if (!data.getItemWeightLoaded().matches("") && !data.getItemWeightLoaded().equals("."))
                weightToBeLoad = Double.parseDouble(data.getItemWeightLoaded());
            else
                weightToBeLoad = Double.parseDouble(data.getItemWeight());


            // actualWeight stays 0 when nothing usable is loaded, which keeps the
            // unchanged-quantity check in both updates from skipping.
            double actualWeight = 0.0;
            if (!data.getItemWeightLoaded().matches("") && !data.getItemWeightLoaded().matches("\\."))
                actualWeight = Double.parseDouble(data.getItemWeightLoaded());

            // Both updates receive the same three values; itemWeightCalculated is written only by
            // the weight update, so both compare against the quantity of the last weight
            // calculation.
            double currentWeight = 0.0;

            if (!data.getItemWeightCalculated().matches("") && !data.getItemWeightCalculated().matches("\\."))
                currentWeight = Double.parseDouble(data.getItemWeightCalculated());


            /*
             * update cubic meters
             */
            updateCubicMeasurements(data, actualWeight, currentWeight, weightToBeLoad, holder);

             /*
              *update weight
              */
            updateWeightMeasurements(data, actualWeight, currentWeight, weightToBeLoad, holder);

        }
    }

    /**
     * basic weight calculation steps are followed below
     * double kgFixedWeight = weightTo total;
     * double kgPerUnitWebConstant = perKg;
     * //1eg 400 KG Piano is full loaded,
     * weight 7500 of load
     * ---------------------------------Calculation Method 3
     * single kg =
     * Total KG Fixed weight set = 7500
     * Total Quantity                             =100
     * Ans.                                       =75 kg/unit  X Loaded Quantity
     * ------------------------------- Calculation Method 2
     * Total KG Fixed weight set  =7500
     * Total Weight to be Load
     * <p>
     * Ans.                               =7500 X Loaded Quantity
     * <p>
     * ------------------------------- Calculation Method1
     * single kg  per piano               =75 kg/unit  X Loaded Quantity
     * Ans.                               =75 kg/unit 25 unit loaded
     * =  1875 kg
     * Please note:- Calculation using method 3 is most accurate
     * than method 1 , so the calculation is done through
     * method 3 , (total weight given , divided by total quantity)
     *
     * @param pickupItemDetailData top hierarchy item detail data
     * @param actualWeight         quantity entered
     * @param currentWeight        quantity of the last calculation
     * @param weightToBeLoaded     quantity to calculate with
     * @param holders              of view holder for format adapter view
     */
    private void updateWeightMeasurements(PickupItemDetailData pickupItemDetailData, double actualWeight, double currentWeight, double weightToBeLoaded, PickUpAndDeliveryAdapterHelper holders) {
        // The fixed total weight is divided by 1000; for example 7500 becomes 7.5, shown in
        // tonnes.
        double fixedWeightTonnes = Double.parseDouble(pickupItemDetailData.getKgFixedWeight()) / 1000;
        double constantValue = Double.parseDouble(pickupItemDetailData.getKgPerUnitWebConstant());

        // With the total weight locked for a Number item, the per-unit weight is the fixed total
        // divided by the quantity; for example 7.5 / 100 gives "0.075" T, and quantity 0 gives
        // Infinity, stored as "0".
        if (loginPreferences.getString("lock_job_product_total_weight_m3", "0").matches("1")
                && pickupItemDetailData.getIsTotalWeightLocked().matches("1") && pickupItemDetailData.getItemUnit().matches("Number")) {
            String kgPerUnitSingle = itemValueFormatter("" + (fixedWeightTonnes / weightToBeLoaded));
            if (kgPerUnitSingle.matches("Infinity"))
                pickupItemDetailData.setKgPerUnitSingleCTonne("0");
            else
                pickupItemDetailData.setKgPerUnitSingleCTonne(kgPerUnitSingle);

            holders.tvKgPerUnitSingleUpperTag.setText(pickupItemDetailData.getKgPerUnitSingleCTonne() + " T");
        } else {
            // Recalculation is skipped when the entered quantity equals the one last calculated
            // and is nonzero; a zero quantity always recalculates.
            if (actualWeight == currentWeight && (actualWeight != 0.0))
                return;
            // For example, a constant of 75 and quantity 25 give 0.075 per unit and 1.875 in
            // total, stored as "0.075" and "1.875".
            double KG_PER_UNIT_SINGLE = constantValue / 1000;
            double KG_WEIGHT_MULTIPLY_WITH_QUANTITY = KG_PER_UNIT_SINGLE * weightToBeLoaded;
            pickupItemDetailData.setKgPerUnitSingleCTonne(String.format(Locale.US, "%.3f", KG_PER_UNIT_SINGLE));
            pickupItemDetailData.setKgPerUnitMulWQuan(String.format(Locale.US, "%.3f", KG_WEIGHT_MULTIPLY_WITH_QUANTITY));
            // Records the quantity used, which updateWeightField reads back as currentWeight on
            // the next edit.
            pickupItemDetailData.setItemWeightCalculated("" + weightToBeLoaded);
            // Type "1" shows the total as "Weight = 1.875 Tonne" and, for Number units, the
            // per-unit label; any other type shows only the per-unit label, and only when the type
            // is "0" and the unit is Number.
            if (pickupItemDetailData.getKgPerUnitType().matches("1")) {
                if (pickupItemDetailData.getItemUnit().matches("Number")) {
                    holders.tvKgPerUnitSingleUpperTag.setText(pickupItemDetailData.getKgPerUnitSingleCTonne() + " T");
                }
                holders.tvKgWeightMulWithQuantTagLower.setText("Weight = " + pickupItemDetailData.getKgPerUnitMulWQuan() + " Tonne");
            } else if (!pickupItemDetailData.getKgPerUnitType().matches("1")) {

                if (pickupItemDetailData.getKgPerUnitType().matches("1")) {
                    holders.tvKgWeightMulWithQuantTagLower.setText("Weight = " + pickupItemDetailData.getKgPerUnitMulWQuan() + " Tonne");
                    holders.tvKgPerUnitSingleUpperTag.setText(pickupItemDetailData.getKgPerUnitSingleCTonne() + " T");
                } else if (pickupItemDetailData.getKgPerUnitType().matches("0")) {
                    if (pickupItemDetailData.getItemUnit().matches("Number")) {
                        holders.tvKgPerUnitSingleUpperTag.setText(pickupItemDetailData.getKgPerUnitSingleCTonne() + " T");
                    }
                }
            }
        }
    }

    /**
     * basic Cubic Meter calculation steps are followed below
     *
     * @param pickupItemDetailData top hierarchy item detail data
     * @param actualWeight         quantity entered
     * @param currentWeight        quantity of the last calculation
     * @param weightToBeLoaded     quantity to calculate with
     * @param holder               view holder of the row
     */
    private void updateCubicMeasurements(PickupItemDetailData pickupItemDetailData, double actualWeight, double currentWeight, double weightToBeLoaded, PickUpAndDeliveryAdapterHelper holder) {

        // This constant is replaced by VolM3 below unless the total volume is locked.
        double constantValues = Double.parseDouble(pickupItemDetailData.getCubicMeterWebConstant());

        // With the total volume locked for a Number item, the per-unit volume is the fixed volume
        // divided by the quantity; for example 12 / 4 gives "3.000" m3, and quantity 0 gives
        // Infinity, stored as "0".
        if (loginPreferences.getString("lock_job_product_total_weight_m3", "0").matches("1")
                && pickupItemDetailData.getIsTotalVolumeLocked().matches("1") && pickupItemDetailData.getItemUnit().matches("Number")) {
            String cubicMeterSingle = itemValueFormatter("" + (Double.parseDouble(pickupItemDetailData.getM3FixedVolume()) / weightToBeLoaded));
            if (cubicMeterSingle.matches("Infinity"))
                pickupItemDetailData.setCubicMeterSingle("0");
            else
                pickupItemDetailData.setCubicMeterSingle(cubicMeterSingle);

            holder.tvCubicMeterSingleUpperTag.setText(pickupItemDetailData.getCubicMeterSingle() + " m3");
        } else {
            // After this step the per-unit volume always equals VolM3.
            double unitVolume = Double.parseDouble(pickupItemDetailData.getVolM3());
            if (constantValues != unitVolume)
                constantValues = unitVolume;

            // This is the same unchanged-quantity skip as in the weight update.
            if (actualWeight == currentWeight && actualWeight != 0.0)
                return;
            double cubicMeterMulWithQuantity = 0.0;

            // For example, 0.5 m3 per unit times quantity 4 gives 2.0, stored as "2.000" and shown
            // as "Volume =2.000 m3" for cubic unit type "1".
            if (weightToBeLoaded != 0)
                cubicMeterMulWithQuantity = weightToBeLoaded * constantValues;

            pickupItemDetailData.setCubicMeterSingle(String.format(Locale.US, "%.3f", constantValues));
            pickupItemDetailData.setCubicMeterMulWQuan(String.format(Locale.US, "%.3f", cubicMeterMulWithQuantity));

            // Number units show the raw double, such as "0.5 m3"; Kilo units show the formatted
            // value only when the measurement type is "1".
            if (pickupItemDetailData.getCubicUnitType().matches("1")) {
                if (pickupItemDetailData.getItemUnit().matches("Number")) {
                    holder.tvCubicMeterSingleUpperTag.setText(constantValues + " m3");
                } else if (pickupItemDetailData.getItemUnit().matches("Kilo")) {
                    if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                        holder.tvCubicMeterSingleUpperTag.setText(pickupItemDetailData.getCubicMeterSingle() + " m3");
                    }
                }
                holder.tvCubicVolumeMulWithQuantTagLower.setText("Volume =" + pickupItemDetailData.getCubicMeterMulWQuan() + " m3");
            }

            // With measurement type "1", the original dimensions overwrite the updated ones and
            // the labels on every recalculation.
            if (pickupItemDetailData.getCubicMeasurementType().matches("1")) {
                pickupItemDetailData.setItemCubicLengthUpdated(pickupItemDetailData.getItemCubicLength());
                pickupItemDetailData.setItemCubicWidthUpdated(pickupItemDetailData.getItemCubicWidth());
                pickupItemDetailData.setItemCubicHeightUpdated(pickupItemDetailData.getItemCubicHeight());

                holder.tvLengthTag.setText(pickupItemDetailData.getItemCubicLength());
                holder.tvWidthTag.setText(pickupItemDetailData.getItemCubicWidth());
                holder.tvHeightTag.setText(pickupItemDetailData.getItemCubicHeight());
            }
        }
    }

    /**
     * Cubic meter formatter
     *
     * @param input Cubic meter
     * @return format cubic meter value
     */
    private String itemValueFormatter(String input) {
        // For example "7.5" becomes "7.500", "Infinity" stays "Infinity", and "" or "." are
        // returned unchanged; other non-numeric text throws.
        String value = "";
        if (!input.matches("") && !input.equals(".")) {
            double inputDouble = Double.parseDouble(input);
            value = String.format(Locale.US, "%.3f", inputDouble);
        }
        if (!value.matches("")) {
            return value;
        } else {
            return input;
        }
    }


    /**
     * Class custom TextWatcher
     * for on text watcher,
     */
    public class CustomTextWatcher implements TextWatcher // TextWatcher that stores the edited quantity or value of a row
    {
        private EditText mEditText;
        private String type;
        /**
         * The position given at construction; afterTextChanged refreshes it from the field's tag.
         */
        private int mPosition;
        PickUpAndDeliveryAdapterHelper holder;

        public CustomTextWatcher(int position, EditText editText, String type, PickUpAndDeliveryAdapterHelper holder) {
            mEditText = editText;
            this.type = type;
            mPosition = position;
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The row is fetched with the stored position before mPosition is refreshed from the
            // tag.
            PickupItemDetailData pickupItemDetailData = itemStateQuantityManager.pickupItemDetailData[mPosition];
            // When the adapter is built with quantityWatcherEnabled false, every edit is ignored here:
            // nothing is stored, checked or recalculated.
            if (quantityWatcherEnabled) {

                mPosition = (Integer) mEditText.getTag();
                // Item quantities are cut to three decimals; for example "12.3456" loses its last
                // digit to become "12.345", and the delete runs this watcher again on the shorter
                // text.
                if (pickupItemDetailData.getRowType().matches("Items") && type.matches("Quantity")) {
                    if (mEditText.getText().toString().contains(".") && !type.matches("Age")) {
                        // Text in the "1.0E-" scientific form is left untouched by the decimal
                        // cut.
                        if (!mEditText.getText().toString().contains("1.0E-")) {
                            String[] digits = mEditText.getText().toString().split("\\.");
                            if (digits.length > 1) {
                                if (digits[1].length() > 3) {
                                    int length = mEditText.getText().length();
                                    mEditText.getText().delete(length - 1, length);
                                }
                            }
                        }
                    }

                }


                if (type.matches("Quantity") || type.matches("Age")) {
                    // The variance check runs only for item rows in "Modify" mode, when the unit
                    // is not m3, isAnySelected is "0", the serial is not unchecked, and the text
                    // is neither empty nor ".". Every other edit falls to the else branch and is
                    // stored unchecked.
                    if (pickupItemDetailData.getRowType().matches("Items") && type.matches("Quantity")
                            && pickUpQuantity.matches("Modify") && !pickupItemDetailData.getItemUnit().matches("m3")
                            && pickupItemDetailData.isAnySelected.matches("0") && !mEditText.getText().toString().matches("")
                            && !pickupItemDetailData.getIsItemCheckedFSerial().matches("0")
                            && !mEditText.getText().toString().matches("\\.")) {
                        // For example, weight 100 with minimum 5 and maximum 10 accepts 95 to 110;
                        // 111 shows "Max Variance is : 110.0 " and 94 shows "Min Variance is :
                        // 95.0 ".
                        double pickUpVarianceMin = Double.parseDouble(pickupItemDetailData.getPickUpVarianceMin());
                        double pickUpVarianceMax = Double.parseDouble(pickupItemDetailData.getPickUpVarianceMax());
                        double editTextValues = Double.parseDouble(mEditText.getText().toString());
                        double itemWeight = Double.parseDouble(pickupItemDetailData.getItemWeight());
                        double minVariance = (itemWeight - pickUpVarianceMin);
                        double maxVariance = (itemWeight + pickUpVarianceMax);
                        // Out-of-range values are not stored, so the row keeps the last accepted
                        // quantity while the field turns red.
                        if (editTextValues > maxVariance) {
                            holder.itemToleranceTag.setVisibility(View.VISIBLE);
                            mEditText.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_red));
                            // Each out-of-range branch sets only its own flag; both flags are
                            // cleared only when a value lands in range or the check is skipped,
                            // and while either is set the Load button refuses the row.
                            pickupItemDetailData.isItemMaxTolerated = true;
                            holder.itemToleranceTag.setText("Max Variance is : " + maxVariance + " ");
                        } else if (editTextValues < minVariance) {
                            holder.itemToleranceTag.setVisibility(View.VISIBLE);
                            mEditText.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_red));
                            pickupItemDetailData.isItemMiniTolerated = true;
                            holder.itemToleranceTag.setText("Min Variance is : " + minVariance + " ");
                        } else {
                            holder.itemToleranceTag.setVisibility(View.GONE);
                            mEditText.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_grey));

                            pickupItemDetailData.isItemMiniTolerated = false;
                            pickupItemDetailData.isItemMaxTolerated = false;

                            // An accepted value is stored and the cursor moved to the end before
                            // weight and volume are recalculated.
                            pickupItemDetailData.setItemWeightLoaded(mEditText.getText().toString());
                            mEditText.setSelection(mEditText.getText().length());
                            updateWeightField(mPosition, holder);
                        }
                    } else {
                        // Edits that skip the check clear the tolerance flags and are stored as
                        // typed, including "" or ".", which updateWeightField treats by falling
                        // back to the planned weight.
                        holder.itemToleranceTag.setVisibility(View.GONE);

                        pickupItemDetailData.isItemMiniTolerated = false;
                        pickupItemDetailData.isItemMaxTolerated = false;

                        pickupItemDetailData.setItemWeightLoaded(mEditText.getText().toString());
                        mEditText.setSelection(mEditText.getText().length());
                        updateWeightField(mPosition, holder);
                    }
                }
            }

        }
    }

}
