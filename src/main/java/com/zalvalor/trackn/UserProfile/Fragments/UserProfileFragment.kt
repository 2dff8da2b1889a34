/*
 * Lets a driver view and change their stored email, phone number, password and two-factor setting,
 * starting from values kept in the "logindata" shared preferences. init binds the views, loads the
 * stored state and wires the listeners. The Next/Save button then does one of three things: it
 * calls request.fetch2FaKey, it opens the two-factor instruction screen through on2FaKeySuccess,
 * or it calls saveProfileData, which sends only the changed fields through
 * request.updateDriverInfo. onProfileUpdated later writes those same change fields back to
 * preferences, so it depends on the values saveProfileData left in them. The fragment is also the
 * TextWatcher for the new-password field and refreshes the strength meter and the confirmation
 * match on each edit.
 */
package com.zalvalor.trackn.UserProfile.Fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hbb20.CountryCodePicker
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.helper.AppConstants
import com.zalvalor.trackn.R
import com.zalvalor.trackn.UserProfile.ManageUserProfile
import com.zalvalor.util.PasswordStrength

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class UserProfileFragment : Fragment(), TextWatcher {
    lateinit var arrowState: ImageView
    var switchBtnTwoFactor: SwitchCompat? = null
    var twoFactorTag: TextView? = null
    var nextActionButton: Button? = null
    var updatePasswordBtn: LinearLayout? = null
    var loginPreferences: SharedPreferences? = null
    var editoLoginPrefs: SharedPreferences.Editor? = null
    var emailAddress: TextInputEditText? = null
    /**
     * Stored two-factor flag from "driver2FAEnabler", defaulting to "0". It is only ever compared
     * as a whole string against "1" or "0".
     */
    var is2FaEnabled: String? = null
    var newPasswordTv: TextInputEditText? = null
    var confirmPasswordTv: TextInputEditText? = null
    /**
     * Set true by the confirmation watcher and by updatePasswordStrengthView whenever the
     * confirmation text equals the new password.
     */
    var passwordMatched: Boolean = false
    var currentPasswordTV: TextInputEditText? = null
    var currentPasswordHolder: TextInputLayout? = null
    var confirmPasswordViewHolder: TextInputLayout? = null
    var newPasswordViewHolder: TextInputLayout? = null
    /**
     * Stored password loaded in init. The current-password field is checked against it, both live
     * and again in saveProfileData.
     */
    var oldUserPassword: String? = null
    lateinit var passProgress: LinearLayout
    var passwordViewHolder: LinearLayout? = null
    var phoneNumber: TextInputEditText? = null
    lateinit var progressBar: ProgressBar
    var request : Request? = null
    var rulesOn: Button? = null
    lateinit var strengthView: TextView
    lateinit var tvConditions: TextView
    var passwordVerificationHolder: LinearLayout? = null
    var countryCodePicker: CountryCodePicker? = null

    /**
     * Set to "enable" or "disable" by chek2AuthCondition only when the switch differs from the
     * stored flag. It decides whether Next fetches a key first, and it is passed on as
     * "authState".
     */
    var authType: String? = "disable"
    /**
     * National number and "+code" prefix parsed from the stored phone by populateValues. Both stay
     * empty when there is no stored number or it has no "+", and saveProfileData compares against
     * them.
     */
    var oldPhoneNumberFormatted = ""
    var oldPhoneCode =  ""
    /**
     * Hold only the values changed by the last saveProfileData, with an empty string meaning
     * unchanged. onProfileUpdated persists the non-empty ones.
     */
    var emailUpdated = ""
    var phoneNumberUpdated = ""
    var passwordUpdated = ""

    companion object{
        /**
         * Reassigned on every init, so it refers to the fragment whose view was created last.
         * Reading it before any init throws, because it is lateinit.
         */
        lateinit var instance: UserProfileFragment
    }
    @SuppressLint("CutPasteId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        val userProfileFragmentLayout = inflater.inflate(R.layout.fragment_user_profile, container, false)
        init(userProfileFragmentLayout)
        return userProfileFragmentLayout
    }

    fun init(rootView: View) {
        // activity!! throws if the fragment is detached, so init must run from onCreateView. The
        // editor is kept so that onProfileUpdated can write through it later.
        loginPreferences = this.activity!!.getSharedPreferences("logindata", Context.MODE_PRIVATE)
        editoLoginPrefs= loginPreferences!!.edit()
        request = Request.getInstance()
        instance=this

        // manageUserProfile
        ManageUserProfile.instance.currentFragment = "UserProfileFragment"

        switchBtnTwoFactor= rootView.findViewById(R.id.switch_btn_two_factor)
        twoFactorTag=rootView.findViewById(R.id.tv_state_two_factor)
        nextActionButton=rootView.findViewById(R.id.next_action_button)
        emailAddress=rootView.findViewById(R.id.email_address)
        updatePasswordBtn=rootView.findViewById(R.id.update_password_btn)
        phoneNumber = rootView.findViewById(R.id.phone_number)
        passwordViewHolder = rootView.findViewById(R.id.password_view_holder)
        newPasswordViewHolder=rootView.findViewById(R.id.new_password_holder)
        passwordVerificationHolder=rootView.findViewById(R.id.password_verification)
        newPasswordTv = rootView.findViewById(R.id.new_password_tv)
        confirmPasswordTv = rootView.findViewById(R.id.confirm_password_tv)
        currentPasswordTV = rootView.findViewById(R.id.current_password_tv)
        currentPasswordHolder = rootView.findViewById(R.id.current_password_holder)
        confirmPasswordViewHolder=rootView.findViewById(R.id.confirm_password_holder)
        arrowState = rootView.findViewById(R.id.arrow_state)
        rulesOn = rootView.findViewById(R.id.rules_on)
        passProgress = rootView.findViewById(R.id.pass_progress)
        progressBar = rootView.findViewById(R.id.progressBar)
        strengthView = rootView.findViewById(R.id.password_strength)
        countryCodePicker = rootView.findViewById(R.id.countryCode_picker)
        // "AU" is only the starting country; populateValues replaces it when the stored number
        // carries a country code.
        countryCodePicker!!.setDefaultCountryUsingNameCode("AU")

        is2FaEnabled=loginPreferences!!.getString("driver2FAEnabler","0")
        // The switch starts checked only when the stored flag is exactly "1"; any other value,
        // including the default "0", leaves it off.
        switchBtnTwoFactor!!.isChecked=("1".toRegex() matches is2FaEnabled!!)

        oldUserPassword = loginPreferences!!.getString("password","")
        // Called once before the listener is attached so the label and button text match the
        // stored state. After that it runs again on every toggle.
        chek2AuthCondition(switchBtnTwoFactor!!.isChecked)
        switchBtnTwoFactor!!.setOnCheckedChangeListener { buttonView, isChecked ->
            chek2AuthCondition(isChecked)
        }

        // The button's tag works as a toggle. Tag "1" expands the password section with an up
        // arrow and sets the tag to "0"; any other tag collapses it and sets the tag to "1".
        updatePasswordBtn!!.setOnClickListener {
            if("1".toRegex() matches it.tag.toString()){
                arrowState.setImageDrawable(activity!!.resources.getDrawable(android.R.drawable.arrow_up_float))
                updatePasswordBtn!!.tag="0"
                passwordViewHolder!!.visibility = View.VISIBLE
            }else{
                updatePasswordBtn!!.tag = "1"
                arrowState.setImageDrawable(activity!!.resources.getDrawable(android.R.drawable.arrow_down_float))
                passwordViewHolder!!.visibility = View.GONE
            }

        }

        // A non-empty new password must rate "Valid" or the click stops here with a toast; an
        // empty new password passes. After that the button text picks the path.
        nextActionButton!!.setOnClickListener {
            if(newPasswordTv != null){
                if(!("".toRegex() matches newPasswordTv!!.text.toString())){
                    // This compares the displayed text of the strength result, so it depends on
                    // that text being exactly "Valid".
                    if("Valid".toRegex() matches PasswordStrength.calculateStrength(newPasswordTv!!.text.toString()).getText(activity).toString()){

                    }else{
                        Toast.makeText(activity, "Please Recheck your password, See Rules for more info", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                }
            }
            // "NEXT" is only shown when chek2AuthCondition found the switch differing from the
            // stored flag, meaning a two-factor change is pending.
            if("NEXT".toRegex() matches nextActionButton!!.text.toString()){
                // Enabling first asks request for a key, while disabling opens the instruction
                // screen right away.
                if("enable".toRegex() matches authType!!){
                    request!!.fetch2FaKey()
                }else{
                    on2FaKeySuccess()
                }

            }else{
                // The button reads "Save" here, so the two-factor state is unchanged and only the
                // profile fields are sent.
                saveProfileData()
            }
        }

        currentPasswordTV!!.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Shows a tick and reveals the verification section when the text equals the stored
            // password, otherwise a cross and hides it. Clearing the field skips both branches, so
            // the last icon and visibility remain.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(!("".toRegex() matches s.toString())){
                    if(oldUserPassword!! == s.toString()){
                        currentPasswordHolder!!.startIconDrawable= activity!!.getDrawable(R.drawable.tick_small_top)
                        passwordVerificationHolder!!.visibility = View.VISIBLE
                    }else{
                        currentPasswordHolder!!.startIconDrawable= activity!!.getDrawable(R.drawable.icon_cross_24)
                        passwordVerificationHolder!!.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // New-password edits are handled by this fragment's own afterTextChanged.
        newPasswordTv!!.addTextChangedListener(this)

        rulesOn!!.setOnClickListener {
            onViewPasswordRules()
        }
        populateValues()

        confirmPasswordTv!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only a non-empty confirmation is checked: a green tick when it equals the new
            // password, a red cross otherwise. Emptying the field keeps whatever icon was shown
            // last.
            override fun afterTextChanged(s: Editable?) {
                if (confirmPasswordTv!!.text.toString().isNotEmpty()) {
                    passwordMatched = false
                    confirmPasswordViewHolder!!.startIconDrawable = null
                    if (confirmPasswordTv!!.text.toString().contentEquals(newPasswordTv!!.text.toString())) {
                        passwordMatched = true
                        confirmPasswordViewHolder!!.startIconDrawable = ResourcesCompat.getDrawable(activity!!.resources, R.drawable.tick_small_top, null)
                        confirmPasswordViewHolder!!.setStartIconTintList(ColorStateList.valueOf(resources.getColor(R.color.green)))
                    }else {
                        confirmPasswordViewHolder!!.startIconDrawable = ResourcesCompat.getDrawable(activity!!.resources, R.drawable.ic_cross_red, null)
                    }

                }
            }

        })
    }

    /**
     * Clears the three change fields, then fills each one only if it differs from what is stored.
     * If nothing differs, it shows "Nothing to Update" and sends no request. A password mismatch
     * returns early, so any detected email or phone change is not sent either.
     */
    private fun saveProfileData(){
        emailUpdated = ""
        phoneNumberUpdated = ""
        passwordUpdated = ""
        val newPhoneNumber = phoneNumber!!.text.toString()
        val selectedCode = countryCodePicker!!.selectedCountryCode.toString()
        val newPassword = newPasswordTv!!.text.toString()

        // Compared against the stored "driverEmail", which falls back to "" when the preference is
        // absent.
        if(emailAddress!!.text!!.toString() == loginPreferences!!.getString("driverEmail","")!!){//no changes
        }else{
            emailUpdated = emailAddress!!.text.toString()
        }

        // The phone counts as unchanged when the national number matches and either no old code is
        // known or the picker's code equals the old code without its "+". Example: stored "+61
        // 123456789" with picker 61 and the same digits means no change, while picker 64 gives
        // "+64123456789".
        if(oldPhoneNumberFormatted.toRegex() matches newPhoneNumber && (oldPhoneCode.isEmpty() || oldPhoneCode.removePrefix("+") == selectedCode)){//no changes

        }else{
            phoneNumberUpdated = "+"+selectedCode+newPhoneNumber
        }

        if("".toRegex() matches newPassword){//no changes
        }else{
            // A new password equal to the stored one counts as no change, and the confirmation and
            // current-password fields are not checked in that case.
            if(newPassword == loginPreferences!!.getString("password","")!!){
                // no changes
            }else{
                // Both the confirmation and the current password must match before the new
                // password is accepted.
                if(confirmPasswordTv!!.text.toString() != newPassword || currentPasswordTV!!.text.toString() != oldUserPassword){
                    Toast.makeText(activity, "Please check your current password and password confirmation", Toast.LENGTH_LONG).show()
                    return
                }
                passwordUpdated = newPassword
            }

        }
        if("".toRegex() matches emailUpdated && "".toRegex() matches phoneNumberUpdated && "".toRegex() matches passwordUpdated){
            Toast.makeText(activity, "Nothing to Update", Toast.LENGTH_LONG).show()
            return
        }
        request!!.updateDriverInfo(emailUpdated,phoneNumberUpdated, passwordUpdated, AppConstants.User_Profile_Fragment)

    }

    /**
     * Compares the switch with the stored flag. When they agree, the label shows "Enabled" or
     * "Disabled", the button shows "Save" and authType is left alone. When they differ, the label
     * shows "Enable" or "Disable", the button shows "NEXT" and authType is set. A stored flag
     * other than "0" or "1" matches no branch, so the texts stay unchanged.
     */
    private fun chek2AuthCondition(isChecked: Boolean) {
        if (isChecked && ("1".toRegex() matches is2FaEnabled!!)){
            // Its enabled
            twoFactorTag!!.text = "Enabled"
            nextActionButton!!.text="Save"
        }else if(isChecked && ("0".toRegex() matches is2FaEnabled!!)){
            // Enable it
            twoFactorTag!!.text = "Enable"
            nextActionButton!!.text="NEXT"
            authType="enable"
        }

        if(!isChecked && ("0".toRegex() matches is2FaEnabled!!)){
            // Already disabled
            twoFactorTag!!.text = "Disabled"
            nextActionButton!!.text="Save"
        }else if(!isChecked && ("1".toRegex() matches is2FaEnabled!!)){
            // Disable 2FA
            twoFactorTag!!.text = "Disable"
            nextActionButton!!.text="NEXT"
            authType = "disable"
        }
    }

    /**
     * Fills the email field when one is stored. The phone is parsed only when the stored number
     * contains "+"; otherwise the phone field and the old-number fields stay empty.
     */
    private fun populateValues() {
        if(!("".toRegex() matches loginPreferences!!.getString("driverEmail","")!!)){
            emailAddress!!.setText(loginPreferences!!.getString("driverEmail",""))
        }

        if(!("".toRegex() matches loginPreferences!!.getString("driverPhoneNumber","")!!)){
            val driverPhoneNumberFromApi = loginPreferences!!.getString("driverPhoneNumber","")!!
            if(driverPhoneNumberFromApi.contains("+")){
                if(driverPhoneNumberFromApi.contains(" ")){
                    // Split on spaces: two parts give the second as the number, three parts join
                    // the second and third, and the first part is the code. Example: "+61 123
                    // 456789" gives "123456789" and "+61", and parseInt turns "+61" into 61 for
                    // the picker.
                    val driverPhoneNumberArray = driverPhoneNumberFromApi.split(" ")
                    if(driverPhoneNumberArray.size == 2){
                        oldPhoneNumberFormatted = driverPhoneNumberArray[1]
                    }else if(driverPhoneNumberArray.size == 3){
                        oldPhoneNumberFormatted = driverPhoneNumberArray[1] + driverPhoneNumberArray[2]
                    }
                    oldPhoneCode = driverPhoneNumberArray[0]
                    phoneNumber!!.setText(oldPhoneNumberFormatted)
                    countryCodePicker!!.setCountryForPhoneCode(Integer.parseInt(driverPhoneNumberArray[0]))
                }else{
                    // Without spaces, libphonenumber parses with no default region, which works
                    // because a leading "+" has already been checked. The country code is mapped
                    // to a region code for the picker.
                    val phoneUti = PhoneNumberUtil.createInstance(activity)
                    try{
                        val parsedPhoneNumber = phoneUti.parse(driverPhoneNumberFromApi,null)
                        val isoCode = phoneUti.getRegionCodeForCountryCode(parsedPhoneNumber.countryCode)
                        oldPhoneNumberFormatted = phoneUti.getNationalSignificantNumber(parsedPhoneNumber)
                        oldPhoneCode = "+" + parsedPhoneNumber.countryCode
                        phoneNumber!!.setText(oldPhoneNumberFormatted)
                        countryCodePicker!!.setCountryForNameCode(isoCode)
                    }catch (exception: NumberParseException){
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        exception.printStackTrace()
                    }

                }
            }

        }
    }

    /**
     * Runs for each edit of the new-password field, where it was registered in init.
     */
    override fun afterTextChanged(s: Editable?) {
        updatePasswordStrengthView(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Does nothing while the strength label is hidden. An empty password clears the meter and
     * hides it. Otherwise the label text and colour come from PasswordStrength, and the progress
     * is set to 25 for "Weak", 50 for "Invalid" and 100 for "Valid"; any other label leaves the
     * progress as it was.
     */
    private fun updatePasswordStrengthView(password: String) {
        if (strengthView.visibility != View.VISIBLE) return

        if (password.isEmpty()) {
            strengthView.text = ""
            progressBar.progress = 0
            passProgress.visibility = View.INVISIBLE
            return
        }else{
            passProgress.visibility = View.VISIBLE
        }

        val strength = PasswordStrength.calculateStrength(password)
        strengthView.text = strength!!.getText(activity)
        strengthView.setTextColor(strength.color)

        progressBar.progressDrawable.setColorFilter(
            strength.color, PorterDuff.Mode.SRC_IN)

        if (strength.getText(activity) == "Invalid") {
            newPasswordViewHolder!!.startIconDrawable = null
            progressBar.progress = 50
        }else if(strength.getText(activity) == "Valid"){
            newPasswordViewHolder!!.startIconDrawable = ResourcesCompat.getDrawable(activity!!.resources, R.drawable.tick_small_top, null)
            newPasswordViewHolder!!.setStartIconTintList(ColorStateList.valueOf(resources.getColor(R.color.green)))
            progressBar.progress = 100
        }else if(strength.getText(activity) == "Weak"){
            newPasswordViewHolder!!.startIconDrawable = null
            progressBar.progress = 25
        }

        // Re-checks the confirmation, because editing the new password can make or break a match
        // that was already typed.
        if(confirmPasswordTv!!.text.toString().isNotEmpty()) {
            if(!confirmPasswordTv!!.text.toString().contentEquals(newPasswordTv!!.text.toString())) {
                passwordMatched = false
                confirmPasswordViewHolder!!.startIconDrawable = ResourcesCompat.getDrawable(activity!!.resources, R.drawable.ic_cross_red, null)
            }else{
                passwordMatched = true
                confirmPasswordViewHolder!!.startIconDrawable= ResourcesCompat.getDrawable(activity!!.resources, R.drawable.tick_small_top, null)
            }

        }else{
            if(confirmPasswordTv!!.text.toString().contentEquals(newPasswordTv!!.text.toString())){
                passwordMatched = true
                confirmPasswordViewHolder!!.startIconDrawable= ResourcesCompat.getDrawable(activity!!.resources, R.drawable.tick_small_top, null)
            }
        }
    }

    /**
     * Shows the password rules in a dialog with a single OK button that cancels it.
     */
    fun onViewPasswordRules() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(activity)
        alertDialog.setMessage("• At least one number \n• At least 7 characters \n• At least one lowercase letter \n" +
                "• At least one uppercase letter \n• At least one special character \n")
        alertDialog.setIcon(R.drawable.ic_alert)
        alertDialog.setTitle("Conditions for a Strong Password")
        alertDialog.setNegativeButton("OK") { dialog, which ->
            dialog.cancel()
        }
        val alert: AlertDialog = alertDialog.create()
        alert.show()

        // for dialog size
        alert.window!!.apply {
            // The size is set after show(), once the dialog window exists, and is a fixed pixel
            // size.
            setLayout (500, 400)
        }
    }

    /**
     * Persists only the non-empty change fields from the last saveProfileData. apply() queues each
     * write without waiting for it.
     */
    fun onProfileUpdated(){
        if(editoLoginPrefs != null){
            if(!("".toRegex() matches emailUpdated)){
                editoLoginPrefs!!.putString("driverEmail", emailUpdated).apply()
            }
            if(!("".toRegex() matches phoneNumberUpdated)){
                editoLoginPrefs!!.putString("driverPhoneNumber", phoneNumberUpdated).apply()
            }
            if(!("".toRegex() matches passwordUpdated)){
                editoLoginPrefs!!.putString("password", passwordUpdated).apply()
            }
        }

    }

    /**
     * Reuses the activity's intent extras, or a new Bundle when there are none, adds authType as
     * "authState", and has ManageUserProfile swap in the instruction fragment with those
     * arguments.
     */
    fun on2FaKeySuccess(){
        var driverDetailBundle = this.activity!!.intent.extras
        if(driverDetailBundle == null) driverDetailBundle = Bundle()
        driverDetailBundle.putString("authState", authType)
        val fragment = TwoFactorAuthInstructionFragment()
        fragment.arguments = driverDetailBundle
        ManageUserProfile.instance.replaceFragment(fragment)
    }

}
