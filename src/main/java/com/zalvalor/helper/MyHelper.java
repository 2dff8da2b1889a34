/*
 * Holds app-wide state in static fields and offers static and instance helpers for the job, login
 * and tracking screens: reading values out of JSON, formatting the current time in several date
 * patterns, checking connectivity, writing bitmaps as JPEG files with a stamped resolution,
 * steering the soft keyboard around edit texts, and keeping typed values in static slots.
 * getInstance creates one shared instance lazily and, on every call, replaces the static context,
 * which setEditTextFocus later uses to reach the input method service. Several helpers read the
 * "logindata" shared preferences. Errors are mostly caught and printed, some also recorded with
 * Crashlytics, rather than thrown.
 */
package com.zalvalor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper.SwapHelper;
import com.zalvalor.InnerModules.SwapJobsModule.SwapJobMaster.SwapJobsActivity;
import com.zalvalor.job.DepotJobActivity;
import com.zalvalor.job.DoJob;
import com.zalvalor.model.ContactAddressData;
import com.zalvalor.model.PreStartCheckList;
import com.zalvalor.trackn.JobAcceptanceActivity;
import com.zalvalor.trackn.JobListTest;
import com.zalvalor.trackn.LoginScreenFragment;
import com.zalvalor.trackn.SettingsActivity;
import com.zalvalor.trackn.VehichleTrackingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHelper {

	public static Context baseContext;
	public static String bacTextMessage = "BREATHLYSER";
	public static String fragmentLocation = "";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static MyHelper instance = null;
	/**
	 * Shared by every caller: both the constructor and getInstance overwrite it, so it holds
	 * whichever context was passed last.
	 */
	public static Context context;
	public int camID = 100;
	public int radioGroupCheckedID = 0;
	public String imei = "";
	public String deviceId = "";
	public String apiLevel = "";
	public String osRelease = "";
	public String deviceModel = "";
	public String resolution = "";
	public String udid = "";
	public StringBuilder imeiNumbers = new StringBuilder();
	public boolean isSearchInProgress = false;
	public static Context swapJobContext;
	public static Context doJobContext;

	public static boolean isBackTrackViewCreated = false;
	/**
	 * Zero means the in-memory login time is unset, so getCurrentWorkingTime falls back to the
	 * value stored in preferences.
	 */
	public static long driverLoginTime = 0;
	/**
	 * Milliseconds subtracted from the time elapsed since login in getCurrentWorkingTime.
	 */
	public static long totalBreakTime = 0;
	public static ArrayList<SwapHelper> arrSwapHelper = new ArrayList<>();

	public static  JSONObject jsonVehicle;

	public static boolean swapSender = false;
	public static boolean swapFinish = false;
	/**
	 * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
	 */
	public static long totalTimeCountInMilliseconds = 15 * 60 * 1000;
	public static String swapLegMode="";
	public static boolean isPlanSwapMode = false;
	public static boolean isImageDone = false;
	public static int acceptTimerCount;
	public static boolean isBreakInProgress = false;
	public static boolean isViewCreated = false;
	public static long nextBreakTime = 0;
	public static boolean isDoJobActivity = false;
	public static boolean isServerProtocolChecked = false;
	public static String strCheckListHistoryResponse = "";
	public static boolean isJobInProgress = false;
	public static String vechicleValue;
	public static ArrayList<PreStartCheckList> arrayPrestartChecklist = new ArrayList<PreStartCheckList>();
	public static int unReadMsg = 0;
	public static int acceptJobCount = 0;
	public static boolean isJobListDateChanged = false;
	public static boolean isNewJobAssigned = false;
	public static boolean isTodayNewJobWaitingAcceptance = false;
	public static boolean isShiftEnded = false;
	public static ArrayList<String> barrelUpdateUrl = new ArrayList<String>();
	public static int cMMRadioIndex = -1;
	public static String odometerReading = "";
	public static long jobStartTime = 0;
	public static long startRefuelingTime = 0;
	public static long startWashingTime = 0;
	public static String fuelDocketPrice = "";
	public static String fuelDocketQuantity = "";
	public static String startingTime = "";
	public static ContactAddressData selectedAddress = null;
	public static boolean isConfirmationChecked = false;
	public static String dthFragmentLocation = "";
	public static String consigneeName= "";
	public static String comment ="";
	public static Bundle resetPassFragState = null;
	public static Bundle inventoryReturnBundle = null;
	public static double truckLoadedWeight = 0;
	public static double truckWeightCubic = 0;
	public static double lastSearchLat;
	public static double lastSearchLon;


	public static boolean pinSubmitted = false;

	/**
	 * Five slots that setCmmEditTextValue and getCmmEditTextValue write and read by position.
	 */
	private static String cmmEditText1 = "", cmmEditText2 = "", cmmEditText3 = "", cmmEditText4 = "", cmmEditText5 = "";
	/**
	 * Login form values kept by setLoginScreenData; they are public, so they can also be read
	 * directly.
	 */
	public static String serverAddressText = "", password = "";
	private static String licenceNo = "";


	/**
	 * Instantiates a new my helper.
	 *
	 * @param Context            the context
	 */
	public MyHelper(Context Context) {
		// The constructor writes the static context, so building an instance directly also changes
		// the context every helper uses.
		context = Context;
	}

	/**
	 * Creates the instance only on the first call, and only then sets the isApiFirstCall flag in
	 * the jobDetailData preferences to false, so that reset happens once per process. Every call,
	 * first or not, replaces the static context with the argument before returning the same
	 * instance.
	 */
	public static MyHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MyHelper(context);
			SharedPreferences shared = context.getSharedPreferences(
					"jobDetailData", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("isApiFirstCall", false);
			editor.apply();
		}
		MyHelper.context = context;
		return instance;
	}

	public static String getFragmentLocation() {
		return fragmentLocation;
	}

	public static void setFragmentLocation(String Location) {
		fragmentLocation = Location;
	}

	/**
	 * Percent-encodes characters that are not URL-safe, so a space becomes %20; decodedString
	 * reverses it.
	 */
	public static String encodedString(String str) {
		return Uri.encode(str);

	}

	public static String decodedString(String str) {
		return Uri.decode(str);

	}

	/**
	 * Returns the key's value as text, or an empty string when the key is missing, holds JSON
	 * null, or reads as the empty array "[]". For {"n":5} the result is "5", and for {"n":[]} it
	 * is "". Any exception is printed and recorded with Crashlytics, and the empty string is
	 * returned.
	 */
	public static String checkStringIsNull(JSONObject object, String key) {
		String value = "";
		try {
			if (object.has(key) && !object.isNull(key)) {
				if (!object.getString(key).equals("[]")) {
					value = object.getString(key);
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Runs the same checks as the two-argument form, but falls back to initialValue instead of an
	 * empty string and only prints exceptions without recording them. checkShadowJobAssigned
	 * relies on this with a default of "0".
	 */
	public static String checkStringIsNull(JSONObject object, String key,
										   String initialValue) {
		String value = initialValue;
		try {
			if (object.has(key) && !object.isNull(key)) {
				if (!object.getString(key).equals("[]")) {
					value = object.getString(key);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Working time is tracked only when fatigueType in logindata is non-empty; otherwise the
	 * result is 0. The result is now minus login time minus totalBreakTime, in milliseconds.
	 * Logging in 8 hours ago with 30 minutes of breaks gives 7.5 hours, or 27000000. The static
	 * login time is used first, and the stored one only when the static value is 0.
	 */
	public static long getCurrentWorkingTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("logindata",
				Context.MODE_PRIVATE);
		// matches("") is true only for an empty string, so any stored fatigue type enables the
		// calculation.
		if (!preferences.getString("fatigueType", "").matches("")) {
			long loginTime = driverLoginTime != 0 ? driverLoginTime
					: preferences.getLong("driverLoginTime", 0);
			return System.currentTimeMillis() - loginTime - totalBreakTime;
		}
		return 0;
	}

	/**
	 * Pattern shared by getDateTime, getDateTimeUTC, getDateTime(int) and convertMilliToDateTime.
	 */
	private static final String defaultDateTimeFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Current device-local time in the default pattern.
	 */
	public static String getDateTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat(defaultDateTimeFormat,
				Locale.getDefault());
		return format.format(cal.getTime());
	}

	/**
	 * Uses the same pattern in UTC instead of device time, and returns an empty string if
	 * formatting throws.
	 */
	public static String getDateTimeUTC() {
		String stringUtcDateTime = "";
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat(defaultDateTimeFormat, Locale.getDefault());
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			stringUtcDateTime = format.format(cal.getTime());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringUtcDateTime;
	}


	/**
	 * Today's date as MM/dd/yyyy in device time.
	 */
	public static String getCreateJobFormat() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy",
				Locale.getDefault());
		return format.format(cal.getTime());
	}

	/**
	 * Method is used to get Current Date time in AUS format (i.e dd-MM-yyyy HH:mm:ss)
	 */
	public static String getAusDateTime() {
		// Local time with the day first and seconds included.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
				Locale.getDefault());
		return format.format(cal.getTime());
	}

	/**
	 * Reorders a yyyy-MM-dd HH:mm value into dd-MM-yyyy HH:mm and returns null when the text
	 * cannot be parsed. DateFormat.parse stops after the minutes, so a trailing :ss in the input
	 * is accepted and dropped.
	 */
	public static String getAusDateTime(String serverDateTime) {
		SimpleDateFormat sdfSource = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.getDefault());
		Date date;
		String strDate = null;

		try {
			date = sdfSource.parse(serverDateTime);
			SimpleDateFormat sdfDestination = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm", Locale.getDefault());
			strDate = sdfDestination.format(date);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return strDate;
	}

	/**
	 * Method is used to get AUS Date i.e "dd-MM-yyyy"
	 */
	public static String getAusDate(String serverDate) {
		// Turns yyyy-MM-dd into dd-MM-yyyy, or returns null if the input does not parse.
		SimpleDateFormat sdfSource = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		Date date;
		String strDate = null;

		try {
			date = sdfSource.parse(serverDate);
			SimpleDateFormat sdfDestination = new SimpleDateFormat(
					"dd-MM-yyyy", Locale.getDefault());
			strDate = sdfDestination.format(date);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return strDate;
	}


	/** Returns the current date time shifted by the given number of seconds. */
	public static String getDateTime(int second) {
		Calendar cal=Calendar.getInstance();
		// Calendar.add carries over into larger fields, so 90 moves the time 1 minute 30 seconds
		// ahead. A negative value moves it back, crossing midnight when needed.
		cal.add(Calendar.SECOND, second);
		SimpleDateFormat format = new SimpleDateFormat(defaultDateTimeFormat,
				Locale.getDefault());
		return format.format(cal.getTime());
	}

	/**
	 * Today's date only, as yyyy-MM-dd in device time.
	 */
	public static String getDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		return format.format(cal.getTime());
	}

	/**
	 * Despite the name, returns the full date and time in the same pattern as getDateTime().
	 */
	public static String getTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return format.format(cal.getTime());
	}

	/**
	 * Formats epoch milliseconds in the device time zone using the default pattern.
	 */
	public static String convertMilliToDateTime(long dateTimeInMilli) {
		SimpleDateFormat format = new SimpleDateFormat(defaultDateTimeFormat,
				Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateTimeInMilli);
		return format.format(cal.getTime());

	}

	/**
	 * Only spaces are replaced, so a yyyy-MM-dd HH:mm:ss value becomes yyyy-MM-dd%20HH:mm:ss for a
	 * URL; other characters stay as they are.
	 */
	public static String removeSpaceInTime(String time) {
		return time.replace(" ", "%20");
	}

	/**
	 * Returns false when there is no active network, and otherwise whether that network reports
	 * itself available.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo()
				.isAvailable() : false;
	}

	/**
	 * Run async task.
	 *
	 * @param task            the task
	 * @param strings the params
	 */
	public static void runAsyncTask(AsyncTask task, String... strings) {
		// The thread-pool executor lets tasks run in parallel instead of being queued one after
		// another on the serial default. Executing the same task object a second time throws
		// IllegalStateException, which this method does not catch.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strings);
	}

	/**
	 * Starts the task without parameters unless it is already running. A finished task also cannot
	 * be executed again; the resulting exception is caught, printed and recorded.
	 */
	public static void runAsyncTaskWithout(AsyncTask task) {
		try {
			if (task.getStatus() != AsyncTask.Status.RUNNING) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public int densityDpi;


	/**
	 * Null gives false; otherwise the whole text must match the platform email pattern.
	 */
	public static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Checks if is network available.
	 *
	 * @param Context the context
	 * @return true, if is network available
	 */
	public static boolean isNetworkAvailable(Context Context) {
		ConnectivityManager cm = (ConnectivityManager) Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same check as the Activity overload.
		return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo()
				.isAvailable() : false;
	}

	/**
	 * Creates the folder and saves the bitmap as a JPEG file in it.
	 *
	 * @param folderName the folder name
	 * @return the file
	 */
	public File createFolder(String folderName, String fileName, Bitmap bitmap, Activity activity, String jobProductID, boolean isHighRes) {
		File file = null;
		// The folder sits under the public Pictures directory, and mkdirs creates any missing
		// parents.
		File path = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"TrackN/" + folderName);
		if (!path.exists()) {
			path.mkdirs();
		}

		// For these named folders the job product ID is appended to the file name, so fileName
		// "img" with ID "42" gives img42.jpg; any other folder name gives fileName.jpg. matches
		// compares the whole string as a pattern, and these names contain no pattern characters,
		// so it acts as equality.
		if (folderName.matches("POD")
				|| folderName.matches("POP")) {

			file = new File(path.getPath() + File.separator + fileName
					+ jobProductID + ".jpg");
		} else if (folderName.matches("Docket")) {
			file = new File(path.getPath() + File.separator + fileName
					+ jobProductID + ".jpg");
		} else if (folderName.matches("BreakDocket")) {
			file = new File(path.getPath() + File.separator + fileName
					+ jobProductID + ".jpg");
		} else if (folderName.matches("PreStart")) {
			file = new File(path.getPath() + File.separator + fileName
					+ jobProductID + ".jpg");
		} else if (folderName.matches("JobItem")) {
			file = new File(path.getPath() + File.separator + fileName
					+ jobProductID + ".jpg");
		} else if (folderName.matches("DeliveryType")) {
			file = new File(path.getPath() + File.separator + fileName
					+ jobProductID + ".jpg");
		} else if (folderName.matches("LoadRestraint")) {
			file = new File(path.getPath() + File.separator + fileName
					+ jobProductID + ".jpg");
		} else {
			file = new File(path.getPath() + File.separator + fileName
					+ ".jpg");
		}
		/** Method is used to Create Image File and
		 * Save the Bitmap to the Folder*/

		try {
			// High-resolution images go through saveBitmapToJpg so their header carries 300 dpi;
			// otherwise the bitmap is written directly at quality 100.
			if (isHighRes) {
				saveBitmapToJpg(bitmap, file, 300);
			} else {
				FileOutputStream fileOutput = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);
					fileOutput.flush();
				} finally {
					fileOutput.close();
				}
			}

			// Asks the media scanner to index the folder so the image shows up in gallery apps;
			// this is skipped when no activity is given.
			if (activity != null) {
				activity.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://"
								+ Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
								+ "/TrackN/"
								+ folderName)));
			}

		} catch (final Exception e) {
			// Failures are recorded but not rethrown, so the returned File may point at nothing or
			// at a partly written file.
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Compresses into memory first so the header bytes can be patched before anything reaches
	 * disk. An IOException from opening or writing the file goes to the caller, and the stream is
	 * closed either way.
	 */
	public static void saveBitmapToJpg(Bitmap bitmap, File photo,
									   int dpi) throws IOException {

		ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteoutput);
		byte[] jpegBytes = byteoutput.toByteArray();

		setDpi(jpegBytes, dpi);

		FileOutputStream fileOutput = new FileOutputStream(photo);
		try {
			fileOutput.write(jpegBytes);
		} finally {
			fileOutput.close();
		}
	}


	/**
	 * Writes the dpi into the JFIF density fields of a JPEG image
	 *
	 * @param jpeg
	 * @param dpi
	 */
	private static void setDpi(byte[] jpeg, int dpi) {
		// Relies on the compressed bytes starting with a JFIF APP0 segment. In that segment,
		// offset 13 is the density unit (1 means dots per inch), and offsets 14-15 and 16-17 hold
		// horizontal and vertical density, high byte first. For 300 dpi, 300 >> 8 is 1 and 300 &
		// 0xff is 44.
		jpeg[13] = 1;
		jpeg[14] = (byte) (dpi >> 8);
		jpeg[15] = (byte) (dpi & 0xff);
		jpeg[16] = (byte) (dpi >> 8);
		jpeg[17] = (byte) (dpi & 0xff);
	}

	/**
	 * Returns Current Directory
	 *
	 * @param folderName
	 */
	public static File getCurrentDirectory(String folderName) {
		// Uses the same Pictures base as createFolder but under AppConstants.MAIN_FOLDER. The
		// folder is created if missing and returned whether or not creation succeeded.
		File path = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				AppConstants.MAIN_FOLDER + File.separator + folderName);

		if (!path.exists()) {
			path.mkdirs();
		}
		return path;
	}


	/**
	 * Returns 0 if the reading is below the previous one, 1 if it is less than
	 * 3000 above it, otherwise 2.
	 */
	public int isOdoReadingValidated(String newReading,
									 String previousOdoReading) {

		// Empty strings count as 0. With a previous reading of 10000, a new reading of 9500 gives
		// 0, 12000 gives 1 and 13000 gives 2. Non-numeric text makes parseDouble throw
		// NumberFormatException to the caller.
		double startReading = 0, previousReading = 0;

		if (!newReading.isEmpty())
			startReading = Double.parseDouble(newReading);
		if (!previousOdoReading.isEmpty())
			previousReading = Double.parseDouble(previousOdoReading);
		if (startReading < previousReading) {
			return 0;
		} else if (startReading < previousReading + 3000) {
			return 1;
		} else if (startReading >= previousReading + 3000) {
			return 2;
		}
		// Reached only when a comparison involves NaN, since the branches above cover every other
		// value.
		return 0;
	}


	/**
	 * Used to hide Keyboard.
	 */

	public void hideKeyBoard(Activity activity) {
		// Does nothing without an activity or a focused view, because the window token comes from
		// that view.
		if (activity != null && activity.getCurrentFocus()!= null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getApplicationWindowToken(), 0);
		}
	}


	/**
	 * Sets TYPE_NULL so focusing the field raises no keyboard. The first touch restores a real
	 * input type chosen by keyboardType, moves the cursor to the end and returns false so normal
	 * touch handling continues. keyboardType is matched against the AppConstants keyboard
	 * constants, and anything else gives plain text.
	 */
	public void hideKeyBoard(final EditText editText, final String keyboardType) {
		if (editText != null) {
			editText.setInputType(InputType.TYPE_NULL);
			editText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					editText.requestFocus();
					editText.setCursorVisible(true);
					editText.setSelection(editText.getText().length());
					if (keyboardType.matches(AppConstants.KEYBOARD_INTEGER_DECIMAL))
						editText.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					else if (keyboardType.matches(AppConstants.KEYBOARD_INTEGER)) {
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else
						editText.setInputType(InputType.TYPE_CLASS_TEXT);
					return false;
				}
			});
		}
	}

    /**
     * Works the same way for an AutoCompleteTextView, but reacts to clicks and always restores
     * plain text input. The view must not be null.
     */
    public void hideKeyBoard(final AutoCompleteTextView editText) {

        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setCursorVisible(true);
                editText.requestFocus();
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
    }

	/**
	 * Turns focus and the keyboard on or off, then installs three listeners that replace any set
	 * before. A touch or click turns focus back on, and an editor action such as Done turns it off
	 * and hides the keyboard. The input method service is reached through the static context, so
	 * getInstance or the constructor must have run first.
	 */
	public void setEditTextFocus(final EditText editText, boolean isFocused) {
		editText.setCursorVisible(isFocused);
		editText.setFocusable(isFocused);
		editText.setFocusableInTouchMode(isFocused);

		if (isFocused) {
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			InputMethodManager inputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setEditTextFocus(editText, true);
				return false;
			}
		});


		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setEditTextFocus(editText, true);
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView exampleView, int actionId,
										  KeyEvent event) {
				setEditTextFocus(editText, false);
				return false;
			}
		});
	}


	/**
	 * Deletes the contents of the app cache directory and the directory itself; any exception is
	 * printed and recorded instead of thrown.
	 */
	public static void clearCache(Context context) {
		try {
			deleteDir(context.getCacheDir());
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

	}

	/**
	 * Removes depth-first, deleting children before their parent, because a directory can only be
	 * deleted when it is empty. Returns false at the first child that cannot be deleted and leaves
	 * the rest. A null or missing path also gives false.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String aChildren : children) {
				boolean success = deleteDir(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * Positions 0 to 3 fill the first four slots; any other position, whether negative or above 3,
	 * writes the fifth.
	 */
	public static void setCmmEditTextValue(int pos, String value) {
		if(pos == 0)
			cmmEditText1 = value;
		else if(pos == 1)
			cmmEditText2 = value;
		else if(pos == 2)
			cmmEditText3 = value;
		else if(pos == 3)
			cmmEditText4 = value;
		else
			cmmEditText5 = value;
	}

	/**
	 * Mirrors the setter, so positions outside 0 to 3 all read the fifth slot.
	 */
	public static String getCmmEditTextValue(int pos) {
		if(pos == 0)
			return cmmEditText1;
		else if(pos == 1)
			return cmmEditText2;
		else if(pos == 2)
			return cmmEditText3;
		else if(pos == 3)
			return cmmEditText4;
		return cmmEditText5;
	}

	public static void clearCmmEdittext(){
		cmmEditText1 = cmmEditText2 = cmmEditText3 = cmmEditText4 = cmmEditText5 = "";
	}

	/**
	 * Position 1 stores the server address, clears isServerProtocolChecked and calls the login
	 * screen's reject listener, so that screen's static instance must exist at that point.
	 * Position 2 stores the licence number and 3 the password; other positions are ignored.
	 */
	public static void setLoginScreenData(int pos, String value) {
		if(pos == 1) {
			isServerProtocolChecked = false;
			serverAddressText = value;
			LoginScreenFragment.instance.onServerProtocolRejectListener();
		} else if(pos == 2)
			licenceNo = value;
		else if(pos == 3)
			password = value;
	}
	/**
	 * Positions 1 and 2 return the server address and licence; every other position returns the
	 * password.
	 */
	public static String getLoginScreenData(int pos) {
		if(pos == 1)
			return serverAddressText;
		if(pos == 2)
			return licenceNo;
		return password;
	}

	public static void clearLoginScreenData(){
		serverAddressText = "";
		licenceNo = "";
		password = "";
	}

	/**
	 * Each line overwrites the result only when its name matches. The result is the named screen's
	 * static instance, which is null if that screen has none yet, or null for an unknown name.
	 */
	public static Context getActivityContext(String activityName) {
		Context context = null;
		context = activityName.matches("JobListTest") ? JobListTest.jobListInstance : context;
		context = activityName.matches("SwapJobsActivity") ? SwapJobsActivity.instance : context;
		context = activityName.matches("DoJob") ? DoJob.instance : context;
		context = activityName.matches("SettingsActivity") ? SettingsActivity.instance : context;
		context = activityName.matches("DepotJobActivity") ? DepotJobActivity.instance : context;
		context = activityName.matches("JobAcceptanceActivity") ? JobAcceptanceActivity.instance : context;
		context = activityName.matches("VehicleTrackingActivity") ? VehichleTrackingActivity.instance : context;
		return context;
	}

	/**
	 * Returns the long stored under key in logindata, or 0 when the key is absent.
	 */
	public static long getReturnToBaseTimes(Context context, String key) {
		long storedTime = 0;
		SharedPreferences preferences = context.getSharedPreferences("logindata",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if(preferences.contains(key)) {
			storedTime = preferences.getLong(key, 0);
		}
		return storedTime;
	}

	/**
	 * True only when every pending job has courierShadow equal to "1", where a missing field
	 * counts as "0". Two jobs with "1" and a third without the field give false at the third. A
	 * null or empty array, or a JSON error, also gives true.
	 */
	public static boolean checkShadowJobAssigned(JSONArray pendingJobsArray) {
		try {
			if(pendingJobsArray != null && pendingJobsArray.length() > 0) {
				boolean isAllShadowJob = true;
				for (int i = 0; i < pendingJobsArray.length(); i++) {
					JSONObject jsonObject = pendingJobsArray
							.getJSONObject(i);
					if (!MyHelper.checkStringIsNull(jsonObject, "courierShadow", "0").matches("1")) {
						isAllShadowJob = false;
						break;
					}
				}
				return isAllShadowJob;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return true;
	}

	/**
	 * Produces the hex MD5 digest of the text in the platform default charset. Masking with 0xFF
	 * turns each signed byte into 0 to 255, so -1 prints as ff, and the 16 digest bytes always
	 * give 32 characters. Returns an empty string if MD5 is unavailable.
	 */
	public static String md5Encrypter(String str) {
		/* Create MessageDigest instance for MD5 */
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int aDigest : digest) {
				sb.append(String.format("%02x", aDigest & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void manageLocationTrackerPrefs(String message, String source, String dateTime, String status, String api, Context contextBase, String types) {
		// One row per source keeps its latest message; the first message of a source adds the row.
		DB db = DB.getInstance(contextBase);
		// Every row written carries the current session ID and the GPS coordinate at call time.
		String sessionId = contextBase.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("driver_session_id", "");
		String gps = LocationHelper.getInstance().getGpsCoordinate();
		if (db.updateNetworkData(message, types, dateTime, status, api, gps, sessionId, source) == 0)
			db.saveNetworkData(message, types, dateTime, status, api, gps, sessionId, source);
	}


	/**
	 * Encodes to Base64 in the URL-safe alphabet, using - and _ instead of + and /. This is
	 * reversible encoding, not a hash, and the bytes come from the default charset.
	 */
	public static String genAuthKey(String password){
		byte[] data = Base64.encode(password.getBytes(), Base64.URL_SAFE);

		return new String(data, StandardCharsets.UTF_8);

	}

}
