/*
 * Holds the app's shared constants in one class whose fields are all static: tags naming
 * activities and fragments, depot-job action names, Handler message codes, relative server API
 * paths, preference and data keys, user-facing error and alert texts, storage folder names and a
 * notification id. The only initializer that calls anything is MEDIA_STORAGE_DIR, resolved once
 * when the class is first loaded. Final String and int fields are compile-time constants, so they
 * can serve as switch case labels. The non-final fields can be reassigned by any code at run time
 * and then hold one process-wide value.
 */
package com.zalvalor.helper;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    /**
     * One declaration statement defines six final String tags separated by commas;
     * REST_PASSWORD_FRAGMENT keeps that spelling as its identifier while its value reads
     * ResetPasswordFragment.
     */
    public static final String VEHICLE_TRACKING_ACTIVITY = "VehicleTrackingActivity",
            INVENTORY_RETURN_ACTIVITY = "InventoryReturnActivity", ODOMETER_FRAGMENT = "OdometerVerifyFragment",
            VEHICLE_FRAGMENT = "VehicleFragment", INVENTORY_RETURN_FRAGMENT = "InventoryReturnFragment", REST_PASSWORD_FRAGMENT = "ResetPasswordFragment";
    /**
     * Each tag in this run is final, so a switch over a fragment or activity name can use it
     * directly as a case label.
     */
    public static final String SWAPJOBSACTIVITY = "SwapJobsActivity";
    public static final String DEPOT_JOB_ACTIVITY = "DepotJobActivity";
    public static final String JOB_ACCEPTANCE_ACTIVITY = "JobAcceptanceActivity";
    public static final String ADDJOBACTIVITY = "AddJobActivity";
    public static final String JOB_LIST_TEST = "JobListTest";
    public static final String PRESTART_LOG = "PrestartLogActivity";
    public static final String START_SWAPPING_JOBS_FRAGMENT = "StartSwappingFragment";
    /**
     * Identifier and value differ in form: the field ends in _Expand while the string ends in
     * Expandable, and any comparison sees only the string.
     */
    public static final String PRESTART_CHECK_FRAGMENT_Expand = "PrestartCheckFragmentExpandable";
    public static final String SWAP_CONFIRMATION_FRAGMENT = "SwapConfirmationFragment";
    public static final String SWAP_ADDRESS_FRAGMENT = "SwapAddressFragment";
    public static final String SWAP_DRIVER_TRUCK_FRAGMENT = "SwapDriverTruckFragment";
    public static final String SWAP_LOCATION_FRAGMENT = "SwapLocationFragment";
    public static final String SWAP_RECEIVE_FRAGMENT = "SwapReceiveFragment";
    /**
     * The identifier is spelled RESPONCE but the value is SwapJobsResponseFragment, so matching by
     * literal text must use the value's spelling.
     */
    public static final String SWAP_JOB_RESPONCE_FRAGMENT = "SwapJobsResponseFragment";
    public static final String SWAP_START_FRAGMENT = "SwapStartFragment";
    public static final String DYNAMIC_NEW_JOB_FRAGMENT = "DynamicNewJobFragment";
    //Job Status Fragment Tags
    public static final String JOB_CONFIRMATION_FRAGMENT = "JobConfirmationFragment";
    /**
     * Like the tags above, these job-status tags are final and each value is a distinct
     * class-style name.
     */
    public static final String JOB_RA_PARENT_FRAGMENT = "JobRaParentFragment";
    public static final String JOB_RA_DETAIL_FRAGMENT = "JobRaDetailFragment";
    public static final String JOB_RA_DELIVERY_DETAIL_FRAGMENT = "JobRaDeliveryDetailFragment";
    public static final String JOB_RA_PICK_DETAIL_FRAGMENT = "JobRaPickupDetailFragment";
    public static final String JOB_RA_TILE_FRAGMENT = "JobRaTileFragment";
    public static final String JOB_PICK_UP_ADDRESS_FRAGMENT = "JobPickUpAddressFragment";
    public static final String JOB_PICK_UP_START_FRAGMENT = "JobPickUpStartFragment";
    public static final String JOB_PICK_UP_LOAD_ITEM_FRAGMENT = "JobPickUpLoadItemFragment";
    public static final String ITEM_TRACKING_START_FRAGMENT = "JobItemTrackingStartFragment";
    public static final String JOB_DELIVER_ADDRESS_FRAGMENT = "JobDeliverAddressFragment";
    public static final String JOB_DELIVER_START_FRAGMENT = "JobDeliverStartFragment";
    public static final String JOB_DELIVER_ITEM_FRAGMENT = "JobDeliverItemFragment";
    /**
     * The value spells Barel with one r, so any literal match against this tag must use that exact
     * spelling.
     */
    public static final String JOB_DELIVER_BARREL_UNLOAD_FRAGMENT = "JobDeliverBarelUnloadFragment";
    public static final String JOB_DOCKET_FRAGMENT = "JobDocketFragment";
    public static final String JOB_INVENTORY_ITEM_FRAGMENT = "JobInventoryReturnFragment";
    public static final String PROOF_DELIVERY_FRAGMENT = "JobProofOfDeliveryFragment";
    public static final String JOB_COMMENT_FRAGMENT = "JobCommentFragment";
    public static final String JOB_HOLD_FRAGMENT = "JobHoldFragment";
    public static final String JOB_THANKYOU_FRAGMENT = "JobThankyouFragment";
    public static final String JOB_CONSECUTIVE_PICKUP_FRAGMENT = "JobConsecutivePickupFragment";
    public static final String JOB_DETAIL_FRAGMENT = "JobDetailFragment";
    /**
     * Unlike its neighbours, the value repeats the constant's own upper-case name rather than a
     * class-style name.
     */
    public static final String ROAD_MAP_FRAGMENT = "ROAD_MAP_FRAGMENT";
    public static final String JOB_HOURLY_HIRE_FRAGMENT = "JobHourlyHireFragment";
    public static final String JOB_HOURLY_HIRE_ENTRY_FRAGMENT = "JobHourlyHireEntryFragment";
    public static final String JOB_HOURLY_TIMER_FRAGMENT = "JobHourlyTimerFragment";
    /**
     * A final int among the string tags; as a compile-time constant it can also be a case label.
     */
    public static final int QR_RESULT_CODE = 9;

    // Depot Job
    public static final String DO_JOB = "DoJob";
    /**
     * With DO_JOB above, these name depot-job actions; each value is the constant written in camel
     * case, e.g. TAKE_BREAK gives TakeBreak.
     */
    public static final String TAKE_BREAK = "TakeBreak";
    public static final String REFUELING = "Refueling";
    public static final String REFUELING_DOCKET = "RefuelingDocket";
    public static final String WASH_TRUCK = "WashTruck";
    public static final String RETURN_TO_BASE = "ReturnToBase";
    /**
     * Differs from RETURN_TO_BASE only by the Fragment suffix, which keeps the action name and the
     * fragment tag apart.
     */
    public static final String RETURN_TO_BASE_FRAGMENT = "ReturnToBaseFragment";

    //Fragment Tags
    public static final String LOGIN_FRAGMENT = "LoginScreenFragment";
    /**
     * Sits among the fragment tags, but its value ends in Activity.
     */
    public static final String SETTINGS = "SettingsActivity";
    public static final String CMM_Fragment = "JobConcessionalMassManagementFragment";
    public static final String BLUETOOTHE_CONNECTIVITY_FRAGMENT = "BluetoothConnectivityFragment";
    public static final String DRIVER_PIN_FRAGMENT = "DriverPinFragment";
    public static final String BAC_TRACK_FRAGMENT = "BacTrackFragment";
    public static final String DELIVERY_TYPE_FRAGMENT = "DeliveryTypeFragment";
    public static final String DELIVERY_TYPE_CHECKLIST_FRAGMENT = "DTChecklistFragment";
    public static final String PRESTART_CHECK_LIST_LOG_FRAGMENT = "PrestartCheckListLogFragment";
    public static final String LOAD_RESTRAINT_CHECKLIST_FRAGMENT = "LoadRestraintCheckListFragment";
    public static final String ITEM_CONDITION_REPORT_FRAGMENT = "ItemConditionReportFragment";
    public static final String PICK_UP_JOBS_SWAP_FRAGMENT = "SwapPickUpJobsFragment";
    public static final String ITEM_DELIVER_RETURN_FRAGMENT = "ItemDeliverReturnFragment";
    public static final String ITEM_SERIAL_CHECK_FRAGMENT = "ItemSerialCheckFragment";
    public static final String ITEM_APPROVAL_FRAGMENT = "ItemApprovalFragment";
    /**
     * Here the tags stop being final: this one, User_Profile_Fragment, both Verify_2FA tags and
     * PreviewDocumentFragment can be reassigned and cannot be case labels, while
     * RETURN_TO_BASE_ADDRESS_FRAGMENT stays final.
     */
    public static String TWO_FACTOR_AUTH_FRAGMENT = "TwoFactorAuthenticationFragment";
    public static String User_Profile_Fragment = "UserProfileFragment";
    public static String Verify_2FA_Fragment_Enable = "VerifyTwoFactorFragmentEnable";
    public static String Verify_2FA_Fragment = "VerifyTwoFactorFragment";
    public static final String RETURN_TO_BASE_ADDRESS_FRAGMENT = "ReturnToBaseAddressFragment";
    public static String PreviewDocumentFragment = "PreviewDocumentFragment";

    // Handler message codes
    public static final int MESSAGE_CONNECTED = 1;
    /**
     * Being final ints, these codes can be case labels in a switch on Message.what; the values run
     * from 1 to 11.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_JOB_ACCEPTED = 5;
    public static final int MESSAGE_JOB_REJECTED = 6;
    public static final int MESSAGE_SERVER_CONNECTED = 7;
    public static final int MESSAGE_DISCONNECTED = 8;
    public static final int MESSAGE_JOB_SWAP_REQUEST = 8;
    public static final int MESSAGE_FINISH_SWAP = 9;
    public static final int MESSAGE_BROKEN_PIPE = 10;
    public static final int MESSAGE_SOCKET_CLOSED = 11;

    /**
     * Non-final String keys. Most values equal the field name, e.g. DriverId holds DriverId, but
     * User_Profile_Fragment_Key_tag holds UserProfileFragmentKeyTag.
     */
    public static String DriverId = "DriverId";
    public static String User_Profile_Fragment_Key_tag = "UserProfileFragmentKeyTag";
    public static String Checklist_Completed = "Checklist_Completed";
    public static String TruckId = "TruckId";
    public static String Capacity = "Capacity";
    public static String OdometerReading = "OdometerReading";
    public static String VehicleDetailEvent = "VehicleDetailEvent";
    public static String CheckListID="CheckListID";
    /**
     * Breaks the pattern above: the field is camel case, but its value is the snake-case
     * days_checklist_log.
     */
    public static String DaysChecklistLog="days_checklist_log";

    /**
     * Lower-case keys whose values match their identifiers exactly.
     */
    public static String axleArray = "axleArray";
    public static String axles_setup = "axles_setup";
    public static String cmm = "cmm";

    //Webservices API
    public static String getOAuthToken = "/api/allotrac/login.php";
    /**
     * Despite sitting under the Webservices heading, these five values are plain keys, not paths:
     * none starts with /api/.
     */
    public static String refueling_log_count = "refueling_log_count";
    public static String refueling_time = "refueling_time";
    public static String washing_log_count = "washing_log_count";
    public static String washing_time = "washing_time";
    public static String track_truck_odometer = "track_truck_odometer";

    /**
     * Paths from here on are relative and begin with /api/, so a server address must be prefixed
     * before a request is made.
     */
    public static String resetPassword = "/api/allotrac/password.php";
    public static String vehicleDetails = "/api/allotrac/vehicle.php";
    /**
     * A trailing ? lets the caller append key=value pairs directly, e.g. fuelDocket + "a=1" gives
     * /api/fuel_docket_image_upload.php?a=1.
     */
    public static String fuelDocket = "/api/fuel_docket_image_upload.php?";
    public static String getDepotAddress = "/api/getDepotAddress.php";
    public static String getDTTermCondition = "/api/getTermsAndConditions.php";
    public static String saverDTTermCondition = "/api/saveTermsAndConditionsResponse.php?";
    public static String getInventoryItemDetail = "/api/getInventoryItemDetail.php";
    public static String getDriverTruckDetail = "/api/getDriverAndVehicleDetail.php";
    public static String updateBarrelSensorData = "/api/updateBarrelSensorData.php?";
    public static String getSwapLocation = "/api/getSwapLocation.php";
    public static String saveDTImages = "/api/saveDeliveryTypeSignatureAndImage.php?";
    public static String saveVehicleOverspeedReport = "/api/saveVehicleOverspeedReport.php?";
    /**
     * Ends with truckid=, so a truck id goes straight after it: with id 42 the path becomes
     * /api/truckLocation_update2.php?truckid=42, and any further parameter needs a leading &.
     */
    public static String locationUpdate = "/api/truckLocation_update2.php?truckid=";
    public static String gpsFrequency = "/api/gpsfrequency2.php?";
    public static String jobURL = "/api/jobList2.php?";
    /**
     * Same script as jobURL, but with the driverId parameter already opened, so only the id value
     * is appended.
     */
    public static String jobURL2 = "/api/jobList2.php?driverId=";
    public static String startBreak = "/api/log_driver_activities.php?";
    /**
     * Private field holding the same path as startBreak; code outside this class can reach only
     * startBreak.
     */
    private static String breakURL = "/api/log_driver_activities.php?";
    public static String logout = "/api/logout.php?";
    public static String updateDevice = "/api/update_device.php?";
    public static String setting = "/api/settings.php";
    /**
     * Carries status=1 and address_type=pickup ahead of idJobCustomer=, so the caller supplies
     * only the customer job id. getJobUpdateStatusUrl2 below leaves status and address type for
     * the caller to add.
     */
    public static String getJobUpdateStatusUrl = "/api/job_update_address_status.php?status=1&address_type=pickup&idJobCustomer=";
    public static String getJobUpdateStatusUrl2 = "/api/job_update_address_status.php?idJobCustomer=";
    public static String jobUpdation = "/api/job_update.php?";
    public static String sendDeliveryTypeEmail = "/api/sendDeliveryTypeEmail.php?";
    public static String saveJobTimeDetail = "/api/saveJobTimeDetail.php?";
    public static String saveItemCondition = "/api/saveItemCondition.php?";
    public static String getCheckList = "/api/get_checklist_data.php?";
    public static String getCheckListHistory = "/api/get_checklist_history.php?";
    public static String saveCheckListImages = "/api/prestart_response_image_upload.php?";
    public static String breakDown = "/api/report_breakdown.php?";
    /**
     * Ends with jobid=, so the job id becomes the first query value; the same shape holds for
     * itemId= on the next line.
     */
    public static String getJobItemUrl = "/api/get_job_items.php?jobid=";
    public static String getJobUpdateItemWeightUrl = "/api/job_update_itemweight.php?itemId=";
    public static String jobStatus = "/api/job_change_status2.php?";
    public static String selfAssignDriver = "/api/self_assign_driver_to_truck.php?";
    public static String addComment = "/api/job_add_comments.php?";
    public static String checkDriverLicence = "/api/check_driverLicence2.php?";
    public static String checkDriverBacLimit = "/api/check_driver_bac_limit.php";
    public static String sendDocketImage = "/api/save_job_docket.php?";
    public static String sendPopPodImages = "/api/job_update_image.php?";
    public static String docList = "/api/docList.php?";
    public static String reportFenceEntrance = "/api/report_fence2_entrance.php?";
    public static String updateOdometer = "/api/update_odometerReading2.php?";
    public static String savedCheckList = "/api/saveChecklistCompletingResponse.php";
    public static String changeAddress = "/api/job_update_address.php?";
    public static String groupJobAddress = "/api/groupjob_addresses2.php?groupid=";
    public static String reportHomeLocation = "/api/reportHomeLocation.php?truckid=";
    public static String driver = "/api/allotrac/driver.php";
    public static String getDTChecklist = "/api/getCustomerChecklists.php";
    public static String getDTHistory = "/api/deliveryTypeHistory.php?driverId=";
    public static String saveDeliveryTypeResponse = "/api/saveDeliveryTypeResponse.php?";
    public static String locationDetail = "/api/allotrac/location.php";
    public static String productDetail = "/api/allotrac/product.php?";
    public static String jobDetail = "/api/allotrac/job.php";
    public static String contactDetail = "/api/allotrac/contact.php";
    public static String saveCustomerChecklistResponse = "/api/saveCustomerChecklistResponse.php?";
    public static String jobDeliverItemWeight = "/api/jobDeliveredItemWeight.php";
    public static String processSwapJob = "/api/processSwapJob.php?";
    public static String updateSwapRequestStatus = "/api/updateSwapRequestStatus.php?";
    public static String convertToCourier = "/api/convertToCourier.php";
    public static String sendDeviceLog = "/api/send_device_log.php?";
    public static String sendPushNotifStatus = "/api/update_notification_status.php?";
    public static String reportAPIError = "/api/report_api_error.php?";
    public static String reportDriverFatigue = "/api/reportDriverFatigue.php?";
    public static String updateCmm = "/api/job_update_cmm.php";
    public static String saveSelectedTruckBase = "/api/saveSelectedTruckBase.php?";
    public static String updateItemSerialNo = "/api/updateItemsSerialNo.php";
    public static String requestSwapJob = "/api/requestSwapJob.php?";
    public static String updateJobCustomField = "/api/updateJobCustomFields.php";
    public static String checkItemChangeRequestSerial = "/api/checkChangeItemSerialRequestStatus.php?";
    //Shared Prefrences
    public static String PREF_JOB_DATA = "jobdata";
    /**
     * Preference names whose values differ from the identifiers, e.g. PREF_LOGIN_DATA holds
     * logindata. Reads and writes must go through the same field so the stored name matches.
     */
    public static String PREF_LOGIN_DATA = "logindata";
    public static String PREF_ALLOCATOR_NOTIFICATIONS="AllocatorNotifications";
    public static String PREF_LOGIN_FRAGMENT_NAME = "loginFragmentName";
    /**
     * OAUTH_TOKEN maps to access_token and REFRESH_TOKEN to refresh_token; the stored key differs
     * from the field name.
     */
    public static String OAUTH_TOKEN = "access_token";
    public static String REFRESH_TOKEN = "refresh_token";
    public static String DRIVERSESSIONID = "driver_session_id";
    /**
     * Not final, so code can replace this shared default at run time; 30000 for 30 seconds means
     * the unit is milliseconds.
     */
    public static int defaultFrequencyTime = 30000; //Default frequency 30 seconds

    /**
     * Two non-final ints declared in one statement; width 700 and height 500 give a 7:5 ratio.
     */
    public static int imageWidth = 700, imageHeight = 500;

