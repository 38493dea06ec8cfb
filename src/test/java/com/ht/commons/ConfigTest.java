/*
 * Tests the remote config against a local HTTP server whose status and body each test sets. The
 * first init copies the bundled asset into the stored file. A 200 answer with an AES-encrypted
 * JSON body replaces both the file and the values, while an error status or a body that fails to
 * decrypt leaves both as they were. Config is a singleton that refreshes in the background, so
 * setup and teardown wait for that refresh and clear the singleton through reflection.
 */
package com.ht.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private Context context;
    private File stored;
    private HttpServer server;
    private int status;
    private byte[] body;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Waiting first keeps an earlier refresh from writing the stored file after it is deleted
        // below.
        awaitRefresh(); // the one App started
        resetConfig();
        stored = new File(context.getFilesDir(), AdUtils.getConfigFileName(context));
        // With no stored file, each init in these tests is a first init.
        stored.delete();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            // Status and body are read from fields set just before init, so one handler serves
            // every test's answer.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        awaitRefresh();
        resetConfig(); // later tests start from the bundled config
    }

    private static void resetConfig() throws Exception {
        Field instance = Config.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static instance makes the next getInstance build a new Config.
        instance.set(null, null);
    }

    private static byte[] encrypt(String json) throws Exception {
        // The name AES alone selects the provider's default mode and padding.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
        return cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
    }

    private static void awaitRefresh() throws Exception {
        Field refreshing = Config.class.getDeclaredField("refreshing");
        refreshing.setAccessible(true);
        // Polls the private refreshing flag every 10 ms for at most 500 rounds, about 5 seconds,
        // then idles the main looper to run what the refresh posted there.
        for (int i = 0; i < 500 && (Boolean) refreshing.get(Config.getInstance()); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Config initServed(int status, byte[] body) throws Exception {
        this.status = status;
        this.body = body;
        Config config = Config.getInstance();
        config.init(context, "config.dat",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
        awaitRefresh();
        return config;
    }

    @Test
    public void firstInitCopiesBundledConfig() throws Exception {
        // A 404 makes the refresh fail, so only the bundled copy is left to check.
        Config config = initServed(404, new byte[0]);
        byte[] bundled = context.getAssets().open("config.dat").readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(stored.toPath()));
        assertEquals(1000, config.getConfigValue(0, "Data", "BannerShowDelay"));
        assertEquals(420, config.getConfigValue(0, "Data", "DailyFactInterval"));
        // A missing key, and a path that ends on a map instead of a number, both give the default.
        assertEquals(7, config.getConfigValue(7, "Data", "Missing"));
        assertEquals(7, config.getConfigValue(7, "Data"));
    }

    @Test
    public void refreshReplacesFileAndValues() throws Exception {
        byte[] served = encrypt("{\"Data\": {\"BannerShowDelay\": 5, \"DailyFactInterval\": 60}}");
        Config config = initServed(200, served);
        // The stored file holds the encrypted bytes as served, not the decrypted JSON.
        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
        assertEquals(5, config.getConfigValue(0, "Data", "BannerShowDelay"));
        assertEquals(60, config.getConfigValue(0, "Data", "DailyFactInterval"));
    }

    private void assertRefreshKeeps(int code, byte[] served) throws Exception {
        byte[] bundled = context.getAssets().open("config.dat").readAllBytes();
        Config config = initServed(code, served);
        assertArrayEquals(bundled, Files.readAllBytes(stored.toPath()));
        assertEquals(1000, config.getConfigValue(0, "Data", "BannerShowDelay"));
    }

    @Test
    public void undecryptableDownloadKeepsFileAndValues() throws Exception {
        // Plain bytes under status 200 fail to decrypt.
        assertRefreshKeeps(200, "not encrypted".getBytes());
    }

    @Test
    public void errorStatusKeepsFileAndValues() throws Exception {
        // A validly encrypted body is ignored because the status is 500.
        assertRefreshKeeps(500, encrypt("{\"Data\": {\"BannerShowDelay\": 5}}"));
    }

    @Test
    public void hasDownloadedFile() throws Exception {
        Config config = initServed(404, new byte[0]);
        // A list holding the stored file's name gives true; a list without it gives false.
        assertTrue(config.hasDownloadedFile(Arrays.asList("nothing", stored.getName())));
        assertFalse(config.hasDownloadedFile(Arrays.asList("nothing")));
    }
}
