// Stand-in for the company's back-end server (the "/api/*.php" web service at the address the driver types at login), which can't be had here: a small in-memory server seeded from stubs/stubserver/seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.ably.lib.realtime.AblyRealtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers every endpoint the app calls, in the shapes its parsers read, from state kept in memory:
 * the seed (driver, trucks, checklists, contacts with locations and products, depots, jobs) plus
 * what the app has sent since. Queued writes arrive more than once, so the ids they create are
 * keyed on what they carry. Job messages (assigned, updated, unassigned, swaps) are published
 * through the in-process Ably hub while the "ably_enabled" setting is "1"; otherwise the app sees
 * them on its next job-list poll.
 * <p>
 * Start alone: {@code java -cp target/classes:<android-all jar> stubserver.StandInServer [port]}
 * from the project folder; port 0 or none takes a free port (also {@code -Dstubserver.port}), and
 * {@code -Dstubserver.seed} points at another seed file.
 */
public class StandInServer {

    private static final List<String> ZERO = Arrays.asList("Job_Priority", "Job_Critical", "project_id", "jobType",
            "jobGroup", "job_parent", "dynamic_run", "courierShadow", "isCourierJob", "depotLocationOrder", "pre_loaded", "job_Status",
            "status_pickup", "status_delivery", "returnJobStatus", "invoice_group_job", "ordering", "deliveryPriceMode",
            "supervisorId", "sLocationInventoryReturnJobEnable", "cLocationInventoryReturnJobEnable",
            "supplierConditionReport", "customerConditionReport", "custSignOffDriver", "custSignOffSupervisor",
            "depot_pop_enabled", "depot_pop_image_enabled", "depot_pod_enabled", "depot_pod_image_enabled",
            "depot_Docket_Enabled", "depot_Docket_Image_Enabled", "deliveryTypeId", "dtPickupChecklistId",
            "dtPickupTermCondId", "dtDeliveryChecklistId", "dtDeliveryTermCondId", "dtLoadRestraintChecklistId",
            "riskAssessmentPickupChecklistId", "riskAssessmentPickupTermConditionId",
            "riskAssessmentDeliveryChecklistId", "riskAssessmentDeliveryTermConditionId");
    private static final List<String> EMPTY = Arrays.asList("project_reference", "orderPlacedBy", "subContactNumber",
            "Job_Notes", "timePickup", "timeDelivery", "depot_address", "depot_name", "idDeptoAddress",
            "depotGPSCoordinates", "depot_fenceCoordinates", "depot_fenceCoord2", "dtLRCheckListCompletedBy");
    /** Job record keys that are the server's own and not job fields. */
    private static final List<String> JOB_INTERNAL = Arrays.asList("truckId", "items", "day");
    /** Driver record keys that are not sent in the login Details. */
    private static final List<String> DRIVER_INTERNAL = Arrays.asList("licence", "password", "twoFA", "twoFASecret", "endShiftDate");

    private final HttpServer http;
    private final JSONObject seed;
    private final JSONObject settings;
    private final JSONArray drivers, trucks, contacts, checklists, documents;
    private final Map<String, JSONObject> jobs = new LinkedHashMap<>();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    /** Access and refresh tokens, each to its driver id. */
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    /** Ids handed out for a write, keyed on what the write carries, so a resent write gets the same id. */
    private final Map<String, String> writeIds = new HashMap<>();
    private final Map<String, JSONObject> activities = new HashMap<>(), barrelLogs = new HashMap<>(),
            serialRequests = new LinkedHashMap<>(), swapRequests = new LinkedHashMap<>(), dtResponses = new LinkedHashMap<>();
    private final List<JSONObject> checklistLogs = new ArrayList<>();
    /** Every upload: its URL path, the endpoint and the parameters that came with it. */
    private final List<JSONObject> uploadLog = new ArrayList<>();
    private final Map<String, Req.Part> files = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<JSONObject> calls = new ArrayList<>();
    /** Ably messages waiting to go out once the state lock is released: truck id, name, data. */
    private final List<Object[]> outbox = new ArrayList<>();
    private String clientName = "test";
    private AblyRealtime ably;
    private int lastId = 5000;

