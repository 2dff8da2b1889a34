/*
 * Fragment that inflates its layout and hands the view, host activity and a location tag to a
 * DriverPinHelper, then forwards PIN update responses to that helper through a static instance.
 */
package com.zalvalor.trackn

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvalor.helper.DriverPinHelper

class DriverDocumentPin : Fragment() {
    var driverPinHelper: DriverPinHelper? = null
    companion object {
        @JvmStatic
        lateinit var instance: DriverDocumentPin
    }

    init {
        // Set here and again in onCreate, so instance refers to the most recently constructed or
        // created fragment.
        instance = this
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_driver_document_pin, container, false)
        val locationTag = arguments.getString("locationTag")
        driverPinHelper = DriverPinHelper(activity,rootView,locationTag)
        driverPinHelper!!.init(rootView)
        return rootView
    }

    fun onPinUpdation(response: String){
        // Throws if called before onCreateView has created the helper.
        driverPinHelper!!.onPinUpdation(response)
    }
}
