/*
 * Binds load restraint checklist questions to rows, each with a radio group answer, an optional
 * comment box and a grid of captured images. Each row writes user choices straight back into its
 * DTChecklistData. Listeners are cleared or replaced before state is restored, so a recycled row
 * cannot write into the item it showed earlier. The camera button hands the row's data to
 * LoadRestraintCheckListFragment.openCamera.
 */
package com.zalvalor.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.job.LoadRestraintCheckListFragment
import com.zalvalor.model.DTChecklistData
import com.zalvalor.trackn.R
import com.zalvalor.util.CustomTextWatcher

class AdapterLoadRestraintCheckList(val mContext: Activity, val lrCheckListArray: ArrayList<DTChecklistData>, val checkListNaEnabled: String) : RecyclerView.Adapter<LRViewHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LRViewHolder
    {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_loadrestraint_list, parent, false)
        return LRViewHolder(view)
    }

    override fun getItemCount(): Int
    {
        return lrCheckListArray.size
    }

    override fun onBindViewHolder(holder: LRViewHolder, position: Int)
    {
        val data = lrCheckListArray[position]

        holder.txtQuestion?.text = data.itemName

        holder.ivComment?.visibility = View.VISIBLE

        holder.ivCameraImages?.visibility = View.VISIBLE


        // The tag marks the row position on the comment field, and the old watcher is removed so
        // watchers do not pile up on a recycled EditText.
        holder.edComment?.tag = position
        holder.commentWatcher?.let { holder.edComment?.removeTextChangedListener(it) }
        holder.commentWatcher = CustomTextWatcher(holder.edComment, "LoadRestraintCheckListFragment", "Comment")
        holder.edComment?.addTextChangedListener(holder.commentWatcher)

        holder.gvImages?.numColumns = 5

        // isImageTaken is derived from the bitmaps on each bind: a non-empty list is shown in a
        // five-column grid, otherwise the grid is cleared.
        if (data.arrayBitmap != null && data.arrayBitmap.size > 0)
        {
            data.isImageTaken = true
            val adapter = CameraBitmapsImagesAdapter(mContext, data.arrayBitmap, "prestart")
            holder.gvImages?.adapter = adapter
        }
        else
        {
            data.isImageTaken = false
            holder.gvImages?.adapter = null
        }

        // Remove the previous listener first, or setting the checked button below would fire it
        // and update the earlier row's data. selectedOption is a child index, with -1 meaning
        // unanswered.
        holder.radioGroup?.setOnCheckedChangeListener(null)
        if (data.selectedOption != -1)
        {
            (holder.radioGroup?.getChildAt(data.selectedOption) as RadioButton).isChecked = true
        }
        else
        {
            holder.radioGroup?.clearCheck()
        }

        if (data.isCommentViewVisible)
        {
            holder.edComment?.visibility = View.VISIBLE
            holder.edComment?.setText(data.comment)
        }
        else
        {
            holder.edComment?.visibility = View.GONE
        }

        holder.radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            val radioUID = holder.radioGroup?.checkedRadioButtonId
            val radioButton = holder.radioGroup?.findViewById<View>(radioUID!!) as RadioButton
            val selectedIndex = holder.radioGroup?.indexOfChild(radioButton)

            // Choosing the second option (index 1) makes an image mandatory; any other choice
            // clears that.
            if (selectedIndex == 1)
            {
                data.isImageMandatory = true
            }
            else
            {
                data.isImageMandatory = false
            }
            data.selectedOption = selectedIndex!!

        }

        holder.ivComment?.setOnClickListener {

            if (holder.edComment?.visibility == View.GONE)
            {
                data.isCommentViewVisible = true

                holder.edComment?.visibility = View.VISIBLE
                holder.edComment?.setText(data.comment)
            }
            else
            {
                data.isCommentViewVisible = false

                holder.edComment?.visibility = View.GONE
            }
        }

        // The comment is saved only when the field loses focus, not on each keystroke.
        holder.edComment?.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->

            if (!hasFocus)
            {
                data.comment = holder.edComment?.text.toString()
            }
        }

        holder.ivCameraImages?.setOnClickListener {
            val prefs = mContext.getSharedPreferences("prefProofImages", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            LoadRestraintCheckListFragment().openCamera(mContext, data)
        }

        // The N/A option is shown only when checkListNaEnabled is exactly 1.
        holder.radioNa!!.visibility = if (checkListNaEnabled.matches("1".toRegex())) View.VISIBLE else View.GONE
    }
}
