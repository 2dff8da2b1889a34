/*
 * Shows captured bitmaps in a RecyclerView and lets each row's cancel icon delete its entry. The
 * adapter reads from and removes items in the list it was given, so the caller's list shrinks too.
 * CameraXViewHolder supplies the image and cancel views for each row.
 */
package com.zalvalor.adapters

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalvalor.model.CameraImagesData
import com.zalvalor.trackn.R

class CameraXImageAdapter(val mContext: Activity, val cameraImagesArray: ArrayList<CameraImagesData>) : RecyclerView.Adapter<CameraXViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraXViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_pod_images, parent, false)
        return CameraXViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cameraImagesArray.size
    }

    override fun onBindViewHolder(holder: CameraXViewHolder, position: Int) {
        // Both holder views are nullable lookups, so !! throws if row_pod_images lacks either id.
        holder.cameraImage!!.setImageBitmap(cameraImagesArray[position].imageData)

        holder.imgCancel!!.setOnClickListener {
            try {

                cameraImagesArray.removeAt(position)
                notifyDataSetChanged()

            }catch (e: Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("File Remove", ""+e.message)
            }

        }
    }
}
