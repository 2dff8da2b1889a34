/*
 * Lists pickup items with their old and new serial keys. Rows are numbered from 1, and a header
 * block shows only above the first row. Each row reads its PickupItemDetailData straight from the
 * list the adapter was given.
 */
package com.zalvalor.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.model.PickupItemDetailData
import com.zalvalor.trackn.R

class ItemSerialListingAdapter (val context: Activity,
                                val pickupItemDetailData: ArrayList<PickupItemDetailData>
) : RecyclerView.Adapter<ItemSerialListingHolder>() {
override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemSerialListingHolder {
    return ItemSerialListingHolder(
        LayoutInflater.from(context).inflate(R.layout.row_item_serial_adapter, parent, false)
    )
}

override fun getItemCount(): Int {
    return pickupItemDetailData.size
}

override fun onBindViewHolder(holder: ItemSerialListingHolder, position: Int) {
    val data = pickupItemDetailData[position]
    // The else branch hides the header on recycled holders that last showed position 0.
    if (position==0){
        holder.jobHeader!!.visibility=View.VISIBLE
    }else{
        holder.jobHeader!!.visibility= View.GONE
    }
    // The index is one-based, so position 2 shows 3.
    holder.index!!.text=(position+1).toString()
    holder.itemName!!.text=data.itemName
    holder.tvOldSerial!!.text=data.oldSerialKey
    holder.tvNewSerial!!.text=data.newSerialKey
}

}
