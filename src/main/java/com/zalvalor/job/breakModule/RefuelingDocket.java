/*
 * Collects a fuel docket after a refueling break: quantity, price, an odometer reading and a photo
 * of the slip. init prefills the fields from MyHelper's static draft values, loads the baseline
 * reading from Request and decides from two tracking flags whether a reading is required. Take
 * Photo opens CameraXKot, and onResume shows the photo saved under a path built from the baseline
 * reading, marking imagePath non-empty. Submit validates the inputs, sometimes through a
 * confirmation dialog, then refuelingView sends the docket through Request.saveBreakImage, records
 * the new reading and clears the drafts before closing.
 */
package com.zalvalor.job.breakModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.helper.Speaker;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.CameraXKot;
import com.zalvalor.trackn.R;
import com.zalvalor.util.CustomTextWatcher;

import java.io.File;

public class RefuelingDocket extends BaseActivity {
    TextView txtDriverName;
    ImageView ivPhoto;
    Button btnTakePhoto, btnSubmit;
    Request request;
    SharedPreferences loginPreferences;
    public SharedPreferences.Editor editorLogin;
    EditText etQuantity,etPrice,etOdometerReading;
    AlertDialog alertDialog;
    String mainUrl,fuelDocketMandatory;
    String odometerReading;
    String quantity,price;
    /**
     * Empty means no docket photo. onResume sets a marker once the saved photo decodes, and
     * refuelingView swaps that marker for the real file path.
     */
    String imagePath= "";
    /**
     * Reading entered at submit time. It is shown in the confirmation dialog and stored as the new
     * baseline after saving.
     */
    public String newReading;
    Speaker speaker;
    public static RefuelingDocket instance;
    /**
     * True when an odometer reading must be entered. Set at the end of init from the tracking
     * flags.
     */
    boolean isOdometerReading=true;
    String logId;
    SharedPreferences prefLogID;

