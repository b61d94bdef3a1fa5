/*
 * Checks that the shared RadioStreamWriter downloads a stream from a scripted server into one file
 * per player request. It reports each finished file through its DataWriterListener. When the
 * server closes the stream early, it reports a connection error, and the next request connects
 * again.
 */
package com.allemex.media;

import static com.allemex.ScriptedServer.bytes;
import static org.junit.Assert.assertEquals;

import com.allemex.AppHost;
import com.allemex.ScriptedServer;
import com.allemex.util.ResourceBundleSupport;
import com.solbetec.playercorelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RadioStreamWriterTest {
    /**
     * Listener callbacks come from the writer's own threads, so the events go into a list that is
     * safe to add to across threads.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<String>();

    @Test
    public void eachRequestFillsItsOwnFileAndAClosedStreamIsAnErrorThenReconnects() throws Exception {
        ResourceBundleSupport.getResourceString(RuntimeEnvironment.getApplication(), R.string.NETWORK_ERROR);
        RadioStreamWriter writer = RadioStreamWriter.getInstance();
        writer.setDataWriterListener(new DataWriterListener() {
            public void onDataWriting(int requestId) {
            }

            public void finishWriting(int requestId, File file, int size) {
                // Each event is the request id, the first ten characters of the file name, and
                // whether the size reached that request's amount: 100000 bytes for the first
                // player and 384000 for the second.
                mEvents.add(requestId + " " + file.getName().substring(0, 10) + " " + (size >= (requestId == RadioStreamWriter.FIRST_PLAYER ? 100000 : 384000)));
            }

            public void onConnectionError() {
                mEvents.add("error");
            }
        });
        // Each connection sends 520000 zero bytes after an HTTP/1.0 header with no length, so the
        // body ends only when the server closes it.
        try (ScriptedServer server = new ScriptedServer(request -> new byte[][] {
                bytes("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n"), new byte[520000]})) {
            // the first file takes 100000 bytes and the second 384000, whichever runs first
            writer.requestWriteFirstPlayerData(server.url("/DEMOFM"));
            writer.requestWriteSecondPlayerData(server.url("/DEMOFM"));
            AppHost.waitForSize(mEvents, 2);
            // The two requests may finish in either order, so the events are compared as a set.
            assertEquals(Set.of("1001 stwplayer1 true", "1002 stwplayer2 true"), new HashSet<String>(mEvents));

            // the rest is too short: the server closes the stream, and the next request connects again
            writer.requestWriteSecondPlayerData(server.url("/DEMOFM"));
            AppHost.waitForSize(mEvents, 3);
            // 100000 + 384000 = 484000 bytes are already used, so only 36000 of the 520000 are
            // left, which is too few for a second-player file.
            assertEquals("error", mEvents.get(2));
            writer.requestWriteSecondPlayerData(server.url("/DEMOFM"));
            AppHost.waitForSize(mEvents, 4);
            assertEquals("1002 stwplayer2 true", mEvents.get(3));
            // Only two connections were made: the first three requests shared one connection, and
            // the last request opened a new one.
            assertEquals(2, server.requests.size());
        } finally {
            // Runs even when an assertion fails, so the writer's threads do not outlive the test.
            writer.stopAll();
        }
    }
}
