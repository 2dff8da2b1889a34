/*
 * Binds one row view for a mass management list, resolving its header, axle row, axle and cap
 * number labels, the quantity label and the quantity input once so that binding code can reuse
 * them.
 */
package com.zalvalor.adapters

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zalvalor.trackn.R

class MassManagementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both the header and the axle row come from the same item layout, so one holder can show
     * either part.
     */
    val parentHeader: ConstraintLayout = view.findViewById(R.id.header)
    val rowContent: ConstraintLayout = view.findViewById(R.id.axle_row)
    val axleNumber : TextView = view.findViewById(R.id.axle_number)
    val capNumber : TextView = view.findViewById(R.id.cap_number)
    val numAxleQuantity : TextView = view.findViewById(R.id.num_axle_quantity)
    val etAxleQuant : EditText = view.findViewById(R.id.et_axle_quant)
}
