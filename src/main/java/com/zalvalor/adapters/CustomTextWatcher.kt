/*
 * Copies an EditText's text into a JobItemDetailModel's approvalCode after every edit, so the
 * model holds what the field currently shows.
 */
package com.zalvalor.adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.zalvalor.model.JobItemDetailModel

class CustomTextWatcher(
    private var mPosition: Int,
    private val mEditText: EditText,
    private val jItemModel: JobItemDetailModel,
    var holder: JobItemApprovalViewHolder
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        jItemModel.approvalCode = s.toString()
    }
}
