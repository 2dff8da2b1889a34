/*
 * Collects one hourly-hire record (start and end time, location, description, quantity) and
 * appends it as a JSON object to the entry array held by JobHelper. Views and click listeners are
 * wired in onCreateView. The helpers are fetched later in onActivityCreated, so the listeners only
 * use jobHelper and hourlyTimerHelper once they are clicked. Times are picked in a date-time
 * dialog that starts no earlier than the job's date, are formatted in populateTimeFields and are
 * checked so the start is never after the end. Field text survives recreation through
 * JobHelper.hourlyHireEntryBundle, which is written on save-state and cleared on save, on back,
 * and when a new start time is picked.
 */
package com.zalvalor.job

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.zalvalor.helper.AppConstants
import com.zalvalor.helper.HourlyTimerHelper
import com.zalvalor.helper.JobHelper
import com.zalvalor.helper.LocationHelper
import com.zalvalor.helper.MyHelper
import com.zalvalor.trackn.R
import com.zalvalor.util.TruckEditText
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The screen is left for JobHourlyHireFragment either by the back button or after a confirmed
 * save, and both paths empty the shared draft bundle first.
 */
class JobHourlyHireEntryFragment : BaseFragment() {
    var instance: JobHourlyHireEntryFragment? = null
    var jobHelper: JobHelper? = null
    var myHelper: MyHelper? = null
    var locationHelper: LocationHelper? = null
    /**
     * Millisecond values from hourlyTimerHelper for the two time fields; populateTimeFields
     * compares them and the save handler subtracts them.
     */
    var timeStart: Long = 0
    var timeEnd: Long = 0
    private var editTextTag: Int = 0 // flag for detecting which EditText has been clicked

    /**
     * Parsed from the "currentJobDetail" argument string; its Job_Date sets the earliest date the
     * picker offers, so dateTimePickerManager needs it set.
     */
    var currentJobDetail: JSONObject? = null
    var etStartTimeC: TruckEditText? = null
    var etEndTimeC: TruckEditText? = null
    var etvLocationTag: TruckEditText? = null
    var etvDescription: TruckEditText? = null
    var etvQuantity: TruckEditText? = null
    var btnSaveEntry: Button? = null
    /**
     * btnSubmit and btnback are looked up on the host activity rather than rootView, so this
     * fragment reconfigures controls that belong to the activity's layout.
     */
    var btnSubmit: ImageView? = null
    var btnback: ImageView? = null

