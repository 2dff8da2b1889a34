/*
 * Shows the two-factor setup screen. It reads a stored secret key and email from the "logindata"
 * preferences and renders the key as a QR bitmap. The user can copy the key, open the
 * authenticator package, or submit a six-digit code for verification. The "authState" argument
 * chooses between the enable and disable flows, which changes what is visible and the "Type" sent
 * with the code. Views are bound in intializeViews before populateValues runs, because
 * populateValues writes into those views.
 */
package com.zalvalor.trackn.UserProfile.Fragments

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidmads.library.qrgenearator.QRGEncoder

import androidx.fragment.app.Fragment

import com.mukesh.OtpView
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.helper.AppConstants
import com.zalvalor.trackn.R
import com.zalvalor.trackn.UserProfile.ManageUserProfile

import org.json.JSONObject

class TwoFactorAuthInstructionFragment : Fragment() {

    var loginPreferences: SharedPreferences? = null
    var editoLoginPrefs: SharedPreferences.Editor? = null
    var userKey: TextView? = null
    var userEmail: TextView? = null
    var googleAuthLink: TextView? = null
    var copyText: Button? = null
    var verifyCode: Button? = null
    var request: Request? = null
    var verificationCode: OtpView? = null
    var qrCoder: ImageView? = null
    var authState: String? = null
    var onEnableLogin: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records this fragment's name on the shared ManageUserProfile instance in onCreate,
        // before any view exists.
        ManageUserProfile.instance.currentFragment = "TwoFactorAuthInstructionFragment"

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_two_factor_auth_instruction, container, false)
        intializeViews(view)
        return view
    }

    private fun intializeViews(view: View) {
        loginPreferences = activity!!.getSharedPreferences("logindata", Context.MODE_PRIVATE)
        editoLoginPrefs = loginPreferences!!.edit()
        request = Request.getInstance()
        userKey=view.findViewById(R.id.user_key)
        googleAuthLink=view.findViewById(R.id.google_auth_app_link)
       userEmail=view.findViewById(R.id.user_email)
        copyText=view.findViewById(R.id.copy_text)
        verifyCode=view.findViewById(R.id.verify_code)
        verificationCode=view.findViewById(R.id.et_otp)
        onEnableLogin=view.findViewById(R.id.onEnable_login)
        qrCoder=view.findViewById(R.id.qr_coder)
        // The skip button is hidden on every path through this screen.
        view.findViewById<Button>(R.id.btn_skip).visibility=View.GONE
        val counterTv:Button=view.findViewById(R.id.counter_tv)
        if(arguments!=null){
            // Callers must pass an "authState" string in the arguments, because it is dereferenced
            // unconditionally when choosing the layout and again on verify.
            authState=arguments!!.getString("authState")
        }
        googleAuthLink!!.setOnClickListener {
            openApp(activity!!,"com.google.android.apps.authenticator2")
        }
        // Tapping the key text and tapping the copy button do the same thing: both put the
        // displayed key on the clipboard.
        userKey!!.setOnClickListener{
            val clipboard = getContext()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setText(userKey!!.getText())
            Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        copyText!!.setOnClickListener{
            val clipboard = getContext()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setText(userKey!!.getText())
            Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }

        // matches needs the whole string to equal "enable", so "Enable" or "disable" both take the
        // else branch. That branch hides the enable-only section and sets the step counter to "2".
        if(authState!!.matches("enable".toRegex())) {
            onEnableLogin!!.visibility=View.VISIBLE

        }else{
            onEnableLogin!!.visibility=View.GONE
            counterTv.text = "2"
        }

        // Runs after every view above is bound, since it fills userKey, userEmail and qrCoder.
        populateValues()
        verifyCode!!.setOnClickListener{
            val codeEntered:String=verificationCode!!.getText().toString()
            // Only exactly six characters pass, and an empty entry already fails the length test.
            // For example, "12345" shows the toast and sends nothing.
            if(codeEntered.matches("".toRegex())||codeEntered.length!=6){
                Toast.makeText(getContext(),"Please enter Google Authenticated Code to Continue", Toast.LENGTH_SHORT).show()
            }else {
                // The profile state is set here, before the request is sent, from the requested
                // action rather than from any server reply.
                if(authState!!.matches("enable".toRegex()))
                    ManageUserProfile.instance.authState = "Enabled"
                else
                    ManageUserProfile.instance.authState = "Disabled"


                // For an enable flow with code 123456 the body is
                // {"Code":"123456","Type":"enable"}.
                val request_json = JSONObject()
                request_json.put("Code", codeEntered)
                request_json.put("Type",authState)
                request!!.verifyEnableDisable2Fa(AppConstants.TWO_FACTOR_AUTH_FRAGMENT,request_json)
            }
        }
    }

    private fun populateValues(){
        // Stored values replace the layout text only when they are non-empty. Otherwise the text
        // the layout already holds stays.
        if (!loginPreferences!!.getString("2FASecretKey","")!!.matches("".toRegex())) {
            userKey!!.text = loginPreferences!!.getString("2FASecretKey","")

        }
        if (!loginPreferences!!.getString("driverEmail", "")!!.matches("".toRegex())) {
            userEmail!!.text = loginPreferences!!.getString("driverEmail", "")

        }
        // The QR encodes whatever userKey currently shows, including the layout text if no key was
        // stored.
        val data = userKey!!.text.toString()
        val qrgEncoder = QRGEncoder(data, null, "TEXT_TYPE", 150)
        val bitmap = qrgEncoder.encodeAsBitmap()
        qrCoder!!.setImageBitmap(bitmap)

    }

    fun openApp(context: Context, packageName: String) {
        val manager = context.packageManager
        var i = manager.getLaunchIntentForPackage(packageName)
        if (i == null) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (anfe: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
            return
        }
        // Adds the launcher category to the launch intent returned by the package manager before
        // starting it.
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        context.startActivity(i)
    }

}
