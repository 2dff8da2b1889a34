/*
 * Runs the two-factor step of login in one of two modes. Setup mode shows the key text, a QR code,
 * a copy button, an authenticator link and an optional skip. Verify mode only asks for the pin.
 * initializeViews picks the mode from the fragment arguments, stores the driver id on the Request
 * instance and wires the listeners. The verify button's label then decides whether the entered
 * code is sent as "verify" or "enable" through Request.verifyEnableDisable2Fa. Skipping is
 * reported to LoginProcessActivity.instance and sends no request.
 */
package com.zalvalor.trackn

import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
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

import com.mukesh.OtpView
import com.zalvalor.ExternalFiles.Request.Request
import com.zalvalor.helper.AppConstants

import org.json.JSONObject

class Verify2FAFragment : Fragment() {
    var request: Request? = null
    var driverId: String? = null
    var is2FAMandatory: String? = null
    var userKey: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.fragment_two_factor_auth_instruction, container, false)
        initializeViews(view!!)
        return view
    }

    private fun initializeViews(view: View) {
        request = Request.getInstance(activity)
        val tv_userKey = view.findViewById<TextView>(R.id.user_key)
        val tv_gaLink = view.findViewById<TextView>(R.id.google_auth_app_link)
        val tv_userEmail = view.findViewById<TextView>(R.id.user_email)
        val btn_copyText = view.findViewById<Button>(R.id.copy_text)
        val btn_verify = view.findViewById<Button>(R.id.verify_code)
        val ll = view.findViewById<LinearLayout>(R.id.onEnable_login)
        val iv_qr_code = view.findViewById<ImageView>(R.id.qr_coder)
        val et_otp = view.findViewById<OtpView>(R.id.et_otp)
        val tv_title = view.findViewById<TextView>(R.id.title)
        val btn_skip = view.findViewById<Button>(R.id.btn_skip)
        val counter_tv = view.findViewById<Button>(R.id.counter_tv)
        // Block long-press on the OTP field on Samsung devices
        if (Build.MANUFACTURER == "samsung") {
            // Returning true marks the long press as handled, so the field's default long-press
            // action does not run.
            et_otp.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    return true
                }
            })
        }
        if (arguments != null) {
            if (arguments!!.containsKey("DriverId")) {
                driverId = arguments!!.getString("DriverId")
                // If the "is2FAMandatory" key is present, the fragment is in setup mode and the
                // button reads "Enable"; the value "1" hides Skip, and any other value shows it.
                // Without that key the fragment is in verify mode and the setup section is hidden.
                if (arguments!!.containsKey("is2FAMandatory")) {
                    // userKey stays null when "user2FAKey" is absent, which leaves the key text
                    // and the QR code unset.
                    if (arguments!!.containsKey("user2FAKey")){
                        userKey = arguments!!.getString("user2FAKey")
                    }
                    btn_verify.setText("Enable")
                    is2FAMandatory = arguments!!.getString("is2FAMandatory")
                    val msg = "To setup two-step verification, please follow these steps.\n"
                    tv_title.setText(msg)
                    if (is2FAMandatory!!.matches("1".toRegex())) {
                        btn_skip.setVisibility(View.GONE)
                    } else {
                        btn_skip.setVisibility(View.VISIBLE)
                    }
                    ll.setVisibility(View.VISIBLE)
                } else {
                    btn_verify.setText("Verify")
                    tv_title.setText("2 Factor Authentication is Enabled, Please Verify your Pin")
                    btn_skip.setVisibility(View.GONE)
                    ll.setVisibility(View.GONE)
                    counter_tv.setText("2")
                }
                // This is set only when "DriverId" is present, on the same Request object from
                // getInstance that the verify click later calls.
                request!!.driverId = driverId
            }
            if (tv_userKey != null) {
                if (userKey != null) tv_userKey.setText("Key : $userKey")
            }
        }
        btn_copyText.setOnClickListener(View.OnClickListener {
           val clipboard:ClipboardManager =activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
           clipboard.text=userKey
            Toast.makeText(activity,"Copied", Toast.LENGTH_LONG).show()
        })
        tv_gaLink.setTextColor(activity.resources.getColor(R.color.white))
        tv_gaLink.setOnClickListener(View.OnClickListener {
            openApp(activity!!, "com.google.android.apps.authenticator2")
        })
        btn_skip.setOnClickListener(View.OnClickListener {
            // Skip does not check any code; it reports "Skip" with the enable constant to
            // LoginProcessActivity, which must already have set its instance.
            LoginProcessActivity.instance.RequestSecureFinished(
                AppConstants.driver,
                AppConstants.Verify_2FA_Fragment_Enable,
                "Skip"
            )
        })
        btn_verify.setOnClickListener(View.OnClickListener {
            val fa_code = et_otp.getText().toString()
            var requestFor: String? = null
            // Only a code of exactly six characters is sent; shorter, longer or empty input is
            // ignored without any message.
            if (!fa_code.matches("".toRegex()) && fa_code.length == 6) {
                val requestBody = JSONObject()
                requestBody.put("Code", fa_code)
                // The button text set in initializeViews acts as the mode flag: "Verify" sends
                // type "verify" with Verify_2FA_Fragment, and any other text sends "enable" with
                // Verify_2FA_Fragment_Enable.
                if (btn_verify.getText().matches("Verify".toRegex())) {
                    requestFor = AppConstants.Verify_2FA_Fragment
                    requestBody.put("Type", "verify")
                } else {
                    requestFor = AppConstants.Verify_2FA_Fragment_Enable
                    requestBody.put("Type", "enable")
                }
                request!!.verifyEnableDisable2Fa(requestFor, requestBody)
            }
        })
        if (userKey!=null) {
            // Encodes the user key as text into a 150-pixel QR bitmap for an authenticator app to
            // scan.
            val qrgEncoder: QRGEncoder = QRGEncoder(userKey!!, null, "TEXT_TYPE", 150)
            val bitmap: Bitmap = qrgEncoder.encodeAsBitmap()
            iv_qr_code!!.setImageBitmap(bitmap)
        }
    }

    private fun openApp(ctx: Activity, packageName: String?) {
        val manager = ctx.packageManager
        var i = manager.getLaunchIntentForPackage(packageName!!)
        if (i == null) {
            try {
                ctx.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                ctx.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
            return
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        ctx.startActivity(i)
    }
}
