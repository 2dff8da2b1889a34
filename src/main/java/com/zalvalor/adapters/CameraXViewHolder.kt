/*
 * Holds the image and cancel-icon views of one row_pod_images row, looked up once when the holder
 * is built.
 */
package com.zalvalor.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.trackn.R

class CameraXViewHolder (view: View) : RecyclerView.ViewHolder(view) {

    var cameraImage: ImageView? = view.findViewById(R.id.camera_image)
    var imgCancel: ImageView? = view.findViewById(R.id.camera_image_cancel)

}
