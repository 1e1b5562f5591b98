/*
 * Robolectric tests for ThemesParcer's pack-list download and for AssetsHelper's pack pictures.
 * The pack list is served by a JDK HttpServer on a free loopback port. The before step points
 * ThemesParcer's source path at that server and clears the static state and the downloaded file,
 * since statics outlive each test's application. getNames runs the download task and blocks until
 * it finishes. The tests then check the server version read, the pack names parsed and whether the
 * file was stored.
 */
package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import ua.garsarex.remembery.utils.AssetsHelper;
import ua.garsarex.remembery.utils.ThemesParcer;

/**
 * Job 20: the deprecated pack download reads the packs' file from a server on this machine
 * through ServiceHandler, and the pack pictures load from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {

    /**
     * The versions array holds 1 and 3, and the tests expect 3 to be read as the server's version;
     * there is one pack, named classic.
     */
    private static final String PACKS_JSON =
            "{\"versions\":[{\"version\":1},{\"version\":3}],\"packs\":[{\"name\":\"classic\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * When true, the reply is sent without a Content-Length.
     */
    private boolean chunked;

    @Before
    public void serveThePacks() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cards_packs.json", exchange -> {
            byte[] body = PACKS_JSON.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of 0 selects chunked transfer, while a positive length sets
            // Content-Length.
            exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ThemesParcer.sourceFilePath = "http://127.0.0.1:" + server.getAddress().getPort() + "/cards_packs.json";
        // The parser keeps its state in statics: start each test from a device with no file.
        new ThemesParcer(app) { };
        ThemesParcer.initPathes();
        ThemesParcer.isDirExists(ThemesParcer.destMainDirPath);
        // With the file deleted and both versions zeroed, each test starts as a device that never
        // downloaded.
        new File(ThemesParcer.destFilePath).delete();
        ThemesParcer.jsonServer = 0;
        ThemesParcer.jsonSDCard = 0;
        ThemesParcer.jArrName = null;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void getNames() throws Exception {
        // Waits at most 10 seconds; a task that hangs fails the test with a TimeoutException.
        ThemesParcer.getInstanceOfGetNames().execute().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedAndItsPacksRead() throws Exception {
        getNames();
        // The server's version was read, and because it is newer than the device's 0 the packs
        // were read as well.
        assertEquals(3, ThemesParcer.jsonServer);
        assertEquals("classic", ThemesParcer.getThemeName(0));

        chunked = true;                              // a reply with no length
        // The download state is reset so the second run fetches again, this time through the
        // chunked reply.
        new File(ThemesParcer.destFilePath).delete();
        ThemesParcer.jsonServer = 0;
        ThemesParcer.jArrName = null;
        getNames();
        assertEquals("classic", ThemesParcer.getThemeName(0));
    }

    @Test
    public void nothingIsStoredWhenTheVersionIsNotNewerOrTheServerIsDown() throws Exception {
        // The device already holds version 3, so a server at version 3 is not newer and nothing is
        // written.
        ThemesParcer.jsonSDCard = 3;
        getNames();
        assertEquals(3, ThemesParcer.jsonServer);
        assertFalse(new File(ThemesParcer.destFilePath).exists());

        // With the server down the version stays 0 and no file appears.
        server.stop(0);
        ThemesParcer.jsonServer = 0;
        ThemesParcer.jsonSDCard = 0;
        getNames();
        assertEquals(0, ThemesParcer.jsonServer);
        assertFalse(new File(ThemesParcer.destFilePath).exists());
    }

    @Test
    public void packPicturesLoadFromAssets() {
        // Number 0 is the pack's pager picture, 1 to 50 its cards; there is no 51st.
        assertEquals(240, ((BitmapDrawable) AssetsHelper.getImage(app, 1, 0)).getBitmap().getWidth());
        // Number 50, the last card, is a narrower picture.
        assertEquals(128, ((BitmapDrawable) AssetsHelper.getImage(app, 1, 50)).getBitmap().getWidth());
        assertNull(AssetsHelper.getImage(app, 1, 51));
    }
}
