/*
 * Runs UpgradeManager against a local HTTP server started by WgtUtilsTest.serve. The server serves
 * fixed bytes and a Content-Disposition header. downloadResource must save the body in the given
 * folder under the header's file name, and the server's request log must show exactly one POST.
 * Then getRemoteVersion is started on a real activity, and the main looper is run past its delay.
 */
package com.melritro.marketing.lib_upgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.melritro.marketing.portal.utils.WgtUtilsTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @Test
    public void downloadResourceSavesWhatItsUrlServesUnderTheHeaderName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved against dir, ../h5/res.zip names the same file as res.zip, so saved is where
        // the body must land.
        HttpServer server = WgtUtilsTest.serve("/res", "h5-bytes".getBytes(StandardCharsets.UTF_8),
                "Content-Disposition", "attachment; filename=\"../h5/res.zip\"");
        File dir = new File(app.getCacheDir(), "h5");
        File saved = new File(dir, "res.zip");

        new UpgradeManager().downloadResource("http://127.0.0.1:" + server.getAddress().getPort() + "/res", dir.getPath());
        // The download finishes off the test thread, so this polls up to 500 times, 10 ms apart
        // (about 5 seconds), until all 8 bytes of h5-bytes are there.
        for (int i = 0; i < 500 && saved.length() < 8; i++) {
            Thread.sleep(10);
        }
        assertEquals("h5-bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(Collections.singletonList("POST /res null"), WgtUtilsTest.requests);
        server.stop(0);

        // the version check names no endpoint and keeps neither answer: it runs after its delay and fails quietly
        new UpgradeManager().getRemoteVersion(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // Three seconds of main-looper time let the delayed check run inside the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
