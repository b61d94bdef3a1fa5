/*
 * Feeds hand-written live stream documents to XmlStationMount. It checks both what the reader
 * parses and how RadioStation builds stream URLs and a bitrate from the result. The document
 * helper parses a UTF-8 string into a DOM and is shared with XmlReadersTest.
 */
package com.allemex.data.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationServer;
import com.allemex.domain.RadioStationServersList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class StationMountTest {
    static Document document(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void oneServerWithTwoPortsGivesTwoStreamUrls() throws Exception {
        XmlStationMount mount = new XmlStationMount();
        // The port "x" is not a number and is left out, so only 80 and 3690 remain.
        RadioStationServersList servers = mount.getServersListConfig(document("<live_stream_config><mountpoints><mountpoint>"
                + "<status><status-code>200</status-code><status-message>OK</status-message></status>"
                + "<servers><server sid=\"7\"><ip>10.1.2.3</ip><ports><port>80</port><port>x</port><port>3690</port></ports>"
                + "</server></servers><mount>DEMOFM</mount><format>MP3</format><bitrate>48000</bitrate>"
                + "</mountpoint></mountpoints></live_stream_config>"));
        assertEquals(200, mount.getStatusCode());
        assertEquals(1, servers.size());
        RadioStationServer server = servers.get(0);
        assertEquals("7", server.getServerId());
        assertEquals(List.of("80", "3690"), server.getServerPorts());
        assertEquals("DEMOFM", server.getServerMount());
        // When the document has no localization element, CONNECTED reads "On Air".
        assertEquals("On Air", mount.getStationLocalizationsString().get("CONNECTED"));

        RadioStation station = new RadioStation();
        station.setCallSign("DEMOFM");
        // Before any servers are set, the station has no stream URLs and reports a bitrate of
        // 32000.
        assertTrue(station.getServersUrls().isEmpty());
        assertEquals(32000, station.getBitRate());
        station.setRadioStationServers(servers);
        // There is one URL per kept port, in document order, and both URLs are on the server's IP.
        assertEquals(List.of("http://10.1.2.3:80/DEMOFMCMP3", "http://10.1.2.3:3690/DEMOFMCMP3"), station.getServersUrls());
        assertEquals(48000, station.getBitRate());
        server.setStreamBitRate("fast");
        // A bitrate that is not a number leaves the station's bitrate at 48000.
        assertEquals(48000, station.getBitRate());
    }

    @Test
    public void anUnknownStationGivesItsStatusAndNoServer() throws Exception {
        XmlStationMount mount = new XmlStationMount();
        // This is a 404 mountpoint with no servers element, plus a localization element that
        // overrides CONNECTED.
        RadioStationServersList servers = mount.getServersListConfig(document("<live_stream_config><mountpoints><mountpoint>"
                + "<status><status-code>404</status-code><status-message>Station not found</status-message></status>"
                + "</mountpoint></mountpoints><localization><string id=\"CONNECTED\">Live</string></localization></live_stream_config>"));
        assertEquals("Live", mount.getStationLocalizationsString().get("CONNECTED"));
        assertEquals(404, mount.getStatusCode());
        assertEquals("Station not found", mount.getStatusMessage());
        // The status code and message are still read, but the server list is empty.
        assertTrue(servers.isEmpty());
    }
}
