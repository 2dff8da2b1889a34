/*
 * Android SQLite store for a delivery-driver app. It queues outgoing API calls, image uploads, GPS
 * points, break calls and error logs, and it caches job, checklist, address, driver, truck, swap
 * and delivery-type data as rows that mostly hold JSON text. getInstance hands out one shared DB
 * whose db field is the single writable connection every method uses. Queue tables follow a save,
 * read-oldest, delete-one cycle. Cache tables follow a save-then-update-by-key cycle, because an
 * insert on an existing primary key fails and returns false. Most readers return a Cursor that the
 * caller must close, and raising DBVersion drops the tables, clears the app's user data and
 * rebuilds the schema.
 */
package com.zalvalor.ExternalFiles.Database;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.helper.MyHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class DB extends SQLiteOpenHelper {
    /**
     * Static so getInstance can set it before the constructor's super call reads it. It is
     * replaced on every getInstance call and later used by onUpgrade and clearApplicationData.
     */
    private static Context context;
    /**
     * Shared instance handed out by getInstance, rebuilt when its connection has been closed.
     */
    public static DB instance;
    /**
     * Column names used both as ContentValues keys and inside SQL text. Several are shared by many
     * tables, so renaming one changes every table that uses it, and the schema only changes
     * through onCreate.
     */
    private final String KEY_ID, KEY_JOB_ID, KEY_Data, KEY_Custom_Items_Data, KEY_More_Custom_Fields;
    /**
     * These table names are exactly what onCreate creates and onUpgrade drops.
     */
    private final String Table_trackn, Table_images_path, Table_jobDetail, Table_gpsCoordinate, Table_break,
            Table_ErrorApiLog, Table_DTTermAndCondition, Table_DTChecklistDetail, Table_jobs_item,
            Table_DepotAddress, Table_LoaderAddress, Table_Job_Images_Detail, Table_DriverDetail, Table_TruckDetail,
            Table_swap_location, Table_swap_request, Table_Prestart_Checklist, Table_Base_Addresses,
            Table_Network_State, Table_DeliveryType_Data, Table_DT_Risk_Images;

    private final String key_fragment_name, key_image_path, key_customer_id, key_gps_coordinate, key_loop, key_docket_no,
            key_types, key_status, key_consignee_name, key_location, key_time, key_supplier, key_customer, key_job_complete,
            key_job_acceptance, key_held, key_api_type;

    /**
     * key_deleted_bit names a text status column, set to "0" at save time in the image table, that
     * queries later compare against numbers.
     */
    private final String key_exception, key_last_image, key_deleted_bit, key_response, key_dtID, key_dtName;
    private final String key_dateTime, key_driver_id, key_truck_id, key_address_id, key_trackn_images_pId;
    private final String key_image_index, key_image_hires, keyItemName, keyDateTime, key_load_restraint_completed;
    private final String key_job_courier_shadow, key_api, key_session_id, key_job_head_data, key_pickup_data, key_deliver_data;

    String key_start_time, key_complete_time, key_job_date;

    /**
     * DBVersion is what SQLiteOpenHelper compares with the version stored in the file to choose
     * between onCreate and onUpgrade.
     */
    private static String DBName = "TracknDB.db";
    /**
     * Any increase runs onUpgrade, which discards every dropped table's rows and the app's user
     * data instead of migrating them.
     */
    private static int DBVersion = 67;
    /**
     * The one writable connection shared by all methods. It is opened in the constructor and
     * checked with isOpen by getInstance.
     */
    private SQLiteDatabase db;

    /**
     * Fills in the column and table names, then opens the writable database. The first open
     * creates the schema through onCreate, and an older stored version triggers onUpgrade. An
     * SQLException during the open is printed and leaves db null.
     */
    public DB(Context t) {
        // super receives the static context, which getInstance has already set to t before calling
        // this constructor.
        super(context, DBName, null, DBVersion);

        // Set table name
        KEY_ID = "id";
        KEY_JOB_ID = "JobID";
        KEY_Data = "data";
        KEY_Custom_Items_Data = "CustomItemsData";
        KEY_More_Custom_Fields = "MoreCustomFieldData";
        Table_trackn = "TracknAPI";
        Table_images_path = "TracknImagesTable";
        Table_jobDetail = "JobDetailTable";
        Table_gpsCoordinate = "GPSCoordinateTable";
        Table_break = "BreakTable";
        Table_ErrorApiLog = "ApilogErrorTable";
        Table_DTTermAndCondition = "DTTermAndCondition";
        Table_DTChecklistDetail = "DTChecklistDetail";
        Table_jobs_item = "TracknJobItems";
        Table_DepotAddress = "DepotAddressTable";
        Table_LoaderAddress = "LoaderAddressTable";
        Table_Job_Images_Detail = "JobImagesDetailTable";
        Table_DriverDetail = "DriverDetail";
        Table_TruckDetail = "TruckDetail";
        Table_swap_location = "SwapLocation";
        Table_swap_request = "SwapRequest";
        Table_Prestart_Checklist = "TablePrestartChecklist";
        Table_Base_Addresses = "BaseAddressTable";
        Table_Network_State = "TableNetworkState";
        Table_DeliveryType_Data = "TableDeliveryTypeData";
        Table_DT_Risk_Images = "TableDTRiskImages";

        //key name
        key_fragment_name = "FragmentName";
        key_image_path = "image_path";
        key_customer_id = "CustomerID";
        key_gps_coordinate = "GPSCoordinate";
        key_loop = "LocationServiceLoop";
        key_docket_no = "DocketNo";
        key_types = "Types";
        key_status = "Status";
        key_consignee_name = "ConsigneeName";
        key_location = "Location";
        key_time = "Time";

        key_supplier = "SupplierStatus";
        key_customer = "CustomerStatus";
        key_job_complete = "JobCompleteStatus";
        key_job_acceptance = "JobAcceptStatus";
        key_held = "HeldStatus";

        key_api_type = "ApiType";
        key_exception = "exceptionKey";
        key_last_image = "lastImage";
        key_deleted_bit = "deletedDit";
        key_response = "apiResponse";

        key_dtID = "DTItemID";
        key_dtName = "DTItemName";
        key_dateTime = "DateTime";

        key_driver_id = "driverId";
        key_truck_id = "truckId";
        key_address_id = "LocationId";
        key_trackn_images_pId = "tracknImagesPId";
        key_image_index = "imageIndex";
        key_image_hires = "hiResImage";
        keyItemName = "ItemName";
        // keyDateTime and key_dateTime hold the same text, so both refer to the DateTime column.
        keyDateTime = "DateTime";

        key_load_restraint_completed = "dtLRCheckListCompletedBy";
        key_job_courier_shadow = "courierShadow";

        key_api = "Api";
        key_session_id = "DriverSessionId";

        key_job_head_data = "jobHeaderData";
        key_pickup_data = "pickup";
        key_deliver_data = "delivery";

        key_start_time = "JobStartTime";
        key_complete_time = "JobCompleteTime";
        key_job_date = "JobDate";

        // context is assigned before getWritableDatabase because onUpgrade, which may run during
        // that call, uses it to reach the ActivityManager.
        try {
            if (db != null) {
                db.close();
                db = null;
            }
            context = t;
            // getWritableDatabase is what runs onCreate or onUpgrade, so every table exists once
            // it returns normally.
            db = this.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared instance, building it on first use or again when the previous connection
     * is no longer open. Every call replaces the static context with t, even when the instance is
     * reused.
     */
    public static DB getInstance(Context t) {
        context = t;
        if (instance == null) {
            instance = new DB(t);
        } else if (!instance.db.isOpen()) {
            instance = null;
            instance = new DB(t);
        } else if (!instance.db.isOpen()) {
            instance = null;
            instance = new DB(t);

        }
        return instance;
    }

    /**
     * Runs when the file has no stored version and again from onUpgrade. Every statement uses IF
     * NOT EXISTS, so a rerun leaves existing tables and their rows as they are.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // JobID is an INTEGER PRIMARY KEY and therefore the rowid, so inserting a JobID that
        // already exists fails and saveJobDetails returns false.
        String CREATE_Job_Detail_TABLE = "CREATE TABLE IF NOT EXISTS " + Table_jobDetail
                + " (" + KEY_JOB_ID + " INTEGER PRIMARY KEY , "
                + key_supplier + " VARCHAR(50), "
                + key_held + " VARCHAR(50), "
                + key_job_acceptance + " VARCHAR(50), "
                + key_job_complete + " VARCHAR(50), "
                + key_start_time + " VARCHAR(50), "
                + key_complete_time + " VARCHAR(50), "
                + key_job_date + " VARCHAR(50), "
                + key_job_courier_shadow + " VARCHAR(50), "
                + key_load_restraint_completed + " VARCHAR(50), "

                + key_customer + " VARCHAR(50)  )";

        // One row per job. pickup and delivery hold JSON array text written by
        // saveDeliveryTypeData, and JobDate is the text that getAllDeliveryTypeData compares with
        // SQLite DATE values.
        String CREATE_Delivery_Type_Data_TABLE = "CREATE TABLE IF NOT EXISTS " + Table_DeliveryType_Data
                + " (" + KEY_JOB_ID + " INTEGER(11) PRIMARY KEY, "
                + key_job_head_data + " VARCHAR(100), "
                + key_pickup_data + " VARCHAR(100), "
                + key_job_date + " VARCHAR(100), "
                + key_deliver_data + " VARCHAR(100))";

        // Queue of pending API request bodies. AUTOINCREMENT ids only grow, so ordering by id
        // gives oldest first, which getAPIRequest relies on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_trackn + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_Data + " VARCHAR(5000) )");
        // Queue of images to upload. Every save overload starts deletedDit at "0" and apiResponse
        // empty, and updateTracknImage later records the outcome there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_images_path + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + key_fragment_name + " VARCHAR(50), "
                + key_customer_id + " VARCHAR(50),"
                + key_gps_coordinate + " VARCHAR(100), "
                + key_image_path + " VARCHAR(500), "
                + key_docket_no + " VARCHAR(50), "
                + key_types + " VARCHAR(50), "
                + key_location + " VARCHAR(50), "
                + key_time + " VARCHAR(100), "
                + key_last_image + " VARCHAR(10), "
                + key_deleted_bit + " VARCHAR(10), "
                + key_response + " VARCHAR(1000), "
                + key_image_index + " VARCHAR(10), "
                + key_image_hires + " VARCHAR(10), "
                + key_consignee_name + " VARCHAR(100) )");

        // Per-job image slots looked up by job, fragment, index and type. JobID is text here,
        // unlike in JobDetailTable, which affects how integer literals compare against it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_Job_Images_Detail + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_JOB_ID + " VARCHAR(50),"
                + key_customer_id + " VARCHAR(50),"
                + key_trackn_images_pId + " VARCHAR(50), "
                + key_image_path + " VARCHAR(500), "
                + key_types + " VARCHAR(50), "
                + key_gps_coordinate + " VARCHAR(100), "
                + key_fragment_name + " VARCHAR(50), "
                + key_last_image + " VARCHAR(10), "
                + key_image_index + " VARCHAR(10), "
                + key_image_hires + " VARCHAR(10), "
                + key_consignee_name + " VARCHAR(100) )");

        // The three data columns are filled separately: saveJobItems and updateJobItems write
        // whichever column name they are given and leave the others NULL or unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_jobs_item + " (" + KEY_JOB_ID + " INTEGER PRIMARY KEY , "
                + KEY_Data + " VARCHAR(5000) , "
                + KEY_Custom_Items_Data + " VARCHAR(5000) , "
                + KEY_More_Custom_Fields + " VARCHAR(5000) )");

        db.execSQL(CREATE_Job_Detail_TABLE);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_gpsCoordinate + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_Data + " VARCHAR(5000) )");
        // image_path in this table receives the type argument of saveBreakCalls, not a file path.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_break + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_Data + " VARCHAR(1000), "
                + key_image_path + " VARCHAR(150), "
                + key_api_type + " VARCHAR(50) )");
        // deletedDit here is first set by saveTracknApiError, can be overwritten by
        // updateTracknApiError, and is filtered by getTracknApiError.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_ErrorApiLog + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + key_api + " VARCHAR(5000), "
                + key_exception + " VARCHAR(5000), "
                + key_types + " VARCHAR(5000), "
                + key_image_path + " VARCHAR(5000), "
                + key_deleted_bit + " VARCHAR(10), "
                + KEY_Data + " VARCHAR(5000) )");
        // DTItemID is the caller-supplied integer key for both delivery-type tables, and data
        // holds the item's JSON text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_DTTermAndCondition + " (" + key_dtID + " INTEGER PRIMARY KEY, "
                + key_dtName + " VARCHAR(500), "
                + key_dateTime + " VARCHAR(100), "
                + KEY_Data + " TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_DTChecklistDetail + " (" + key_dtID + " INTEGER PRIMARY KEY, "
                + key_dtName + " VARCHAR(500), "
                + key_dateTime + " VARCHAR(100), "
                + KEY_Data + " TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_DepotAddress + " (" + key_address_id + " INTEGER(11) PRIMARY KEY, "
                + key_dateTime + " VARCHAR(100), "
                + KEY_Data + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_Base_Addresses + " (" + key_address_id + " INTEGER(11) PRIMARY KEY, "
                + key_dateTime + " VARCHAR(100), "
                + KEY_Data + " TEXT)");

        // Column order here is the order in which saveAllDriverDetail binds its eight
        // placeholders, so adding or moving a column must change both.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_DriverDetail + " (" + key_driver_id + " INTEGER(11) PRIMARY KEY, "
                + "firstName VARCHAR(100), "
                + "lastName VARCHAR(100), "
                + "assignedTruckId INTEGER(5), "
                + "imageUrl TEXT, "
                + "loginTime TEXT, "
                + "logoutTime TEXT, "
                + "isLoggedIn TEXT)");

        // Column order must match the eight positional bindings in saveAllTruckDetail.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_TruckDetail + " (" + key_truck_id + " INTEGER(11) PRIMARY KEY, "
                + "truckRego VARCHAR(100), "
                + "truckName VARCHAR(100), "
                + "fleetName VARCHAR(50), "
                + "className VARCHAR(50), "
                + "capacity VARCHAR(50), "
                + "assignedDriverId INTEGER(5), "
                + "imageUrl TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_swap_location + " (" + key_address_id + " INTEGER(11) PRIMARY KEY, "
                + key_dateTime + " VARCHAR(100), "
                + KEY_Data + " TEXT)");

        // Seventeen columns in the order saveSwapRequestDetail binds them; id is never bound
        // there, so SQLite assigns it. logId and tempId are the two alternative keys used by
        // updateSwapRequestDetail and getSwapDetail.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_swap_request + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "logId INTEGER(11), "
                + "tempId INTEGER(20), "
                + "locationId VARCHAR(100), "
                + "swapDriverId VARCHAR(10), "
                + "swapTruckId VARCHAR(10), "
                + "driverId VARCHAR(10), "
                + "truckId VARCHAR(10), "
                + "swapType VARCHAR(10), "
                + "requestStatus VARCHAR(10), "
                + "swapStatus VARCHAR(10), "
                + "read VARCHAR(10), "
                + "createdAt VARCHAR(10), "
                + "swapTime VARCHAR(10), "
                + "swapRequestDate VARCHAR(100), "
                + "swapPlanInitiator VARCHAR(10), "
                + "swapPlanAcceptor VARCHAR(10))");

        // id is supplied by the caller rather than generated, so saving the same id twice fails
        // and updateChecklistDetail must be used instead.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_Prestart_Checklist + " (" + KEY_ID + " INTEGER PRIMARY KEY , "
                + keyItemName + " VARCHAR(500) , "
                + keyDateTime + " VARCHAR(100) , "
                + KEY_Data + " TEXT )");

        // LocationServiceLoop has no unique constraint. updateNetworkData and getNetworkLoopData
        // act on every row that carries the given loop value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_Network_State + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + key_status + " VARCHAR(50), "
                + key_types + " VARCHAR(50), "
                + key_time + " VARCHAR(100), "
                + key_api + " VARCHAR(100), "
                + key_session_id + " VARCHAR(100), "
                + key_gps_coordinate + " VARCHAR(100), "
                + key_loop + " VARCHAR(100), "
                + KEY_Data + " VARCHAR(5000) )");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_LoaderAddress + " (" + key_address_id + " INTEGER(11) PRIMARY KEY, "
                + key_dateTime + " VARCHAR(100), "
                + KEY_Data + " TEXT)");

        db.execSQL(CREATE_Delivery_Type_Data_TABLE);

        // DTItemID is text here and is filtered only for checklist images. image_path is rewritten
        // in place by the URL update methods.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_DT_Risk_Images + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_JOB_ID + " VARCHAR(50),"
                + key_image_path + " VARCHAR(500), "
                + key_fragment_name + " VARCHAR(50), "
                + key_types + " VARCHAR(10), "
                + key_image_index + " VARCHAR(10), "
                + key_dtID + " VARCHAR(10), "
                + key_consignee_name + " VARCHAR(100) )");
    }

    /**
     * Throws away cached and queued data instead of migrating it. It drops nineteen tables, asks
     * the ActivityManager to clear the application's user data (its files, databases and
     * preferences), then rebuilds through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Table_trackn);
        db.execSQL("DROP TABLE IF EXISTS " + Table_images_path);
        db.execSQL("DROP TABLE IF EXISTS " + Table_jobs_item);
        db.execSQL("DROP TABLE IF EXISTS " + Table_jobDetail);
        db.execSQL("DROP TABLE IF EXISTS " + Table_gpsCoordinate);
        db.execSQL("DROP TABLE IF EXISTS " + Table_break);
        db.execSQL("DROP TABLE IF EXISTS " + Table_ErrorApiLog);
        db.execSQL("DROP TABLE IF EXISTS " + Table_DTChecklistDetail);
        db.execSQL("DROP TABLE IF EXISTS " + Table_DTTermAndCondition);
        db.execSQL("DROP TABLE IF EXISTS " + Table_DepotAddress);
        db.execSQL("DROP TABLE IF EXISTS " + Table_TruckDetail);
        db.execSQL("DROP TABLE IF EXISTS " + Table_DriverDetail);
        db.execSQL("DROP TABLE IF EXISTS " + Table_swap_location);
        db.execSQL("DROP TABLE IF EXISTS " + Table_swap_request);
        db.execSQL("DROP TABLE IF EXISTS " + Table_Prestart_Checklist);
        db.execSQL("DROP TABLE IF EXISTS " + Table_Base_Addresses);
        db.execSQL("DROP TABLE IF EXISTS " + Table_Network_State);
        db.execSQL("DROP TABLE IF EXISTS " + Table_DeliveryType_Data);
        db.execSQL("DROP TABLE IF EXISTS " + Table_DT_Risk_Images);

        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();

        // Recreates the schema. The IF NOT EXISTS clauses leave any table that was not dropped
        // above with its existing columns.
        onCreate(db);
    }

    /**
     * Deletes every entry in the app's data directory, taken as the parent of the cache directory,
     * except the one named lib. Each entry goes through deleteDir, and a failure there affects
     * only that entry before the loop moves on.
     */
    public void clearApplicationData() {
        File cacheDirectory = context.getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteDir(new File(applicationDirectory, fileName));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + fileName + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Removes a tree depth-first, children before the directory itself, since File.delete fails on
     * a non-empty directory. It returns false as soon as a child cannot be removed and leaves
     * later siblings in place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Queues one request body. The result is true when insert returns a row id and false when it
     * returns -1 on failure.
     */
    public boolean saveAPICall(String data) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        return db.insert(Table_trackn, null, cv) > 0;
    }

    /**
     * Appends a new network-state row on every call; updateNetworkData is the path that rewrites
     * existing rows for a loop value.
     */
    public boolean saveNetworkData(String data, String type, String time, String status, String api, String gps, String sessionId, String loop) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(key_status, status);
        cv.put(key_types, type);
        cv.put(key_time, time);
        cv.put(key_api, api);
        cv.put(key_gps_coordinate, gps);
        cv.put(key_session_id, sessionId);
        cv.put(key_loop, loop);
        return db.insert(Table_Network_State, null, cv) > 0;
    }

    /**
     * Empties the table and reports true whatever the number of rows removed.
     */
    public boolean deleteNetworkData() {
        db.delete(Table_Network_State, null, null);
        return true;
    }

    /**
     * Returns all rows whose LocationServiceLoop equals loop, bound as a parameter. The cursor
     * starts before the first row and the caller closes it.
     */
    public Cursor getNetworkLoopData(String loop) {
        String selectQuery = "SELECT * FROM " + Table_Network_State + " Where " + key_loop + " = ?";
        return db.rawQuery(selectQuery, new String[]{String.valueOf(loop)});
    }

    /**
     * Updates every row whose LocationServiceLoop equals loop and returns how many rows
     * changed. A result of 0 means no row for that state exists.
     */
    public Long updateNetworkData(String data, String type, String time, String status, String api, String gps, String sessionId, String loop) {
        // All eight columns are rewritten, including the loop value, which does not change because
        // it is also the filter.
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(key_status, status);
        cv.put(key_types, type);
        cv.put(key_time, time);
        cv.put(key_api, api);
        cv.put(key_gps_coordinate, gps);
        cv.put(key_session_id, sessionId);
        cv.put(key_loop, loop);
        return Long.valueOf(db.update(Table_Network_State, cv, key_loop + " = ? ", new String[]{String.valueOf(loop)}));
    }

    /**
     * GPS queue entry. getGPSCoordinate reads the lowest id and deleteGPSCoordinate removes one
     * row.
     */
    public boolean saveGPSCoordinate(String data) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        return db.insert(Table_gpsCoordinate, null, cv) > 0;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, unlike the boolean overloads. DocketNo
     * and imageIndex stay NULL in this form.
     */
    public long saveTracknImagesPath(String fragmentName, String customerId, String path, String gps, String types, String consignee, String location, String time, String lastImage, String hiResImage) {
        ContentValues cv = new ContentValues();
        cv.put(key_fragment_name, fragmentName);
        cv.put(key_customer_id, customerId);
        cv.put(key_image_path, path);
        cv.put(key_gps_coordinate, gps);
        cv.put(key_types, types);
        cv.put(key_consignee_name, consignee);
        cv.put(key_location, location);
        cv.put(key_time, time);
        cv.put(key_last_image, lastImage);
        cv.put(key_deleted_bit, "0");
        cv.put(key_response, "");
        cv.put(key_image_hires, hiResImage);
        return db.insert(Table_images_path, null, cv);
    }

    /**
     * type names the column to fill, for example "data" or "CustomItemsData". jobId must parse as
     * an int or NumberFormatException is thrown. A JobID that already has a row makes the insert
     * fail and return false, and updateJobItems then changes that row.
     */
    public boolean saveJobItems(String jobId, String data, String type) {
        ContentValues cv = new ContentValues();
        cv.put(type, data);
        cv.put(KEY_JOB_ID, Integer.parseInt(jobId));
        return db.insert(Table_jobs_item, null, cv) > 0;
    }

    /**
     * Deletes every job-item row.
     */
    public void deleteItems() {
        db.delete(Table_jobs_item, null, null);
    }

    /**
     * Stores a new job row with its status flags; the status argument goes to HeldStatus.
     * JobStartTime and JobCompleteTime start NULL and are set later through updateJobDetailTime.
     */
    public boolean saveJobDetails(String jobId, String status, String supplier, String customer, String accept, String complete, String jobDate, String LoadRestraint, String courier) {
        ContentValues cv = new ContentValues();
        int Id = 0;
        long longJobId = 0;

        cv.put(key_supplier, supplier);
        cv.put(key_customer, customer);
        cv.put(key_held, status);
        cv.put(key_job_acceptance, accept);
        cv.put(key_job_complete, complete);
        cv.put(key_job_date, jobDate);
        cv.put(key_load_restraint_completed, LoadRestraint);

        // IDs beyond the int range fall back to long. For example, "3000000000" fails
        // Integer.parseInt, Long.parseLong gives 3000000000, and Id stays 0, so the long is
        // stored. A jobId that is not numeric at all throws from Long.parseLong out of this
        // method.
        try {
            Id = Integer.parseInt(jobId);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            longJobId = Long.parseLong(jobId);
        }

        // Id is 0 either after the long fallback or when jobId is "0". In the second case
        // longJobId is also 0, so 0 is stored either way.
        if (Id == 0) {
            cv.put(KEY_JOB_ID, longJobId);
        } else {
            cv.put(KEY_JOB_ID, Id);
        }

        cv.put(key_job_courier_shadow, courier);
        return db.insert(Table_jobDetail, null, cv) > 0;
    }

    /**
     * type is stored in the image_path column and apiType in ApiType. The result is false when the
     * insert fails.
     */
    public boolean saveBreakCalls(String data, String type, String apiType) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(key_api_type, apiType);
        cv.put(key_image_path, type);
        return db.insert(Table_break, null, cv) > 0;
    }

    /**
     * Replaces only the data text of the row with the given id; no result is reported.
     */
    public void updateBreakCalls(String id, String data) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        db.update(Table_break, cv, "" + KEY_ID + " = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * imagePath is written both to image_path and to deletedDit. getTracknApiError skips rows whose
     * deletedDit is 1, and updateTracknApiError later overwrites that column with the bit.
     */
    public boolean saveTracknApiError(String api, String exception, String data, String types, String imagePath, String time) {
        ContentValues cv = new ContentValues();
        cv.put(key_api, api);
        cv.put(key_exception, exception);
        cv.put(KEY_Data, data);
        cv.put(key_types, types);
        cv.put(key_image_path, imagePath);
        cv.put(key_deleted_bit, imagePath);
        return db.insert(Table_ErrorApiLog, null, cv) > 0;
    }

    /**
     * itemId must parse as an int. A second save for the same id fails because DTItemID is the
     * primary key, so updateDTTermAndCondition handles refreshes.
     */
    public boolean saveDTTermAndCondition(String itemId, String name, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(key_dtID, Integer.parseInt(itemId));
        cv.put(key_dtName, name);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        return db.insert(Table_DTTermAndCondition, null, cv) > 0;
    }

    /**
     * itemId is passed as text here. SQLite converts integer-looking text for an INTEGER PRIMARY
     * KEY; any other text makes the insert fail and return false.
     */
    public boolean saveDTChecklist(String itemId, String name, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(key_dtID, itemId);
        cv.put(key_dtName, name);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        return db.insert(Table_DTChecklistDetail, null, cv) > 0;
    }

    /**
     * Same key rules as saveDTChecklist; updateDepotAddress refreshes an existing location.
     */
    public boolean saveDepotAddress(String itemId, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(key_address_id, itemId);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        return db.insert(Table_DepotAddress, null, cv) > 0;
    }

    /**
     * Returns nothing, so a failed insert for an existing location id is not reported;
     * updateSwapLocation changes existing rows.
     */
    public void saveSwapLocation(String itemId, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(key_address_id, itemId);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        db.insert(Table_swap_location, null, cv);
    }

    /**
     * Writes data into the column named by type for the matching JobID and returns true only when
     * a row changed. jobId is bound as text against an INTEGER column, which SQLite converts, so
     * "42" matches 42.
     */
    public boolean updateJobItems(String jobId, String data, String type) {
        ContentValues cv = new ContentValues();
        cv.put(type, data);
        return db.update(Table_jobs_item, cv, "" + KEY_JOB_ID + " = ? ", new String[]{String.valueOf(jobId)}) > 0;
    }

    /**
     * id must parse as an int and becomes the row key, so a repeated id makes the insert fail.
     */
    public boolean saveCheckListDetail(String id, String name, String data, String dateTime) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(KEY_ID, Integer.parseInt(id));
        cv.put(keyItemName, name);
        cv.put(keyDateTime, dateTime);
        return db.insert(Table_Prestart_Checklist, null, cv) > 0;
    }

    /**
     * String.matches needs a whole-string match. "supplier" sets SupplierStatus, "Held" sets
     * HeldStatus, and anything else, including "Supplier", sets CustomerStatus to "1".
     */
    public boolean updateJobDetails(String jobId, String status) {
        ContentValues cv = new ContentValues();
        if (status.matches("supplier")) {
            cv.put(key_supplier, "1");
        } else if (status.matches("Held")) {
            cv.put(key_held, "1");
        } else {
            cv.put(key_customer, "1");
        }
        return db.update(Table_jobDetail, cv, KEY_JOB_ID + " = ? ", new String[]{String.valueOf(jobId)}) > 0;
    }

    /**
     * Refreshes name, data and time for an existing item; the result is false when no row has that
     * id.
     */
    public boolean updateDTTermAndCondition(String itemId, String ItemName, String data, String dateTime) {
        ContentValues cv = new ContentValues();
        cv.put(key_dtName, ItemName);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, dateTime);
        return db.update(Table_DTTermAndCondition, cv, key_dtID + " = ? ", new String[]{String.valueOf(itemId)}) > 0;
    }

    public boolean updateDTChecklist(String itemId, String ItemName, String data, String dateTime) {
        ContentValues cv = new ContentValues();
        cv.put(key_dtName, ItemName);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, dateTime);
        return db.update(Table_DTChecklistDetail, cv, key_dtID + " = ? ", new String[]{String.valueOf(itemId)}) > 0;
    }

    public boolean updateDepotAddress(String locationId, String data, String dataTime) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, dataTime);
        return db.update(Table_DepotAddress, cv, key_address_id + " = ? ", new String[]{String.valueOf(locationId)}) > 0;
    }

    /**
     * Chooses the column from type by whole-string match. Any type not listed, for example
     * "customer", falls through to CustomerStatus.
     */
    public boolean updateJobDetails(String jobId, String type, String data) {
        ContentValues cv = new ContentValues();
        if (type.matches("Held")) {
            cv.put(key_held, data);
        } else if (type.matches("supplier")) {
            cv.put(key_supplier, data);
        } else if (type.matches("JobAcceptStatus")) {
            cv.put(key_job_acceptance, data);
        } else if (type.matches("JobCompleteStatus")) {
            cv.put(key_job_complete, data);
        } else if (type.matches("dtLRCheckListCompletedBy")) {
            cv.put(key_load_restraint_completed, data);
        } else {
            cv.put(key_customer, data);
        }
        return db.update(Table_jobDetail, cv, KEY_JOB_ID + " = ? ", new String[]{String.valueOf(jobId)}) > 0;
    }

    /**
     * type is used directly as the column name, such as JobStartTime, JobCompleteTime or JobDate.
     * A name that is not a column of JobDetailTable makes update throw SQLiteException.
     */
    public boolean updateJobDetailTime(String jobId, String type, String data) {
        ContentValues cv = new ContentValues();
        cv.put(type, data);
        return db.update(Table_jobDetail, cv, KEY_JOB_ID + " = ? ", new String[]{String.valueOf(jobId)}) > 0;
    }

    /**
     * Stores the docket number and image index. GPS, type, consignee, location, last-image and
     * hi-res columns stay NULL.
     */
    public boolean saveTracknImagesPath(String customerId, String fragmentName, String docketNo, String path, String time, int index) {
        ContentValues cv = new ContentValues();
        cv.put(key_fragment_name, fragmentName);
        cv.put(key_customer_id, customerId);
        cv.put(key_image_path, path);
        cv.put(key_docket_no, docketNo);
        cv.put(key_time, time);
        cv.put(key_deleted_bit, "0");
        cv.put(key_response, "");
        cv.put(key_image_index, "" + index);
        return db.insert(Table_images_path, null, cv) > 0;
    }

    /**
     * requestUrl is stored in the CustomerID column, and only the fragment, the path and the
     * status defaults are set.
     */
    public boolean saveTracknImagesPath(String requestUrl, String path, String fragmentName) {
        ContentValues cv = new ContentValues();
        cv.put(key_fragment_name, fragmentName);
        cv.put(key_customer_id, requestUrl);
        cv.put(key_image_path, path);
        cv.put(key_deleted_bit, "0");
        cv.put(key_response, "");
        return db.insert(Table_images_path, null, cv) > 0;
    }

    //__________________________________REFRESH MODULE_____________________________________________Start
    public void saveAllDriverDetail(JSONArray jsonArray) {
        // Bulk load in one transaction, with a statement compiled once and rebound for each row. A
        // missing JSON key, a non-numeric driverId or an id already in the table throws, so
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch; the
        // exception is only printed. A full reload therefore needs the table emptied first with
        // deleteDriverRecord.
        try {
            SQLiteStatement statement = db.compileStatement
                    ("INSERT INTO " + Table_DriverDetail + " VALUES " +
                            "(" + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + ","
                            + "?" + "," + "?" + "," + "?" + ");");
            db.beginTransaction();
            try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobData = jsonArray.getJSONObject(i);
                // Clearing the bindings keeps a value from the previous object out of this row.
                statement.clearBindings();
                statement.bindLong(1, Integer.parseInt(jobData.getString("driverId")));
                statement.bindString(2, jobData.getString("fName"));
                statement.bindString(3, jobData.getString("lName"));
                // Bound as text into an INTEGER column. SQLite stores numeric text as an integer,
                // while "" stays empty text.
                statement.bindString(4, jobData.getString("assignedTruckId"));
                statement.bindString(5, jobData.getString("imageUrl"));
                statement.bindString(6, jobData.getString("loginTime"));
                statement.bindString(7, jobData.getString("logoutTime"));
                statement.bindString(8, jobData.getString("isLoggedIn"));

                statement.execute();
            }
            // Reached only when every row was inserted. The finally block then commits; otherwise
            // it rolls back. Either way it closes the statement.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TimeLog names the column to set, such as loginTime or logoutTime, alongside isLoggedIn. The
     * driver id is bound as text and matched against the integer key.
     */
    public void updateDriverDetail(String DriverId, String TimeLog, String time, String loginStatus) {
        ContentValues cv = new ContentValues();
        cv.put(TimeLog, time);
        cv.put("isLoggedIn", loginStatus);
        db.update(Table_DriverDetail, cv, "" + key_driver_id + " = ? ", new String[]{String.valueOf(DriverId)});
    }

    /**
     * Same transaction pattern as saveAllDriverDetail: one bad object or an existing truck id
     * discards the whole batch.
     */
    public void saveAllTruckDetail(JSONArray jsonArray) {
        try {
            SQLiteStatement statement = db.compileStatement
                    ("INSERT INTO " + Table_TruckDetail + " VALUES " +
                            "(" + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + ","
                            + "?" + "," + "?" + "," + "?" + ");");
            db.beginTransaction();
            try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobData = jsonArray.getJSONObject(i);
                statement.clearBindings();
                statement.bindLong(1, Integer.parseInt(jobData.getString("truckId")));
                statement.bindString(2, jobData.getString("truckRego"));
                statement.bindString(3, jobData.getString("truckName"));
                statement.bindString(4, jobData.getString("fleetName"));
                statement.bindString(5, jobData.getString("className"));
                statement.bindString(6, jobData.getString("capacity"));
                // An assignedDriverId of "" stays empty text, which getNoDriverTruckDetail treats
                // the same as NULL.
                statement.bindString(7, jobData.getString("assignedDriverId"));
                statement.bindString(8, jobData.getString("imageUrl"));

                statement.execute();
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts swap requests in one transaction. Placeholder 1 is never bound, so id is NULL and
     * SQLite assigns the next AUTOINCREMENT value. Any failure rolls back the batch and is
     * reported to Crashlytics as well as printed.
     */
    public void saveSwapRequestDetail(JSONArray jsonArray) {
        try {
            SQLiteStatement statement = db.compileStatement
                    ("INSERT INTO " + Table_swap_request + " VALUES " +
                            "(" + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + ","
                            + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + "," +
                            "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + ","
                            + "?" + "," + "?" + ");");

            db.beginTransaction();
            try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobData = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Unbound log id / temp id columns stay NULL
                if (jobData.has("id") && !jobData.getString("id").matches("")) {
                    // An id that is absent or empty leaves logId NULL for this row; matches("") is
                    // true only for the empty string.
                    statement.bindLong(2, Long.parseLong(jobData.getString("id")));
                }
                // tempLogId is parsed only when present; a non-numeric value throws and rolls back
                // the batch.
                if (jobData.has("tempLogId")) {
                    statement.bindLong(3, Long.parseLong(jobData.getString("tempLogId")));
                }
                statement.bindString(4, jobData.getString("swapLocationId"));
                statement.bindString(5, jobData.getString("swapDriverId"));
                statement.bindString(6, jobData.getString("swapTruckId"));
                statement.bindString(7, jobData.getString("driverId"));
                statement.bindString(8, jobData.getString("truckId"));
                statement.bindString(9, jobData.getString("swapType"));
                statement.bindString(10, jobData.getString("requestStatus"));
                statement.bindString(11, jobData.getString("swapStatus"));
                statement.bindString(12, jobData.getString("read"));
                statement.bindString(13, jobData.getString("createdAt"));
                statement.bindString(14, jobData.getString("swapTime"));

                // A missing swapRequestDate is filled with MyHelper.getDate(), the same value
                // getAllSwapDetail compares against to show the current date's swaps.
                if (jobData.has("swapRequestDate")) {
                    statement.bindString(15, jobData.getString("swapRequestDate"));
                } else {
                    statement.bindString(15, MyHelper.getDate());
                }
                statement.bindString(16, jobData.getString("swapPlanInitiator"));
                statement.bindString(17, jobData.getString("swapPlanAcceptor"));

                statement.execute();
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each array element gives a column name and a value, and a repeated name overwrites the
     * earlier one. Rows are found by logId, or by tempId when logId is null or empty. An empty
     * array leaves ContentValues empty, which update rejects with IllegalArgumentException; that
     * is caught and printed, like an unknown column name.
     */
    public void updateSwapRequestDetail(String logId, String tempLogId, JSONArray jsonArray) {
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobData = jsonArray.getJSONObject(i);
                cv.put(jobData.getString("name"), jobData.getString("value"));
            }
            String WhereColumn = "logId = ?";
            String[] wherePattern = {logId};
            if (logId == null || logId.matches("")) {
                WhereColumn = "tempId = ?";
                wherePattern = new String[]{tempLogId};
            }

            db.update(Table_swap_request, cv, WhereColumn, wherePattern);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //__________________________________REFRESH MODULE_____________________________________________End


    public boolean updateTracknImage(String id, String bit, String response) {
        // Records an upload outcome: bit goes to deletedDit and response to apiResponse for that
        // row id. getTracknImageData(int) later selects rows by that bit.
        ContentValues cv = new ContentValues();
        cv.put(key_deleted_bit, bit);
        cv.put(key_response, response);
        return db.update(Table_images_path, cv, KEY_ID + " = ? ", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Refreshes a prestart checklist item saved by saveCheckListDetail; the result is false when
     * the id has no row.
     */
    public boolean updateChecklistDetail(String id, String name, String data, String dateTime) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(keyItemName, name);
        cv.put(keyDateTime, dateTime);
        return db.update(Table_Prestart_Checklist, cv, KEY_ID + " = ? ", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Reads one column, named by type, from the job's item row. It returns "" when the job has no
     * row and throws IllegalArgumentException when type is not a column. jobId is parsed into the
     * SQL text, so a non-numeric id throws NumberFormatException.
     */
    public String getJobItem(String jobId, String type) {
        String selectQuery = "SELECT * FROM " + Table_jobs_item + " Where " + KEY_JOB_ID + " = " + Integer.parseInt(jobId);
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            if (c.moveToFirst()) {
                if (!c.isAfterLast()) {
                    return c.getString(c.getColumnIndexOrThrow(type));
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } finally {
            // Runs after the returned string has been read, so the value survives while the cursor
            // is released.
            c.close();
        }
    }

    /**
     * Every branch returns the same open cursor, positioned on the job's row when there is one and
     * holding zero rows otherwise. The result is null only when jobId does not parse or the query
     * throws. Callers can read the first row without moving and must close the cursor.
     */
    public Cursor getJobDetail(String jobId) {
        try {
            String selectQuery = "SELECT * FROM " + Table_jobDetail + " Where " + KEY_JOB_ID + " = " + Integer.parseInt(jobId);
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                if (!c.isAfterLast()) {
                    return c;
                } else {
                    return c;
                }
            } else {
                return c;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same cursor pattern as getJobDetail but without the catch, so a non-numeric itemId throws
     * NumberFormatException to the caller.
     */
    public Cursor getDTTermAndConditionDetail(String itemId) {
        String selectQuery = "SELECT * FROM " + Table_DTTermAndCondition + " Where " + key_dtID + " = " + Integer.parseInt(itemId);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * itemId is parsed as an int and placed in the query text. The returned cursor sits on the
     * first match, if any, and the caller closes it.
     */
    public Cursor getDTChecklist(String itemId) {
        String selectQuery = "SELECT * FROM " + Table_DTChecklistDetail + " Where " + key_dtID + " = " + Integer.parseInt(itemId);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * Looks up one depot by LocationId. An empty result comes back as an open cursor with zero
     * rows, not as null.
     */
    public Cursor getDepotAddress(String itemId) {
        String selectQuery = "SELECT * FROM " + Table_DepotAddress + " Where " + key_address_id + " = " + Integer.parseInt(itemId);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * Same lookup for one swap location; a missing id gives a zero-row cursor.
     */
    public Cursor getSwapLocation(String itemId) {
        String selectQuery = "SELECT * FROM " + Table_swap_location + " Where " + key_address_id + " = " + Integer.parseInt(itemId);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * Every depot row, with the cursor before the first row; the caller iterates and closes it.
     */
    public Cursor getDepotAddress() {
        String selectQuery = "SELECT * FROM " + Table_DepotAddress;
        return db.rawQuery(selectQuery, null);
    }

    /**
     * All swap locations, with the cursor before the first row.
     */
    public Cursor getSwapLocation() {
        String selectQuery = "SELECT * FROM " + Table_swap_location;
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Accepted, not yet swapped, read requests for the date returned by MyHelper.getDate(), which
     * must match the format stored in swapRequestDate. The numeric literals meet TEXT-affinity
     * columns, so SQLite compares them as the text "1" and "0".
     */
    public Cursor getAllSwapDetail() {
        String selectQuery = "SELECT * FROM " + Table_swap_request + " Where requestStatus = 1 AND swapStatus = 0 AND read = 1 "
                + "AND swapRequestDate = '" + MyHelper.getDate() + "'";
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Requests that are still pending and unread: all three status columns must equal "0" as text.
     */
    public Cursor getUnReadSwapDetail() {
        String selectQuery = "SELECT * FROM " + Table_swap_request + " Where requestStatus = 0 AND swapStatus = 0 AND read = 0";
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Returns the matching request as a cursor positioned on its first row, or a zero-row cursor
     * when nothing matches.
     */
    public Cursor getSwapDetail(String logId, String tempLogId) {
        String selectQuery = "SELECT * FROM " + Table_swap_request + " Where ";
        // A non-empty logId takes precedence and is matched against logId as an int. Otherwise
        // tempLogId is parsed as a long for tempId, so both being empty throws
        // NumberFormatException.
        if (logId != null && !logId.matches("")) {
            selectQuery = selectQuery + "logId = " + Integer.parseInt(logId);
        } else {
            selectQuery = selectQuery + "tempId = " + Long.parseLong(tempLogId);
        }
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * Every driver except loginDriver, each joined to its assigned truck. The LEFT JOIN keeps
     * drivers without a truck, with NULL truck columns. Both tables have an imageUrl column, so
     * the cursor has two columns of that name.
     */
    public Cursor getAllDriverTruckDetail(String loginDriver) {
        String selectQuery = "SELECT " + Table_DriverDetail + ".*, " + Table_TruckDetail + ".* FROM " + Table_DriverDetail
                + " LEFT JOIN " + Table_TruckDetail + " ON " + Table_DriverDetail + ".assignedTruckId = "
                + Table_TruckDetail + "." + key_truck_id + " Where " + Table_DriverDetail + "." + key_driver_id + " != ?";
        return db.rawQuery(selectQuery, new String[]{String.valueOf(loginDriver)});
    }

    /**
     * Trucks with no driver, where assignedDriverId is either empty text or NULL.
     */
    public Cursor getNoDriverTruckDetail() {
        String selectQuery = "SELECT * FROM " + Table_TruckDetail + " Where assignedDriverId = '' OR assignedDriverId is NULL";
        return db.rawQuery(selectQuery, null);
    }

    /**
     * One driver with their truck, or with NULL truck columns when unassigned; an unknown id gives
     * zero rows.
     */
    public Cursor getSpecificDriverTruckDetail(String DriverId) {
        String selectQuery = "SELECT " + Table_DriverDetail + ".*, " + Table_TruckDetail + ".* FROM " + Table_DriverDetail
                + " LEFT JOIN " + Table_TruckDetail + " ON " + Table_DriverDetail + ".assignedTruckId = "
                + Table_TruckDetail + "." + key_truck_id + " Where " + Table_DriverDetail + "." + key_driver_id + " = ?";
        return db.rawQuery(selectQuery, new String[]{String.valueOf(DriverId)});
    }

    /**
     * Other logged-in drivers who have a truck. The INNER JOIN drops drivers whose assignedTruckId
     * matches no truck, and the != '' test drops empty ones. Column names ignore case in SQLite,
     * so assignedTruckID refers to assignedTruckId.
     */
    public Cursor onlineDriverTruckDetail(String loginDriver) {
        String selectQuery = "SELECT " + Table_DriverDetail + ".*, " + Table_TruckDetail + ".* FROM " + Table_DriverDetail
                + " INNER JOIN " + Table_TruckDetail + " ON " + Table_DriverDetail + ".assignedTruckId = "
                + Table_TruckDetail + "." + key_truck_id + " Where " + Table_DriverDetail + ".isLoggedIn = 1 AND "
                + Table_DriverDetail + ".assignedTruckID != '' AND " + Table_DriverDetail + "." + key_driver_id + " != ?";
        return db.rawQuery(selectQuery, new String[]{String.valueOf(loginDriver)});
    }

    /**
     * Starts from trucks, and each truck appears at most once because driverId is the driver key.
     * A truck with no matching driver gets NULL driver columns and passes the IS NULL test, so
     * unassigned trucks count as offline.
     */
    public Cursor offlineTruckDetail() {
        String selectQuery = "SELECT " + Table_DriverDetail + ".*, " + Table_TruckDetail + ".* FROM " + Table_TruckDetail +
                " LEFT JOIN " + Table_DriverDetail + " ON " + Table_DriverDetail + "." + key_driver_id + " = "
                + Table_TruckDetail + ".assignedDriverId Where (" + Table_DriverDetail + ".isLoggedIn = 0 OR "
                + Table_DriverDetail + ".isLoggedIn is NULL)";

        return db.rawQuery(selectQuery, null);
    }

    /**
     * Logged-out drivers with their trucks. Unlike offlineTruckDetail, drivers whose isLoggedIn is
     * NULL are excluded. The cursor is positioned on the first row when there is one.
     */
    public Cursor offlineDriverDetail() {
        String selectQuery = "SELECT " + Table_DriverDetail + ".*, " + Table_TruckDetail + ".* FROM  " + Table_DriverDetail
                + " LEFT JOIN " + Table_TruckDetail + " ON " + Table_DriverDetail + ".assignedTruckId = "
                + Table_TruckDetail + "." + key_truck_id + " Where " + Table_DriverDetail + ".isLoggedIn = 0";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }


    /**
     * All trucks, unfiltered and unpositioned.
     */
    public Cursor getTruckDetail() {
        String selectQuery = "SELECT * FROM " + Table_TruckDetail;
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Jobs whose HeldStatus equals type as text, for example "1" after updateJobDetails has marked
     * a hold.
     */
    public Cursor getHoldJobDetail(String type) {
        String selectQuery = "SELECT * FROM " + Table_jobDetail + " Where " + key_held + " = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * One prestart checklist item by id. ID must parse as an int or NumberFormatException is
     * thrown.
     */
    public Cursor getChecklistData(String ID) {
        String selectQuery = "SELECT * FROM " + Table_Prestart_Checklist + " Where " + KEY_ID + " = " + Integer.parseInt(ID);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * Peeks at the oldest queued image. An empty queue returns null and the cursor is closed here;
     * otherwise the caller gets the row already positioned and must close it.
     */
    public Cursor getTracknImageData() {
        String selectQuery = "SELECT * FROM " + Table_images_path + " ORDER BY " + KEY_ID + " ASC LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                c.close();
                return null;
            }
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Rows whose deletedDit equals bit. The integer meets a TEXT-affinity column, so 0 matches the
     * "0" written at save time.
     */
    public Cursor getTracknImageData(int bit) {
        String selectQuery = "SELECT * FROM " + Table_images_path + " Where " + key_deleted_bit + " = " + bit;
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Rows whose deletedDit is NULL also drop out, since NULL != 1 is not true, so a null
     * imagePath at save time hides the row.
     */
    public Cursor getTracknApiError() {
        String selectQuery = "SELECT * FROM " + Table_ErrorApiLog + " Where " + key_deleted_bit + " != 1 ";
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Removes one error-log row by id.
     */
    public void deleteFromTracknApiError(String id) {
        db.delete(Table_ErrorApiLog, KEY_ID + "=?", new String[]{id});
    }

    /**
     * Sets the bit on one row; writing "1" hides the row from getTracknApiError without deleting
     * it.
     */
    public boolean updateTracknApiError(String id, String bit) {
        ContentValues cv = new ContentValues();
        cv.put(key_deleted_bit, bit);
        return db.update(Table_ErrorApiLog, cv, KEY_ID + " = ? ", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Deletes a single row, the first that the unordered query yields, instead of clearing the
     * table. It returns true even when the table was empty.
     */
    public boolean deleteTracknImageData() {
        Cursor cursor = db.query(Table_images_path, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
            db.delete(Table_images_path, KEY_ID + "=?", new String[]{id});
        }
        cursor.close();
        return true;
    }

    /**
     * Deletes the image row with this id.
     */
    public void deleteTracknImageData(String id) {
        db.delete(Table_images_path, KEY_ID + "=?", new String[]{id});
    }

    /**
     * Clears every depot address, so a fresh list can be inserted without key clashes.
     */
    public void deleteDepotAddress() {
        db.delete(Table_DepotAddress, null, null);
    }

    /**
     * Clears every swap location.
     */
    public void deleteSwapLocation() {
        db.delete(Table_swap_location, null, null);
    }

    /**
     * Clears every delivery terms-and-conditions item.
     */
    public void deleteDeliveryTC() {
        db.delete(Table_DTTermAndCondition, null, null);
    }

    /**
     * Clears every delivery checklist item.
     */
    public void deleteDeliveryChecklist() {
        db.delete(Table_DTChecklistDetail, null, null);
    }

    /**
     * Deletes one queued request, the first row that the unordered query returns, and reports true
     * even when the queue was empty.
     */
    public boolean deleteAPICall() {
        Cursor cursor = db.query(Table_trackn, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
            db.delete(Table_trackn, KEY_ID + "=?", new String[]{id});
        }
        cursor.close();
        return true;
    }

    /**
     * Same single-row delete for the GPS queue.
     */
    public boolean deleteGPSCoordinate() {
        Cursor cursor = db.query(Table_gpsCoordinate, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
            db.delete(Table_gpsCoordinate, KEY_ID + "=?", new String[]{id});
        }
        cursor.close();
        return true;
    }

    /**
     * Oldest queued request body, or "" when the queue is empty. LIMIT 1 means the loop body runs
     * at most once.
     */
    public String getAPIRequest() {
        String selectQuery = "SELECT * FROM " + Table_trackn + " ORDER BY " + KEY_ID + " ASC LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);
        String dataResponse = "";
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                dataResponse = c.getString(c.getColumnIndexOrThrow(KEY_Data));
                c.moveToNext();
            }
        }
        c.close();
        return dataResponse;
    }

    /**
     * Queued requests whose body contains type anywhere; a % or _ inside type acts as a LIKE
     * wildcard. Returns a cursor on the first match, or null after closing the cursor when there
     * is none.
     */
    public Cursor getAPIRequest(String type) {
        String selectQuery = "SELECT * FROM " + Table_trackn + " Where " + KEY_Data + " LIKE ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{"%" + type + "%"});
        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return null;
            }
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Data text of the oldest GPS entry, or "" when there is none.
     */
    public String getGPSCoordinate() {
        String selectQuery = "SELECT * FROM " + Table_gpsCoordinate + " ORDER BY " + KEY_ID + " ASC LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);

        String dataResponse = "";
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                dataResponse = c.getString(c.getColumnIndexOrThrow(KEY_Data));
                c.moveToNext();
            }
        }
        c.close();
        return dataResponse;
    }

    /**
     * Oldest break call as a cursor on its row, or null when the table is empty; the caller closes
     * a non-null cursor.
     */
    public Cursor getBreakData() {
        String selectQuery = "SELECT * FROM " + Table_break + " ORDER BY " + KEY_ID + " ASC LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return null;
            }
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Removes one break row, the first returned by an unordered query, and reports true
     * regardless.
     */
    public boolean deleteBreakRecord() {
        Cursor cursor = db.query(Table_break, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
            db.delete(Table_break, KEY_ID + "=?", new String[]{id});
        }
        cursor.close();
        return true;
    }

    /**
     * A where clause of "1" matches every row, emptying the driver table.
     */
    public void deleteDriverRecord() {
        db.delete(Table_DriverDetail,"1", null);
    }

    /**
     * Empties the truck table the same way.
     */
    public void deleteTruckRecord() {
        db.delete(Table_TruckDetail,"1", null);
    }

    /**
     * Empties the swap request table the same way.
     */
    public void deleteSwapRequestRecord() {
        db.delete(Table_swap_request,"1", null);
    }

    /**
     * Number of queued requests, counted by loading every row into a cursor.
     */
    public int getCount() {
        String query = "SELECT * FROM " + Table_trackn;
        Cursor cursor = db.rawQuery(query, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Returns the new row id or -1. The row records which job, customer, fragment, index and type
     * an image belongs to, and getPendingImageDetails finds it again by those fields.
     */
    public long savePendingJobImagesDetail(String jobId, String customerId, String tracknImagesPId, String imagePath,
                                           String gpsCoordinates, String types, String consigneeName, String lastImage,
                                           String fragmentName, String imageIndex, String hiResImage) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_JOB_ID, jobId);
        cv.put(key_customer_id, customerId);
        cv.put(key_trackn_images_pId, tracknImagesPId);
        cv.put(key_image_path, imagePath);
        cv.put(key_types, types);
        cv.put(key_gps_coordinate, gpsCoordinates);
        cv.put(key_fragment_name, fragmentName);
        cv.put(key_last_image, lastImage);
        cv.put(key_consignee_name, consigneeName);
        cv.put(key_image_index, imageIndex);
        cv.put(key_image_hires, hiResImage);

        return db.insert(Table_Job_Images_Detail, null, cv);
    }

    /**
     * Returns the id of the first slot matching the job and the three fields, or "" when there is
     * none. JobID is text here, and SQLite turns the integer literal into text for the comparison,
     * so 42 matches "42" but not "042".
     */
    public String getPendingImageDetails(String jobId, String index, String fragment, String types) {
        String selectQuery = "SELECT * FROM " + Table_Job_Images_Detail + " Where " + KEY_JOB_ID + " = " + Integer.parseInt(jobId)
                + " AND " + key_fragment_name + " = ?"
                + " AND " + key_image_index + " = ?"
                + " AND " + key_types + " = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(fragment), String.valueOf(index), String.valueOf(types)});
        try {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(KEY_ID));
            } else {
                return "";
            }
        } finally {
            c.close();
        }
    }

    /**
     * Same kind of lookup keyed by customer id instead of job. The cursor is returned unpositioned
     * for the caller to iterate and close.
     */
    public Cursor getPendingImagesDetail(String customerId, String type, String index, String fragment) {
        String selectQuery = "SELECT * FROM " + Table_Job_Images_Detail + " Where " + key_customer_id + " = ?" +
                " AND " + key_fragment_name + " = ?" +
                " AND " + key_image_index + " = ?" +
                " AND " + key_types + " = ?";
        return db.rawQuery(selectQuery, new String[]{String.valueOf(customerId), String.valueOf(fragment),
                String.valueOf(index), String.valueOf(type)});
    }

    /**
     * Replaces the path, GPS, last-image and hi-res values of one slot by id; the result is false
     * when the id is unknown.
     */
    public boolean updatePendingImageDetail(String id, String imagePath, String gps, String lastImage, String hiResImage) {
        ContentValues cv = new ContentValues();
        cv.put(key_image_path, imagePath);
        cv.put(key_gps_coordinate, gps);
        cv.put(key_last_image, lastImage);
        cv.put(key_image_hires, hiResImage);
        return db.update(Table_Job_Images_Detail, cv, KEY_ID + " = ? ", new String[]{String.valueOf(id)}) > 0;

    }

    /**
     * Refreshes data and time for an existing swap location; the number of changed rows is not
     * returned.
     */
    public void updateSwapLocation(String itemId, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        db.update(Table_swap_location, cv, key_address_id + " = ? ", new String[]{String.valueOf(itemId)});
    }

    /**
     * Inserts one base address. An existing LocationId makes it return false, and
     * updateBaseAddress handles refreshes.
     */
    public boolean saveBaseAddress(String itemId, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(key_address_id, itemId);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        return db.insert(Table_Base_Addresses, null, cv) > 0;
    }

    /**
     * Refreshes an existing base address; the result is false when the id has no row.
     */
    public boolean updateBaseAddress(String itemId, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        return db.update(Table_Base_Addresses, cv, key_address_id + " = ? ", new String[]{String.valueOf(itemId)}) > 0;
    }

    /**
     * One base address by id as a positioned cursor, or zero rows when absent.
     */
    public Cursor getBaseAddress(String itemId) {
        String selectQuery = "SELECT * FROM " + Table_Base_Addresses + " Where " + key_address_id + " = " + Integer.parseInt(itemId);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * All base addresses, unpositioned.
     */
    public Cursor getBaseAddress() {
        String selectQuery = "SELECT * FROM " + Table_Base_Addresses;
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Clears every base address and reports true.
     */
    public boolean deleteBaseAddress() {
        db.delete(Table_Base_Addresses, null, null);
        return true;
    }

    /**
     * Clears every loader address and reports true.
     */
    public boolean deleteLoaderAddress() {
        db.delete(Table_LoaderAddress, null, null);
        return true;
    }

    /**
     * Refreshes an existing loader address; the result is false when no row has that id.
     */
    public boolean updateLoaderAddress(String itemId, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        return db.update(Table_LoaderAddress, cv, key_address_id + " = ? ", new String[]{String.valueOf(itemId)}) > 0;
    }

    /**
     * Inserts a loader address keyed by LocationId; a repeated id fails and returns false.
     */
    public boolean saveLoaderAddress(String itemId, String data, String time) {
        ContentValues cv = new ContentValues();
        cv.put(key_address_id, itemId);
        cv.put(KEY_Data, data);
        cv.put(key_dateTime, time);
        return db.insert(Table_LoaderAddress, null, cv) > 0;
    }

    /**
     * One loader address by id, positioned on it when present.
     */
    public Cursor getLoaderLocationAddress(String itemId) {
        String selectQuery = "SELECT * FROM " + Table_LoaderAddress + " Where " + key_address_id + " = " + Integer.parseInt(itemId);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * The job's delivery-type row, positioned, or zero rows. jobId must parse as an int.
     */
    public Cursor getDeliveryTypeData(String jobId) {
        String selectQuery = "SELECT * FROM " + Table_DeliveryType_Data + " Where " + KEY_JOB_ID + " = " + Integer.parseInt(jobId);
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * Rows dated yesterday or today, using DATE('now'), which is UTC. The comparison is textual,
     * so it selects that range only when the stored JobDate sorts like the YYYY-MM-DD text DATE
     * returns; jobdate resolves to JobDate because column names ignore case.
     */
    public Cursor getAllDeliveryTypeData() {
        String selectQuery = "SELECT * FROM " + Table_DeliveryType_Data + " WHERE jobdate >= DATE('now','-1 day') AND jobdate <= DATE('now')";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                return c;
            } else {
                return c;
            }
        } else {
            return c;
        }
    }

    /**
     * arrayColumn names the column for jsonData, such as "pickup" or "delivery". The array and the
     * header are stored as their toString text, and a null argument becomes the text "null".
     * JobDate is set to MyHelper.getDate(), the value getAllDeliveryTypeData filters on.
     */
    public boolean saveDeliveryTypeData(JSONArray jsonData, String jobId, String arrayColumn, JSONObject jobHeaderData) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_JOB_ID, jobId);
        cv.put(arrayColumn, "" + jsonData);
        cv.put(key_job_head_data, "" + jobHeaderData);
        cv.put(key_job_date, MyHelper.getDate());
        return db.insert(Table_DeliveryType_Data, null, cv) > 0;
    }

    /**
     * Rewrites only arrayColumn, the header and the date, so the other array column saved earlier
     * is kept. The result is false when the job has no row, which saveDeliveryTypeData creates.
     */
    public boolean updateDeliveryTypeData(JSONArray jsonData, String jobId, String arrayColumn, JSONObject jobHeaderData) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_JOB_ID, jobId);
        cv.put(arrayColumn, "" + jsonData);
        cv.put(key_job_head_data, "" + jobHeaderData);
        cv.put(key_job_date, MyHelper.getDate());
        return db.update(Table_DeliveryType_Data, cv, KEY_JOB_ID + " = ? ",
                new String[]{String.valueOf(jobId)}) > 0;
    }

    /**
     * One row per risk image slot. Row ids come from AUTOINCREMENT and are what
     * getDTRiskImagesByIndex returns.
     */
    public boolean saveDTRiskImages(String jobId, String dtItemId, String index, String fragment, String type, String path, String consigneeName) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_JOB_ID, jobId);
        cv.put(key_dtID, dtItemId);
        cv.put(key_image_index, index);
        cv.put(key_fragment_name, fragment);
        cv.put(key_types, type);
        cv.put(key_image_path, path);
        cv.put(key_consignee_name, consigneeName);
        return db.insert(Table_DT_Risk_Images, null, cv) > 0;
    }

    /**
     * Returns the id of the first slot matching job, fragment, index and type, or "" when there is
     * none. The DTItemID filter is added only when type is exactly "checkListImage"; for any other
     * type, rows of every item match.
     */
    public String getDTRiskImagesByIndex(String jobId, String index, String fragment, String type, String dtId) {
        String selectQuery = "SELECT * FROM " + Table_DT_Risk_Images + " Where " + KEY_JOB_ID + " = " + Integer.parseInt(jobId)
                + " AND " + key_fragment_name + " = ?"
                + " AND " + key_image_index + " = ?"
                + " AND " + key_types + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(fragment), String.valueOf(index), String.valueOf(type)};
        if (type.matches("checkListImage")) {
            selectQuery = selectQuery + " AND " + key_dtID + " = ?";
            selectionArgs = new String[]{String.valueOf(fragment), String.valueOf(index), String.valueOf(type), String.valueOf(dtId)};
        }

        Cursor c = db.rawQuery(selectQuery, selectionArgs);
        try {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(KEY_ID));
            } else {
                return "";
            }
        } finally {
            c.close();
        }
    }

    /**
     * All slots for one job, fragment, type and item, returned unpositioned.
     */
    public Cursor getDTRiskImagesAllByJobId(String jobId, String fragment, String type, String dtId) {
        String selectQuery = "SELECT * FROM " + Table_DT_Risk_Images + " Where " + KEY_JOB_ID + " = " + Integer.parseInt(jobId)
                + " AND " + key_fragment_name + " = ?"
                + " AND " + key_types + " = ?"
                + " AND " + key_dtID + " = ?";
        return db.rawQuery(selectQuery, new String[]{String.valueOf(fragment), String.valueOf(type), String.valueOf(dtId)});
    }

    /**
     * Rewrites every field of the row whose id is dtiId; the result is false when no row has that
     * id.
     */
    public boolean updateDTRiskImages(String jobId, String dtItemId, String index, String fragment, String type, String path, String consigneeName, String dtiId) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_JOB_ID, jobId);
        cv.put(key_dtID, dtItemId);
        cv.put(key_image_index, index);
        cv.put(key_fragment_name, fragment);
        cv.put(key_types, type);
        cv.put(key_image_path, path);
        cv.put(key_consignee_name, consigneeName);
        return db.update(Table_DT_Risk_Images, cv, KEY_ID + " = ? ", new String[]{String.valueOf(dtiId)}) > 0;
    }

    /**
     * Sets the path on every row for that job, fragment and type, whatever the index or item.
     */
    public boolean updateDTRiskSignatureURL(String jobId, String fragment, String type, String path) {
        ContentValues cv = new ContentValues();
        cv.put(key_image_path, path);
        return db.update(Table_DT_Risk_Images, cv, KEY_JOB_ID + " = ? AND " + key_fragment_name + "= ? AND " +
                        key_types + "= ?",
                new String[]{jobId, fragment, type}) > 0;
    }

    /**
     * Narrows the path update to one index and one checklist item of the job.
     */
    public boolean updateDTRiskCheckListImageURL(String jobId, String fragment, String type, String path, String index, String dtItemId) {
        ContentValues cv = new ContentValues();
        cv.put(key_image_path, path);
        return db.update(Table_DT_Risk_Images, cv, KEY_JOB_ID + " = ? AND " + key_fragment_name + "= ? AND " +
                        key_types + "= ? AND " + key_image_index + "= ? AND " + key_dtID + "= ? ",
                new String[]{jobId, fragment, type, index, dtItemId}) > 0;
    }

    /**
     * Removes the job's delivery-type row and its risk images. Each delete runs only when its
     * table has at least one row, and the result is true in every case.
     */
    public boolean deleteDTRiskDataByJobId(String jobId) {
        Cursor cursor = db.query(Table_DeliveryType_Data, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            db.delete(Table_DeliveryType_Data, KEY_JOB_ID + "=?", new String[]{jobId});
        }
        cursor.close();

        Cursor cursor1 = db.query(Table_DT_Risk_Images, null, null, null, null, null, null);
        if (cursor1.moveToFirst()) {
            db.delete(Table_DT_Risk_Images, KEY_JOB_ID + "=?", new String[]{jobId});
        }

        cursor1.close();
        return true;
    }

    /**
     * Empties both the delivery-type and risk image tables.
     */
    public boolean deleteAllDTRiskData() {
        db.delete(Table_DeliveryType_Data, null, null);
        db.delete(Table_DT_Risk_Images, null, null);
        return true;
    }
}
