// Stand-in for QRGenerator (androidmads.library.qrgenearator): encodes text as a QR code with zxing core and draws it black on white into a Bitmap.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGEncoder {
    private final String mData;
    private final int mDimension;

    /** The app passes only the text type ("TEXT_TYPE", no bundle): the data is encoded as given. */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        mData = data;
        mDimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(mData, BarcodeFormat.QR_CODE, mDimension, mDimension);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
