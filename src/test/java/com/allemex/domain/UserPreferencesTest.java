/*
 * Checks that UserPreferences keeps favourites, the default station, the language and the location
 * across calls, and that RadioStationsList looks up, sorts and stores station lists. The
 * preference tests go only through the static UserPreferences calls and read the language back
 * from KeyedStore directly. The stored list is replaced only when Connector.STATIONSLIST_VERSION
 * has changed since the last save.
 */
package com.allemex.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.allemex.AppHost;
import com.allemex.data.persistent.KeyedStore;
import com.allemex.io.Connector;
import com.allemex.location.LocalLocationManager;
import com.allemex.ui.util.AppHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {
    @Before
    public void setUp() throws Exception {
        AppHost.prepare(null);
        // as the program joins it: the handler gives the store its context
        new AppHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a station from the five fields the checks look at; callers pass null for any field a
     * check does not need, such as lookups that go by call sign only.
     */
    static RadioStation station(String callSign, String name, String city, String genre, String coordinates) {
        RadioStation station = new RadioStation();
        station.setCallSign(callSign);
        station.setName(name);
        station.setCity(city);
        station.setGenre(genre);
        station.setCoordinates(coordinates);
        return station;
    }

    /**
     * Keeps the list order, so assertions on the result check the order of the stations as well as
     * their names.
     */
    private static List<String> names(List<RadioStation> stations) {
        List<String> names = new ArrayList<String>();
        for (RadioStation station : stations) {
            names.add(station.getName());
        }
        return names;
    }

    @Test
    public void favouritesDefaultStationLanguageAndLocationAreKept() {
        UserPreferences.addStationToFavoriteList(station("DEMOFM", "Demo FM", "Springfield", "Pop", null));
        UserPreferences.addStationToFavoriteList(station("JAZZ24", "Jazz 24", null, null, null));
        // The lookup uses a lower-case copy of the call sign and still passes, so favourite
        // matching must ignore case in call signs.
        assertTrue(UserPreferences.isFavoriteStation(station("demofm", null, null, null, null)));
        // Favourites come back in the order they were added.
        assertEquals(List.of("Demo FM", "Jazz 24"), names(UserPreferences.getFavoriteStations()));
        assertEquals("Springfield", UserPreferences.getFavoriteStations().get(0).getCity());
        assertNull(UserPreferences.getFavoriteStations().get(1).getCity());

        // Removal also goes by a call sign in a different case, and it takes out only that
        // station.
        UserPreferences.removeFromFavoriteList(station("jazz24", null, null, null, null));
        assertEquals(List.of("Demo FM"), names(UserPreferences.getFavoriteStations()));
        assertFalse(UserPreferences.isFavoriteStation(station("JAZZ24", null, null, null, null)));

        UserPreferences.saveDefaultRadioStation("Demo FM");
        assertEquals("Demo FM", UserPreferences.getDefaultRadioStation());
        // A null default may throw or may be ignored; either way, the assertion that follows
        // requires the earlier default to remain.
        try {
            UserPreferences.saveDefaultRadioStation(null);
        } catch (NullPointerException expected) {
        }
        assertEquals("Demo FM", UserPreferences.getDefaultRadioStation());
        assertTrue(UserPreferences.isFavoriteStation(station("DEMOFM", null, null, null, null)));

        // A favourite with no call sign must not break the later lookup or removal, and it stays
        // the only entry once Demo FM is removed.
        UserPreferences.addStationToFavoriteList(station(null, "No call sign", null, null, null));
        assertFalse(UserPreferences.isFavoriteStation(station("JAZZ24", null, null, null, null)));
        UserPreferences.removeFromFavoriteList(station("DEMOFM", null, null, null, null));
        assertEquals(List.of("No call sign"), names(UserPreferences.getFavoriteStations()));

        UserPreferences.setLanguage(UserPreferences.LANGUAGE_FRENCH);
        Location location = new Location("");
        location.setLatitude(45.5);
        location.setLongitude(-73.6);
        UserPreferences.setLocation(location);
        // The language is stored as an int under LANGUAGEKEY, and 0 is returned only when nothing
        // was saved.
        assertEquals(UserPreferences.LANGUAGE_FRENCH, KeyedStore.instance().getInt(UserPreferences.LANGUAGEKEY, 0));
        Location stored = UserPreferences.loadLocation();
        assertEquals(45.5, stored.getLatitude(), 0.0001);
        assertEquals(-73.6, stored.getLongitude(), 0.0001);
    }

    @Test
    public void stationsListFindsAndSorts() {
        RadioStationsList list = new RadioStationsList();
        list.add(station("C", "c", "Boston", "Rock", "42.36,-71.06"));
        list.add(station("B", "b", "Austin", null, "30.27,-97.74"));
        list.add(station("A", "A", "Chicago", "Jazz", "41.88,-87.63"));
        // "B" is both the call sign and, ignoring case, the name of the station named "b", so
        // either kind of match passes here; a name with no match gives null.
        assertEquals("b", list.getRadioStationByName("B").getName());
        assertNull(list.getRadioStationByName("Z"));

        assertEquals(List.of("A", "b", "c"), names(list.sortListByStationName()));
        assertEquals(List.of("b", "c", "A"), names(list.sortListByCityName()));
        // The station with a null genre comes first, then Jazz, then Rock.
        assertEquals(List.of("b", "A", "c"), names(list.sortListByGenre()));

        Location newYork = new Location("");
        newYork.setLatitude(40.71);
        newYork.setLongitude(-74.0);
        LocalLocationManager.getInstance().setCurrentLocation(newYork);
        // The order is by distance from New York at 40.71,-74.0: Boston (about 300 km) comes
        // first, then Chicago (about 1150 km), then Austin (about 2400 km).
        assertEquals(List.of("c", "A", "b"), names(list.sortListByLocation()));
    }

    @Test
    public void theStationsListIsStoredWhenNoneIsOrANewerVersionComes() {
        RadioStationsList first = new RadioStationsList();
        first.add(station("DEMOFM", "Demo FM", null, null, null));
        RadioStationsList second = new RadioStationsList();
        second.add(station("JAZZ24", "Jazz 24", null, null, null));
        // Nothing is stored at the start of the test, so the first save always writes.
        assertNull(RadioStationsList.getStoredStationsList());

        Connector.STATIONSLIST_VERSION = "1.2";
        RadioStationsList.saveRadioStationsList(first);
        assertEquals(List.of("Demo FM"), names(RadioStationsList.getStoredStationsList()));
        RadioStationsList.saveRadioStationsList(second);
        // Under the same version the second list is ignored and the first one stays stored.
        assertEquals(List.of("Demo FM"), names(RadioStationsList.getStoredStationsList()));

        Connector.STATIONSLIST_VERSION = "1.3";
        RadioStationsList.saveRadioStationsList(second);
        assertEquals(List.of("Jazz 24"), names(RadioStationsList.getStoredStationsList()));
    }
}
