/*
 * Shows a form for choosing a new password, rates it with PasswordStrength, checks it against a
 * confirm field and sends an update request. The fragment itself watches the password field, so
 * afterTextChanged leads to updatePasswordStrengthView. That method sets the progress bar from the
 * strength label and re-checks the match. The confirm field has its own watcher that repeats the
 * match check. Both paths write the shared passwordMatched flag and enable the update button only
 * when the fields match and the bar reads 100. Field text is parked in MyHelper.resetPassFragState
 * on save and put back when initializeView runs.
 */
package com.zalvalor.trackn

import android.app.Fragment
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.helper.AppConstants
import com.zalvalor.helper.MyHelper
import com.zalvalor.util.PasswordStrength

import kotlin.jvm.JvmStatic

class ResetPasswordFragment : Fragment(), TextWatcher {
    companion object {
        fun newInstance(): ResetPasswordFragment {
            return ResetPasswordFragment()
        }

        /**
         * Assigned in initializeView, so reading it before the first onCreateView throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: ResetPasswordFragment
    }

    /**
     * Used only to hold values read back from MyHelper.resetPassFragState during restore.
     */
    var password = ""
    var confirmPassword = ""

    lateinit var btnBack: ImageButton
    lateinit var btnUpdatePass: Button
    lateinit var etPassword: TextInputEditText
    lateinit var etConfirmPassword: TextInputEditText
    lateinit var etConPassILayout: TextInputLayout
    lateinit var tvConditions: TextView
    lateinit var prefLoginDetail: SharedPreferences
    lateinit var etPassILayout: TextInputLayout

    /**
     * Written by both text watchers and read by the update button's click listener before a
     * request is sent.
     */
    var passwordMatched: Boolean = false

    lateinit var progressBar: ProgressBar
    lateinit var strengthView: TextView
    lateinit var passProgress: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_reset_password, container, false)
        initializeView(rootView, savedInstanceState)
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // A fresh Bundle replaces any earlier one and is kept on MyHelper rather than in outState;
        // initializeView reads it back the next time the view is built.
        MyHelper.resetPassFragState = Bundle()
        MyHelper.resetPassFragState!!.putString("confirmPassword", etConfirmPassword.text.toString())
        MyHelper.resetPassFragState!!.putString("password", etPassword.text.toString())
    }

    private fun initializeView(view: View, savedInstanceState: Bundle?) {
        instance = this

        // Records this fragment's name under "logFragmentName" every time its view is created.
        activity.getSharedPreferences("loginFragmentName", Context.MODE_PRIVATE)
            .edit()
            .putString("logFragmentName", "ResetPasswordFragment")
            .apply()

        btnBack = view.findViewById(R.id.btn_back)
        tvConditions = view.findViewById(R.id.tv_conditions)
        etPassword = view.findViewById(R.id.et_password)
        btnUpdatePass = view.findViewById(R.id.btn_login_frag)
        etConfirmPassword = view.findViewById(R.id.et_confirm_password)
        etPassILayout = view.findViewById(R.id.tl_password_layout)
        etConPassILayout = view.findViewById(R.id.tl_confirm_password_layout)
        passProgress = view.findViewById(R.id.pass_progress)
        progressBar = view.findViewById(R.id.progressBar)
        strengthView = view.findViewById(R.id.password_strength)
        // Starts disabled; only the two match checks can turn it back on.
        btnUpdatePass.isEnabled = false

        prefLoginDetail = activity.getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE)

        btnBack.setOnClickListener {
            LoginProcessActivity.instance.replaceFragment(
                LoginScreenFragment(),
                "LoginScreenFragment"
            )
        }

        tvConditions.text =
            "• At least one number \n" +
                    "• At least 7 characters \n" +
                    "• At least one lowercase letter \n" +
                    "• At least one uppercase letter \n" +
                    "• At least one special character \n"

        // The fragment's own afterTextChanged runs for each edit of the password field and drives
        // the strength display.
        etPassword.addTextChangedListener(this)

        etConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable?) {
                val confirmPassword = etConfirmPassword.text.toString()
                // Reset first, so an empty confirm field or a mismatch leaves the flag false and
                // the button disabled.
                passwordMatched = false
                etConPassILayout.startIconDrawable = null
                btnUpdatePass.isEnabled = false
                if (confirmPassword.isNullOrEmpty()) {
                    return
                }

                if (etConfirmPassword.text.toString()
                        .contentEquals(etPassword.text.toString())
                ) {
                    passwordMatched = true

                    etConPassILayout.startIconDrawable =
                        ResourcesCompat.getDrawable(
                            this@ResetPasswordFragment.activity!!.resources,
                            R.drawable.tick_small_top,
                            null
                        )
                    etConPassILayout.setStartIconTintList(ColorStateList.valueOf(resources.getColor(R.color.green)))
                    // Matching alone is not enough. With both fields "abc" rated Weak, progress is
                    // 25, so the button stays off. Only a Valid rating (100) enables it.
                    btnUpdatePass.isEnabled = progressBar.progress == 100
                } else {
                    etConPassILayout.startIconDrawable =
                        ResourcesCompat.getDrawable(
                            this@ResetPasswordFragment.activity!!.resources,
                            R.drawable.ic_cross_red,
                            null
                        )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        btnUpdatePass.setOnClickListener {
            // Both passwords pass through MyHelper.genAuthKey before sending. The old one comes
            // from the stored "password" preference and the user name from "licence".
            if (passwordMatched) {
                val request = Request.getInstance(this@ResetPasswordFragment.activity)
                val newPass = MyHelper.genAuthKey(etPassword.text.toString())
                val oldPassword = prefLoginDetail.getString("password", "")
                val oauth = prefLoginDetail.getString(AppConstants.OAUTH_TOKEN, "")
                val oldHashPass = MyHelper.genAuthKey(oldPassword!!)
                val userName = prefLoginDetail.getString("licence", "")

                request.updatePassword(newPass, oldHashPass, oauth, userName)

                MyHelper.getInstance(this@ResetPasswordFragment.activity)
                    .hideKeyBoard(this@ResetPasswordFragment.activity)
            }
        }

        // Restore the field contents saved in onSaveInstanceState
        if (MyHelper.resetPassFragState != null) {
            // A missing key gives null, and calling toString on it yields the text "null". The
            // check below relies on that.
            password = MyHelper.resetPassFragState?.getString("password").toString()
            confirmPassword = MyHelper.resetPassFragState?.getString("confirmPassword").toString()

            // The regex matches only the exact text "null", so nothing is restored when no
            // password was saved. setText fires the watchers, and the confirm field is set last,
            // so the final match check sees both restored values.
            if (!"null".toRegex().matches(password.toString()) && password != null) {
                etPassword.setText(password.toString())
                etConfirmPassword.setText(confirmPassword.toString())
            }
        }
    }


    override fun afterTextChanged(s: Editable?) {
        updatePasswordStrengthView(s.toString())
    }

    private fun updatePasswordStrengthView(password: String) {

        // While the strength label is hidden, an edit changes neither the bar nor the match state.
        if (strengthView.visibility != View.VISIBLE) return
        else {
            // Returns before the match check below, so passwordMatched, the confirm icon and the
            // button keep whatever the last check left.
            if (password.isEmpty()) {
                strengthView.text = ""
                progressBar.progress = 0
                passProgress.visibility = View.INVISIBLE
                return
            }
            passProgress.visibility = View.VISIBLE
            // The bar is tinted with the rating's colour. Its fill comes from the label text
            // alone: Weak gives 25, Invalid gives 50 and Valid gives 100 with a green tick. Any
            // other label leaves the fill unchanged.
            val str = PasswordStrength.calculateStrength(password)!!
            strengthView.text = str.getText(activity)
            strengthView.setTextColor(str.getColor())

            progressBar.progressDrawable.setColorFilter(str.getColor(), PorterDuff.Mode.SRC_IN)
            if (str.getText(activity) == "Invalid") {
                etPassILayout.startIconDrawable = null
                progressBar.progress = 50
            } else if (str.getText(activity) == "Valid") {
                etPassILayout.startIconDrawable =
                    ResourcesCompat.getDrawable(
                        this@ResetPasswordFragment.activity!!.resources,
                        R.drawable.tick_small_top,
                        null
                    )
                etPassILayout.setStartIconTintList(ColorStateList.valueOf(resources.getColor(R.color.green)))
                progressBar.progress = 100
            } else if (str.getText(activity) == "Weak") {
                etPassILayout.startIconDrawable = null
                progressBar.progress = 25
            }

            // Editing the password can break or restore a match with text already in the confirm
            // field, so the check is repeated here. An empty confirm field matches neither branch
            // and changes nothing.
            if (etConfirmPassword.text.toString().isNotEmpty() &&
                !etConfirmPassword.text.toString().contentEquals(etPassword.text.toString())
            ) {
                passwordMatched = false
                etConPassILayout.startIconDrawable =
                    ResourcesCompat.getDrawable(
                        this@ResetPasswordFragment.activity!!.resources,
                        R.drawable.ic_cross_red,
                        null
                    )
                btnUpdatePass.isEnabled = false
            } else if (etConfirmPassword.text.toString().contentEquals(etPassword.text.toString())) {
                passwordMatched = true

                etConPassILayout.startIconDrawable =
                    ResourcesCompat.getDrawable(
                        this@ResetPasswordFragment.activity!!.resources,
                        R.drawable.tick_small_top,
                        null
                    )
                // For example, if the confirm field already holds the same text, the keystroke
                // that makes the password Valid also enables the button.
                btnUpdatePass.isEnabled = progressBar.progress == 100
            }
        }
    }

    /**
     * Only afterTextChanged does work. This callback and beforeTextChanged are left empty to
     * satisfy TextWatcher.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
