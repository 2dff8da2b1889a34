/*
 * Device error codes as byte constants numbered 1 to 9, one per failure kind such as timeout, blow
 * error, low battery, calibration or solenoid faults.
 */
package WellaFen.DATech.Constants;

public class Errors {
    public static final byte ERROR_TIME_OUT =1;
    public static final byte ERROR_BLOW_ERROR =2;
    public static final byte ERROR_OUT_OF_TEMPERATURE =3;
    public static final byte ERROR_LOW_BATTERY =4;
    public static final byte ERROR_CALIBRATION_FAIL =5;
    public static final byte ERROR_NOT_CALIBRATED =6;
    public static final byte ERROR_COM_ERROR = 7;
    public static final byte ERROR_INFLOW_ERROR =8;
    public static final byte ERROR_SOLENOID_ERROR =9;

}