    private StandInServer(int port, String seedPath) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        settings = seed.getJSONObject("settings");
        drivers = seed.getJSONArray("drivers");
        trucks = seed.getJSONArray("trucks");
        contacts = seed.getJSONArray("contacts");
        checklists = seed.getJSONArray("checklists");
        documents = seed.optJSONArray("documents") != null ? seed.getJSONArray("documents") : new JSONArray();
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            for (JSONObject location : objects(contact.getJSONArray("Addresses"))) {
                normaliseLocation(location, contact.getString("ContactId"));
            }
            for (JSONObject product : objects(contact.getJSONArray("Products"))) {
                defaults(product, "0", "WeightPerUnitType", "CubicType", "PrePickup", "PostPickup",
                        "PreDelivery", "PostDelivery", "ItemTracking");
                defaults(product, "", "Comment");
            }
        }
        for (JSONObject job : objects(seed.getJSONArray("jobs"))) {
            job.put("Job_Date", day(job.optInt("day")));
            jobs.put(job.getString("idJobCustomer"), job);
        }
        for (JSONObject doc : objects(documents)) {
            String path = "/uploads/doc" + nextId() + "/" + doc.getString("DocumentName").replaceAll("[^A-Za-z0-9]+", "_") + ".txt";
            files.put(path, new Req.Part(path, "text/plain", doc.getString("text").getBytes(StandardCharsets.UTF_8)));
            doc.put("path", path);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0: a free one), seeded from the seed file. */
    public static StandInServer start(int port) throws IOException, JSONException {
        return new StandInServer(port, System.getProperty("stubserver.seed", "stubs/stubserver/seed.json"));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "0"));
        StandInServer server = start(port);
        System.out.println("Stand-in server at 127.0.0.1:" + server.getPort() + " (type this address at login)");
    }

    // ---- Hooks for tests: what an allocator or an admin does on the real server ----

    /**
     * Adds a job (fields as in the seed's "jobs"; "truckId" defaults to the first driver's truck,
     * the date to today), publishes "jobAssigned" to its truck and returns its idJobCustomer.
     */
    public String assignJob(JSONObject job) throws JSONException {
        String id;
        synchronized (this) {
            id = job.optString("idJobCustomer", nextId());
            job.put("idJobCustomer", id);
            defaults(job, drivers.getJSONObject(0).getString("TruckId"), "truckId");
            defaults(job, day(job.optInt("day")), "Job_Date");
            if (settings.optString("job_acceptance").equals("driver")) {
                job.put("job_Acceptance", "0");
                queue(job.getString("truckId"), "unacceptedJob", new JSONObject().put("idJobCustomer", id));
            }
            jobs.put(id, job);
            queue(job.getString("truckId"), "jobAssigned", jobMessage(job));
        }
        flush();
        return id;
    }

    /** Changes fields of a job as the allocator would, and publishes "jobUpdated". */
    public void updateJob(String id, JSONObject changes) throws JSONException {
        synchronized (this) {
            JSONObject job = jobs.get(id);
            for (String key : changes.keySet()) {
                job.put(key, changes.get(key));
            }
            queue(job.getString("truckId"), "jobUpdated", jobMessage(job));
        }
        flush();
    }

    /** Takes a job off its truck and publishes "jobUnassigned". */
    public void unassignJob(String id) throws JSONException {
        synchronized (this) {
            JSONObject job = jobs.get(id);
            queue(job.getString("truckId"), "jobUnassigned", jobMessage(job));
            job.put("truckId", "");
        }
        flush();
    }

    /** Sends the driver of a truck an allocator's message ("pushNotification" of a type) and returns its notification_id. */
    public String pushNotification(String truckId, String notice, String type) throws JSONException {
        String id;
        synchronized (this) {
            id = nextId();
            queue(truckId, "pushNotification", new JSONObject().put("notification_id", id).put("Notice", notice)
                    .put("type", type).put("dateTime", now()));
        }
        flush();
        return id;
    }

    /** Changes fields of a truck as the admin would (e.g. "GPSFrequency" in seconds, "truckHomeGeofenceCoordinate"). */
    public synchronized void updateTruck(String truckId, JSONObject changes) throws JSONException {
        JSONObject truck = truck(truckId);
        for (String key : changes.keySet()) {
            truck.put(key, changes.get(key));
        }
    }

    /**
     * Adds a document of a "driver", "truck", "job" or "location" (owner and its id) as an admin
     * uploads one; docList.php lists it and its DocumentPath serves the bytes.
     */
    public synchronized void addDocument(String owner, String ownerId, String name, String type, String contentType, byte[] bytes) throws JSONException {
        String path = "/uploads/doc" + nextId() + "/" + name.replaceAll("[^A-Za-z0-9]+", "_") + "." + type;
        files.put(path, new Req.Part(path, contentType, bytes));
        documents.put(new JSONObject().put("owner", owner).put("ownerId", ownerId).put("DocumentName", name)
                .put("DocumentType", type).put("path", path));
    }

    public synchronized void setSetting(String key, String value) throws JSONException {
        settings.put(key, value);
    }

    /** Replaces a seeded list as an admin edits it (e.g. "customerChecklists", "termsAndConditions"). */
    public synchronized void setList(String key, JSONArray list) throws JSONException {
        seed.put(key, list);
    }

    /** Changes fields of a driver record as an admin would (e.g. "ForcePasswordReset", "twoFA", "twoFASecret"). */
    public synchronized void updateDriver(String driverId, JSONObject changes) throws JSONException {
        JSONObject driver = find(drivers, "DriverId", driverId);
        for (String key : changes.keySet()) {
            driver.put(key, changes.get(key));
        }
    }

    /** Approves ("Approved") or rejects ("Disapproved") a serial-number change request. */
    public synchronized void decideSerialRequest(String requestId, String status) throws JSONException {
        JSONObject request = serialRequests.get(requestId);
        request.put("status", status);
        if (status.equals("Approved")) {
            for (JSONObject change : objects(new JSONArray(request.getString("items")))) {
                JSONObject item = item(change.optString("IdJobItems"));
                if (item != null) {
                    item.put("serialNumber", change.optString("newSerialNumber"));
                }
            }
        }
    }

    /** The calls received on an endpoint path (e.g. "/api/report_breakdown.php"), oldest first, with their parameters. */
    public synchronized List<JSONObject> calls(String path) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject call : calls) {
            if (call.getString("path").equals(path)) {
                found.add(call.getJSONObject("params"));
            }
        }
        return found;
    }

    /** A job as the job list sends it. */
    public synchronized JSONObject job(String id) throws JSONException {
        return render(jobs.get(id));
    }

    /** The current time-based one-time code for a 2FA secret (RFC 6238: SHA-1, 30 s, 6 digits). */
    public static String totp(String secret, long millis) {
        try {
            byte[] key = base32(secret);
            byte[] counter = java.nio.ByteBuffer.allocate(8).putLong(millis / 30000).array();
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(counter);
            int offset = hash[hash.length - 1] & 0xf;
            int code = ((hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16
                    | (hash[offset + 2] & 0xff) << 8 | (hash[offset + 3] & 0xff)) % 1000000;
            return String.format(Locale.US, "%06d", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req(exchange);
            String path = req.path.replaceAll("/+", "/");
            Req.Part file = files.get(path);
            if (file != null) {
                send(exchange, 200, file.contentType, file.bytes);
            } else if (path.equals("/")) {
                send(exchange, 200, "text/plain", "Stand-in server".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php")) {
                send(exchange, 200, "text/html", ("<html><body><h3>Add job</h3><p>Task: " + req.get("task")
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject reply;
                synchronized (this) {
                    calls.add(new JSONObject().put("path", path).put("method", req.method).put("params", new JSONObject(req.params)));
                    reply = api(path, req);
                }
                flush();
                if (reply == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String failed = "{\"Result\":\"Failed\",\"Error\":" + JSONObject.quote(e.toString()) + "}";
            send(exchange, 200, "application/json", failed.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One reply per endpoint; null for a path the app does not call. */
    private JSONObject api(String path, Req req) throws JSONException {
        if (path.startsWith("/api/allotrac/") && !path.equals("/api/allotrac/login.php") && driverOfToken(req) == null) {
            return failed("The access token provided is invalid");
        }
        switch (path) {
            case "/api/check_driverLicence2.php": return checkLicence(req);
            case "/api/settings.php": return ok().put("settings", settings);
            case "/api/self_assign_driver_to_truck.php": return selfAssign(req);
            case "/api/update_odometerReading2.php":
                truck(req.get("truckid")).put("OdometerReading", req.get("odometer_reading"));
                return ok();
            case "/api/gpsfrequency2.php":
                return ok().put("Detail", new JSONObject().put("GPSFrequency", truck(req.get("truckid")).optString("GPSFrequency", "30")));
            case "/api/logout.php": return logout(req);
            case "/api/job_update.php":
                for (Map.Entry<String, String> param : req.params.entrySet()) {
                    if (param.getKey().startsWith("idJobCustomer[") && jobs.containsKey(param.getValue())) {
                        jobs.get(param.getValue()).put(req.get("key"), req.get("value"));
                    }
                }
                return ok();
            case "/api/allotrac/login.php": return oauthLogin(req);
            case "/api/allotrac/password.php": return changePassword(req);
            case "/api/allotrac/driver.php": return patchDriver(req);
            case "/api/allotrac/vehicle.php":
                return ok().put("Detail", new JSONArray().put(new JSONObject().put("VehicleId", req.get("VehicleId"))
                        .put("Compartments", truck(req.get("VehicleId")).optJSONArray("Compartments"))));
            case "/api/allotrac/job.php": return restJob(req);
            case "/api/allotrac/location.php": return restLocation(req);
            case "/api/allotrac/contact.php": return restContact(req);
            case "/api/allotrac/product.php": return restProduct(req);
            case "/api/jobList2.php": return jobList(req);
            case "/api/job_change_status2.php": return changeStatus(req);
            case "/api/job_update_address_status.php":
                for (JSONObject job : jobsOf(req.get("idJobCustomer"))) {
                    boolean pickup = req.get("address_type").equals("pickup");
                    job.put(pickup ? "status_pickup" : "status_delivery", req.get("status"));
                    if (req.params.containsKey("preLoadedJob")) {
                        job.put("pre_loaded", req.get("preLoadedJob"));
                    }
                    // a finished pickup: the app sends only loaded quantities that differ, so items with none
                    // (or one cleared by an unload) were loaded as ordered
                    for (JSONObject item : objects(pickup && req.get("status").equals("1") ? job.optJSONArray("items") : null)) {
                        if (!item.optString("itemWeight_loaded").matches("[0-9.]+")) {
                            item.put("itemWeight_loaded", item.optString("itemWeight"));
                        }
                    }
                }
                return ok();
            case "/api/job_update_address.php":
                boolean supplier = req.get("type").equals("supplier");
                for (JSONObject job : jobsOf(req.get("idJobCustomer"))) {
                    job.put(supplier ? "Supplier_Address" : "Customer_Address", req.get("address"))
                            .put(supplier ? "pickup_address" : "delivery_address", req.get("address"))
                            .put(supplier ? "supplierGPSCoordinates" : "customerGPSCoordinates", req.get("GPSCoordinates"));
                }
                return ok();
            case "/api/updateJobCustomFields.php": return customFields(req);
            case "/api/job_add_comments.php":
                for (JSONObject job : jobsOf(req.get("idJobCustomer"))) {
                    JSONArray comments = job.has("comments") ? job.getJSONArray("comments") : new JSONArray();
                    JSONObject comment = new JSONObject().put("driver_id", req.get("driver_id")).put("comments", req.get("comments"))
                            .put("time", req.get("time")).put("gpsCoordinate", req.get("gpsCoordinate"));
                    // a resent queued comment is the same comment
                    if (!comments.toString().contains(comment.toString())) {
                        job.put("comments", comments.put(comment));
                    }
                }
                return ok();
            case "/api/job_update_cmm.php":
                for (JSONObject job : jobsOf(req.get("idJobCustomer"))) {
                    job.put("cmm", new JSONObject().put("reason", decode(req.get("reason"))).put("weightType", req.get("weightType"))
                            .put("breached", req.get("breached")).put("axles", new JSONArray(req.get("axles"))));
                }
                return ok();
            case "/api/convertToCourier.php":
                // jobs dropped at a depot that is not their drop: they go on from the depot as courier jobs
                for (JSONObject job : jobsOf(req.get("jobs").replaceAll("[\\[\\]\"]", ""))) {
                    job.put("isCourierJob", "1").put("idDeptoAddress", req.get("idDepotAddress"));
                }
                return ok();
            case "/api/saveJobTimeDetail.php":
                for (JSONObject job : jobsOf(req.get("idJobCustomer"))) {
                    for (String key : new String[]{"jobStartTime", "jobEndTime", "jobReturnCharge", "jobReturnTime", "jobHourlyHire",
                            "jobHourlyDescription", "hourlyHireEntiresArray"}) {
                        if (req.params.containsKey(key)) {
                            job.put(key, req.get(key));
                        }
                    }
                }
                return ok();
            case "/api/job_update_itemweight.php": return itemWeight(req);
            case "/api/jobDeliveredItemWeight.php":
                for (JSONObject delivered : objects(new JSONArray(req.get("items")))) {
                    JSONObject item = item(delivered.optString("idJobItem"));
                    if (item != null) {
                        item.put("itemWeightDelivered", delivered.optString("itemWeightDelivered"));
                    }
                }
                return ok();
            case "/api/updateItemsSerialNo.php": return serialRequest(req);
            case "/api/checkChangeItemSerialRequestStatus.php": return serialStatus(req);
            case "/api/getInventoryItemDetail.php":
                JSONObject location = location(req.get("contactAddressId"));
                JSONArray inventory = location != null ? location.optJSONArray("inventory") : null;
                return ok().put("Detail", inventory != null && inventory.length() > 0 ? inventory : "");
            case "/api/updateBarrelSensorData.php": return barrel(req);
            case "/api/job_update_image.php":
            case "/api/save_job_docket.php":
            case "/api/saveItemCondition.php":
            case "/api/check_driver_bac_limit.php":
            case "/api/send_device_log.php":
            case "/api/saveDeliveryTypeSignatureAndImage.php":
            case "/api/prestart_response_image_upload.php":
            case "/api/fuel_docket_image_upload.php": return upload(path, req);
            case "/api/getCustomerChecklists.php": return listOrError("customerChecklists", "No Customer Checklist Available");
            case "/api/getTermsAndConditions.php": return listOrError("termsAndConditions", "No Terms and Conditions Available");
            case "/api/saveDeliveryTypeResponse.php": return deliveryTypeResponse(req);
            case "/api/deliveryTypeHistory.php": return deliveryTypeHistory(req);
            case "/api/get_checklist_data.php": return checklistData(req);
            case "/api/saveChecklistCompletingResponse.php": return saveChecklist(req);
            case "/api/get_checklist_history.php": return checklistHistory(req);
            case "/api/log_driver_activities.php": return activity(req);
            case "/api/truckLocation_update2.php":
                truck(req.get("truckid")).put("lastLocation", req.get("latitude") + "," + req.get("longitude"));
                return ok();
            case "/api/saveSelectedTruckBase.php":
                truck(req.get("truckId")).put("selectedBase", req.get("locationId"));
                return ok();
            case "/api/getDepotAddress.php": return depots();
            case "/api/getDriverAndVehicleDetail.php": return driversAndVehicles();
            case "/api/getSwapLocation.php":
                JSONArray depots = seed.optJSONArray("depots");
                return depots != null && depots.length() > 0 ? ok().put("Detail", depots) : failed("No Record Found");
            case "/api/requestSwapJob.php": return requestSwap(req);
            case "/api/updateSwapRequestStatus.php": return updateSwap(req);
            case "/api/processSwapJob.php": return processSwap(req);
            case "/api/docList.php": return docList(req);
            case "/api/update_device.php":
            case "/api/sendDeliveryTypeEmail.php":
            case "/api/reportDriverFatigue.php":
            case "/api/report_breakdown.php":
            case "/api/reportHomeLocation.php":
            case "/api/saveVehicleOverspeedReport.php":
            case "/api/report_fence2_entrance.php":
            case "/api/report_api_error.php":
            case "/api/update_notification_status.php":
                // Reports the server only has to take in; they stay in the call log.
                return ok();
            default:
                return null;
        }
    }

    // ---- Login, session, truck ----

    private JSONObject checkLicence(Req req) throws JSONException {
        JSONObject driver = find(drivers, "licence", req.get("licence"));
        if (driver == null || !driver.getString("password").equals(req.get("password"))) {
            return failed("Invalid licence number or password");
        }
        String driverId = driver.getString("DriverId");
        JSONObject open = activeSession("driverId", driverId);
        if (open != null && !open.getString("deviceId").equals(req.get("device_id")) && !req.get("force_logout").equals("1")) {
            return failed("You are already logged in on another device").put("Type", "force_logout");
        }
        if (open != null) {
            open.put("active", false);
            if (!open.getString("deviceId").equals(req.get("device_id"))) {
                // The device that loses the session is told so on its truck's channel.
                queue(open.getString("truckId"), "pushNotification", new JSONObject().put("Notice", "You have been logged in on another device")
                        .put("type", "force_logout").put("notification_id", nextId()).put("previous_session_id", open.getString("sessionId")));
            }
        }
        if (settings.optString("2FAMobileChecked").equals("1") && driver.optString("twoFASecret").isEmpty()) {
            driver.put("twoFASecret", secret());
        }
        clientName = req.host.split("\\.")[0];
        String sessionId = nextId();
        sessions.put(sessionId, new JSONObject().put("sessionId", sessionId).put("driverId", driverId).put("deviceId", req.get("device_id"))
                .put("truckId", driver.getString("TruckId")).put("loginTime", now()).put("active", true));
        JSONObject details = new JSONObject();
        for (String key : driver.keySet()) {
            if (!DRIVER_INTERNAL.contains(key)) {
                details.put(key, driver.get(key));
            }
        }
        JSONObject truck = truck(driver.getString("TruckId"));
        details.put("LicencePlate", truck != null ? truck.getString("LicencePlate") : "")
                .put("driver2FAEnabler", driver.optString("twoFA", "0"))
                .put("2FASecretKey", driver.optString("twoFASecret"))
                .put("is2FAMandatory", settings.optString("is2FAMandatory", "0"))
                .put("docAccessibiltyPinState", settings.optString("docAccessibiltyPinState", "0"))
                .put("newJobNotification", settings.optString("newJobNotification", "0"))
                .put("endShift", day(0).equals(driver.optString("endShiftDate")) ? "1" : "0");
        JSONArray vehicles = new JSONArray();
        for (JSONObject vehicle : objects(trucks)) {
            if (driver.getString("truck_assignment_bit").equals("1") || vehicle.getString("TruckId").equals(driver.getString("TruckId"))) {
                vehicles.put(vehicleData(vehicle));
            }
        }
        return ok().put("Details", details).put("driver_session_id", sessionId).put("truck_details", vehicles)
                .put("compartmentInVehicleState", "0");
    }

    /** A truck as the login's truck_details gives it, with today's prestart checklist state. */
    private JSONObject vehicleData(JSONObject truck) throws JSONException {
        JSONObject vehicle = new JSONObject(truck.toString());
        vehicle.remove("Compartments");
        JSONObject log = null;
        for (JSONObject saved : checklistLogs) {
            if (saved.getString("truckid").equals(truck.getString("TruckId")) && saved.getString("timeCompleted").startsWith(day(0))) {
                log = saved;
            }
        }
        return vehicle.put("Checklist_Completed", log != null ? "1" : "0")
                .put("checklistCompletedBy", log != null ? log.getString("driverid") : "0");
    }

    private JSONObject selfAssign(Req req) throws JSONException {
        String truckId = req.get("truckid");
        JSONObject other = activeSession("truckId", truckId);
        if (other != null && !other.getString("driverId").equals(req.get("driver_id"))) {
            if (!req.get("force_logout_double_truck").equals("1")) {
                return failed("This truck is in use by another driver. Take it over?").put("Type", "force_logout_double_truck");
            }
            other.put("truckId", "");
        }
        JSONObject session = sessions.get(req.get("driver_session_id"));
        if (session != null) {
            session.put("truckId", truckId);
        }
        find(drivers, "DriverId", req.get("driver_id")).put("TruckId", truckId);
        return ok();
    }

    private JSONObject logout(Req req) throws JSONException {
        JSONObject session = sessions.get(req.get("driver_session_id"));
        if (session == null) {
            return failed("Unknown session");
        }
        session.put("active", false).put("logoutTime", now());
        if (req.get("key_attr").equals("finished_today") && req.get("value").equals("1")) {
            find(drivers, "DriverId", session.getString("driverId")).put("endShiftDate", day(0));
        }
        if (req.get("odometer_reading").matches("[0-9.]+") && truck(req.get("truck_id")) != null) {
            truck(req.get("truck_id")).put("OdometerReading", req.get("odometer_reading"));
        }
        return ok();
    }

    private JSONObject activeSession(String key, String value) throws JSONException {
        for (JSONObject session : sessions.values()) {
            if (session.getBoolean("active") && session.getString(key).equals(value)) {
                return session;
            }
        }
        return null;
    }

    // ---- OAuth and the REST-style API ----

    private JSONObject oauthLogin(Req req) throws JSONException {
        String driverId = null;
        if (req.get("grant_type").equals("refresh_token")) {
            driverId = refreshTokens.get(req.get("refresh_token"));
        }
        JSONObject driver = find(drivers, "licence", req.get("username"));
        if (driverId == null && driver != null && driver.getString("password").equals(req.get("password"))) {
            driverId = driver.getString("DriverId");
        }
        if (driverId == null) {
            return failed("Invalid username and password combination");
        }
        String access = token(), refresh = token();
        accessTokens.put(access, driverId);
        refreshTokens.put(refresh, driverId);
        return ok().put("Detail", new JSONObject().put("access_token", access).put("refresh_token", refresh));
    }

    private String driverOfToken(Req req) {
        return accessTokens.get(req.get("access_token"));
    }

    private JSONObject changePassword(Req req) throws JSONException {
        JSONObject driver = find(drivers, "DriverId", driverOfToken(req));
        boolean right = driver.getString("password").equals(unBase64(req.get("oldPassword")));
        if (right) {
            driver.put("password", unBase64(req.get("password"))).put("ForcePasswordReset", "0");
        }
        return ok().put("Detail", new JSONArray().put(new JSONObject().put("result", right)
                .put("error", right ? "" : "The old password is not correct")));
    }

    private JSONObject patchDriver(Req req) throws JSONException {
        JSONObject body = req.json;
        JSONObject driver = find(drivers, "DriverId", String.valueOf(body.get("DriverId")));
        JSONObject result = new JSONObject().put("result", true).put("error", "");
        JSONObject twoStep = body.optJSONObject("TwoStepVerification");
        if (body.has("DriverDocumentPin")) {
            driver.put("driverCurrentPin", body.getString("DriverDocumentPin"));
        } else if (twoStep != null && twoStep.has("TwoFaFlag")) {
            String secret = secret();
            driver.put("twoFASecret", secret);
            result.put("TwoStepVerification", new JSONObject().put("secretKey", secret).toString());
        } else if (twoStep != null) {
            String code = twoStep.optString("Code");
            String secret = driver.optString("twoFASecret");
            long now = System.currentTimeMillis();
            boolean valid = !secret.isEmpty() && (code.equals(totp(secret, now)) || code.equals(totp(secret, now - 30000)));
            result.put("result", valid).put("error", valid ? "" : "The verification code is not correct");
            if (valid && !twoStep.optString("Type").equals("verify")) {
                driver.put("twoFA", twoStep.optString("Type").equals("enable") ? "1" : "0");
            }
        } else {
            copy(driver, body, "password:Password", "driverEmail:Email", "driverPhoneNumber:ContactNo");
        }
        return ok().put("Detail", new JSONArray().put(result));
    }

    private JSONObject restJob(Req req) throws JSONException {
        JSONObject body = req.json != null ? req.json : new JSONObject(req.params);
        switch (req.method) {
            case "POST": {
                String id = nextId();
                JSONObject job = new JSONObject().put("idJobCustomer", id).put("job_Number", "J-" + id)
                        .put("truckId", body.optString("assignTruckId")).put("Job_Date", createDate(body.optString("Jobdate")))
                        .put("items", new JSONArray());
                copy(job, body, "clientID:ClientId", "supplierContactId:SupplierId", "Supplier_LocationId:SupplierLocationId",
                        "customerContactId:CustomerId", "Customer_LocationId:CustomerLocationId", "jobType:JobType");
                if (body.optString("PickupCompleted").equals("1")) {
                    job.put("status_pickup", "1");
                }
                if (!body.optString("JobOrder").isEmpty()) {
                    job.put("ordering", body.optString("JobOrder"));
                }
                if (!body.optString("jobParentId").isEmpty()) {
                    job.put("job_parent", body.optString("jobParentId"));
                }
                dynamicFlags(job, body);
                addItems(job, new JSONArray(body.optString("Items", "[]")));
                jobs.put(id, job);
                return ok().put("Error", "").put("Detail", new JSONArray().put(new JSONObject().put("JobId", id).put("idJobCustomer", id)));
            }
            case "PUT": {
                JSONObject job = jobs.get(body.optString("JobId"));
                if (job == null) {
                    return failed("No such job");
                }
                job.put("jobType", body.optString("JobType", job.optString("jobType")));
                return ok().put("Detail", new JSONArray().put(new JSONObject()
                        .put("Items", addItems(job, body.optJSONArray("Items")).toString())));
            }
            case "PATCH": {
                JSONObject job = jobs.get(body.optString("JobId"));
                if (job == null) {
                    return failed("No such job");
                }
                copy(job, body, "supplierContactId:SupplierId", "Supplier_LocationId:SupplierLocationId",
                        "customerContactId:CustomerId", "Customer_LocationId:CustomerLocationId");
                return ok().put("Detail", new JSONArray().put(new JSONObject().put("JobId", body.optString("JobId"))));
            }
            default: {
                // OPTIONS: copy a job (the next job of a dynamic run).
                JSONObject original = jobs.get(body.optString("copyJobId"));
                if (original == null) {
                    return failed("No such job");
                }
                String id = nextId();
                JSONObject job = new JSONObject(original.toString()).put("idJobCustomer", id).put("Job_Id", id)
                        .put("job_Number", "J-" + id).put("Job_Date", day(0)).put("truckId", body.optString("assignTruckId"))
                        .put("items", new JSONArray());
                for (String key : new String[]{"job_Status", "status_pickup", "status_delivery", "isJobCompleted", "pre_loaded"}) {
                    job.remove(key);
                }
                copy(job, body, "dynamic_run:dynamicRun", "job_parent:jobParentId", "clientID:ClientId", "supplierContactId:SupplierId",
                        "Supplier_LocationId:SupplierLocationId", "customerContactId:CustomerId",
                        "Customer_LocationId:CustomerLocationId", "jobType:JobType");
                dynamicFlags(job, body);
                addItems(job, body.has("Items") ? body.optJSONArray("Items") : original.getJSONArray("items"));
                jobs.put(id, job);
                return ok().put("Detail", new JSONArray().put(new JSONObject().put("idJobCustomer", id).put("JobId", id)));
            }
        }
    }

    private static void dynamicFlags(JSONObject job, JSONObject body) throws JSONException {
        for (String key : new String[]{"isDynamicSupplierAddress", "isDynamicCustomerAddress", "isDynamicItems"}) {
            if (body.optString(key).equals("1")) {
                job.put(key, "1");
            }
        }
    }

    /** Adds the [{ItemId, Quantity}] the job does not have yet; returns [{ItemId, JobItemId}] for all of them. */
    private JSONArray addItems(JSONObject job, JSONArray wanted) throws JSONException {
        JSONArray items = job.getJSONArray("items");
        JSONArray result = new JSONArray();
        for (int i = 0; wanted != null && i < wanted.length(); i++) {
            JSONObject want = wanted.getJSONObject(i);
            String itemId = String.valueOf(want.get(want.has("ItemId") ? "ItemId" : "itemID"));
            JSONObject item = find(items, "itemID", itemId);
            if (item == null) {
                item = new JSONObject().put("idJobItem", nextId()).put("itemID", itemId)
                        .put("itemWeight", String.valueOf(want.opt(want.has("Quantity") ? "Quantity" : "itemWeight")));
                items.put(item);
            }
            result.put(new JSONObject().put("ItemId", itemId).put("JobItemId", item.getString("idJobItem")));
        }
        return result;
    }

    private JSONObject restLocation(Req req) throws JSONException {
        JSONObject contact = find(contacts, "ContactId", req.get("ContactId"));
        if (contact == null) {
            return failed("No such contact");
        }
        JSONArray addresses = contact.getJSONArray("Addresses");
        if (req.method.equals("POST") && req.params.containsKey("Address")) {
            String formatted = req.get("Address") + ", " + req.get("Suburb") + " " + req.get("State") + " " + req.get("PostCode");
            JSONObject location = find(addresses, "FormattedAddress", formatted);
            if (location == null) {
                location = new JSONObject().put("LocationId", nextId()).put("FormattedAddress", formatted)
                        .put("Suburb", req.get("Suburb")).put("State", req.get("State")).put("PostCode", req.get("PostCode"));
                normaliseLocation(location, contact.getString("ContactId"));
                addresses.put(location);
            }
            return ok().put("Error", "").put("Detail", new JSONArray().put(location));
        }
        String search = decode(req.get("search")).toLowerCase();
        JSONArray found = new JSONArray();
        if (req.get("page").matches("|0|1")) {
            for (JSONObject location : objects(addresses)) {
                if (location.getString("FormattedAddress").toLowerCase().contains(search)) {
                    found.put(new JSONObject().put("ContactId", location.getString("ContactId"))
                            .put("LocationId", location.getString("LocationId")).put("FormattedAddress", location.getString("FormattedAddress")));
                }
            }
        }
        return ok().put("Error", "").put("Detail", found);
    }

    private JSONObject restContact(Req req) throws JSONException {
        JSONArray found = new JSONArray();
        if (req.params.containsKey("ContactId")) {
            List<String> ids = Arrays.asList(decode(req.get("ContactId")).split(","));
            for (JSONObject contact : objects(contacts)) {
                if (ids.contains(contact.getString("ContactId"))) {
                    found.put(new JSONObject().put("ContactId", contact.getString("ContactId")).put("AccountName", contact.getString("AccountName"))
                            .put("Addresses", contact.getJSONArray("Addresses")).put("Products", contact.getJSONArray("Products")));
                }
            }
        } else {
            String search = decode(req.get("search")).toLowerCase();
            for (JSONObject contact : objects(contacts)) {
                boolean kind = (!req.get("IsSupplier").equals("1") || contact.optString("IsSupplier").equals("1"))
                        && (!req.get("IsCustomer").equals("1") || contact.optString("IsCustomer").equals("1"));
                if (kind && contact.getString("AccountName").toLowerCase().contains(search)) {
                    found.put(new JSONObject().put("ContactId", contact.getString("ContactId")).put("AccountName", contact.getString("AccountName")));
                }
            }
        }
        return ok().put("Detail", found);
    }

    private JSONObject restProduct(Req req) throws JSONException {
        String search = decode(req.get("search")).toLowerCase();
        JSONArray found = new JSONArray();
        for (JSONObject contact : objects(contacts)) {
            for (JSONObject product : objects(contact.getJSONArray("Products"))) {
                if (product.getString("ProductName").toLowerCase().contains(search) && find(found, "ItemId", product.getString("ItemId")) == null) {
                    found.put(product);
                }
            }
        }
        return ok().put("Detail", found);
    }

    // ---- Jobs ----

    private JSONObject jobList(Req req) throws JSONException {
        String truckId = req.get("truckid");
        if (truckId.isEmpty()) {
            truckId = req.get("");
        }
        if (truckId.isEmpty() && find(drivers, "DriverId", req.get("driverId")) != null) {
            truckId = find(drivers, "DriverId", req.get("driverId")).getString("TruckId");
        }
        String date = req.get("date").isEmpty() ? day(0) : req.get("date");
        if (date.matches("\\d{2}-\\d{2}-\\d{4}")) {
            // the login screen's preview asks for later days as dd-MM-yyyy
            date = date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
        }
        String wanted = req.get("idJobCustomer"), group = req.get("groupId");
        JSONArray list = new JSONArray();
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject job : jobs.values()) {
            if (!truckId.equals(job.optString("truckId"))) {
                continue;
            }
            if (!wanted.isEmpty()) {
                if (!wanted.equals(job.getString("idJobCustomer")) && (group.isEmpty() || !group.equals(job.optString("jobGroup")))) {
                    continue;
                }
            } else if (job.has("isJobCompleted")
                    || (req.get("oldJobs").equals("1") ? job.getString("Job_Date").compareTo(date) >= 0 : !job.getString("Job_Date").equals(date))
                    || (req.get("unAcceptedJob").equals("1") && !job.optString("job_Acceptance", "1").equals("0"))) {
                continue;
            }
            JSONObject shown = render(job);
            list.put(shown);
            if (!shown.getString("jobGroup").equals("0")) {
                groups.computeIfAbsent(shown.getString("jobGroup"), k -> new ArrayList<>()).add(shown);
            }
        }
        if (list.length() == 0) {
            return failed("No Job Available").put("Group_Details", "[]");
        }
        JSONObject groupDetails = new JSONObject(), groupTimes = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> entry : groups.entrySet()) {
            JSONArray entries = new JSONArray();
            List<String> ids = new ArrayList<>(), starts = new ArrayList<>();
            int count = entry.getValue().size();
            // In route order: every pickup of the group, then every drop.
            for (int i = 0; i < count; i++) {
                JSONObject job = entry.getValue().get(i);
                ids.add(job.getString("idJobCustomer"));
                starts.add(job.getString("idJobCustomer") + "*" + (job.optString("jobStartTime").isEmpty() ? "0" : job.getString("jobStartTime")));
                entries.put(groupEntry(job, "supplier", i + 1));
            }
            for (int i = 0; i < count; i++) {
                entries.put(groupEntry(entry.getValue().get(i), "customer", count + i + 1));
            }
            groupDetails.put(entry.getKey(), entries);
            groupTimes.put(entry.getKey(), new JSONObject().put("startJobTime", String.join(",", starts)).put("jobids", String.join(",", ids)));
        }
        JSONArray swaps = new JSONArray();
        for (JSONObject swap : swapRequests.values()) {
            if (truckId.equals(swap.getString("truckId")) || truckId.equals(swap.getString("swapTruckId"))) {
                swaps.put(swap);
            }
        }
        return ok().put("Job_Details", list).put("Group_Details", groups.isEmpty() ? "[]" : groupDetails)
                .put("Group_job_timeDetails", groups.isEmpty() ? "[]" : groupTimes).put("swapJobRequests", swaps);
    }

    private static JSONObject groupEntry(JSONObject job, String type, int order) throws JSONException {
        boolean supplier = type.equals("supplier");
        return new JSONObject().put("idJobCustomer", job.getString("idJobCustomer")).put("jobGroup", job.getString("jobGroup"))
                .put("address_type", type).put(supplier ? "supplierCompany" : "customerCompany", job.getString(type + "Company"))
                .put("address_id", job.getString(supplier ? "Supplier_LocationId" : "Customer_LocationId"))
                .put("address", job.getString(supplier ? "Supplier_Address" : "Customer_Address"))
                .put("address_comment", "").put("order", String.valueOf(order)).put("job_items", job.getString("Item_Description"))
                .put("address_status", job.getString(supplier ? "status_pickup" : "status_delivery"))
                .put("status_held", job.getString("job_Status").equals("5") ? "1" : "0");
    }

    /** A job as Job_Details carries it: defaults, then its contacts, locations and products, then its own fields. */
    private JSONObject render(JSONObject job) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : ZERO) {
            out.put(key, "0");
        }
        for (String key : EMPTY) {
            out.put(key, "");
        }
        out.put("job_Acceptance", "1").put("custom_fields_detail", "[]").put("more_custom_fields_detail", "[]");
        copy(out, find(contacts, "ContactId", job.optString("clientID")), "clientName:AccountName");
        copy(out, find(contacts, "ContactId", job.optString("supplierContactId")), "supplierCompany:AccountName", "originalSupplierName:AccountName");
        copy(out, location(job.optString("Supplier_LocationId")), "Supplier_Address:FormattedAddress", "pickup_address:FormattedAddress",
                "originalSupplierAddress:FormattedAddress", "Supplier_Suburb:Suburb", "Supplier_state:State",
                "supplierGPSCoordinates:GPSCoordinates", "supplierLicationAddressGeofenceCoordinates:LocationFence",
                "sfenceCoord2:NotificationFence", "pop_enabled:PopEnabled", "pop_image_enabled:PopImageEnabled",
                "sDocket_Enabled:DocketEnabled", "sDocket_Image_Enabled:DocketImageEnabled");
        copy(out, find(contacts, "ContactId", job.optString("customerContactId")), "customerCompany:AccountName", "originalCustomerName:AccountName");
        copy(out, location(job.optString("Customer_LocationId")), "Customer_Address:FormattedAddress", "delivery_address:FormattedAddress",
                "originalCustomerAddress:FormattedAddress", "customerGPSCoordinates:GPSCoordinates",
                "customerLicationAddressGeofenceCoordinates:LocationFence", "cfenceCoord2:NotificationFence",
                "pod_enabled:PodEnabled", "pod_image_enabled:PodImageEnabled", "cDocket_Enabled:DocketEnabled",
                "cDocket_Image_Enabled:DocketImageEnabled");
        JSONObject depot = find(seed.optJSONArray("depots"), "locationId", job.optString("idDeptoAddress", "-"));
        if (depot != null) {
            copy(out, depot, "depot_name:depotName", "depot_address:fullAddress", "depotGPSCoordinates:gpsCoordinates");
        }
        JSONArray items = new JSONArray();
        List<String> descriptions = new ArrayList<>(), lines = new ArrayList<>();
        for (JSONObject record : objects(job.optJSONArray("items") != null ? job.getJSONArray("items") : new JSONArray())) {
            JSONObject product = product(record.getString("itemID"));
            JSONObject item = new JSONObject().put("jobId", job.getString("idJobCustomer")).put("itemWeight_loaded", "0")
                    .put("itemType", "mandatory").put("serialNumber", "").put("newSerialNumber", "");
            copy(item, product, "itemName:ProductName", "itemUnit:Unit", "itemCode:ProductCode", "kgperunit:WeightPerUnit",
                    "cubicMeter:CubesPerUnit", "itemTracking:ItemTracking", "prePickup:PrePickup", "postPickup:PostPickup",
                    "preDelivery:PreDelivery", "postDelivery:PostDelivery");
            for (String key : record.keySet()) {
                item.put(key, record.get(key));
            }
            // The per-unit weight and volume as last updated (the loaded job's values at the drop).
            defaults(item, item.optString("kgperunit"), "kgperunitUpdated");
            defaults(item, item.optString("cubicMeter"), "cubicMeterUpdated");
            items.put(item);
            descriptions.add(item.getString("itemWeight") + " " + item.getString("itemUnit") + " " + item.getString("itemName"));
            lines.add(item.getString("itemName") + " - " + item.getString("itemWeight") + " " + item.getString("itemUnit"));
        }
        out.put("items_json", items).put("Item_Description", String.join(", ", descriptions)).put("job_items", String.join("<br>", lines));
        for (String key : job.keySet()) {
            if (!JOB_INTERNAL.contains(key)) {
                out.put(key, job.get(key));
            }
        }
        String id = job.getString("idJobCustomer");
        return out.put("idJobCustomer", id).put("Job_CustomerId", id).put("Job_Id", job.optString("Job_Id", id));
    }

    private JSONObject changeStatus(Req req) throws JSONException {
        String status = req.get("status");
        for (JSONObject job : jobsOf(req.get("job_customerid"))) {
            switch (status) {
                case "50":
                    job.put("job_Acceptance", "1");
                    break;
                case "49":
                    job.put("job_Acceptance", "0").put("truckId", "");
                    break;
                case "1":
                    job.put("job_Status", "1").put("status_delivery", "1").put("isJobCompleted", "1");
                    break;
                case "5":
                    job.put("job_Status", "5").put("heldComment", req.get("comments"));
                    break;
                default:
                    job.put("job_Status", status);
            }
        }
        return ok();
    }

    private JSONObject itemWeight(Req req) throws JSONException {
        JSONObject item = item(req.get("itemId"));
        if (item == null) {
            return failed("No such item");
        }
        item.put("itemWeight_loaded", req.get("loaded_weight")).put("kgperunit", req.get("kgPerUnit")).put("cubicMeter", req.get("cubicMeter"));
        for (String key : new String[]{"length", "width", "height"}) {
            if (req.params.containsKey(key)) {
                item.put(key, req.get(key));
            }
        }
        return ok();
    }

    /**
     * updatedFields: [{idJobCustomer, <customFieldId>: value, moreCustomFields: [{customFieldId, value, ...}]}]; the
     * values go to the job's fields of those ids in custom_fields_detail (customFieldId) and more_custom_fields_detail (id).
     */
    private JSONObject customFields(Req req) throws JSONException {
        for (JSONObject update : objects(new JSONArray(req.get("updatedFields")))) {
            JSONObject job = jobs.get(update.optString("idJobCustomer"));
            if (job == null) {
                continue;
            }
            JSONArray fields = new JSONArray(job.optString("custom_fields_detail", "[]"));
            JSONArray more = new JSONArray(job.optString("more_custom_fields_detail", "[]"));
            for (JSONObject field : objects(fields)) {
                if (update.has(field.optString("customFieldId"))) {
                    field.put("Value", update.getString(field.getString("customFieldId")));
                }
            }
            for (JSONObject change : objects(update.optJSONArray("moreCustomFields"))) {
                JSONObject field = find(more, "id", change.optString("customFieldId"));
                if (field != null) {
                    field.put("Value", change.optString("value"));
                }
            }
            job.put("custom_fields_detail", fields).put("more_custom_fields_detail", more);
        }
        return ok();
    }

    private JSONObject serialRequest(Req req) throws JSONException {
        String id = writeId("serial", req.get("IdJobCustomer") + req.get("datetime"));
        serialRequests.putIfAbsent(id, new JSONObject().put("idJobCustomer", req.get("IdJobCustomer"))
                .put("items", req.get("items_detail")).put("status", "Pending"));
        return ok().put("Detail", new JSONObject().put("requestID", id));
    }

    private JSONObject serialStatus(Req req) throws JSONException {
        JSONObject request = serialRequests.get(req.get("requestID"));
        if (request == null) {
            return failed("No such request");
        }
        JSONArray statuses = new JSONArray();
        for (String id : request.getString("idJobCustomer").split(",")) {
            statuses.put(new JSONObject().put("status", request.getString("status")).put("idJobCustomer", id.trim()));
        }
        return ok().put("Detail", new JSONObject().put("serialStatuses", statuses));
    }

    private JSONObject barrel(Req req) throws JSONException {
        if (req.get("type").equals("0")) {
            String id = writeId("barrel", req.get("truckId") + req.get("startDatetime"));
            barrelLogs.putIfAbsent(id, new JSONObject(req.params));
            return ok().put("Detail", new JSONObject().put("logId", id));
        }
        JSONObject log = barrelLogs.get(req.get("logId"));
        if (log != null) {
            log.put("endDatetime", req.get("endDatetime"));
        }
        return ok().put("Detail", new JSONObject().put("logId", req.get("logId")));
    }

    // ---- Uploads ----

    /** Keeps the uploaded file (part "image" or "file") and serves it back at the URL in Detail.s3_img_path. */
    private JSONObject upload(String path, Req req) throws JSONException {
        JSONObject record = new JSONObject().put("api", path).put("params", new JSONObject(req.params));
        JSONObject detail = new JSONObject();
        for (Req.Part part : req.files.values()) {
            String url = "/uploads/" + nextId() + "/" + part.fileName.replaceAll(".*[/\\\\]", "");
            files.put(url, part);
            record.put("url", url);
            detail.put("s3_img_path", "http://" + req.host + url);
        }
        if (path.equals("/api/fuel_docket_image_upload.php") && activities.containsKey(req.get("activity_logid"))) {
            activities.get(req.get("activity_logid")).put("docket", record.optString("url"));
        }
        uploadLog.add(record);
        return ok().put("Detail", detail);
    }

    /** Where the server serves the files uploaded to the api with the given parameters (key, value, then more pairs). */
    public synchronized List<String> uploads(String api, String key, String value, String... more) throws JSONException {
        List<String> urls = new ArrayList<>();
        for (JSONObject record : uploadLog) {
            JSONObject params = record.getJSONObject("params");
            boolean match = record.getString("api").equals(api) && record.has("url") && params.optString(key).equals(value);
            for (int i = 0; i + 1 < more.length; i += 2) {
                match &= params.optString(more[i]).equals(more[i + 1]);
            }
            if (match) {
                urls.add(record.getString("url"));
            }
        }
        return urls;
    }

    private static JSONArray images(Req req, List<String> urls) throws JSONException {
        JSONArray images = new JSONArray();
        for (String url : urls) {
            images.put(new JSONObject().put("image", "http://" + req.host + url));
        }
        return images;
    }

    // ---- Delivery types and prestart checklists ----

    private JSONObject listOrError(String key, String error) throws JSONException {
        JSONArray list = seed.optJSONArray(key);
        if (list == null || list.length() == 0) {
            return failed(error);
        }
        JSONArray out = new JSONArray();
        for (JSONObject each : objects(list)) {
            JSONObject entry = new JSONObject(each.toString());
            if (entry.has("checklistDetail")) {
                entry.put("checklistDetail", entry.get("checklistDetail").toString());
            }
            out.put(entry);
        }
        return ok().put("Detail", out);
    }

    private JSONObject deliveryTypeResponse(Req req) throws JSONException {
        String id = writeId("dt", req.get("idJobCustomer") + req.get("checkListType") + req.get("dateTime"));
        dtResponses.putIfAbsent(id, new JSONObject(req.params));
        return ok().put("Detail", new JSONObject().put("logId", id).put("idJobCustomer", req.get("idJobCustomer"))
                .put("type", req.get("checkListType")));
    }

    private JSONObject deliveryTypeHistory(Req req) throws JSONException {
        JSONObject driver = find(drivers, "DriverId", req.get("driverId"));
        Map<String, JSONObject> byJob = new LinkedHashMap<>();
        for (JSONObject response : dtResponses.values()) {
            JSONObject job = jobs.get(response.getString("idJobCustomer"));
            if (job == null || driver == null || !job.optString("truckId").equals(driver.getString("TruckId"))) {
                continue;
            }
            String jobId = job.getString("idJobCustomer"), type = response.optString("checkListType");
            JSONObject entry = byJob.get(jobId);
            if (entry == null) {
                JSONObject shown = render(job), truck = truck(job.getString("truckId"));
                entry = new JSONObject().put("jobId", jobId).put("jobCreationDate", shown.getString("Job_Date"))
                        .put("jobNumber", shown.getString("job_Number")).put("supplier", shown.getString("supplierCompany"))
                        .put("supplierAddress", shown.getString("Supplier_Address")).put("customer", shown.getString("customerCompany"))
                        .put("customerAddress", shown.getString("Customer_Address")).put("vehicleName", truck.getString("TruckName"))
                        .put("vehicleRego", truck.getString("LicencePlate")).put("deliveryTypeId", response.optString("deliveryTypeId"))
                        .put("jobitem", shown.getJSONArray("items_json").toString());
                byJob.put(jobId, entry);
            }
            String api = "/api/saveDeliveryTypeSignatureAndImage.php";
            JSONArray detail = new JSONArray();
            JSONObject checklist = find(seed.optJSONArray("customerChecklists"), "checklistId", response.optString("checkListId"));
            for (JSONObject answer : objects(new JSONArray(response.optString("checkListResponse", "[]")))) {
                String itemId = answer.optString("questionID");
                JSONObject question = checklist != null ? find(checklist.getJSONArray("checklistDetail"), "itemId", itemId) : null;
                detail.put(new JSONObject().put("ItemId", itemId)
                        .put("question", question != null ? question.getString("itemName") : "")
                        .put("responseCode", answer.optString("responsecode")).put("answer", answer.optString("responsenote"))
                        .put("checklistImages", images(req, uploads(api, "idJobCustomer", jobId, "type", type, "imageType", "image", "lrQuestionId", itemId))));
            }
            JSONObject terms = find(seed.optJSONArray("termsAndConditions"), "id", response.optString("termAndCondId"));
            List<String> signatures = uploads(api, "idJobCustomer", jobId, "type", type, "imageType", "signature");
            JSONArray images = images(req, uploads(api, "idJobCustomer", jobId, "type", type, "imageType", "image", "lrQuestionId", ""));
            String consignee = "";
            for (JSONObject record : uploadLog) {
                JSONObject params = record.getJSONObject("params");
                if (params.optString("idJobCustomer").equals(jobId) && params.optString("type").equals(type)
                        && !params.optString("consigneeName").isEmpty()) {
                    consignee = params.getString("consigneeName");
                }
            }
            entry.put(type.toLowerCase().contains("pickup") ? "pickup" : "delivery", new JSONObject()
                    .put("riskAssessmentCL", new JSONObject().put("checklistId", response.optString("checkListId")).put("checklistDetail", detail))
                    .put("riskAssessmentTC", new JSONObject().put("termConditionId", response.optString("termAndCondId"))
                            .put("body", terms != null ? terms.getString("content") : "").put("submittedAt", decode(response.optString("dateTime"))))
                    .put("signature", signatures.isEmpty() ? "" : "http://" + req.host + signatures.get(signatures.size() - 1))
                    .put("consigneeName", consignee).put("jobImages", images));
        }
        return ok().put("Detail", new JSONArray(byJob.values()));
    }

    private JSONObject checklistData(Req req) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject checklist : objects(checklists)) {
            if (req.get("checklist_id").isEmpty() || req.get("checklist_id").equals(checklist.getString("checklistId"))) {
                JSONArray questions = new JSONArray();
                for (JSONObject question : objects(checklist.getJSONArray("questions"))) {
                    questions.put(new JSONObject(question.toString()).put("checklistId", checklist.getString("checklistId"))
                            .put("checklistName", checklist.getString("checklistName")));
                }
                found.put(new JSONObject(checklist.toString()).put("questions", questions));
            }
        }
        return found.length() > 0 ? ok().put("Detail", found) : failed("Unable to fetch the checklist");
    }

    private JSONObject saveChecklist(Req req) throws JSONException {
        String id = writeId("checklist", req.get("truckid") + req.get("timeCompleted"));
        if (find(checklistLogs, "log_id", id) == null) {
            checklistLogs.add(new JSONObject(req.params).put("log_id", id));
        }
        return ok().put("Detail", new JSONObject().put("log_id", id));
    }

    /**
     * The truck's saved prestart checklists, newest first. Each answer of the saved "response" array
     * is read as {QuestionID, Answer, Reason, Details}; the question text comes from the checklist.
     */
    private JSONObject checklistHistory(Req req) throws JSONException {
        JSONArray history = new JSONArray();
        for (int i = checklistLogs.size() - 1; i >= 0; i--) {
            JSONObject log = checklistLogs.get(i);
            if (!log.getString("truckid").equals(req.get("truckid"))) {
                continue;
            }
            JSONObject driver = find(drivers, "DriverId", log.optString("driverid"));
            JSONObject checklist = find(checklists, "checklistId", log.optString("checkListID"));
            JSONArray questions = new JSONArray();
            String response = log.optString("response");
            for (JSONObject answer : objects(response.startsWith("[") ? new JSONArray(response) : new JSONArray())) {
                JSONObject question = checklist != null ? find(checklist.getJSONArray("questions"), "QuestionID", answer.optString("QuestionID")) : null;
                StringBuilder images = new StringBuilder();
                for (String url : uploads("/api/prestart_response_image_upload.php", "LogID", log.getString("log_id"),
                        "checklist_questionID", answer.optString("QuestionID"))) {
                    images.append(" http://").append(req.host).append(url);
                }
                questions.put(new JSONObject().put("QuestionID", answer.optString("QuestionID"))
                        .put("Question", answer.optString("Question", question != null ? question.getString("Question") : ""))
                        .put("Answer", answer.optString("Answer")).put("Reason", answer.optString("Reason"))
                        .put("Details", (answer.optString("Details") + images).trim()));
            }
            history.put(new JSONObject().put("DateTime", decode(log.getString("timeCompleted")))
                    .put("DriverName", driver != null ? driver.getString("FirstName") + " " + driver.getString("LastName") : "")
                    .put("Questions", questions));
        }
        return ok().put("Detail", history);
    }

    // ---- Breaks, depots, swaps, documents ----

    /** Start (driverid, activity, start_time) gives Details.log_id; End and Cancel send it back as activity_logid. */
    private JSONObject activity(Req req) throws JSONException {
        if (req.params.containsKey("start_time")) {
            String id = writeId("activity", req.get("driverSessionId") + req.get("activity") + req.get("start_time"));
            activities.putIfAbsent(id, new JSONObject(req.params));
            return ok().put("Details", new JSONObject().put("log_id", id));
        }
        JSONObject log = activities.get(req.get("activity_logid"));
        if (log != null) {
            log.put("end_time", req.get("end_time")).put("cancelled", req.get("cancelled"));
        }
        return ok();
    }

    private JSONObject depots() throws JSONException {
        JSONArray depots = seed.optJSONArray("depots");
        if (depots == null || depots.length() == 0) {
            return failed("No Record Found");
        }
        JSONArray bases = seed.optJSONArray("bases");
        return ok().put("Detail", depots).put("AdditionalDetail", new JSONObject()
                .put("baseAddresses", bases != null ? bases : new JSONArray()).put("loaderLocationsArray", new JSONArray()));
    }

    private JSONObject driversAndVehicles() throws JSONException {
        JSONArray driverList = new JSONArray(), vehicleList = new JSONArray();
        for (JSONObject driver : objects(drivers)) {
            JSONObject session = null;
            for (JSONObject s : sessions.values()) {
                if (s.getString("driverId").equals(driver.getString("DriverId"))) {
                    session = s;
                }
            }
            driverList.put(new JSONObject().put("driverId", driver.getString("DriverId")).put("fName", driver.getString("FirstName"))
                    .put("lName", driver.getString("LastName")).put("assignedTruckId", driver.getString("TruckId")).put("imageUrl", "")
                    .put("loginTime", session != null ? session.getString("loginTime") : "")
                    .put("logoutTime", session != null ? session.optString("logoutTime") : "")
                    .put("isLoggedIn", session != null && session.getBoolean("active") ? "1" : "0"));
        }
        for (JSONObject truck : objects(trucks)) {
            JSONObject driver = find(drivers, "TruckId", truck.getString("TruckId"));
            vehicleList.put(new JSONObject().put("truckId", truck.getString("TruckId")).put("truckRego", truck.getString("LicencePlate"))
                    .put("truckName", truck.getString("TruckName")).put("fleetName", truck.getString("FleetName"))
                    .put("className", truck.getString("ClassName")).put("capacity", truck.getString("Capacity"))
                    .put("assignedDriverId", driver != null ? driver.getString("DriverId") : "").put("imageUrl", ""));
        }
        return ok().put("Detail", new JSONObject().put("drivers", driverList).put("vehicles", vehicleList));
    }

    private JSONObject requestSwap(Req req) throws JSONException {
        String identifier = req.get("identifier");
        String logId = writeId("swap", identifier);
        if (!swapRequests.containsKey(logId)) {
            JSONObject swap = new JSONObject().put("id", logId).put("tempLogId", identifier).put("swapLocationId", req.get("swapLocationId"))
                    .put("swapDriverId", req.get("swapDriverId")).put("swapTruckId", req.get("swapTruckId"))
                    .put("driverId", req.get("driverId")).put("truckId", req.get("truckId")).put("swapType", req.get("type"))
                    .put("requestStatus", "0").put("swapStatus", "0").put("read", "0").put("createdAt", now())
                    .put("swapTime", req.get("swapTime")).put("swapRequestDate", day(0));
            swapRequests.put(logId, swap);
            queue(req.get("swapTruckId"), "swapJobNotification", new JSONObject().put("swapRequestData",
                    new JSONObject(swap.toString()).put("identifier", identifier)));
        }
        return ok().put("Detail", new JSONObject().put("identifier", identifier).put("logId", logId));
    }

    private JSONObject updateSwap(Req req) throws JSONException {
        JSONObject swap = swapRequests.get(req.get("logId"));
        if (swap == null) {
            swap = find(new JSONArray(swapRequests.values()), "tempLogId", req.get("identifier"));
        }
        if (swap != null) {
            swap.put("requestStatus", req.get("status")).put("swapStatus", req.get("status"));
        }
        return ok();
    }

    private JSONObject processSwap(Req req) throws JSONException {
        for (JSONObject job : jobsOf(req.get("jobId"))) {
            if (!job.optString("truckId").equals(req.get("newTruckId"))) {
                job.put("truckId", req.get("newTruckId"));
                queue(req.get("newTruckId"), "jobAssigned", jobMessage(job));
            }
        }
        return ok();
    }

    private JSONObject docList(Req req) throws JSONException {
        JSONObject jobDocuments = new JSONObject();
        if (req.params.containsKey("job_ids")) {
            for (JSONObject job : objects(new JSONArray(req.get("job_ids")))) {
                String id = job.optString("idJobCustomer");
                JSONArray docs = documents("job", id, req.host);
                if (docs.length() > 0) {
                    jobDocuments.put(id, docs);
                }
            }
        }
        // a job's documents come with those of its pickup and drop locations ("201,211")
        JSONArray locationDocuments = new JSONArray();
        for (String locationId : req.get("location_id").split(",")) {
            for (JSONObject doc : objects(documents("location", locationId.trim(), req.host))) {
                locationDocuments.put(doc);
            }
        }
        return ok().put("DriverDetail", documents("driver", req.get("driverid"), req.host))
                .put("TruckDetail", documents("truck", req.get("truckid"), req.host))
                .put("location_document", locationDocuments).put("job_document", jobDocuments);
    }

    private JSONArray documents(String owner, String ownerId, String host) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject doc : objects(documents)) {
            if (doc.getString("owner").equals(owner) && doc.getString("ownerId").equals(ownerId)) {
                found.put(new JSONObject().put("DocumentName", doc.getString("DocumentName"))
                        .put("DocumentType", doc.getString("DocumentType")).put("DocumentPath", "http://" + host + doc.getString("path")));
            }
        }
        return found;
    }

    // ---- Ably ----

    private static JSONObject jobMessage(JSONObject job) throws JSONException {
        String group = job.optString("jobGroup", "0");
        return new JSONObject().put("idJobCustomer", job.getString("idJobCustomer")).put("groupID", group.equals("0") ? "" : group);
    }

    private void queue(String truckId, String name, JSONObject data) throws JSONException {
        if (settings.optString("ably_enabled").equals("1")) {
            outbox.add(new Object[]{"allotrac:" + clientName + ":mobile:truck_" + truckId, name, data.toString()});
        }
    }

    /** Publishes what is queued; called without the state lock, since subscribers may call back at once. */
    private void flush() {
        List<Object[]> messages;
        synchronized (this) {
            messages = new ArrayList<>(outbox);
            outbox.clear();
            if (!messages.isEmpty() && ably == null) {
                try {
                    ably = new AblyRealtime(seed.optString("ablyKey", "stand-in-server"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Object[] message : messages) {
            try {
                ably.channels.get((String) message[0]).publish((String) message[1], message[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---- Helpers ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Result", "Success");
    }

    private static JSONObject failed(String error) throws JSONException {
        return new JSONObject().put("Result", "Failed").put("Error", error).put("Details", error).put("msg", error);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        return find(objects(list), key, value);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject each : list) {
            if (String.valueOf(each.opt(key)).equals(value)) {
                return each;
            }
        }
        return null;
    }

    /** The objects of a JSON array (none for null). */
    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject truck(String truckId) throws JSONException {
        return find(trucks, "TruckId", truckId);
    }

    private JSONObject location(String locationId) throws JSONException {
        for (JSONObject contact : objects(contacts)) {
            JSONObject found = find(contact.getJSONArray("Addresses"), "LocationId", locationId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JSONObject product(String itemId) throws JSONException {
        for (JSONObject contact : objects(contacts)) {
            JSONObject found = find(contact.getJSONArray("Products"), "ItemId", itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JSONObject item(String idJobItem) throws JSONException {
        for (JSONObject job : jobs.values()) {
            JSONObject found = find(job.optJSONArray("items"), "idJobItem", idJobItem);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The jobs named by a comma list of ids (grouped jobs are sent together). */
    private List<JSONObject> jobsOf(String ids) {
        List<JSONObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (jobs.containsKey(id.trim())) {
                found.add(jobs.get(id.trim()));
            }
        }
        return found;
    }

    private static void normaliseLocation(JSONObject location, String contactId) throws JSONException {
        location.put("ContactId", contactId);
        defaults(location, "", "SuburbID", "GPSCoordinates", "Comment", "LotNumber");
        defaults(location, "[]", "LocationFence", "NotificationFence");
        defaults(location, "0", "PodEnabled", "PodImageEnabled", "PopEnabled", "PopImageEnabled", "DocketEnabled", "DocketImageEnabled");
    }

    private static void defaults(JSONObject object, String value, String... keys) throws JSONException {
        for (String key : keys) {
            if (!object.has(key)) {
                object.put(key, value);
            }
        }
    }

    /** Copies "to:from" pairs of string values, "" where the source lacks them (or is null). */
    private static void copy(JSONObject to, JSONObject from, String... pairs) throws JSONException {
        for (String pair : pairs) {
            String[] keys = pair.split(":");
            if (from == null || from.has(keys[1]) || !to.has(keys[0])) {
                to.put(keys[0], from != null ? from.optString(keys[1]) : "");
            }
        }
    }

    /** The same id for the same write: a resent queued call gets back what it got the first time. */
    private String writeId(String kind, String key) {
        return writeIds.computeIfAbsent(kind + "|" + key, k -> nextId());
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    /** A new 2FA secret: 16 Base32 characters. */
    private static String secret() {
        StringBuilder secret = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            secret.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
        }
        return secret.toString();
    }

    private static String token() {
        byte[] bytes = new byte[20];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The job-create date comes as MM/dd/yyyy. */
    private static String createDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date));
        } catch (Exception e) {
            return day(0);
        }
    }

    /** Some values (search, dates) arrive encoded twice. */
    private static String decode(String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Passwords for password.php come Base64 URL-safe encoded; plain text is taken as it is. */
    private static String unBase64(String text) {
        try {
            return new String(Base64.getUrlDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] base32(String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char c : text.toUpperCase().replaceAll("[^A-Z2-7]", "").toCharArray()) {
            buffer = (buffer << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.write(buffer >> (bits - 8) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
