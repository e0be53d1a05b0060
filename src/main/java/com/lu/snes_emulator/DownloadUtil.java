/*
 * Runs HTTP GETs on new threads and reports back through OnDownloadListener, so every callback
 * runs on that background thread and not on the UI thread. getJsonList returns a whole response
 * body as one string. download streams a body into a partial file, reports percent progress, and
 * then renames the file into the ROM folder. Both go through connect, which rejects any status
 * other than 200. The one shared instance holds a single cancel flag, so cancelDownload acts on
 * whichever download is running.
 */
package com.lu.snes_emulator;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * GETs on background threads, which call the listeners.
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();
    /**
     * Volatile so that a write from cancelDownload on another thread is seen by the copy loop.
     * Each call to download() clears it.
     */
    private volatile boolean mCancelled;

    public interface OnDownloadListener {
        void onDownloadSuccess(String result);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public static DownloadUtil get() {
        return INSTANCE;
    }

    /**
     * Package-private so Utils can reuse it. getResponseCode sends the request and waits for the
     * headers, with 15 s limits on connecting and on each read. Any status other than 200, such as
     * 404 or 503, disconnects and throws, so callers handle it like a network error.
     */
    static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("No HTTP 200 from " + url);
        }
        return connection;
    }

    public void getJsonList(final String url, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "\\A" delimiter makes next() return the entire stream as one token. An empty
                // body has no token, which is why an empty string is passed instead.
                try (Scanner body = new Scanner(connect(url).getInputStream(), "UTF-8").useDelimiter("\\A")) {
                    listener.onDownloadSuccess(body.hasNext() ? body.next() : "");
                } catch (IOException e) {
                    listener.onDownloadFailed();
                }
            }
        }).start();
    }

    /**
     * Downloads into downloadDir, then moves the file to romDir, both in external storage.
     */
    public void download(final String url, final String downloadDir, final String romDir, final String fileName,
                         final OnDownloadListener listener) {
        // Cleared on the caller's thread before the worker starts, so a cancelDownload made right
        // after this call is not lost.
        mCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File storage = Environment.getExternalStorageDirectory();
                File part = new File(storage, downloadDir + "/" + fileName);
                File rom = new File(storage, romDir + "/" + fileName);
                // The results of mkdirs are ignored: a folder that could not be made shows up
                // later as an IOException from the stream or from the rename.
                part.getParentFile().mkdirs();
                rom.getParentFile().mkdirs();
                try {
                    HttpURLConnection connection = connect(url);
                    // This is -1 when the server sends no length; progress then stays at the
                    // initial 0.
                    long length = connection.getContentLength();
                    long done = 0;
                    byte[] buffer = new byte[4096];
                    listener.onDownloading(0);
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            // Checked only after a read returns, so a cancel made during a stalled
                            // read waits for more data or for the read timeout.
                            if (mCancelled) {
                                throw new IOException("Download cancelled");
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            if (length > 0) {
                                // Computed in long so large files do not overflow. For example,
                                // 4096 of 8192 bytes gives 50.
                                listener.onDownloading((int) (done * 100 / length));
                            }
                        }
                    }
                    if (!part.renameTo(rom)) {
                        throw new IOException("Cannot move " + part);
                    }
                    listener.onDownloadSuccess(rom.getPath());
                } catch (IOException e) {
                    // Reached on HTTP errors, cancellation, write errors and a failed rename
                    // alike. The streams are already closed by then, and the partial file is
                    // removed so nothing half-written remains.
                    part.delete();
                    listener.onDownloadFailed();
                }
            }
        }).start();
    }

    public void cancelDownload() {
        mCancelled = true;
    }
}
