/*
 * Backs a settings list built from SettingsDetail rows, where header rows are told apart from item
 * rows by recording their positions as they are added. Item rows can show an action button whose
 * tag is the row position, and one click handler switches on that position to start services, send
 * a device log, clear the cache, retry pending image uploads, show a privacy page or open the
 * error-log screen. The field size is shared between getView, which sets it while drawing the
 * RETRY row's badge, and the upload click, which reads it. Pending uploads come either from files
 * found in two picture folders or from database rows, and each one is passed to an async upload
 * task.
 */
package com.zalvalor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.webCalls.AsyncTasks.FailedImagesRequestAsyncTask;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.model.SettingsDetail;
import com.zalvalor.trackn.ApiErrorModel;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;
import com.zalvalor.util.TroubleShootApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

public class SettingsAdapter extends BaseAdapter {

	/**
	 * Points at the most recently constructed adapter, because the constructor overwrites it each
	 * time.
	 */
	public static SettingsAdapter instance;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	AppDelegate appDelegate;
	Activity activity;
	Context context;
	TextView tvApiSuccessCounter;

	DB db;
	public static final int FILE_PICKER_REQUEST_CODE = 1;
	public static final int PERMISSIONS_REQUEST_CODE = 0;
	private LayoutInflater mInflater;
	/**
	 * Rows in insertion order; a row's index is both its list position and the tag its button
	 * carries.
	 */
	private ArrayList<SettingsDetail> arraySettinsDetail = new ArrayList<SettingsDetail>();
	private final int TYPE_ITEM = 0;
	private final int TYPE_SEPARATOR = 1;
	/**
	 * Indexes of header rows; getItemViewType checks membership to choose the row layout.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	TextView browsedErrors;
	Button btnBrowseFromFolder;
	ArrayList<ApiErrorModel> apiErrorList;
	/**
	 * Pending-image count last shown on the RETRY badge; the upload action only runs when this is
	 * above zero.
	 */
	int size;
	public final String key_image_path = "image_path";
	/**
	 * Files collected by checkGalleryForProofImages; when empty, uploadPendingImages falls back to
	 * database rows.
	 */
	ArrayList<File> popAndPodArray = new ArrayList<File>();





