/*
 * Downloads a document on a background thread, turns it into bitmaps, and hands them to the UI
 * thread to stack in a vertical scroll. onCreate builds the views and starts the thread. The
 * thread calls download, then renders each PDF page or decodes one image. showPages then adds one
 * ImageView per bitmap. Any exception is sent to Crashlytics, and showPages still runs with
 * whatever bitmaps were made, reporting failure when there are none.
 */
package com.zalvalor.trackn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows a driver, truck or job document: the file at "docURL" is downloaded to the cache, then a
 * PDF ("docType" or the file name says pdf) is drawn page by page and anything else is shown as
 * an image.
 */
public class PdfReader extends AppCompatActivity {

    /**
     * Vertical container that showPages fills on the UI thread, one child per bitmap.
     */
    LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pages);
        setContentView(scrollView);

        final String docURL = getIntent().getStringExtra("docURL");
        final String docType = getIntent().getStringExtra("docType");
        // A missing or empty URL stops here with a message, before any thread or download is
        // started.
        if (docURL == null || docURL.matches("")) {
            Toast.makeText(this, "No Document Found", Toast.LENGTH_SHORT).show();
            return;
        }
        // Network and rendering stay off the main thread. The bitmap list is filled here and read
        // only after it is handed to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = new ArrayList<>();
                try {
                    // A type containing pdf in any case, or a URL ending in .pdf, picks the
                    // renderer; for example docType "application/PDF" lowercases to contain pdf.
                    boolean isPdf = (docType != null && docType.toLowerCase(Locale.US).contains("pdf"))
                            || docURL.toLowerCase(Locale.US).endsWith(".pdf");
                    // Only spaces are percent-encoded. The cache names are fixed, so each download
                    // overwrites the previous file of the same kind.
                    File file = download(docURL.replace(" ", "%20"), isPdf ? "document.pdf" : "document");
                    if (isPdf) {
                        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                        PdfRenderer renderer = new PdfRenderer(descriptor);
                        for (int i = 0; i < renderer.getPageCount(); i++) {
                            PdfRenderer.Page page = renderer.openPage(i);
                            // Pages are drawn at twice their size, so a 612 x 792 page gives a
                            // 1224 x 1584 bitmap. It is filled white first because a new bitmap
                            // starts transparent.
                            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            // PdfRenderer allows one open page at a time, so each page is closed
                            // before the next openPage.
                            page.close();
                            bitmaps.add(bitmap);
                        }
                        renderer.close();
                    } else {
                        // decodeFile gives null for data it cannot decode; nothing is then added,
                        // and showPages reports that the document could not be opened.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap != null) bitmaps.add(bitmap);
                    }
                } catch (Exception e) {
                    // Pages rendered before an exception stay in the list, so a PDF that fails
                    // midway still shows its earlier pages.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // Views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPages(bitmaps);
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the response body into the cache file in 8 KB chunks and returns that file. It throws
     * if connecting takes over 10 s, if a read stalls over 30 s, or if getInputStream fails on an
     * error status.
     */
    File download(String docURL, String fileName) throws Exception {
        File file = new File(getCacheDir(), fileName);
        HttpURLConnection connection = (HttpURLConnection) new URL(docURL).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try (InputStream input = connection.getInputStream();
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            // The streams are closed by the try block first, then the connection is released,
            // whether the copy finished or threw.
            connection.disconnect();
        }
        return file;
    }

    void showPages(ArrayList<Bitmap> bitmaps) {
        // The activity may have been closed while the download ran; if so, no views are added.
        if (isFinishing()) return;
        if (bitmaps.size() == 0) {
            Toast.makeText(this, "Unable to open the document", Toast.LENGTH_SHORT).show();
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            ImageView page = new ImageView(this);
            page.setAdjustViewBounds(true);
            page.setImageBitmap(bitmap);
            // The width matches the parent and the height wraps; setAdjustViewBounds makes the
            // height follow the bitmap's aspect ratio.
            pages.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