    MyHelper myHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        init();
    }

    /**
     * Back does nothing, so the screen closes only after a successful submit.
     */
    @Override
    public void onBackPressed() {
    }

    private void init() {
        setActivityName("RefuelingDocket");
        myHelper = MyHelper.getInstance(this);
        instance=this;
        txtDriverName=(TextView) findViewById(R.id.driver_name);
        RelativeLayout reportTitlebar = (RelativeLayout)findViewById(R.id.titlebar);
        reportTitlebar.setBackgroundColor(getResources().getColor(R.color.appTheme));
        btnSubmit=(Button)findViewById(R.id.btn_Submit);
        btnTakePhoto=(Button)findViewById(R.id.btn_TakePhoto);

        etPrice=(EditText)findViewById(R.id.et_item_price);
        etOdometerReading=(EditText)findViewById(R.id.et_newOdoMeterReading);
        etQuantity=(EditText)findViewById(R.id.edt_item_quantity);
        TextView star2 = (TextView) findViewById(R.id.star2);

        // Each input gets a CustomTextWatcher tagged with this screen and field name. It is then
        // filled from the matching MyHelper static draft.
        etPrice.addTextChangedListener(new CustomTextWatcher(etPrice,"RefuelingDocket","Price"));
        etPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etPrice.setText(MyHelper.fuelDocketPrice);

        etOdometerReading.addTextChangedListener(new CustomTextWatcher(etOdometerReading,"RefuelingDocket","OdometerReading"));
        etOdometerReading.setText(MyHelper.odometerReading);

        etQuantity.addTextChangedListener(new CustomTextWatcher(etQuantity,"RefuelingDocket","Quantity"));
        etQuantity.setText(MyHelper.fuelDocketQuantity);
        etQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        ivPhoto=(ImageView) findViewById(R.id.iv_photo);

        request = Request.getInstance(this);

        // Listeners are attached before fuelDocketMandatory, odometerReading and isOdometerReading
        // are set below. This works because the handlers read those fields only when clicked,
        // after init returns.
        takePhoto();
        submit();

        //Getting values from shared pref
        loginPreferences = getSharedPreferences("logindata", MODE_PRIVATE);
        editorLogin = loginPreferences.edit();
        speaker = new Speaker(getApplicationContext());
        fuelDocketMandatory = loginPreferences.getString("fuel_docket_mandatory", "");

        prefLogID = getSharedPreferences("logId",MODE_PRIVATE);
        logId = prefLogID.getString("log_id","");
        // Baseline reading held by the shared Request instance. It serves as the field hint, as
        // the reference for validation and as the unique part of the photo file name.
        odometerReading = request.odometerReading;
        etOdometerReading.setHint(""+odometerReading);
        mainUrl = loginPreferences.getString("serverAddressText", "");
        String userFirstName = loginPreferences.getString("FirstName", "");
        String userLastName = loginPreferences.getString("LastName", "");
        String userNameValue = "WELCOME: " + userFirstName + " " + userLastName;
        txtDriverName.setText(userNameValue);

        // String.matches requires the whole string to equal "0". Tracking is therefore off if
        // either the stored preference or the truck flag on Request is exactly "0". Otherwise the
        // reading is required and its star is shown.
        if(loginPreferences.getString("track_odometer", "").matches("0") || request.track_truck_odometer.matches("0") ){
            isOdometerReading=false;
            star2.setVisibility(View.INVISIBLE);
        }else{
            isOdometerReading = true;
            star2.setVisibility(View.VISIBLE);
        }
    }
    private void takePhoto(){
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                selectImage();
            }
        });
    }


    /**
     * Checks run in order, and the first failure shows a toast and stops the submit. The photo is
     * checked when fuel_docket_mandatory is "1", then the quantity, then the reading when
     * required. Price may be left empty.
     */
    private void submit(){
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(fuelDocketMandatory.matches("1") && imagePath.matches("")){
                    Toast.makeText(getApplicationContext(), "Docket slip is mandatory", Toast.LENGTH_SHORT).show();

                }else {
                    price=etPrice.getText().toString();
                    if(!etPrice.getText().toString().matches("")){
                        price=etPrice.getText().toString();
                    }

                    quantity = etQuantity.getText().toString();

                    if (quantity.matches("")) {
                        Toast.makeText(getApplicationContext(), "Please Enter the quantity of Fuel!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (etOdometerReading.getText().toString().matches("") && isOdometerReading) {
                            Toast.makeText(getApplicationContext(), "Please Enter the Odometerreading of Truck!", Toast.LENGTH_SHORT).show();
                        } else {
                            newReading = etOdometerReading.getText().toString();
                             if (isOdometerReading) {

                                 // isOdoReadingValidated compares the entry with the baseline. 0
                                 // is answered with the "more than or equal to" toast, 1 saves at
                                 // once, and 2 asks for confirmation before saving.
                                 switch (myHelper.isOdoReadingValidated(newReading, odometerReading)){
                                     case 0:
                                         Toast.makeText(getApplicationContext(), "Odometer reading should be more than or equal to " + odometerReading, Toast.LENGTH_SHORT).show();
                                         break;
                                     case 1:
                                         refuelingView();
                                         break;
                                     case 2:
                                         showOdometerReadingAlert2();
                                         break;
                                 }
                             } else {
                                 // When the reading is optional, an entered value is still
                                 // validated the same way. A blank one skips validation and saves
                                 // with an empty reading.
                                 if (!newReading.matches("")) {

                                     switch (myHelper.isOdoReadingValidated(newReading, odometerReading)){
                                         case 0:
                                             Toast.makeText(getApplicationContext(), "Odometer reading should be more than or equal to " + odometerReading, Toast.LENGTH_SHORT).show();
                                             break;
                                         case 1:
                                             refuelingView();
                                             break;
                                         case 2:
                                             showOdometerReadingAlert2();
                                             break;
                                     }

                                 } else {
                                     refuelingView();
                                 }
                             }
                        }
                    }
                }
            }
        });
    }


    /**
     * Confirms a reading that isOdoReadingValidated returned 2 for. YES saves through
     * refuelingView, and NO just closes the dialog, leaving the form open for a correction. The
     * dialog is built on MyHelper.baseContext and handed to BaseActivity.instance.doKeepDialog.
     */
    void showOdometerReadingAlert2(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MyHelper.baseContext);

        builder.setTitle("Odometer Limit!");
        builder.setMessage("Your current odometer reading \" "+newReading+" \" differs a lot from your previous reading \" "+odometerReading+"\" . If you would like to proceed with the new reading, press Yes otherwise press No to change.");

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refuelingView();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        BaseActivity.instance.doKeepDialog(alertDialog);
    }

    /**
     * Uses newReading, quantity and price as the submit handler last set them. It is therefore
     * reached only from that handler or from the confirmation dialog.
     */
    void refuelingView(){

        // a captured docket image is stored under a fixed path
        if(!imagePath.matches("")){
            // Rebuilt from the baseline reading, which is the same name selectImage gave the
            // camera and onResume reads. Example: baseline 12345 gives
            // TrackN/BreakDocket/IMG_break_12345_0.jpg under the public Pictures directory.
            imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"TrackN/BreakDocket").getPath()+ File.separator+"IMG_break_"+odometerReading+"_0.jpg";
        }

        String currentDateTime = MyHelper.getDateTime();
        currentDateTime = MyHelper.encodedString(currentDateTime);    // date time

        // An empty imagePath is sent when no photo was taken.
        request.saveBreakImage(imagePath,newReading,quantity,price,currentDateTime);
        // A non-blank new reading becomes the baseline for the next docket's hint, validation and
        // image name.
        if (!newReading.matches("")) {
            request.odometerReading=newReading;

            editorLogin.putString("OdometerReading",""+newReading).apply();
        }

        // Clears the static drafts so the next docket screen starts with empty fields.
        MyHelper.odometerReading = "";
        MyHelper.fuelDocketQuantity = "";
        MyHelper.fuelDocketPrice = "";

        RefuelingDocket.this.finish();
    }

    /**
     * Opens the camera screen for a single image, with defaultCamera set to 1. The image is saved
     * under BreakDocket with prefix IMG_break_ and the baseline reading as its unique part. The
     * result is picked up in onResume, not through an activity result.
     */
    private void selectImage() {
        Intent intent = new Intent(this, CameraXKot.class);
        Bundle bundle = new Bundle();
        bundle.putString("directoryName", "BreakDocket");
        bundle.putString("fileName", "IMG_break_");
        bundle.putInt("defaultCamera", 1);
        bundle.putInt("imageLimit", 1);
        bundle.putString("uniqueName", odometerReading);
        bundle.putBoolean("isCreateImage",true);
        bundle.putString("fragmentName","RefuelingDocket");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Dismisses the dialog held in the alertDialog field if it is showing when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display and again after returning from the camera. decodeFile yields null
        // when the file is missing or unreadable, which leaves the photo and imagePath unchanged.
        // Any thrown exception is reported to Crashlytics instead of ending the screen.
        try {
            String docketPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackN/BreakDocket").getPath() + File.separator + "IMG_break_" +odometerReading +"_"+ "0.jpg";
            if (docketPath != null && docketPath != "") {
                Bitmap myBitmap = BitmapFactory.decodeFile(docketPath);
                if (myBitmap != null) {
                    ivPhoto.setImageBitmap(myBitmap);
                    // Only a non-empty marker. refuelingView replaces it with the real path before
                    // sending.
                    imagePath = "data";
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.break_docket;
    }
}