	/**
	 * The context must be an Activity whose application object is an AppDelegate, otherwise the
	 * casts below throw ClassCastException.
	 */
	public SettingsAdapter(Context context) {
		this.context = context;
		activity = (Activity) this.context;
		this.appDelegate = (AppDelegate) this.context
				.getApplicationContext();
		db = DB.getInstance(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		instance = this;

		// Private preferences file "data"; getView reads its isImageFailed flag to decide whether
		// to count pending images.
		prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

	}

	public void addItem(final SettingsDetail item) {
		arraySettinsDetail.add(item);
	}

	/**
	 * The header's index is taken after adding, so the third row added is recorded as position 2.
	 */
	public void addSectionHeaderItem(final SettingsDetail item) {
		arraySettinsDetail.add(item);
		sectionHeader.add(arraySettinsDetail.size() - 1);
	}

	@Override
	public int getCount() {
		return arraySettinsDetail.size();
	}

	@Override
	public int getViewTypeCount() {
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;

	}

	@Override
	public Object getItem(int position) {
		return arraySettinsDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new view and holder on every call and ignores convertView, so no state carries
	 * over from a recycled row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		final ViewHolder holder = new ViewHolder();
		int rowType = getItemViewType(position);
		final SettingsDetail settingsDetail = arraySettinsDetail.get(position);
		if (rowType == TYPE_ITEM) {
			convertView = mInflater.inflate(R.layout.row_settings, null);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txt_set_name);
			holder.btnDetails = (Button) convertView
					.findViewById(R.id.btn_set_detail);
			holder.txtDetails = (TextView) convertView
					.findViewById(R.id.txt_set_detail);
			holder.badgeNotification = (TextView) convertView
					.findViewById(R.id.badge_notification_1);
			holder.llUnloadCounter = (LinearLayout) convertView
					.findViewById(R.id.ll_UnloadCounter);
			holder.txtName.setText(settingsDetail.getName());

			// With an empty detail string the detail text keeps whatever visibility the layout
			// gives it.
			if (!settingsDetail.getDetailString().matches("")) {
				holder.txtDetails.setVisibility(View.VISIBLE);
				holder.txtDetails.setText(settingsDetail.getDetailString());
			}

			if (settingsDetail.isDetailVisible()) {
				holder.btnDetails.setText(settingsDetail.getButtonText());
				holder.btnDetails.setVisibility(View.VISIBLE);
				holder.btnDetails.setTag(position);
				// Only a button labelled exactly RETRY shows the pending-upload counter; every
				// other row hides it.
				if(settingsDetail.getButtonText().matches("RETRY")) {
					try {
						holder.llUnloadCounter.setVisibility(View.VISIBLE);
					String img_status = prefs.getString("isImageFailed", "0");
					// With the flag at "1", rows from getTracknImageData(1) are counted first; if
					// there are none, files in the two folders are counted instead, which also
					// fills popAndPodArray. For example, 0 rows, 3 POP files and 2 POD files give
					// a badge of 5.
					if (img_status.matches("1")) {
						Cursor imageCursor = db.getTracknImageData(1);
						size = imageCursor.getCount();
						imageCursor.close();
						if (size > 0) {
							holder.badgeNotification.setText(size + "");
						} else {
							size = checkGalleryForProofImages();
							holder.badgeNotification.setText(size + "");
						}
					} else {
						holder.badgeNotification.setText("0");
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				}else{
					holder.llUnloadCounter.setVisibility(View.INVISIBLE);
				}

				holder.btnDetails.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is the row position, so each action is tied to row order, and
						// inserting rows earlier would shift which action a button runs.
						int tag = (Integer) holder.btnDetails.getTag();

						if (tag == 1) {
							appDelegate.startLocationService();
							Toast.makeText(context, "Service has Started", Toast.LENGTH_SHORT).show();
							settingsDetail
									.setDetailString("Location Service is running correctly");
							holder.txtDetails.setText(settingsDetail
									.getDetailString());
						} else if (tag == 2) {
							appDelegate.startBackGroundTaskService();
							Toast.makeText(context, "Service has Started", Toast.LENGTH_SHORT).show();
							settingsDetail
									.setDetailString("Background Data Service is running correctly");
							holder.txtDetails.setText(settingsDetail
									.getDetailString());
						} else if (tag == 11) {
							// Send the device log
							boolean status = BaseActivity.instance
									.sendDeviceLog();
							if (status) {
								// The activity closes only when the log was sent; the early return
								// keeps the button visible in both cases.
								activity.finish();
							} else {
								Toast.makeText(context,
										AppConstants.ERROR_NETWORK,
										Toast.LENGTH_SHORT).show();
							}
							return;
						} else if (tag == 12) {
							// Clear Cache

							MyHelper.clearCache(context);
							Toast.makeText(context, "Cache has been cleared", Toast.LENGTH_LONG).show();
							return;
						} else if (tag == 14) {
							// Upload Unloaded Images
							if(size > 0) {
								// Relies on size from the last badge render; if that count came
								// from files, popAndPodArray drives the upload, otherwise database
								// rows do.
								uploadPendingImages();

							}else{
								Toast.makeText(context, "No Image Found To Upload", Toast.LENGTH_LONG).show();
							}
						} else if (tag == 16) {

							showPrivacyPolicy();


						}else if (tag == 17) {
							checkApiErrorLogs();

						}

						// Hide the button once the action has run
						if (!(tag == 14) && !(tag == 16)  && !(tag == 17)) {
							// Reached only for tags other than 11, 12, 14, 16 and 17, since 11 and
							// 12 return early; marking the detail invisible keeps the button
							// hidden when the row is drawn again.
							holder.btnDetails.setVisibility(View.INVISIBLE);
							settingsDetail.setDetailVisible(false);
							settingsDetail.setResponse(true);
						}
					}

				});
			}
		} else if (rowType == TYPE_SEPARATOR) {
			// Header rows only show the title and have no button or click handling.
			convertView = mInflater.inflate(R.layout.header_setting, null);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_set_header);
			holder.txtTitle.setText(settingsDetail.getTitle());
		}

		convertView.setTag(holder);

		return convertView;
	}

	private void checkApiErrorLogs() {
		Intent intent = new Intent(context,TroubleShootApp.class);
		context.startActivity(intent);

	}

	/**
	 * The chosen document comes back through the hosting activity's onActivityResult with
	 * FILE_PICKER_REQUEST_CODE.
	 */
	private void openFilePicker() {
		try {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			activity.startActivityForResult(
					Intent.createChooser(intent, "Select file"),
					FILE_PICKER_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the collected list on each call; listFiles returns null for a missing or unreadable
	 * folder, so that folder adds nothing to the count.
	 */
	public int checkGalleryForProofImages() {
		popAndPodArray = new ArrayList<>();
		File popDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"TrackN/POP");
		File podDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"TrackN/POD");
		File[] popImagesArray = popDir.listFiles();
		File[] podImagesArray = podDir.listFiles();
		if (popImagesArray != null) {
			Collections.addAll(popAndPodArray, popImagesArray);
		}
		if (podImagesArray != null) {
			Collections.addAll(popAndPodArray, podImagesArray);
		}
		return popAndPodArray.size();
	}


	/**
	 * Parses each file name after removing ".jpg" and splitting on "_". A signature file such as
	 * "Signature_123" gives job id "123", while other files take job id from part 2 and image
	 * count from part 3, for example "A_B_456_2" gives 456 and 2. Names with fewer parts throw an
	 * uncaught ArrayIndexOutOfBoundsException.
	 */
	public void uploadPendingImages() {
		Cursor imageCursor;
		if (popAndPodArray.size() > 0) {

			for (int i = 0; popAndPodArray.size() > i; i++) {
				File file = popAndPodArray.get(i);
				String fileName = file.getName();
				fileName = fileName.replace(".jpg", "");
				String[] fileNameSplit = fileName.split("_");
				String loadType = "";
				// POP is checked first, and the whole absolute path is searched, not just the file
				// name.
				if (file.getAbsolutePath().contains("POP")) {
					loadType = "pickup";
				} else if (file.getAbsolutePath().contains("POD")) {
					loadType = "delivery";
				}
				if (fileName.contains("Signature")) {
					String jobId = fileNameSplit[1];
					imageCursor = db.getPendingImagesDetail(jobId, "signature", "0", loadType);
					while (imageCursor.moveToNext()) {
						manageImageDataAndPost(imageCursor, "0");
					}
					imageCursor.close();

				} else {
					String jobId = fileNameSplit[2];
					String count = fileNameSplit[3];
					imageCursor = db.getPendingImagesDetail(jobId, "image", count, loadType);
					while (imageCursor.moveToNext()) {
						String imagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(key_image_path));
						imagePath = imagePath.replace(".jpg", "");
						String[] imagePathParts = imagePath.split("_");
						// Several images can share a job id, so only database rows whose stored
						// path has the same count in part 3 are posted.
						if (imagePathParts[3].matches(count)) {
							manageImageDataAndPost(imageCursor, "0");
						}

					}
					imageCursor.close();

				}


			}

		}else {
			// With no files collected, every row from getTracknImageData(1) is posted with upload
			// type "1".
			imageCursor = db.getTracknImageData(1);
			while (imageCursor.moveToNext()) {
				manageImageDataAndPost(imageCursor, "1");

			}
			imageCursor.close();
		}

	}

	/**
	 * Type "0" reads JobID, FragmentName and tracknImagesPId, while any other type reads
	 * CustomerID, Location and id into the same three values, so both row shapes feed one upload
	 * call.
	 */
	private void manageImageDataAndPost(Cursor imageCursor, String upLoadType) {
		String JobID = "";
		String fragmentName ="";
		String pId="";

		if(upLoadType.matches("0")) {
			JobID = imageCursor.getString(imageCursor.getColumnIndexOrThrow("JobID"));
			fragmentName = imageCursor
					.getString(imageCursor.getColumnIndexOrThrow("FragmentName"));
			pId= imageCursor.getString(imageCursor.getColumnIndexOrThrow("tracknImagesPId"));
		}else{
			JobID = imageCursor.getString(imageCursor.getColumnIndexOrThrow("CustomerID"));
			fragmentName = imageCursor
					.getString(imageCursor.getColumnIndexOrThrow("Location"));
			pId= imageCursor.getString(imageCursor.getColumnIndexOrThrow("id"));
		}

		String image_path = imageCursor.getString(imageCursor.getColumnIndexOrThrow("image_path"));
		String gps_corrd = imageCursor.getString(imageCursor.getColumnIndexOrThrow("GPSCoordinate"));
		// The upload is stamped with the current time, not a time stored with the image.
		String imageDate = MyHelper.getDateTime();
		String types = imageCursor.getString(imageCursor.getColumnIndexOrThrow("Types"));
		String ConsigneeName = imageCursor.getString(imageCursor.getColumnIndexOrThrow("ConsigneeName"));
		String lastImage = imageCursor.getString(imageCursor.getColumnIndexOrThrow("lastImage"));

		// A row with null Types is not uploaded; it is updated through updateTracknImage using its
		// id column.
		if (types == null) {
			pId = imageCursor.getString(imageCursor.getColumnIndexOrThrow("id"));
			db.updateTracknImage(pId, "0", "");
		} else {
			// An empty type is inferred from the path: paths containing "Signature" become
			// Signature, and all others become image.
			if (types.matches("")) {
				if (image_path.contains("Signature")) {
					types = "Signature";
				} else {
					types = "image";
				}

			}
			hitService(JobID, ConsigneeName, image_path, gps_corrd, types, fragmentName, lastImage, imageDate, pId);
		}
		// Runs after each row, so the list and its badge are redrawn once per image handled.
		notifyDataSetChanged();
	}

	/**
	 * Each image gets its own async task, so this method returns before the upload finishes.
	 */
	private void hitService(String JobID, String ConsigneeName, String image_path, String gps_corrd, String types, String fragmentName, String lastImage, String imageDate, String pId) {
		FailedImagesRequestAsyncTask imageUploadTask = new FailedImagesRequestAsyncTask(context, JobID, ConsigneeName,
				image_path, gps_corrd, types, fragmentName, lastImage, imageDate, pId);
		imageUploadTask.execute();
	}

	/**
	 * Deletes depth-first and stops at the first failure, returning false; a null or nonexistent
	 * path also returns false.
	 */
	private boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String file : children) {
				boolean success = deleteDir(new File(dir, file));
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
	 * Built fresh in every getView call and stored as the row's tag; txtTitle is filled only for
	 * header rows.
	 */
	static class ViewHolder {
		TextView txtName;
		public TextView txtDetails;
		Button btnDetails;
		TextView txtTitle;
		public TextView badgeNotification;
		LinearLayout llUnloadCounter;
	}


	/**
	 * Stores the error list and updates only the views that are non-null.
	 */
	public void onSuccessResult(ArrayList<ApiErrorModel> apiErrorArray) {
		if(browsedErrors != null) {
			browsedErrors.setVisibility(View.VISIBLE);
			apiErrorList = apiErrorArray;
			browsedErrors.setText("Total Api Error Found = " + apiErrorArray.size());
		}
		if(btnBrowseFromFolder != null){
			btnBrowseFromFolder.setVisibility(View.VISIBLE);
			btnBrowseFromFolder.setText("Try Upload Api");

		}

	}

	/**
	 * Reuses the agreement layout with the disagree button hidden and the agree button relabelled
	 * Close. Because the dialog is not cancelable, Close is the only way to dismiss it, and the
	 * dialog is shown only while the activity is not finishing.
	 */
	public void showPrivacyPolicy() {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.webview_privacy, null);
		WebView webView = dialogView.findViewById(R.id.webview_privacy);
		AppCompatButton btnIAgree = dialogView.findViewById(R.id.btn_iagree_privacy);
		btnIAgree.setText("Close");
		AppCompatButton btnIDisAgree = dialogView.findViewById(R.id.btn_idisagree);
		btnIDisAgree.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://privacy-docs.example/Privacy.html");
		dialogBuilder.setView(dialogView);
		final AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
		if (!activity.isFinishing()) {
			dialog.show();
			doKeepDialog(dialog);
		}

		btnIAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Copies the window's current attributes, then overrides only width and height so the dialog
	 * fills the screen; the dialog must already have a window.
	 */
	public void doKeepDialog(Dialog dialog) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
	}

}
