/*
 * Wraps a connected Bluetooth socket and its two streams. run loops on its own thread and passes
 * any bytes that are available to the handler as MESSAGE_READ. write sends bytes on the caller's
 * thread and reports MESSAGE_WRITE or MESSAGE_BROKEN_PIPE; after a failed send it reconnects the
 * same socket once and tries the send once more. The loop ends on a read error, reporting an exact
 * socket closed as MESSAGE_SOCKET_CLOSED. cancel and closeDataStreams close the socket and the
 * streams from outside the loop.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobsThreads;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.zalvalor.helper.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceConnectThread extends Thread {

    public static final String TAG = "DeviceConnectThread";
    public final BluetoothSocket mSocket;
    Handler mHandler;
    public final OutputStream mOutStream;
    /**
     * Not final because run sets it to null once the socket reports closed.
     */
    public InputStream mInStream;

    public DeviceConnectThread(BluetoothSocket socket, Handler handler) {

        mHandler = handler;
        mSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // A null socket, or a stream getter that throws, leaves one or both streams null; with no
        // output stream, write does nothing.
        if (socket != null) {
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mInStream = tmpIn;
        mOutStream = tmpOut;
    }

    @Override
    public void run() {

        // Reads data from the partner device and passes it to the handler; stops when the socket and streams are gone
        byte[] buffer; //buffer store for the stream
        int bytes = 0; //bytes returned from read()

        try {
            while (true) {

                if (mInStream != null) {
                    // The buffer is sized by available(), so when nothing is waiting it has length
                    // 0, read returns 0 without blocking, and the loop spins again; with 5 bytes
                    // waiting, up to 5 are read and the count goes to the handler as arg1.
                    buffer = new byte[mInStream.available()];
                    bytes = mInStream.read(buffer);
                    if (bytes != 0) {
                        mHandler.obtainMessage(AppConstants.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
                    }
                } else if (mInStream == null && mOutStream == null && mSocket == null) {
                    if (!isInterrupted()) {
                        interrupt();
                    }
                    return;
                }
            }
        } catch (IOException e) {
            Log.i(TAG, e.toString());
            // Only a message of exactly socket closed is reported to the handler; any other read
            // error ends the loop with just a log line.
            if (e.getMessage().matches("socket closed")) {
                mInStream = null;
                String msg = "Socket Closed Input Stream is Null ";
                mHandler.obtainMessage(AppConstants.MESSAGE_SOCKET_CLOSED, bytes, -1, msg.getBytes()).sendToTarget();
            }
        }
    }

    public void write(byte[] bytes) {

        if (mOutStream != null) {
            try {
                mOutStream.write(bytes);
                mHandler.obtainMessage(AppConstants.MESSAGE_WRITE, 0, -1, bytes).sendToTarget();
                Log.v("Writing", "Message Wrote");
            } catch (IOException e) {

                e.printStackTrace();
                String msg = "Unable Send Request Connection Lost with Partner, Please Try Again ";

                // The bytes are sent a second time only if the socket connects again; if that send
                // also fails, MESSAGE_BROKEN_PIPE is posted and no further attempt is made.
                boolean isConnectSuccess=retryConnection();

                if(isConnectSuccess)
                {
                    try
                    {
                        mOutStream.write(bytes);
                        mHandler.obtainMessage(AppConstants.MESSAGE_WRITE, 0, -1, bytes).sendToTarget();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                        String message = "Unable Send Request Connection Lost with Partner, Please Try Again ";
                        mHandler.obtainMessage(AppConstants.MESSAGE_BROKEN_PIPE, 0, -1, message.getBytes()).sendToTarget();
                    }

                }
                else
                    mHandler.obtainMessage(AppConstants.MESSAGE_BROKEN_PIPE, 0, -1, msg.getBytes()).sendToTarget();

            }
        }
    }

    /**
     * Returns true only when connect succeeds and the socket then reports it is connected; a
     * failed connect posts its own MESSAGE_BROKEN_PIPE before write posts another.
     */
    private boolean retryConnection()
    {
       if(mSocket!=null) {
           try {
               mSocket.connect();
               return mSocket.isConnected();
           }
           catch (IOException ex)
           {
               String msg = "Unable Send Request Connection Lost with Partner, Please Try Again ";
               mHandler.obtainMessage(AppConstants.MESSAGE_BROKEN_PIPE, 0, -1, msg.getBytes()).sendToTarget();
               ex.printStackTrace();
           }
       }
       return false;
    }

    /**
     * Only the socket is closed here, and an error while closing is logged, not thrown.
     */
    public void cancel() {
        try {
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            Log.i(TAG, "Error While Closing a Socket : " + e.toString());
        }
    }

    @Override
    public void interrupt() {
        Log.v("in Interrupt", "True");
        super.interrupt();
    }

    /**
     * Input is closed before output, so if closing the input throws, the output stream is left
     * open.
     */
    public void closeDataStreams() {

        try {
            if (mInStream != null)
                mInStream.close();
            if (mOutStream != null)
                mOutStream.close();

        } catch (IOException streamError) {
            Log.d("DEBUG BT", streamError.toString());
            Log.d("BT SERVICE", "STREAM CLOSING FAILED, STOPPING SERVICE");
        }
    }


}