//Module Id Array
    public static int ProofModule = 300, PreStartModule = 400, BACTrackModule = 500, DTChecklistModule = 600;
   /**
    * Module ids step by 100, from ProofModule at 300 to LRCheckListModule at 700. None of them is
    * final, so none can be a switch case label.
    */
   public static int LRCheckListModule = 700;

    /**
     * Mutable shared state rather than constants: the DT and log names start empty, while
     * curFragmentName starts as the job confirmation tag. A read before any assignment therefore
     * yields JobConfirmationFragment.
     */
    public static String curFragmentNameDT = "";
    public static String curFragmentName = JOB_CONFIRMATION_FRAGMENT;
    public static String curLogFragName = "";
    /**
     * User-facing message texts; they are non-final, so a reassignment changes what every later
     * reader gets.
     */
    public static String ERROR_SERVER = "Something is Wrong With Server , Please Contact Supervisor.";
    public static String ERROR_NETWORK = "Please Check Your Internet Connection";
    public static String ERROR_UNEXPECTED = "Something Went Wrong With Server. Please Try Again";
    public static String ERROR_NO_JOB_SELECTED = "Please Start the Job First!";
    public static String ERROR_PRESTART_CHECKLIST = "No Prestart Checklist assigned Please Contact Allocator";
    public static String ERROR_COMMENT = "Please write comment!";
    public static String ERROR_ODOMETERVALUE = "Odometer Value Not Match!";
    public static String ERROR_LOGOUT = "Cannot Logout at the moment";
    public static String ERROR_BAC_TRACK = "Please Connect the BACTrack First!";
    public static String ERROR_QUESTION = "No Questions Available!";
    public static String ERROR_CAMERA_NOT_FOUND = "Sorry! Your device doesn't support camera";
    public static String ERROR_ChECKLIST = "Before proceeding, please complete all questions!";
    public static String SERVER_DB_DOWN = "Data is Failed to connect to MySQL: No connection could be made because the target machine actively refused it.";
    public static String CONTACT_ADMINISTRATOR = "You are not Allocated to any Truck please contact Administrator!";
    /**
     * Ends mid-sentence with no trailing space, so whatever follows it in a message must supply
     * its own separator.
     */
    public static String ALERT_BAC_MESSAGE = "Your Blood Alcohol Limit is";
    public static String ALERT_BAC_LIMIT_EXCEED = "You're not fit to drive as your BAC limit is exceeding the approved limits. Please contact your supervisor/allocator immediately";
    /**
     * Unlike the alert above, this text keeps a trailing space after the question mark.
     */
    public static String ALERT_BAC_RETAKE = "Do you want to Retake Test? ";

    public static String LicencePlate = "LicencePlate";

    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    public static String TOAST_BREAK_DOWN = "Message Successfully Sent To Admins!";
    /**
     * Despite the name, the value is the literal text serverAddressText, not an address.
     */
    public static String BASEURL = "serverAddressText";
    public static String FirstName = "FirstName";
    public static String LastName = "LastName";
    public static String FCAllotracUser = "AllotracUsers";
    public static String metroAppPackage = "com.metroview.nav.au";
    public static String KEYBOARD_INTEGER = "KEYBOARD_INTEGER";
    public static String KEYBOARD_TEXT = "KEYBOARD_TEXT", KEYBOARD_INTEGER_DECIMAL = "KEYBOARD_INTEGER_DECIMAL", KEYBOARD_PASSWORD = "KEYBOARD_PASSWORD";
    /**
     * Resolved once, on first load of AppConstants, as the shared public Pictures directory from
     * Environment; because it is not final, code can point it elsewhere later.
     */
    public static File MEDIA_STORAGE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * MAIN_FOLDER ends with a slash and the subfolder names do not, so MAIN_FOLDER + DIR_POD gives
     * TrackN/POD.
     */
    public static String MAIN_FOLDER = "TrackN/", DIR_POP = "POP", DIR_POD = "POD", DIR_JOB_DOCKET = "Docket", DIR_JOB_ITEM = "JobItem", DIR_PRESTART = "PreStart", DIR_BREAK_DOCKET = "BreakDocket";
    public static String DIR_LOAD_RESTRAINT = "LoadRestraint",DIR_DELIVERY_TYPE="DeliveryType", DIR_LOGIN = "Login";
    public static String FILE_APP_DATA = "AllotracData.txt";

    /**
     * Interface fields are implicitly public, static and final, so FOREGROUND_SERVICE is a
     * compile-time int constant reached as AppConstants.NOTIFICATION_ID.FOREGROUND_SERVICE.
     */
    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }
}
