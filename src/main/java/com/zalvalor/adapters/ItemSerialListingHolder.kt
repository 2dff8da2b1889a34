/*
 * Holds one serial-listing row's views: the header shown above the first row, the one-based index,
 * the item name, and the old and new serial keys. All of them are nullable lookups.
 */
package com.zalvalor.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.trackn.R

class ItemSerialListingHolder(view: View) : RecyclerView.ViewHolder(view) {
    var jobHeader:LinearLayout?=view.findViewById(R.id.header)
    var index:TextView?=view.findViewById(R.id.tv_index)
    var itemName:TextView?=view.findViewById(R.id.tv_item_name)
    var tvOldSerial:TextView?=view.findViewById(R.id.tv_item_Old_serial)
    var tvNewSerial:TextView?=view.findViewById(R.id.tv_item_new_serial)
}
