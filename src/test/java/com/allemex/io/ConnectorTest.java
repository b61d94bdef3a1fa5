/*
 * Tests Connector against a ScriptedServer, which answers each request with scripted chunks of
 * bytes and records each raw request it receives. The tests check that every kind of connection
 * sends the User-Agent and Icy-MetaData headers, and that replies split into parts or sent with no
 * length are still read whole. They also check that advertisement JSON becomes full links, and
 * that ConnectionManager gives each of two requests made in a row its own listener callback.
 */
package com.allemex.io;

import static com.allemex.ScriptedServer.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.AppHost;
import com.allemex.ScriptedServer;
import com.allemex.data.resource.Resource;
import com.allemex.domain.Advertisement;
import com.allemex.domain.RadioStation;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
    /**
     * Status line and close header shared by every reply; each reply adds its own headers and the
     * blank line that ends them.
     */
    private static final String OK = "HTTP/1.1 200 OK\r\nConnection: close\r\n";

    @Test
    public void streamRequestsSendTheUserAgentAndAskForMetadata() throws Exception {
        // Set before any connection opens, since every recorded request is expected to carry it.
        Resource.USER_AGENT = "Radio/1.0";
        try (ScriptedServer server = new ScriptedServer(request -> new byte[][] {bytes(OK + "Content-Length: 2\r\n\r\nok")})) {
            Connector.openHttpGetConnection(server.url("/get"), true, true).close();
            EntityUtils.consume(Connector.openStreamingConnection(server.url("/stream"), true).getEntity());
            assertEquals(200, Connector.openHttpConnection(server.url("/shoutcast"), true, true).getResponseCode());
            assertEquals(3, server.requests.size());
            for (String request : server.requests) {
                // (?is) lets the dot match line breaks and ignores case, so the header is found
                // anywhere among the request lines.
                assertTrue(request, request.matches("(?is).*\r\nUser-Agent: Radio/1.0\r\n.*"));
                assertTrue(request, request.matches("(?is).*\r\nIcy-MetaData: 1\r\n.*"));
            }
        }
        // No server is needed here: only the protocol of the returned connection's URL is read.
        assertEquals("https", Connector.openHttpConnection("https://images.radiohost.example/logo.png").getURL().getProtocol());
    }

    @Test
    public void bodiesWithoutALengthOrInSeveralPartsComeWhole() throws Exception {
        // The values of "clicks" and "files" are strings that hold JSON of their own; the click
        // path is /go and the image path is /ad.png.
        String json = "{\"clicks\":\"{\\\"clickTAG\\\":\\\"/go\\\"}\",\"files\":\"{\\\"image\\\":\\\"/ad.png\\\"}\"}";
        // The JSON reply comes in two writes split at character 20, under one Content-Length; the
        // image reply has no length, so its body ends when the connection closes after 5 bytes.
        try (ScriptedServer server = new ScriptedServer(request -> request.startsWith("GET /ad.json")
                ? new byte[][] {bytes(OK + "Content-Length: " + json.length() + "\r\n\r\n" + json.substring(0, 20)), bytes(json.substring(20))}
                : new byte[][] {bytes(OK + "Content-Type: image/png\r\n\r\n"), new byte[] {1, 2, 3, 4, 5}})) {
            assertEquals(5, Connector.requestServerImageBytes(server.url("/logo.png")).length);
            Advertisement ad = Connector.getJsonAdvertisement(server.url("/ad.json"));
            // The click path is appended to Resource.ADGEAR_AD_CLICK_URL, and the image path to
            // Resource.ADGEAR_MEDIA_URL.
            assertEquals(Resource.ADGEAR_AD_CLICK_URL + "/go", ad.getAdLink());
            assertEquals(Resource.ADGEAR_MEDIA_URL + "/ad.png", ad.getImageLink());
        }
    }

    @Test
    public void twoRequestsInARowEachGetTheirOwnReply() throws Exception {
        AppHost.prepare(null);
        // Callbacks may come from other threads, so a list that is safe to add to across threads
        // is used.
        List<String> calls = new CopyOnWriteArrayList<String>();
        ConnectionManager manager = ConnectionManager.getInstance();
        // The proxy records each listener call as the method name plus the call sign of its
        // RadioStation argument, and returns null because the listener methods return nothing.
        manager.setConnectionListener((ConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConnectionListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + (args[0] instanceof RadioStation ? ((RadioStation) args[0]).getCallSign() : args[0]));
                    return null;
                }));
        RadioStation demo = new RadioStation();
        demo.setCallSign("DEMOFM");
        RadioStation jazz = new RadioStation();
        jazz.setCallSign("JAZZ24");
        manager.requestLastTenSongs(demo);
        manager.requestCurrentSong(jazz);
        // The replies may come in either order, so the calls are compared as a set.
        AppHost.waitForSize(calls, 2);
        assertEquals(Set.of("radioStationLastTenSongsReceived DEMOFM", "radioStationCurrentSongReceived JAZZ24"),
                new HashSet<String>(calls));
    }
}
