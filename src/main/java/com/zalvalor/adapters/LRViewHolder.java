package com.zalvalor.adapters;

import android.view.View;
import android.widget.RadioButton;

/**
 * A row of the load-restraint checklist (row_loadrestraint_list). It has the same views as a
 * delivery-type checklist row, whose holder it extends; the N/A option is radioNa here.
 */
public class LRViewHolder extends DTChecklistRecyclerAdapter.ViewHolder {

    public LRViewHolder(View v) {
        super(v);
    }

    public RadioButton getRadioNa() {
        return radioBtnNa;
    }
}
