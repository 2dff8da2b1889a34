/*
 * Hosts the user profile screens in one container, starting with UserProfileFragment. Other code
 * reaches it through the static instance set in onCreate. It passes profile and 2FA key results on
 * to UserProfileFragment.instance. It also shows a 2FA status dialog that saves the new state in
 * the "logindata" preferences and then reloads the profile fragment. The back button reads the
 * public currentFragment field, and the dialog reads authState.
 */
package com.zalvalor.trackn.UserProfile

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.fragment.app.Fragment

import com.zalvalor.trackn.BaseActivity
import com.zalvalor.trackn.R
import com.zalvalor.trackn.UserProfile.Fragments.UserProfileFragment

class ManageUserProfile : BaseActivity() {
    var loginPreferences: SharedPreferences?=null
    var editoLoginPrefs: SharedPreferences.Editor?=null
    /**
     * The back button compares this against the whole string "UserProfileFragment": that value
     * closes the activity, and any other value reloads the profile fragment.
     */
    var currentFragment="UserProfileFragment"
    /**
     * This value is put into the dialog text and checked when OK is pressed: only "Disabled"
     * stores "0" under driver2FAEnabler, and any other value, including this default "1", stores
     * "1".
     */
    var authState="1"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResourceId())
        instance=this
        loginPreferences = getSharedPreferences("logindata", Context.MODE_PRIVATE)
        editoLoginPrefs = loginPreferences!!.edit()
        replaceFragment(UserProfileFragment())
        val btn_back = findViewById(R.id.btn_back) as ImageButton
        btn_back.setOnClickListener(View.OnClickListener {
            if(currentFragment.matches("UserProfileFragment".toRegex())) finish()
            else replaceFragment(UserProfileFragment())
        })
    }

    /**
     * Every call adds a back-stack entry, but onBackPressed is overridden to do nothing, so the
     * user leaves this screen only through btn_back.
     */
    fun replaceFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.manage_user_profile_fragment, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
    }

    fun on2FAENABLED() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage("2FA Is $authState Successfully")
        alertDialog.setIcon(R.drawable.ic_alert)
        alertDialog.setTitle("Warning")
        alertDialog.setNegativeButton(
            "OK"
        ) { arg0, i ->
            if (authState.matches("Disabled".toRegex())) editoLoginPrefs!!.putString("driver2FAEnabler", "0")
                    .apply() else editoLoginPrefs!!.putString("driver2FAEnabler", "1").apply()
            replaceFragment(UserProfileFragment())
            arg0.cancel()
        }
        val dialog = alertDialog.create()
        dialog.show()
        dialog.window!!.setLayout(500, 300)
        doKeepDialog(dialog)
    }

    fun onVerificationResponse() {
        on2FAENABLED()
    }

    /**
     * Relies on UserProfileFragment having set its static instance, which the fragment shown in
     * onCreate is expected to provide.
     */
    fun onProfileUpdation() {
        UserProfileFragment.instance.onProfileUpdated()
    }

    fun on2FaKeySuccess() {
        UserProfileFragment.instance.on2FaKeySuccess()
    }
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_manage_user_profile
    }
    companion object {
        lateinit var instance:ManageUserProfile
    }

}
