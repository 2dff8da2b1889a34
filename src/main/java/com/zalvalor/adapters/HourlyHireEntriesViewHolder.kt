/*
 * Holds the views of one hourly entry row: a header layout that only the first row shows, a
 * content layout, and text views for the times, location, description, quantity and total time,
 * all found by id when the holder is created.
 */
package com.zalvalor.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.trackn.R

class HourlyHireEntriesViewHolder (view: View) : RecyclerView.ViewHolder(view) {

    val mainLayout_: LinearLayout = view.findViewById(R.id.main_layout_)
    val contentLayout: LinearLayout = view.findViewById(R.id.content_layout_)
    val startTime: TextView = view.findViewById(R.id.start_time_t)
    val endTime: TextView = view.findViewById(R.id.end_time)
    val location: TextView = view.findViewById(R.id.location)
    val descrtion: TextView = view.findViewById(R.id.description)
    val quantity: TextView = view.findViewById(R.id.quantity)
    val totalTime: TextView = view.findViewById(R.id.total_time)

}
