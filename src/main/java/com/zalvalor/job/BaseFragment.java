/*
 * Base class for job-screen fragments that turns Bluetooth barrel sensor readings into server
 * updates, job status pushes and screen changes, and that uploads risk-assessment checklist data.
 * onActivityCreated wires up the shared singletons and the host listener, then starts the sensor
 * check. barrelUpdateData parses each scan, shifts the previous reading into the shared JobHelper
 * and calls updateRequestAndReplaceFragment, which posts data and may move between the delivery
 * item and unload screens. uploadRiskAssessmentData writes signature, camera and checklist images
 * to files, records them in the local database, queues the uploads and ends with
 * saveRiskAssessmentData. Job ids come from JobHelper's current job or from its consecutive pickup
 * or delivery arrays.
 */
package com.zalvalor.job;

import android.app.Fragment;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Database.DB;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.BluetoothHelper;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.DoJobFragmentListener;
import com.zalvalor.interfaces.GroupEventListener;
import com.zalvalor.model.BlueToothAdRecord;
import com.zalvalor.model.CameraImagesData;
import com.zalvalor.model.CheckListAndTCData;
import com.zalvalor.model.DTChecklistData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements DoJobFragmentListener {

    /**
     * Static handle set to whichever subclass instance last ran onActivityCreated, so code that
     * reaches it gets the most recently created screen.
     */
    public static BaseFragment baseInstance;
    /**
     * The returned name is compared with matches() against fixed screen names to pick
     * return-to-base handling and automatic barrel transitions, so it must equal those names
     * exactly.
     */
    protected abstract String getCurrentFragmentName();
    protected abstract int getLayoutResourceId();
    /**
     * Set in onAttach when the context implements it and overwritten by an unconditional cast in
     * onActivityCreated; updateJobStatus sends statuses through it.
     */
    public GroupEventListener listener;
    public Request request;
    public JobHelper jobHelper;
    public SharedPreferences loginPreferences;
    public BluetoothHelper bluetoothHelper;
    /**
     * Starts false and this class only ever sets it to true, so each fragment instance performs at
     * most one barrel-driven screen change.
     */
    public boolean isFragmentTrigger = false;
    /**
     * Latest type -1 advertising record seen by this instance; unlike prevStateValue, which lives
     * in the shared JobHelper, it starts null in every new fragment.
     */
    private BlueToothAdRecord newStateValue;
    public MyHelper myHelper;

    /**
     * This and the next two DoJobFragmentListener callbacks are empty, so a subclass that does not
     * override one simply ignores that response.
     */
    @Override
    public void updateJobItemsResponse(JSONObject response) {

    }

    @Override
    public void createNewLocationResponse(JSONObject response) {

    }

    @Override
    public void patchAddressResponse(JSONObject response) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseInstance = this;
        getCurrentFragmentName();
        jobHelper = JobHelper.getInstance();
        request = Request.getInstance(getActivity());
        myHelper = MyHelper.getInstance(getActivity());
        loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);
        // Runs after jobHelper and loginPreferences are set because it passes both on to
        // JobHelper.
        startBlueToothScanner();
        // Unconditional cast: a host activity that does not implement GroupEventListener throws
        // ClassCastException here, unlike the checked assignment in onAttach.
        listener = (GroupEventListener) getActivity();
    }

    /**
     * Delegates the barrel sensor availability check to the shared JobHelper, creating the helper
     * first if it is still null.
     */
    private void startBlueToothScanner() {
        if(jobHelper == null)
            jobHelper = JobHelper.getInstance();
        jobHelper.checkBarrelSensorAvailable(getActivity(), loginPreferences);
    }

    /**
     * Handles one scan result: it parses the advertising records, takes the first one with type -1
     * as the new barrel reading, then calls updateRequestAndReplaceFragment with barrelRemove
     * false, even when no such record was found.
     */
    public void barrelUpdateData(ScanResult result) {
        try {
            // no previous barrel sensor state recorded yet
            boolean isFirstReading = false;
            // Worked out before the loop updates prevStateValue.
            if (jobHelper.prevStateValue == null)
                isFirstReading = true;

            // reading latest value of barrel sensor
            List<BlueToothAdRecord> adRecords = BlueToothAdRecord.parseScanRecord(result.getScanRecord().getBytes());
            for (BlueToothAdRecord rec : adRecords) {
                int type = rec.getType();
                if (type == -1) {
                    // When this fragment has no reading yet, the record becomes both the previous
                    // and the new value, so a fresh fragment's first record shows no byte change.
                    // Example: readings A then B give prev A and new A, then prev A and new B.
                    jobHelper.prevStateValue = newStateValue == null ? rec : newStateValue;
                    newStateValue = rec;
                    // Only the first type -1 record in a scan is used.
                    break;
                } else {
                    continue;
                }
            }

            updateRequestAndReplaceFragment(isFirstReading, false);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends barrel sensor data and job statuses and may switch the screen. isFirstReading replays
     * queued URLs or sends the current state. barrelRemove sends the previous state twice.
     * Otherwise a change in data byte 0 pushes per-job updates. The return-to-base screens never
     * push job statuses.
     */
    public void updateRequestAndReplaceFragment(boolean isFirstReading, boolean barrelRemove) {
        try {
            boolean isReturn = false;
            // Either return-to-base screen sets isReturn, which suppresses every job status push
            // below but not the sensor data requests or the screen checks.
            if(getCurrentFragmentName().matches("ReturnToBaseFragment") || getCurrentFragmentName().matches("ReturnToBaseAddressFragment"))
            {
                isReturn = true;
            }
            JSONArray consecutiveArray = null;
            // Any fragmentLocation other than "pickup", including an empty one, selects the
            // delivery array.
            if(jobHelper.fragmentLocation.matches("pickup"))
                consecutiveArray = jobHelper.arrayConsecutivePickup;
            else
            consecutiveArray = jobHelper.arrayConsecutiveDelivery;
            
            // Nothing is sent until this fragment has seen a type -1 record; updateBarrelJobStatus
            // also depends on this value being set.
            if (newStateValue != null) {
                // On a fragment's first reading both values come from the same record, so this
                // comparison of bytes 5 and 6 stays false.
                if (jobHelper.prevStateValue.getData()[5] != newStateValue.getData()[5] || jobHelper.prevStateValue.getData()[6] != newStateValue.getData()[6])
                {
                    if(!isReturn) {
                        // For group jobs each id in the consecutive array gets status 62 through
                        // DoJob; a single job uses the current job's idJobCustomer.
                        if (jobHelper.isGroupJob) {
                            for (int i = 0; i < consecutiveArray.length(); i++) {
                                // barrel battery change
                                DoJob.instance.setJobStatus(consecutiveArray.getString(i), "62", MyHelper.getDateTime());
                            }
                        } else {
                            // barrel battery change
                            DoJob.instance.setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), "62", MyHelper.getDateTime());
                        }
                    }
                }
                String status = "1";
                // With no fragmentLocation the status follows status_pickup ("0" stays "0",
                // anything else gives "1"). Otherwise "delivery" gives "1" and any other location,
                // such as "pickup", gives "0".
                if (jobHelper.fragmentLocation.matches(""))
                    status = jobHelper.currentJobDetail.getString("status_pickup").matches("0") ? "0" : "1";
                else
                    status = jobHelper.fragmentLocation.matches("delivery") ? "1" : "0";

                // True only when the shared prevStateValue was null before this scan, meaning the
                // first reading held by JobHelper.
                if (isFirstReading) {
                  // Queued URLs in MyHelper.barrelUpdateUrl are replayed with the current job id,
                  // then the list is replaced by an empty one so each is sent once. Only when the
                  // queue is empty is the current reading sent instead.
                  if(MyHelper.barrelUpdateUrl.size() > 0)
                  {
                      for(String url : MyHelper.barrelUpdateUrl)
                          request.updateBarrellSensorData(url, jobHelper.currentJobDetail.getString("idJobCustomer"));
                      MyHelper.barrelUpdateUrl = new ArrayList<>();
                  }
                  else
                      request.updateBarrellSensorData(jobHelper.currentJobDetail.getString("idJobCustomer"), newStateValue.getData(), status, "0", false);
                } else if (barrelRemove) {
                    // Barrel removal sends the previous reading twice: first for the current job
                    // with "1", then with an empty job id, "0" and the final flag true.
                    request.updateBarrellSensorData(jobHelper.currentJobDetail.getString("idJobCustomer"), jobHelper.prevStateValue.getData(), status, "1", false);
                    request.updateBarrellSensorData("", jobHelper.prevStateValue.getData(), status, "0", true);
                } else {
                    if(!isReturn) {
                        // Only a change in data byte 0 triggers per-job sensor updates and status
                        // pushes; changes elsewhere in the data send nothing in this branch.
                        if (jobHelper.prevStateValue.getData()[0] != newStateValue.getData()[0]) {
                            // Unlike the battery check above, this uses the consecutive array
                            // whenever it is non-empty, regardless of isGroupJob, and otherwise
                            // falls back to the current job.
                            if (consecutiveArray != null && consecutiveArray.length() > 0) {
                                for (int i = 0; i < consecutiveArray.length(); i++) {
                                    updateBarrelJobStatus(consecutiveArray.getString(i), status);
                                }
                            } else {
                                updateBarrelJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), status);
                            }
                            // Records the time of the byte 0 change on JobHelper's
                            // BluetoothHelper.
                            jobHelper.bluetoothHelper.barrelStartTime = MyHelper.getDateTime();
                        }
                    }
                }

                // Byte 0 equal to 2 advances the address, start and item delivery screens, while 0
                // or 1 on the unload screen returns to the item screen. This runs after the
                // sending above, so it acts on the same reading.
                if (newStateValue.getData()[0] == 2 && getCurrentFragmentName().matches("JobDeliverAddressFragment") && !isFragmentTrigger) {
                    isFragmentTrigger = true;
                    JobDeliverAddressFragment.instance.jobDeliverItemPressed();
                } else if (newStateValue.getData()[0] == 2 && getCurrentFragmentName().matches("JobDeliverStartFragment") && !isFragmentTrigger) {
                    isFragmentTrigger = true;
                    JobDeliverStartFragment.instance.startButtonPressed();
                } else if (newStateValue.getData()[0] == 2 && getCurrentFragmentName().matches("JobDeliverItemFragment") && !isFragmentTrigger) {
                    isFragmentTrigger = true;
                    // From the item screen this moves to the unload screen with job status 11; the
                    // reverse transition below sets status 12.
                    moveToFragmentBarrelUnload();
                } else if ((newStateValue.getData()[0] == 0 || newStateValue.getData()[0] == 1) && getCurrentFragmentName().matches("JobDeliverBarelUnloadFragment") && !isFragmentTrigger) {
                    isFragmentTrigger = true;
                    replaceFragmentBarrelUnload();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the previous reading with "1" and then the new one with "0" for one job, then pushes a
     * status chosen by data byte 0: 0 gives 61, 1 gives 59, 2 gives 60 and any other value pushes
     * none.
     */
    private void updateBarrelJobStatus(String idJobCustomer, String status) {
        request.updateBarrellSensorData(idJobCustomer, jobHelper.prevStateValue.getData(), status, "1", false);
        request.updateBarrellSensorData(idJobCustomer, newStateValue.getData(), status, "0", false);

        // Push status
        if (newStateValue.getData()[0] == 0)
            // barrel Disconnected
            DoJob.instance.setJobStatus(idJobCustomer, "61", MyHelper.getDateTime());
        else if (newStateValue.getData()[0] == 1)
            // barrel emptying
            DoJob.instance.setJobStatus(idJobCustomer, "59", MyHelper.getDateTime());
        else if (newStateValue.getData()[0] == 2)
            // barrel emptied
            DoJob.instance.setJobStatus(idJobCustomer, "60", MyHelper.getDateTime());
    }

    /**
     * Starts a fresh BLE scan for the given dependent screen. Any scan running on this fragment's
     * helper is stopped first, and no new one starts unless both ble_unloader and
     * truck_ble_unloader are "1" and a non-empty ble_identifier is stored.
     */
    public void checkBarrellSensorAvailable(String dependentScreen) {
        try {

            if(bluetoothHelper != null && bluetoothHelper.btScanning) {
                bluetoothHelper.stopScanning();
            }

            // ble_unloader -> barrel unloader settings
            if (!loginPreferences.getString("ble_unloader", "0").matches("1") || !loginPreferences.getString("truck_ble_unloader", "0").matches("1"))
                return;

            String ble_identifier = loginPreferences.getString("ble_identifier", "");
            // matches("") is true only for the empty string, so a missing identifier shows a long
            // toast and leaves isBarellDependent unchanged.
            if (ble_identifier.matches("")) {
                Toast.makeText(getActivity(), "Please Contact administator to add Ble Identifier first", Toast.LENGTH_LONG).show();
                return;
            }

            // Set before the scan starts; the new BluetoothHelper replaces any earlier one held by
            // this fragment.
            jobHelper.isBarellDependent = true;
            bluetoothHelper = new BluetoothHelper(getActivity(), dependentScreen, ble_identifier);
            bluetoothHelper.startScanning();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Reverse of moveToFragmentBarrelUnload: pushes status 12 for the job or group, refreshes the
     * delivery truck weight display and shows the item screen with a fade.
     */
    public void replaceFragmentBarrelUnload() {
        try {
            updateJobStatus("12");
            DoJob.instance.updateTruckWeightUI("Delivery");
            DoJob.instance.replaceFragment(new JobDeliverItemFragment(), "JobDeliverItemFragment", "fade");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Pushes status 11 for the job or group and shows the barrel unload screen with a fade.
     */
    public void moveToFragmentBarrelUnload() {
        try {
            updateJobStatus("11");
            DoJob.instance.replaceFragment(new JobDeliverBarelUnloadFragment(), "JobDeliverBarelUnloadFragment", "fade");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A group job sends the status for every id in the consecutive array (the pickup array only
     * when fragmentLocation is "pickup"); a single job sends it for the current job. Both go
     * through the host listener.
     */
    public void updateJobStatus(String JobStatus) {
        try {
            JSONArray array;
            if(jobHelper.isGroupJob) {
                if(jobHelper.fragmentLocation.matches("pickup"))
                    array = jobHelper.arrayConsecutivePickup;
                else
                array = jobHelper.arrayConsecutiveDelivery;

                for (int i = 0; i < array.length(); i++)
                    listener.setJobStatus(array.getString(i), JobStatus);
            } else
                listener.setJobStatus(jobHelper.currentJobDetail.getString("idJobCustomer"), JobStatus);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reverse-geocodes one coordinate pair with the device locale and returns the first address,
     * or null when geocoding returns null or throws. An empty result list makes get(0) throw,
     * which is caught and also gives null.
     */
    public Address getAddressbyCoordinates(Double lat, Double lon) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(lat, lon, 1); // 1 is the maximum number of results to return
            return addresses != null ? addresses.get(0) : null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", "" + e.getMessage());
        }
        return null;
    }

    /**
     * Uploads the risk assessment for one job using only the first CheckListAndTCData entry. It
     * does nothing unless that list is non-empty, deliveryTypeId is non-empty, the job has
     * DeliveryChecklistData and a checklist or terms id is set for the current location.
     */
    public void uploadRiskAssessmentData(JSONObject jobDetail) {
        DB db = DB.getInstance(getActivity());
        try {
            if(jobHelper.checkListAndTCData != null && jobHelper.checkListAndTCData.size() > 0) {
                JSONObject deliveryChecklistData = null;
                CheckListAndTCData checkListAndTCData = jobHelper.checkListAndTCData.get(0);
                if(!jobDetail.getString("deliveryTypeId").matches("")) {
                    if(jobDetail.has("DeliveryChecklistData")) {
                        // DeliveryChecklistData is held as a JSON string inside the job detail and
                        // is parsed here.
                        deliveryChecklistData = new JSONObject(jobDetail.getString("DeliveryChecklistData"));
                        boolean isChecklist = false;
                        boolean isTermCondition;
                        // Pickup reads the pickup checklist and terms ids; every other location
                        // reads the delivery ones.
                        if (jobHelper.fragmentLocation.matches("pickup")) {
                            if (!deliveryChecklistData.getString("riskAssessmentPickupChecklistId").matches(""))
                                isChecklist = true;
                            isTermCondition = deliveryChecklistData.getString("riskAssessmentPickupTermConditionId").matches("") ? false : true;
                        } else {
                            if (!deliveryChecklistData.getString("riskAssessmentDeliveryChecklistId").matches(""))
                                isChecklist = true;
                            isTermCondition = deliveryChecklistData.getString("riskAssessmentDeliveryTermConditionId").matches("") ? false : true;
                        }
                        if(isChecklist || isTermCondition) {
                            String custId = jobDetail.getString("idJobCustomer");
                            // job status
                            if (isChecklist) {
                                // The checklist status is stored as 64 at pickup and 66 elsewhere.
                                if (jobHelper.fragmentLocation.matches("pickup"))
                                    request.storeJobStatus(custId, "64");
                                else
                                    request.storeJobStatus(custId, "66");
                            }
                            // The terms status is stored as 65 at pickup and 67 elsewhere; both
                            // statuses can be stored for the same job.
                            if (isTermCondition) {
                                if (jobHelper.fragmentLocation.matches("pickup"))
                                    request.storeJobStatus(custId, "65");
                                else
                                    request.storeJobStatus(custId, "67");
                            }
                            // upload delivery type response
                            request.saveDeliveryTypeResponse(jobDetail.getString("deliveryTypeId"),
                                    custId,
                                    checkListAndTCData.getCheckListId(),
                                    checkListAndTCData.getTermAndCondId(),
                                    checkListAndTCData.getCheckListResponce(),
                                    checkListAndTCData.getDateTime(),
                                    checkListAndTCData.getGpsCoordinates(),
                                    checkListAndTCData.getTermAndCondtype(),
                                    checkListAndTCData.getCheckListType(),
                                    checkListAndTCData.getSupplierCompany(),
                                    checkListAndTCData.getLocationAddress(), false);

                            // fragment image upload
                            String isImageUpload = "0";
                            // isImageUpload becomes "1" when the checklist data holds camera
                            // images, and it travels with the signature upload.
                            if(checkListAndTCData.cameraImagesData.size() > 0)
                                isImageUpload = "1";
                            String consineeName = request.firstName+" "+request.lastName;
                            // The signature bitmap is written to a file under DeliveryType. The
                            // local row for index "0", type signature, is inserted if absent or
                            // otherwise updated with the new path and consignee name.
                            File signatureFile = createSignatureImage(custId, checkListAndTCData.getSignatureBitmap(), checkListAndTCData.getFragImageName());
                            String localImagesUrl = db.getDTRiskImagesByIndex(custId, "0", jobHelper.fragmentLocation, "signature", "");
                            if (localImagesUrl.matches(""))
                                db.saveDTRiskImages(custId, "", "0", jobHelper.fragmentLocation, "signature", signatureFile.getPath(), consineeName);
                            else
                                db.updateDTRiskImages(custId, "", "0", jobHelper.fragmentLocation, "signature", signatureFile.getPath(), consineeName, localImagesUrl);

                            request.saveDTChecklistImages(custId, checkListAndTCData.getCheckListType(), consineeName, "1", isImageUpload, signatureFile.getPath(), jobHelper.riskAssessmentStatusTime, "signature", "");
                            ArrayList<File> imagesFile = createImages(checkListAndTCData.getFragImageName(), checkListAndTCData.cameraImagesData, custId);
                            // Each image gets its own row keyed by index and type jobDTImage, plus
                            // an upload. isSingleImages is "1" only for index 0 and
                            // lastSortOfImages is "1" only for the last index. Example: three
                            // images give (1,0), (0,0), (0,1); a single image gives (1,1).
                            if (imagesFile.size() > 0) {
                                for (int i = 0; i < imagesFile.size(); i++) {
                                    String lastSortOfImages = "0";
                                    String isSingleImages = "0";
                                    if (i == imagesFile.size()-1)
                                        lastSortOfImages = "1";
                                    if (i == 0)
                                        isSingleImages = "1";
                                    localImagesUrl = db.getDTRiskImagesByIndex(custId, i+"", jobHelper.fragmentLocation, "jobDTImage", "");
                                    if (localImagesUrl.matches(""))
                                        db.saveDTRiskImages(custId, "", i+"", jobHelper.fragmentLocation, "jobDTImage", imagesFile.get(i).getPath(), "");
                                    else
                                        db.updateDTRiskImages(custId, "", i+"", jobHelper.fragmentLocation, "jobDTImage", imagesFile.get(i).getPath(), "", localImagesUrl);

                                    request.saveDTChecklistImages(custId, checkListAndTCData.getCheckListType(), "", isSingleImages, lastSortOfImages, imagesFile.get(i).getPath(), MyHelper.encodedString(MyHelper.getDateTime()), "image", "");
                                }
                            }
                            // checklist api for all check list
                            if (jobHelper.arrayDTChecklist != null && jobHelper.arrayDTChecklist.size() > 0) {
                                // Rebuilds every checklist entry's arrayImages from its bitmaps
                                // before the loop below reads those files.
                                createImagesFilesFromBitmap(custId);
                                for (DTChecklistData checklistData : jobHelper.arrayDTChecklist) {
                                    if (checklistData.arrayImages != null && checklistData.arrayImages.size() > 0) {
                                        for (int i = 0; i < checklistData.arrayImages.size(); i++) {
                                            String lastSortOfImages = "0";
                                            String isSingleImages = "0";
                                            if (i == checklistData.arrayImages.size()-1)
                                                lastSortOfImages = "1";
                                            if (i == 0)
                                                isSingleImages = "1";

                                            // These rows are also keyed by checklist item id, so
                                            // each item keeps its own image sequence; the flags
                                            // follow the same first and last rule as the camera
                                            // images.
                                            localImagesUrl = db.getDTRiskImagesByIndex(custId, i+"", jobHelper.fragmentLocation, "checkListImage", checklistData.getItemId());
                                            if (localImagesUrl.matches(""))
                                                db.saveDTRiskImages(custId, checklistData.getItemId(), i+"", jobHelper.fragmentLocation, "checkListImage", checklistData.arrayImages.get(i).getPath(), "");
                                            else
                                                db.updateDTRiskImages(custId, checklistData.getItemId(), i+"", jobHelper.fragmentLocation, "checkListImage", checklistData.arrayImages.get(i).getPath(), "", localImagesUrl);

                                            request.saveDTChecklistImages(custId, checkListAndTCData.getCheckListType(), "", isSingleImages, lastSortOfImages, checklistData.arrayImages.get(i).getPath(), MyHelper.encodedString(MyHelper.getDateTime()), "image", checklistData.getItemId());
                                        }
                                    }
                                }
                            }
                            // Runs last, after all uploads are queued, to store the local copy of
                            // the assessment.
                            saveRiskAssessmentData(checkListAndTCData, jobDetail, consineeName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns null when the bitmap has zero height or width; otherwise writes it through
     * MyHelper.createFolder with a Signature_ prefix.
     */
    private File createSignatureImage(String idJobCustomer, Bitmap bitmap, String fragImageName) {
        File path = null;
        if(bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            path = MyHelper.getInstance(getActivity()).createFolder("DeliveryType", "Signature_"+fragImageName+"_", bitmap, getActivity(), idJobCustomer, false);
        }
        return path;
    }

    /**
     * Writes each camera image to a file; path.size() equals the loop index when each name is
     * built, so the suffixes run _0, _1 and so on. A null list returns an empty list and leaves
     * jobHelper.cameraImagesData untouched; otherwise that shared list is reset afterwards.
     */
    private ArrayList<File> createImages(String fragImageName, ArrayList<CameraImagesData> cameraImagesDataArray, String idJobCustomer) {
        ArrayList<File> path = new ArrayList<>();
        if(cameraImagesDataArray != null) {
            MyHelper myHelper = MyHelper.getInstance(getActivity());
            for(int i = 0; i < cameraImagesDataArray.size(); i++) {
                path.add(myHelper.createFolder("DeliveryType", "IMG_"+fragImageName+"_", cameraImagesDataArray.get(i).getImageData(), getActivity(), idJobCustomer+"_"+path.size(), false));
            }
            jobHelper.cameraImagesData = new ArrayList<>();
        }
        return path;
    }

    /**
     * For every checklist entry, replaces arrayImages with files written from arrayBitmap; entries
     * without bitmaps end with an empty arrayImages.
     */
    private void createImagesFilesFromBitmap(String idJobCustomer) {
        MyHelper myHelper = MyHelper.getInstance(getActivity());
        for(DTChecklistData checklistData : jobHelper.arrayDTChecklist) {
            checklistData.arrayImages = new ArrayList<>();
            if(checklistData.arrayBitmap != null && checklistData.arrayBitmap.size() > 0) {
                int n = 0;
                for(Bitmap bitmap : checklistData.arrayBitmap) {
                    String filename = "IMG_RA_"+idJobCustomer+"_"+checklistData.getItemId()+"_"+n;
                    // arrayImages.size() equals n here, so the file name and the id suffix share
                    // the same index.
                    File path = myHelper.createFolder("RiskAssessment", filename, bitmap, getActivity(), idJobCustomer+"_"+checklistData.getItemId()+"_"+checklistData.arrayImages.size(), false);
                    checklistData.arrayImages.add(path);
                    n++;
                }
            }
        }
    }
    
    /**
     * Takes the listener only when the context implements GroupEventListener; otherwise it stays
     * unset until onActivityCreated.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof GroupEventListener)
            this.listener  = (GroupEventListener)context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the risk assessment locally as a one-element array of checklist fields, plus job info
     * taken from the job detail and the truck preferences. A null checkListAndTCData stores
     * nothing.
     */
    public void saveRiskAssessmentData(CheckListAndTCData checkListAndTCData, JSONObject jobDetail,String consineeName) {
       try
       {
           JSONArray consecutiveDetailArray = new JSONArray();
           if (checkListAndTCData != null) {
               JSONObject checkListAndTermCondObj = new JSONObject();
               checkListAndTermCondObj.put("checkListId", checkListAndTCData.getCheckListId());
               checkListAndTermCondObj.put("termCondId", checkListAndTCData.getTermAndCondId());
               checkListAndTermCondObj.put("term&Conditions", checkListAndTCData.getTermConditions());
               checkListAndTermCondObj.put("deliveryTypeId", checkListAndTCData.getDeliveryTypeId());
               checkListAndTermCondObj.put("checkListTitle", checkListAndTCData.getCheckListTitle());
               checkListAndTermCondObj.put("checkListResponse", checkListAndTCData.getCheckListResponce());
               checkListAndTermCondObj.put("checkListData", checkListAndTCData.getDtCheckListData());
               checkListAndTermCondObj.put("checkListDateAndTime", checkListAndTCData.getDateTime());
               checkListAndTermCondObj.put("riskType", checkListAndTCData.getCheckListType());
               checkListAndTermCondObj.put("consigneeName", consineeName);

               consecutiveDetailArray.put(checkListAndTermCondObj);

               // Loaded here when this runs before onActivityCreated has set the preferences.
               if (loginPreferences == null)
                   loginPreferences = getActivity().getSharedPreferences("logindata", Context.MODE_PRIVATE);

               JSONObject jobInfoObject = new JSONObject();
               jobInfoObject.put("idJobCustomer", jobDetail.getString("idJobCustomer"));
               jobInfoObject.put("dateTime", jobDetail.getString("Job_Date"));
               jobInfoObject.put("jobReference", jobDetail.getString("job_Number"));
               jobInfoObject.put("supplierCompany", jobDetail.getString("supplierCompany"));
               jobInfoObject.put("customerCompany", jobDetail.getString("customerCompany"));
               jobInfoObject.put("deliveryAddress", jobDetail.getString("delivery_address"));
               jobInfoObject.put("pickUpAddress", jobDetail.getString("pickup_address"));
               jobInfoObject.put("vehicleName", loginPreferences.getString("truckName", ""));
               jobInfoObject.put("vehicleRego", loginPreferences.getString("LicencePlate", ""));

               DB db = DB.getInstance(getActivity());
               // The cursor is used only for its row count and is closed before the write: zero
               // rows inserts, any rows updates the job's delivery-type record.
               Cursor deliveryTypeCursor = db.getDeliveryTypeData(jobDetail.getString("idJobCustomer"));
               int deliveryTypeCount = deliveryTypeCursor.getCount();
               deliveryTypeCursor.close();
               if (deliveryTypeCount <= 0)
                   db.saveDeliveryTypeData(consecutiveDetailArray, jobDetail.getString("idJobCustomer"), jobHelper.fragmentLocation, jobInfoObject);
               else
                   db.updateDeliveryTypeData(consecutiveDetailArray, jobDetail.getString("idJobCustomer"), jobHelper.fragmentLocation, jobInfoObject);
           }
       }catch (Exception e)
       {e.printStackTrace();
           FirebaseCrashlytics.getInstance().recordException(e);}
    }
}
