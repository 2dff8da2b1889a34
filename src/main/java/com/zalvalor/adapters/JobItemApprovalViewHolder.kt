/*
 * Caches one job approval row's views: header, approval status, job id, a next label, a nested
 * RecyclerView for item serials, an offline approval code field with its check control, and a
 * progress bar. Each is a nullable findViewById result.
 */
package com.zalvalor.adapters

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.trackn.R

class JobItemApprovalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var jobHeader: RelativeLayout?=view.findViewById(R.id.header)
    var statusApproval: TextView?=view.findViewById(R.id.status_approval)
    var jobID: TextView?=view.findViewById(R.id.job_id)
    var tvNext:TextView?=view.findViewById(R.id.tv_next)
    var itemSerialRV:RecyclerView?=view.findViewById(R.id.items_serial_rv)
    var offlineCodeEt:EditText?=view.findViewById(R.id.offline_approval_code)
    var checkOfflineCode:LinearLayout? = view.findViewById(R.id.check_offline_code)
    var rowProgressBar:ProgressBar? = view.findViewById(R.id.row_progress_bar)
}
