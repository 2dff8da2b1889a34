/*
 * Shows one row per item to be checked by serial: its name, old and new serial keys, a check box
 * and a two-choice radio group. The check box writes "1" or "0" into the item's
 * isItemCheckedFSerial field, and asks for confirmation before clearing it. Choosing the second
 * radio option, or pressing edit while it is chosen, opens the serial-change dialog on the serial
 * check fragment's shared instance. Choosing the first option clears any new serial. The chosen
 * option is kept on the item as an index, so it survives the row being rebuilt.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalvalor.job.ItemSerialCheckFragment;
import com.zalvalor.model.PickupItemDetailData;
import com.zalvalor.trackn.R;

import java.util.ArrayList;

public class ItemSerialCheckAdapter extends BaseAdapter {

    ArrayList<PickupItemDetailData> arrayItemTracking;
    Activity context;

    public ItemSerialCheckAdapter(Activity context, ArrayList<PickupItemDetailData> arrayItemTracking){
        this.context = context;
        this.arrayItemTracking = arrayItemTracking;
    }

    @Override
    public int getCount() {
        return arrayItemTracking.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayItemTracking.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call, so the saved state is restored from the item below
        // before any listener is attached.
        convertView = inflater.inflate(R.layout.row_item_checklist,null);

        PickupItemDetailData pickupItemDetailData = arrayItemTracking.get(position);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtItemName = convertView.findViewById(R.id.txt_item_name);
        viewHolder.itemState = convertView.findViewById(R.id.item_state);
        viewHolder.txtSerialNumber = convertView.findViewById(R.id.txt_item_serial_number);
        viewHolder.txtNewSerialNumber = convertView.findViewById(R.id.txt_item_new_serial_number);
        viewHolder.radioGroup = convertView.findViewById(R.id.rg_item_checklist);
        viewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
        viewHolder.txtItemName.setText(Html.fromHtml(pickupItemDetailData.getItemName()));
        viewHolder.txtSerialNumber.setText(pickupItemDetailData.getOldSerialKey());
        viewHolder.txtNewSerialNumber.setText(pickupItemDetailData.getNewSerialKey());

        // -1 means nothing has been chosen yet. Any other index must match a RadioButton child of
        // the group, since the child at that position is cast and checked. This happens before the
        // group's listener is set, so restoring index 1 does not reopen the serial dialog.
        if(pickupItemDetailData.getSelectedIndex() != -1) {
            ((RadioButton) viewHolder.radioGroup.getChildAt(pickupItemDetailData.getSelectedIndex())).setChecked(true);
        }
        // CHECK IF ITEM IS CHECKED OR NOT
        viewHolder.itemState.setChecked(pickupItemDetailData.getIsItemCheckedFSerial().matches("1"));
        // Unchecking asks for confirmation first, while checking stores "1" at once.
        viewHolder.itemState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
                    LayoutInflater layoutInflater = context.getLayoutInflater();
                    View layout = layoutInflater.inflate(R.layout.warning_layout,null);
                    TextView txtMessage = layout.findViewById(R.id.tv_warning);
                    txtMessage.setText("By Un Checking this item you will not be able to load this item");
                    Button positiveButton = layout.findViewById(R.id.positive_button);
                    positiveButton.setText("Un Check");
                    builder.setView(layout);
                    final AlertDialog dialog = builder.create();
                    // The dialog cannot be dismissed with back or an outside tap, so the user must
                    // either go back or confirm the uncheck.
                    dialog.setCancelable(false);
                    ((Button)layout.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-checking the box fires this same listener with isChecked true,
                            // which stores "1" again, so going back leaves the item marked
                            // checked.
                            viewHolder.itemState.setChecked(true);
                            dialog.dismiss();
                        }
                    });
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Only this path stores "0". The box is already unchecked at this
                                // point, so no further view change is needed.
                                pickupItemDetailData.isItemCheckedFSerial = "0";
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }else{
                    pickupItemDetailData.isItemCheckedFSerial = "1";
                }
            }
        });
        viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // get selected radio button from radioGroup
                int selectedId = viewHolder.radioGroup.getCheckedRadioButtonId();
                // The checked id is turned into the child's index within the group; the second
                // button, for example, gives 1. That index is what gets stored and compared below.
                View child = viewHolder.radioGroup.findViewById(selectedId);
                int idx = viewHolder.radioGroup.indexOfChild(child);
                pickupItemDetailData.setSelectedIndex(idx);
                if(idx == 1){
                    ItemSerialCheckFragment.instance.changeSerialDialogue(pickupItemDetailData);
                }else{
                    // Going back to the first option clears both the stored new serial and its
                    // text, so a serial entered earlier is dropped.
                    if(idx == 0){
                        pickupItemDetailData.setNewSerialKey("");
                        viewHolder.txtNewSerialNumber.setText("");
                    }
                }
            }
        });
        viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is allowed only while the second option (index 1) is stored. Otherwise a
                // toast asks the user to pick it.
                if(pickupItemDetailData.getSelectedIndex() == 1){
                    ItemSerialCheckFragment.instance.changeSerialDialogue(pickupItemDetailData);
                }else{
                    Toast.makeText(context,"Please Select no for new serial number",Toast.LENGTH_LONG).show();
                }
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder{
        TextView txtItemName,txtSerialNumber,txtNewSerialNumber;
        RadioGroup radioGroup;
        CheckBox itemState;
        Button btnEdit;
    }
}
