/*
 * Static helpers that check for a ROM file in external storage, start EmulatorActivity for a game,
 * and probe a URL off the UI thread.
 */
package com.lu.snes_emulator;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Utils {

    public static boolean checkRomExist(String gameName) {
        // isFile is false both for a missing path and for a folder. The leading slash still
        // resolves under the storage root.
        return new File(Environment.getExternalStorageDirectory(), "/SNES_DEMO/ROMS/" + gameName).isFile();
    }

    public static void startGame(Context context, String type, String name) {
        Intent intent = new Intent(context, EmulatorActivity.class);
        intent.putExtra("game_type", type);
        intent.putExtra("game_name", name);
        context.startActivity(intent);
    }

    /**
     * Hands the callback, on a background thread, whether url answers HTTP 200.
     */
    public static void isNetWorkAvailableOfGet(Context context, final String url, final Comparable<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean available;
                try {
                    // connect throws for any status other than 200, so a server that answers 503
                    // counts as unavailable.
                    DownloadUtil.connect(url).disconnect();
                    available = true;
                } catch (IOException e) {
                    available = false;
                }
                // The Comparable only carries the result, and its return value is ignored. It is
                // called on the probe thread.
                callback.compareTo(available);
            }
        }).start();
    }
}
