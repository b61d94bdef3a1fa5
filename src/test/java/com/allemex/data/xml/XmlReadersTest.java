/*
 * Checks the remaining XML readers one by one: played songs, station links, feed items, ads and
 * the app theme. Each is run against a small hand-written DOM built with StationMountTest's
 * document helper. The cases pin down order, trimming, pairing, and what each reader returns when
 * an element or attribute is missing.
 */
package com.allemex.data.xml;

import static com.allemex.data.xml.StationMountTest.document;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allemex.domain.Advertisement;
import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.RssFeedsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class XmlReadersTest {
    @Test
    public void lastSongsKeepTheirPropertiesAndOrder() throws Exception {
        // The timestamps are 200 then 100, and the list keeps document order rather than sorting
        // by time.
        Vector<LastSong> songs = new XmlLastSong().getLastTenSongsConfig(document("<nowplaying-info-list>"
                + "<nowplaying-info timestamp=\"200\"><property name=\"cue_title\">B</property>"
                + "<property name=\"track_artist_name\">Artist B</property></nowplaying-info>"
                + "<nowplaying-info timestamp=\"100\"><property name=\"cue_title\">A</property>"
                + "<property name=\"track_album_name\">Album A</property>"
                + "<property name=\"track_product_url\">http://buy/a</property></nowplaying-info>"
                + "</nowplaying-info-list>"));
        assertEquals(2, songs.size());
        assertEquals("B", songs.get(0).getSongTitle());
        assertEquals("Artist B", songs.get(0).getArtisteName());
        assertEquals("200", songs.get(0).getTimeStamp());
        // A property that is absent from an entry reads as null, not as an empty string.
        assertNull(songs.get(0).getAlbumName());
        assertEquals("Album A", songs.get(1).getAlbumName());
        assertEquals("http://buy/a", songs.get(1).getProductUrl());
        assertNull(songs.get(1).getArtisteName());
    }

    @Test
    public void stationLinksPairLabelsAndLinksByNumber() throws Exception {
        // Labels and links are matched by their number suffix.
        Map<String, String> links = new XmlStationLinks().getStationLinksConf(document("<config><mobile>"
                + "<label1>One</label1><link1>http://one</link1>"
                + "<label2>Two</label2><link2></link2>"
                + "<label3>Three</label3><link3>http://three</link3>"
                + "<link4>http://four</link4>"
                + "</mobile></config>")).getLinksTable();
        // Pair 2 has an empty link and link4 has no label, so neither enters the table.
        assertEquals(Map.of("One", "http://one", "Three", "http://three"), links);
    }

    @Test
    public void feedItemsGetTheirDateAndTrimmedText() throws Exception {
        // The values carry spaces and newlines around them, and the thumbnail URL sits in an
        // attribute of a prefixed element.
        Vector<RssFeedsItem> items = new XmlRssFeedsItem().getRssFeedsConfig(document("<rss><channel><title>T</title>"
                + "<item><title>  First  </title><link>\n http://first \n</link>"
                + "<pubDate> Tue, 10 Jun 2003 04:00:00 GMT </pubDate><dc:creator> Ann </dc:creator>"
                + "<media:thumbnail url=\" http://img/1.png \"/></item>"
                + "<item><title>Second</title><pubDate>yesterday</pubDate><description> D </description></item>"
                + "</channel></rss>"));
        assertEquals(2, items.size());
        RssFeedsItem first = items.get(0);
        assertEquals("First", first.getTitle());
        assertEquals("http://first", first.getLink());
        assertEquals("Ann", first.getCreator());
        assertEquals("http://img/1.png", first.getThumbnailUrl());
        // The trimmed pubDate becomes this instant in epoch milliseconds.
        assertEquals(1055217600000L, first.getTimestamp());
        RssFeedsItem second = items.get(1);
        // The second item's unparseable date is not checked; its description is trimmed, and its
        // missing thumbnail gives null.
        assertEquals("D", second.getDescription());
        assertNull(second.getThumbnailUrl());

        // A feed made of entry elements instead of channel items gives an empty list.
        assertEquals(0, new XmlRssFeedsItem().getRssFeedsConfig(document("<feed><entry><title>A</title></entry></feed>")).size());
    }

    @Test
    public void anAdGivesTheBannerItHasAndNothingWithoutOne() throws Exception {
        Advertisement ad = new XmlAdvertisement().getAdvertisement(document("<adserver-response><banner-info>"
                + "<image url=\"http://ads/1.png\"/></banner-info></adserver-response>"));
        assertEquals("http://ads/1.png", ad.getImageLink());
        // A banner with only an image has a null ad link, and a banner with only a link is read
        // just as well.
        assertNull(ad.getAdLink());
        ad = new XmlAdvertisement().getAdvertisement(document("<adserver-response><banner-info>"
                + "<link url=\"http://ads/go\"/></banner-info></adserver-response>"));
        assertEquals("http://ads/go", ad.getAdLink());
        // With no banner-info, the reader returns null rather than an empty Advertisement.
        assertNull(new XmlAdvertisement().getAdvertisement(document("<adserver-response><status>none</status></adserver-response>")));
    }

    @Test
    public void themeReadsBackgroundTextAndTabColours() throws Exception {
        // The tab colours are nested under tabBar, while the rest sit directly under the root.
        AppTheme theme = new XmlAppTheme().getApplicationTheme(document("<themeConfig>"
                + "<appBackgroundName>studio</appBackgroundName><textColor>1,2,3</textColor>"
                + "<tabBar><tabBarSelectedColor>4,5,6</tabBarSelectedColor>"
                + "<tabBarNonSelectedColor>7,8,9</tabBarNonSelectedColor></tabBar></themeConfig>"));
        assertEquals("studio", theme.getBackgroundName());
        // Colours stay as "r,g,b" strings; AppHandler turns them into ints.
        assertEquals("1,2,3", theme.getTextColor());
        assertEquals("4,5,6", theme.getTabBarSelectedColor());
        assertEquals("7,8,9", theme.getTabBarNonSelectedColor());
    }
}
