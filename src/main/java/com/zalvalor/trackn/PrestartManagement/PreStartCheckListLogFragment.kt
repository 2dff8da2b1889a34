/*
 * Shows a list of prestart checklist log entries passed in through the fragment arguments.
 * onCreateView inflates the layout and hands it to initView. initView reads a JSON array string
 * stored under "arrayHistory" and turns each element into a CheckListLogData. It then binds the
 * resulting list to the ListView through CheckListLogAdapter.
 */
package com.zalvalor.trackn.PrestartManagement

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.zalvalor.adapters.CheckListLogAdapter
import com.zalvalor.helper.MyHelper
import com.zalvalor.model.CheckListLogData
import com.zalvalor.trackn.R

import org.json.JSONArray

class PreStartCheckListLogFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pre_start_check_list_log, container, false)
        initView(view)
        return view
    }

    /**
     * Records this fragment's name in the shared MyHelper.fragmentLocation field each time the
     * view is created. If there are no arguments, or no "arrayHistory" key, the ListView gets no
     * adapter and stays empty.
     */
    private fun initView(view: View) {
        MyHelper.fragmentLocation = "PrestartCheckListLogFragment"
        val listView = view.findViewById(R.id.listview_checklist_log) as ListView
        if (arguments != null) {
            if (arguments!!.containsKey("arrayHistory")) {
                val arrayLog =
                    JSONArray(arguments!!.getString("arrayHistory"))
                val chkHistory =
                    ArrayList<CheckListLogData>()
                // Elements are added in array order, so index 0 of the JSON becomes the first row,
                // and an empty array gives an empty list.
                for (i in 0 until arrayLog.length()) {
                    chkHistory.add(
                        CheckListLogData(
                            arrayLog.getJSONObject(i)
                        )
                    )
                }
                val preStartLogAdapter = CheckListLogAdapter(activity, chkHistory)
                listView.adapter = preStartLogAdapter
            }
        }

    }

}
