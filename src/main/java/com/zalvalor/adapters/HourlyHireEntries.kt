/*
 * Binds a JSONArray of hourly hire entries to row_hourly_entries rows, one row per element. Each
 * element must be a JSON object with startTime, endTime, location, description, quantity and
 * totalTime keys. The first row also shows a header block that later rows hide.
 */
package com.zalvalor.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvalor.trackn.R
import org.json.JSONArray

class HourlyHireEntries(
    val mContext: Context, val hourlyEntriesArray: JSONArray
) :
    RecyclerView.Adapter<HourlyHireEntriesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyHireEntriesViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.row_hourly_entries, parent, false)
        return HourlyHireEntriesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return hourlyEntriesArray.length()
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: HourlyHireEntriesViewHolder, position: Int) {
        try {
            // Every other row sets the header to GONE explicitly, because a recycled holder may
            // still have it VISIBLE from position 0.
            if (position == 0){
                holder.mainLayout_.visibility = View.VISIBLE
            }else{
                holder.mainLayout_.visibility = View.GONE
            }

            holder.startTime.text = hourlyEntriesArray.getJSONObject(position).getString("startTime")
            holder.endTime.text = hourlyEntriesArray.getJSONObject(position).getString("endTime")

            holder.location.text = hourlyEntriesArray.getJSONObject(position).getString("location")

            holder.descrtion.text = hourlyEntriesArray.getJSONObject(position).getString("description")
            holder.quantity.text = hourlyEntriesArray.getJSONObject(position).getString("quantity")

            // A totalTime of 2.5 displays as 2.5 hrs.
            holder.totalTime.text = hourlyEntriesArray.getJSONObject(position).getString("totalTime") + " hrs"

        }catch (e: Exception){
            // A missing key or a non-object element throws JSONException, so binding stops at that
            // field, and the error is recorded in Crashlytics.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }



}