    override fun getCurrentFragmentName(): String = "JobHourlyHireEntryFragment"

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_job_hourly_hire_entry
    }

    /**
     * Built with the activity in initializeClasses; every text-to-milliseconds conversion and the
     * day, year, hour and minute text in populateTimeFields go through it.
     */
    var hourlyTimerHelper: HourlyTimerHelper? = null

    /**
     * Runs after onCreateView, so the helpers are assigned after the listeners exist but before
     * any can fire; onViewStateRestored, which needs jobHelper, comes after it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeClasses()
    }

    /**
     * Copies the five field texts into the outgoing bundle and also keeps that bundle on
     * JobHelper, so they can be refilled even when the fragment is recreated without a saved
     * state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("jobStartTime", etStartTimeC!!.text.toString())
        outState.putString("jobEndTime", etEndTimeC!!.text.toString())
        outState.putString("locationDescription", etvLocationTag!!.text.toString())
        outState.putString("description", etvDescription!!.text.toString())
        outState.putString("quantity", etvQuantity!!.text.toString())
        jobHelper!!.hourlyHireEntryBundle = outState
    }

    /**
     * Refills the five fields from the system bundle when one is given, otherwise from the copy on
     * JobHelper; with neither, the fields keep what the layout gave them.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState == null && (jobHelper == null || jobHelper!!.hourlyHireEntryBundle == null)) {
            return
        }
        // A system bundle replaces the shared copy, so both sources hold the same values after a
        // restore.
        if (savedInstanceState != null) jobHelper!!.hourlyHireEntryBundle = savedInstanceState
        if (etStartTimeC != null)
            etStartTimeC!!.setText(jobHelper!!.hourlyHireEntryBundle.getString("jobStartTime"))
        etEndTimeC!!.setText(jobHelper!!.hourlyHireEntryBundle.getString("jobEndTime"))
        etvLocationTag!!.setText(jobHelper!!.hourlyHireEntryBundle.getString("locationDescription"))
        etvDescription!!.setText(jobHelper!!.hourlyHireEntryBundle.getString("description"))
        etvQuantity!!.setText(jobHelper!!.hourlyHireEntryBundle.getString("quantity"))
    }

    /**
     * Inflates the layout and wires views and listeners; the saved state is passed along, but the
     * fields are refilled later in onViewStateRestored.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var rootView: View? = inflater.inflate(R.layout.fragment_job_hourly_hire_entry, container, false)
        initializeViews(rootView, savedInstanceState)
        return rootView
    }

    private fun initializeViews(rootView: View?, savedInstanceState: Bundle?) {
        if (arguments != null) {
            currentJobDetail = JSONObject(arguments!!.getString("currentJobDetail"))
        }
        AppConstants.curFragmentName = "JobHourlyHireEntryFragment"
        val calender_control_start_he = rootView!!.findViewById(R.id.calender_control_start_he) as ImageView
        val calender_control_end_he = rootView!!.findViewById(R.id.calender_control_end_he) as ImageView
        etStartTimeC = rootView!!.findViewById(R.id.etv_stat_time) as TruckEditText
        etEndTimeC = rootView!!.findViewById(R.id.etv_end_time) as TruckEditText
        etvLocationTag = rootView!!.findViewById(R.id.etv_location_tag) as TruckEditText
        etvDescription = rootView!!.findViewById(R.id.etv_description) as TruckEditText
        etvQuantity = rootView!!.findViewById(R.id.etv_quantity) as TruckEditText

        btnSaveEntry = rootView!!.findViewById(R.id.btn_save_entry) as Button
        // These two come from the activity, so the fragment must already be attached when
        // onCreateView runs.
        btnback = activity!!.findViewById(R.id.btn_back) as ImageView
        btnSubmit = activity!!.findViewById(R.id.btn_comment) as ImageView

      btnback!!.visibility = View.VISIBLE
      btnback!!.setOnClickListener {
          // Dropping the draft copy before leaving means a later visit does not refill these
          // values.
          jobHelper!!.hourlyHireEntryBundle = Bundle()
          var bundle = Bundle()
          bundle.putString("jobType", "hourlyHire")
          JobHourlyHireFragment().setArguments(bundle)
          // The bundle tells JobHourlyHireFragment that the job type is hourlyHire.
          DoJob.instance.replaceFragment(
              JobHourlyHireFragment(),
              "JobHourlyHireFragment",
              bundle,
              false
          )
      }
        // The comment button stays hidden while this form is shown.
        btnSubmit!!.visibility = View.GONE

        calender_control_start_he.setOnClickListener {
            // Picking a new start discards the saved draft copy, so earlier values are no longer
            // restored after this point.
            jobHelper!!.hourlyHireEntryBundle = Bundle()
            editTextTag = 1
            dateTimePickerManager()
        }

        calender_control_end_he.setOnClickListener {
            // The end can only be chosen once a start is shown, because populateTimeFields checks
            // the end against the start.
            if (etStartTimeC!!.getText().toString().matches("".toRegex())) {
                Toast.makeText(activity, "Please Add Start Time First", Toast.LENGTH_LONG).show()
            } else {
                editTextTag = 2
                dateTimePickerManager()
            }
        }

        btnSaveEntry!!.setOnClickListener {
            // The shared array is created on the first save and then grows with every confirmed
            // entry.
            if (jobHelper!!.arrHourlyHireEntries == null) jobHelper!!.arrHourlyHireEntries = JSONArray()

            // Matching the empty pattern is true only for zero-length text, so a field holding
            // only spaces passes this check.
            if (etStartTimeC!!.getText().toString().matches("".toRegex()) || etEndTimeC!!.getText().toString().matches("".toRegex()) || etvLocationTag!!.getText().toString().matches("".toRegex()) || etvDescription!!.getText().toString().matches("".toRegex()) || etvQuantity!!.getText().toString().matches("".toRegex())) {
                Toast.makeText(
                    activity,
                    "Some fields are empty, Make sure you fill all the details",
                    Toast.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }
            // Nothing is stored until the user confirms; Review just closes the dialog and leaves
            // the fields as they are.
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle("Message")
            builder.setMessage("Are you sure you want to proceed with these details ? once done they are not editable")
            builder.setPositiveButton("Proceed") { dialog, which ->
                val `object` = JSONObject()
                // timeStart and timeEnd are re-read from the fields, so times refilled from saved
                // state are counted as well.
                timeStart = hourlyTimerHelper!!.getTimeInMilliseconds(etStartTimeC!!.getText().toString(), "1")
                timeEnd = hourlyTimerHelper!!.getTimeInMilliseconds(etEndTimeC!!.getText().toString(), "1")
                // A start at 09:00 and an end at 11:30 differ by 9,000,000 ms, which
                // parseDateToHrs turns into the value stored as totalTime.
                val timeDiff = timeEnd - timeStart
                val totalTime = hourlyTimerHelper!!.parseDateToHrs(timeDiff)
                `object`.put("startTime", etStartTimeC!!.getText().toString())
                `object`.put("endTime", etEndTimeC!!.getText().toString())
                `object`.put("location", etvLocationTag!!.getText().toString())
                `object`.put("description", etvDescription!!.getText().toString())
                `object`.put("quantity", etvQuantity!!.getText().toString())
                `object`.put("totalTime", totalTime)

                // The entry keeps the raw text of both time fields alongside the computed
                // totalTime.
                jobHelper!!.arrHourlyHireEntries.put(`object`)
                // Clearing the draft copy before replacing the fragment keeps these values from
                // being refilled into the next empty form.
                jobHelper!!.hourlyHireEntryBundle = Bundle()
                dialog.dismiss()
                DoJob.instance.replaceFragment(
                    JobHourlyHireFragment(),
                    "JobHourlyHireFragment"
                )
            }
            builder.setNegativeButton("Review") { dialog, which -> dialog.dismiss() }
            builder.show()
        }
    }

    /**
     * Assigns the shared helpers and a new HourlyTimerHelper; it is called from onActivityCreated,
     * so the activity is available to the helpers built from it.
     */
    private fun initializeClasses() {
        AppConstants.curFragmentName = "JobHourlyHireEntryFragment"
        instance = this
        jobHelper = JobHelper.getInstance()
        myHelper = MyHelper.getInstance(activity)
        locationHelper = LocationHelper.getInstance()
        hourlyTimerHelper = HourlyTimerHelper(activity)
    }

    /**
     * Opens a bottom-sheet picker in 15-minute steps whose earliest date is midnight of Job_Date.
     * The chosen date is split into parts and handed to populateTimeFields, which fills the field
     * selected by editTextTag.
     */
    fun dateTimePickerManager() {
        var DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

        try {
            val truncated_Curr_date = currentJobDetail!!.getString("Job_Date")
            // Job_Date is expected as yyyy-MM-dd; appending a zero time lets it parse with
            // DATE_FORMAT, so any time on the job's day or later can be picked.
            val curr_date = "$truncated_Curr_date 00:00:00"
            var sdf = SimpleDateFormat(DATE_FORMAT)
            try {
                val parse_curr_dt = sdf.parse(curr_date)
                (SingleDateAndTimePickerDialog.Builder(activity)
                    .bottomSheet()
                    .curved()
                    .minutesStep(15)
                    .displayYears(false)
                    .minDateRange(parse_curr_dt)
                    .mainColor(Color.parseColor("#25b7e0"))
                    .backgroundColor(Color.parseColor("#FFFFFF"))
                    .titleTextColor(Color.parseColor("#25b7e0"))
                    .curved()
                    .title("Please Select Date And Time")
                    .listener(SingleDateAndTimePickerDialog.Listener { date ->
                        var cal = Calendar.getInstance()
                        cal.time = date

                        // Calendar.MONTH counts from 0, so March arrives as 2 and is stored as 3.
                        var month = cal.get(Calendar.MONTH)
                        month = month + 1

                        val jsonObject = JSONObject()

                        try {
                            jsonObject.put("year", cal.get(Calendar.YEAR))
                            jsonObject.put("monthOfYear", month)
                            jsonObject.put("dayOfMonth", cal.get(Calendar.DAY_OF_MONTH))
                            jsonObject.put("hourOfDay", cal.get(Calendar.HOUR_OF_DAY))
                            jsonObject.put("minute", cal.get(Calendar.MINUTE))
                            jsonObject.put("second", 0)
                            // populateTimeFields decides which field to fill from the editTextTag
                            // field itself, not from this copy.
                            jsonObject.put("editTextTag", editTextTag)
                            populateTimeFields(jsonObject)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }).display())
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds dd-MM-yyyy HH:mm:00 text from the parts, then writes it into the start or the end
     * field when the order of the two times allows it, and empties that field when it does not.
     */
    private fun populateTimeFields(jsonObject: JSONObject) {
        try {
            // The parts were stored as ints; getString gives their decimal text, which parseInt
            // turns back into numbers.
            val month = Integer.parseInt(jsonObject.getString("monthOfYear"))
            val day = Integer.parseInt(jsonObject.getString("dayOfMonth"))
            val year = Integer.parseInt(jsonObject.getString("year"))
            val hour = Integer.parseInt(jsonObject.getString("hourOfDay"))
            val min = Integer.parseInt(jsonObject.getString("minute"))

            var selectedMonth = month.toString()
            val selectedDay: String
            val selectedHour: String
            val selectedMin: String

            // Only the month is padded here: 3 becomes "03" while 11 stays "11". The other parts
            // go through putZeroWithDate.
            if (month < 10) {
                selectedMonth = "0$selectedMonth"
            }

            selectedDay = hourlyTimerHelper!!.putZeroWithDate(day)
            val selectedYear = hourlyTimerHelper!!.putZeroWithDate(year)
            selectedHour = hourlyTimerHelper!!.putZeroWithDate(hour)
            selectedMin = hourlyTimerHelper!!.putZeroWithDate(min)

            // Seconds are always 00; this day-month-year text is what getTimeInMilliseconds later
            // reads back for the checks and for the total.
            val set_date = "$selectedDay-$selectedMonth-$selectedYear $selectedHour:$selectedMin:00"

            if (editTextTag == 1) {
                // With no end yet there is nothing to compare against, so the start is accepted as
                // picked.
                if (etEndTimeC!!.getText().toString().matches("".toRegex())) {
                    etStartTimeC!!.setText(set_date)
                    timeStart = hourlyTimerHelper!!.getTimeInMilliseconds(set_date, "1")
                } else {
                    timeEnd = hourlyTimerHelper!!.getTimeInMilliseconds(
                        etEndTimeC!!.getText().toString(),
                        "1"
                    )
                    timeStart = hourlyTimerHelper!!.getTimeInMilliseconds(set_date, "1")
                    // Only a strictly later start is refused, so equal start and end times are
                    // kept; a refused start empties the start field.
                    if (timeStart > timeEnd) {
                        Toast.makeText(
                            activity,
                            "End Time Should Be Greater Than Start Time",
                            Toast.LENGTH_LONG
                        ).show()
                        etStartTimeC!!.setText("")
                    } else {
                        etStartTimeC!!.setText(set_date)
                    }
                }
            }

            if (editTextTag == 2) {
                // When a start time is shown, timeStart is re-read from the start field;
                // otherwise the value stored when the start was picked is used.
                if (!etStartTimeC!!.getText().toString().matches("".toRegex())) {
                    timeStart = hourlyTimerHelper!!.getTimeInMilliseconds(
                        etStartTimeC!!.getText().toString(),
                        "1"
                    )
                }
                timeEnd = hourlyTimerHelper!!.getTimeInMilliseconds(set_date, "1")
                // Same rule as for the start: a start at 10:00 with a picked end at 09:45 is
                // refused and the end field is emptied, while 10:00 to 10:00 is kept.
                if (timeStart > timeEnd) {
                    Toast.makeText(
                        activity,
                        "End Time Should Be Greater Than Start Time",
                        Toast.LENGTH_LONG
                    ).show()
                    etEndTimeC!!.setText("")
                } else {
                    etEndTimeC!!.setText(set_date)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

}
