/*
 * Builds per-row state for a list of pickup item rows: one boolean flag per row, plus a loaded
 * weight written onto each PickupItemDetailData. The constructor derives both from the row type,
 * the type argument, the job's isLoaderLocation from JobHelper and preferences held by
 * DoJob.instance. unCheckAll later recomputes the flags and may zero the total units. The array
 * holds the same row objects as the input list, so weight changes show in the caller's list.
 */
package com.zalvalor.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.job.DoJob;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemStateAndQuantityManager {
    /**
     * Set by getInstance and reused afterwards; later calls ignore their arguments until this is
     * set back to null.
     */
    public static ItemStateAndQuantityManager instance;

    /**
     * Starts empty, and the constructor resizes it to match the row array, so unCheckAll loops
     * zero times if construction failed early.
     */
    public boolean[] rowState = new boolean[0];
    public boolean isAnyZero;
    public boolean isBleAutoLoad = false;

    public PickupItemDetailData[] pickupItemDetailData;

    public ItemStateAndQuantityManager(ArrayList<PickupItemDetailData> listArrayFetch, String type) {
        try {
            JobHelper jobHelper = JobHelper.getInstance();
            // Both arrays are sized from the list, and every flag starts false before the row
            // rules apply.
            rowState = new boolean[listArrayFetch.size()];
            pickupItemDetailData = new PickupItemDetailData[listArrayFetch.size()];

            for (int i = 0; i < pickupItemDetailData.length; i++) {
                rowState[i] = false;
                pickupItemDetailData[i] = listArrayFetch.get(i);

                // matches is a whole-string regex match, so only a row type of exactly "Items"
                // takes this branch; other rows go to the custom-field branch.
                if (listArrayFetch.get(i).getRowType().matches("Items")) {
                    // For type "D", a row with serial flag "0" is flagged and given weight "0".
                    // Otherwise it keeps its loaded weight, falling back to the item weight; a
                    // loaded weight of "" with item weight "12" gives "12".
                    if (type.matches("D")) {
                        if (listArrayFetch.get(i).getIsItemCheckedFSerial().matches("0")) {
                            rowState[i] = true;
                            this.pickupItemDetailData[i].setItemWeightLoaded("0");
                        } else {
                            if (listArrayFetch.get(i).getItemWeightLoaded().matches("")) {
                                this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeight());
                            } else {
                                this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeightLoaded());

                            }

                        }
                    } else {
                        // Each row triggers its own job lookup; isLoaderLocation defaults to "0"
                        // when the key is missing.
                        JSONObject jsonJobDetails = jobHelper.searchJobDetail(listArrayFetch.get(i).getJobId());
                        String isLoaderLocation = MyHelper.checkStringIsNull(jsonJobDetails, "isLoaderLocation", "0");
                        // The loader path needs all three to be "1": the job's isLoaderLocation,
                        // the enableSyncTruck preference and the row's loader-enable value.
                        if (isLoaderLocation.matches("1") && DoJob.instance.loginPreferences.getString("enableSyncTruck", "0").matches("1") && listArrayFetch.get(i).getItemLoaderEnable().matches("1")) {
                            String loaderStatus = listArrayFetch.get(i).getItemLoaderStatus();
                            // Status "0" under sync lock "1" flags the row and clears its weight
                            // to "" when EnableNormalMode is "0"; in normal mode, it keeps the
                            // loaded weight or falls back to the item weight. Status "0" without
                            // the lock lands in the final else, which uses the item weight.
                            if (loaderStatus.matches("0") && DoJob.instance.loginPreferences.getString("truck_sync_lock", "").matches("1")) {
                                if(DoJob.instance.prefJobs.getString("EnableNormalMode","0").matches("0")){
                                    rowState[i] = true;
                                    this.pickupItemDetailData[i].setItemWeightLoaded("");
                                }else {
                                    if(!listArrayFetch.get(i).getItemWeightLoaded().matches("")){
                                        this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeightLoaded());
                                    }else {
                                        this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeight());
                                    }
                                }
                            } else if (loaderStatus.matches("1")) {
                                rowState[i] = false;
                                if(!listArrayFetch.get(i).getItemWeightLoaded().matches("")){
                                    this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeightLoaded());
                                }else {
                                    this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeight());
                                }
                            } else {
                                this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeight());

                            }

                        } else {

                            if (listArrayFetch.get(i).getIsItemCheckedFSerial().matches("0")) {
                                rowState[i] = true;
                                this.pickupItemDetailData[i].setItemWeightLoaded("0");
                            } else {
                                this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getItemWeight());
                            }
                        }
                        // Runs after both branches for types other than "D", so a "Disapproved"
                        // state clears the flag even if it was set just above.
                        if (listArrayFetch.get(i).itemSerialApprovalState.matches("Disapproved")) {
                            rowState[i] = false;
                        }
                    }
                } else {
                    // Rows that are not items take their custom field value as the loaded weight,
                    // and their flag stays false.
                    this.pickupItemDetailData[i].setItemWeightLoaded(listArrayFetch.get(i).getCustomFieldValue());

                }
            }
            // Read only after the loop finishes; an exception earlier skips it, leaving false.
            isBleAutoLoad = jobHelper.isBLEAutoLoad;

        } catch (Exception e) {
            // After a failure, both arrays may be only partly filled, with later row entries null;
            // unCheckAll skips those null rows.
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }

    }

    public static ItemStateAndQuantityManager getInstance(ArrayList<PickupItemDetailData> listArrayFetch, String type) {
        if (instance == null) {
            instance = new ItemStateAndQuantityManager(listArrayFetch, type);
        }
        return instance;
    }

    public void unCheckAll(String type) {
        for (int i = 0; i < rowState.length; i++) {
            if (pickupItemDetailData[i] != null) {
                // A loader-enabled row with status "0" first has its loaded weight reset to the
                // item weight.
                if (pickupItemDetailData[i].getItemLoaderEnable().matches("1") && pickupItemDetailData[i].getItemLoaderStatus().matches("0")) {
                    pickupItemDetailData[i].setItemWeightLoaded(pickupItemDetailData[i].getItemWeight());
                }

                // && binds tighter than ||, so a row whose serial flag is "0" is always flagged.
                // Otherwise, only a row that is already flagged stays flagged, and only with
                // loader location "1", loader enable "1", status "0", type "Un Check", sync lock
                // "1" and EnableNormalMode "0".
                if (pickupItemDetailData[i].getIsLoaderLocation().matches("1") && pickupItemDetailData[i].getItemLoaderEnable().matches("1") &&
                        pickupItemDetailData[i].getItemLoaderStatus().matches("0") && (rowState[i] && type.matches("Un Check")
                        && DoJob.instance.loginPreferences.getString("truck_sync_lock", "").matches("1") &&
                        DoJob.instance.prefJobs.getString("EnableNormalMode", "0").matches("0")) || pickupItemDetailData[i].getIsItemCheckedFSerial().matches("0")) {
                    rowState[i] = true;
                } else {
                    rowState[i] = false;
                    // Every row not flagged by the condition above has its total units reset to
                    // "0".
                    pickupItemDetailData[i].setTotalUnit("0");
                }

            }
        }

    }
}
