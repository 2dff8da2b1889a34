/*
 * Listener that WellaFen and the device protocols use to report connection events, breath-test
 * progress, results, errors and raw device bytes to the app.
 */
package WellaFen.API;

public interface WellaFenCallbacks {
    void BACtrackDidConnect(String deviceName);
    void BACtrackDisconnected();
    void BACtrackConnected();


    void BACtrackConnectionTimeout();
    void BACtrackFirmwareVersion(String version);
    void BACtrackCountdown(int seconds);
    void BACtrackStart();
    void BACtrackBlow();
    void BACtrackAnalyzing();
    /**
     * The result is the device's 16-bit reading divided by 10000, as decoded in DATechPackets.
     */
    void BACtrackResults(float result);
    void BACtrackError(int error);

    void onStatusReceived(byte status);

    void onRawValueReceived(int rawVal);

    void onDataReceived(byte[] data);

    void onDeviceNotFound();

    void onConnectionFailed();


    void onSensorCodeReceived(byte sensorCode);

    void onMessageReceived(byte[] data);
}
