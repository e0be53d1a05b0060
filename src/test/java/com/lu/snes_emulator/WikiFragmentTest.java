/*
 * Drives the real MainActivity under Robolectric against a local HttpServer that serves files from
 * stubs/server, covering the list, search, like, play and download flows. The failing map
 * overrides the status for single paths. The stalled flag holds a ROM body partway through. reset
 * clears both after each test. The server is created once and shared by every test in the JVM.
 * Each test builds its own activity in start and waits for the first load to settle.
 */
package com.lu.snes_emulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Runs MainActivity with stubs/server served on the port of strings.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiFragmentTest {
    /**
     * Keyed by exact request path, with no prefix matching. The map is concurrent because server
     * threads read it while the test thread writes it.
     */
    private static final Map<String, Integer> failing = new ConcurrentHashMap<>();
    /** While true, a ROM's body stops after 100 bytes. */
    private static volatile boolean stalled;
    /**
     * Created once and never stopped, so port 8086 stays bound for the rest of the JVM.
     */
    private static HttpServer server;
    private MainActivity activity;
    private ListView list;

    private void start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(8086), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                File file = new File("stubs/server" + path);
                // A folder gives an empty body but still exists, so "/" (the stubs/server folder
                // itself) answers 200 with no content.
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                int status = failing.getOrDefault(path, file.exists() ? 200 : 404);
                // A length of -1 tells the server to send no body, which fits the non-200 replies,
                // since they write nothing.
                exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    // While stalled, a /roms/ file sends only its first 100 bytes. It flushes them
                    // so the client's partial file grows, then waits until stalled is cleared
                    // before sending the rest.
                    int first = stalled && path.startsWith("/roms/") ? 100 : body.length;
                    if (status == 200) {
                        out.write(body, 0, first);
                        out.flush();
                        while (stalled && first < body.length) {
                            LockSupport.parkNanos(10000000);
                        }
                        out.write(body, first, body.length - first);
                    }
                }
            });
            // A cached pool lets other requests be answered while one exchange is parked in the
            // stall loop.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.wiki_list);
        // Waits for any of three settled states: the list shows its 3 entries, refresh is shown
        // after a failed list fetch, or more-game is shown when there is no connection.
        waitFor(() -> list.getCount() == 3 || visible(R.id.refresh) || visible(R.id.image_more_game));
    }

    @After
    public void reset() {
        failing.clear();
        stalled = false;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (long deadline = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            // Runs the tasks queued on the main looper. Results posted there from download or
            // probe threads only reach the views through this call.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The assertion fails the test once 10 s have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View row(int position, int id) {
        // Builds a fresh row with no recycled view instead of finding the one on screen. Because
        // each bind sets the tags and listeners, clicks on it reach the same handlers.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private String playText(int position) {
        return ((Button) row(position, R.id.wiki_play)).getText().toString();
    }

    private static File rom(String folder, String name) {
        // Matches the folders the app writes to: downloads for the partial file and ROMS for the
        // finished one.
        return new File(Environment.getExternalStorageDirectory(), "SNES_DEMO/" + folder + "/" + name);
    }

    @Test
    public void startShowsRomList() throws Exception {
        start();
        assertEquals(3, list.getCount());
        assertFalse(visible(R.id.loading_romlist));
        assertTrue(visible(R.id.adViewBanner));
    }

    @Test
    public void failedListShowsRefreshThatFetchesAgain() throws Exception {
        failing.put("/roms.json", 500);
        start();
        assertTrue(visible(R.id.refresh));
        assertFalse(visible(R.id.loading_romlist));
        failing.clear();
        activity.findViewById(R.id.refresh).performClick();
        // The refresh button is hidden at once, before the new fetch answers.
        assertFalse(visible(R.id.refresh));
        waitFor(() -> list.getCount() == 3);
    }

    @Test
    public void noConnectionShowsMoreGameThatChecksAgain() throws Exception {
        // Fails only the root path, while the ROM list itself would still be served.
        failing.put("/", 503);
        start();
        assertFalse(visible(R.id.adViewBanner));
        failing.clear();
        activity.findViewById(R.id.image_more_game).performClick();
        // Checked right after the click, before the new probe has answered.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getCount() == 3 && visible(R.id.adViewBanner));
        assertFalse(visible(R.id.image_more_game));
    }

    @Test
    public void searchFiltersByTitle() throws Exception {
        start();
        EditText search = (EditText) ((ViewGroup) activity.findViewById(R.id.searchBar)).getChildAt(0);
        // An upper-case query still matches exactly one title, because matching ignores case.
        search.setText("RACER");
        assertEquals(1, list.getCount());
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(search, 0);
        search.setText("o");
        // Confirming through the IME search action must also hide the soft keyboard.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, list.getCount());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        search.setText("");
        assertEquals(3, list.getCount());
    }

    @Test
    public void adapterListsEachEntryOnceAndKeepsTheSearch() {
        // Null context and listeners are enough, because addRoms and searchRom never touch them
        // and getView is not called. Gson accepts the single-quoted JSON.
        WikiAdapter adapter = new WikiAdapter(null, null, null);
        String json = "[{'title':'Alpha','game_name':'a','game_type':'t'},{'title':'Beta','game_name':'b','game_type':'t'}]";
        // The search is set before any data arrives. Each addRoms reapplies "alp", so only Alpha
        // shows, and the second call adds nothing.
        adapter.searchRom("alp");
        adapter.addRoms(json);
        adapter.addRoms(json);
        assertEquals(1, adapter.getCount());
        adapter.searchRom("");
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void likeTogglesFavouriteAndIcon() throws Exception {
        start();
        WikiInfo game = ((WikiAdapter) list.getAdapter()).getWikiInfo(1);
        // The first click likes entry 1 and the second unlikes it. The row is rebuilt each time to
        // read the icon that getView sets.
        for (int icon : new int[] {R.drawable.liked, R.drawable.not_liked}) {
            row(1, R.id.wiki_like).performClick();
            assertEquals(icon == R.drawable.liked, FavouriteGameManager.getInstance().contains(game));
            assertEquals(icon, shadowOf(((ImageButton) row(1, R.id.wiki_like)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playDefaultGameStartsEmulator() throws Exception {
        start();
        // Row 0 has the default type, so it shows Play without any ROM file.
        assertEquals("Play", playText(0));
        row(0, R.id.wiki_play).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmulatorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("default", intent.getStringExtra("game_type"));
        assertEquals("demo_world.smc", intent.getStringExtra("game_name"));
    }

    private ProgressDialog clickDownload(int position) {
        assertEquals("Download", playText(position));
        row(position, R.id.wiki_play).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void downloadMovesRomAndRowShowsPlay() throws Exception {
        start();
        ProgressDialog dialog = clickDownload(1);
        waitFor(() -> !dialog.isShowing());
        // Reaches 100 because the server sends a Content-Length for the 8192-byte file.
        assertEquals(100, dialog.getProgress());
        assertEquals(8192, rom("ROMS", "star_racer.smc").length());
        // The rename leaves no copy in downloads.
        assertFalse(rom("downloads", "star_racer.smc").exists());
        assertEquals("Play", playText(1));
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoFile() throws Exception {
        // The 404 makes connect throw, so the dialog closes with no ROM written.
        failing.put("/roms/star_racer.smc", 404);
        start();
        ProgressDialog failed = clickDownload(1);
        waitFor(() -> !failed.isShowing());
        assertFalse(rom("ROMS", "star_racer.smc").exists());

        stalled = true;
        ProgressDialog cancelled = clickDownload(2);
        File part = rom("downloads", "puzzle_blocks.smc");
        // Waits until the first 100 bytes are on disk, so the cancel lands mid-download.
        waitFor(() -> part.length() > 0);
        cancelled.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !cancelled.isShowing());
        // Releasing the stall lets the blocked read return, so the copy loop sees the cancel and
        // deletes the partial file.
        stalled = false;
        waitFor(() -> !part.exists());
        assertFalse(rom("ROMS", "puzzle_blocks.smc").exists());
    }
}
