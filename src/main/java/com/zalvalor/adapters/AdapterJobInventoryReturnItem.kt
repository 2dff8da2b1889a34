/*
 * Shows inventory items as rows where the user edits a quantity and presses a button to lock it
 * in. Each row's EditText carries a watcher that writes cleaned numeric text back into the bound
 * InventoryItemData. The adapter keeps one watcher per EditText so that recycled views stop
 * feeding old items. The button toggles isSelected: locking validates and commits the typed
 * quantity, and unlocking restores actualitemQuantity.
 */
package com.zalvalor.adapters

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalvalor.model.InventoryItemData
import com.zalvalor.trackn.R

class AdapterJobInventoryReturnItem(val mContext: Activity, val arrInventoryItem: ArrayList<InventoryItemData>, val type: String) : RecyclerView.Adapter<InventoryItemViewHolder>()
{
    /**
     * Maps each recycled EditText to the watcher last attached to it, so a rebind can detach it;
     * there is one entry per EditText.
     */
    private val mWatchers = HashMap<EditText, TextWatcher>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryItemViewHolder
    {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_inventory_return_item, parent, false)
        return InventoryItemViewHolder(view)
    }

    override fun getItemCount(): Int
    {
        return arrInventoryItem.size
    }

    override fun onBindViewHolder(holder: InventoryItemViewHolder, position: Int)
    {
        val data = arrInventoryItem[position]

        holder.txtProductName?.text = data.productName
        // Detach the previous row's watcher before setText, or setText would fire it and overwrite
        // the earlier item's itemQuantity with this row's value.
        holder.txtQuantity?.let { et -> mWatchers.remove(et)?.let { et.removeTextChangedListener(it) } }
        holder.txtQuantity?.setText(data.itemQuantity)
        holder.txtQuantity?.hint = data.itemQuantity

        val watcher = CustomTextWatcher(data, holder.txtQuantity,holder)
        holder.txtQuantity?.addTextChangedListener(watcher)
        holder.txtQuantity?.let { mWatchers[it] = watcher }


        // Restores the row's look from isSelected: locked rows are disabled and grey, unlocked
        // rows are editable, and the button label stays LOAD in both cases.
        if (!data.isSelected)
        {
            holder.btnConfirm?.text = "LOAD"
            holder.txtQuantity?.isEnabled = true
            holder.txtQuantity?.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            holder.rlInvMainView?.background = ContextCompat.getDrawable(mContext, R.drawable.shape_oval_grey)
            holder.btnConfirm?.background = ContextCompat.getDrawable(mContext, R.drawable.selector_btn)
        }
        else
        {
            holder.btnConfirm?.text = "LOAD"
            holder.txtQuantity?.isEnabled = false
            holder.txtQuantity?.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray))
            holder.rlInvMainView?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_item_selection))
            holder.btnConfirm?.background = ContextCompat.getDrawable(mContext, R.drawable.selector_btn_grey)
        }

        holder.btnConfirm?.setOnClickListener {

            if (!data.isSelected)
            {
                // Matching against an empty pattern is true only for empty text, so this branch
                // runs when something has been typed.
                if (!holder.txtQuantity?.text.toString().matches("".toRegex())){
                    if(type.matches("invRetFrag".toRegex())) {
                        // This applies only to invRetFrag rows, and only the exact text 0 is
                        // rejected; 0.0 or 00 pass through.
                        if (holder.txtQuantity?.text.toString().matches("0".toRegex()) && !holder.txtQuantity?.text.toString().matches("\\.".toRegex())) {
                            Toast.makeText(mContext, "Item can not be Zero", Toast.LENGTH_LONG).show()
                            return@setOnClickListener
                        }
                    }

                    data.itemQuantity = holder.txtQuantity?.text.toString()
                    data.isSelected = true

                    holder.txtQuantity?.isEnabled = false
                    holder.btnConfirm?.text = "LOAD"
                    holder.txtQuantity?.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray))
                    holder.rlInvMainView?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_item_selection))
                    holder.btnConfirm?.background = ContextCompat.getDrawable(mContext, R.drawable.selector_btn_grey)
                }else{
                    Toast.makeText(mContext, "Item can not be empty", Toast.LENGTH_LONG).show()
                }

            }
            else
            {
                // Unlocking discards the committed value and returns the item to
                // actualitemQuantity.
                data.itemQuantity = data.actualitemQuantity
                data.isSelected = false

                holder.txtQuantity?.isEnabled = true
                holder.btnConfirm?.text = "LOAD"
                holder.txtQuantity?.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                holder.rlInvMainView?.background = ContextCompat.getDrawable(mContext, R.drawable.shape_oval_grey)
                holder.btnConfirm?.background = ContextCompat.getDrawable(mContext, R.drawable.selector_btn)
            }
        }
    }

    /**
     * Holds the item it was created for, so it must be detached when its view is rebound to
     * another item.
     */
    class CustomTextWatcher(
        private var inventoryItemData: InventoryItemData,
        private val mEditText: EditText?,var holder: InventoryItemViewHolder
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        /**
         * Trims more than three digits after the point, so typing 2.1234 deletes the last
         * character to give 2.123. Deleting changes the Editable, which calls this method again,
         * so longer pastes are cut down one character per pass.
         */
        override fun afterTextChanged(s: Editable) {
            if (mEditText?.text.toString().contains("."))
            {
                if (!mEditText?.text.toString().contains("1.0E-")) {
                    if (mEditText?.text.toString().split("\\.".toRegex()).toTypedArray().size > 1) {
                        if (mEditText?.text.toString()
                                .split("\\.".toRegex()).toTypedArray()[1].length > 3
                        ) {
                            val length = mEditText?.text?.length
                            mEditText?.text?.delete(length!! - 1, length)
                        }
                    }
                }
            }

            // Stores the text normalised through Double, so 5 becomes 5.0. Empty text and a lone
            // point are not stored, and unparseable text is caught and logged.
            try {
                if (mEditText?.text.toString() != "") {
                    if (mEditText?.text.toString() == ".") {

                    } else {
                        inventoryItemData.itemQuantity = mEditText?.text.toString().toDouble().toString()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
