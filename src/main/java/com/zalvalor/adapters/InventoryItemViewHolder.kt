/*
 * Holds one inventory row's views: product name, an editable quantity field, a confirm button and
 * the root layout. Each is a nullable lookup, null if the layout lacks that id.
 */
package com.zalvalor.adapters

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.trackn.R

class InventoryItemViewHolder (view: View) : RecyclerView.ViewHolder(view) {

    var txtProductName: TextView? = view.findViewById(R.id.txt_inv_product_name)
    var txtQuantity: EditText? = view.findViewById(R.id.edt_item_quantity)
    var btnConfirm: Button? = view.findViewById(R.id.btn_inv_confirm)
    var rlInvMainView: RelativeLayout? = view.findViewById(R.id.rl_inv_main_view)

}
