/*
 * Exercises each tab of the main container and the parts around it: the last songs list, links,
 * news, the share dialog, the options menu and the ad footer. Every test prepares back-end data
 * with AppHost.prepare, starts the activity through MainContainerStartTest.start, then uses
 * showTab to touch a tab and wait for its cells. Outgoing intents are read from the Robolectric
 * application shadow, through viewed() for ACTION_VIEW and through shareWith() for the share
 * dialog. Some tests change the default time zone, and the @After method restores the zone
 * captured when the test instance was made.
 */
package com.allemex.ui.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.AppHost;
import com.allemex.domain.Advertisement;
import com.allemex.media.RadioPlayer;
import com.allemex.ui.layout.ContentLayout;
import com.allemex.ui.widget.LastSongCell;
import com.allemex.ui.widget.LinkCell;
import com.allemex.ui.widget.NewsItemCell;
import com.allemex.ui.widget.ShareDialog;
import com.allemex.ui.widget.Tab;
import com.allemex.ui.widget.TabHostProvider;
import com.allemex.ui.widget.TextViewMultilineEllipse;
import com.wellevel.media.IMediaPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainContainerTabsTest {
    /**
     * Captured when the test instance is built, before any test sets UTC, so restoreTimeZone can
     * undo the change for later tests in the same JVM.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mTimeZone);
    }

    private static View root(MainContainer activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Tabs are touched with ACTION_DOWN. If no tab has the given title, nothing is touched, and
     * the wait succeeds only if such cells already exist. Returns every view of the requested
     * class found after the wait.
     */
    static <T extends View> List<T> showTab(MainContainer activity, String title, Class<T> cells) {
        for (Tab tab : AppHost.find(root(activity), Tab.class)) {
            if (tab.getText().toString().equals(title)) {
                AppHost.touch(tab, MotionEvent.ACTION_DOWN);
            }
        }
        AppHost.runUntil(activity, () -> !AppHost.find(root(activity), cells).isEmpty());
        return AppHost.find(root(activity), cells);
    }

    /**
     * Takes the next activity the application was asked to start and fails unless its action is
     * ACTION_VIEW. getNextStartedActivity consumes that intent, so each call sees a later one.
     */
    private static Intent viewed() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void lastTenSongsShowsTimeSongArtistAlbumAndShare() throws Exception {
        // UTC fixes the play times shown in the rows, such as 09:15 AM, for the prepared data.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        List<LastSongCell> rows = showTab(activity, "Last 10 Songs", LastSongCell.class);
        // The list holds four entries rather than ten, because the count follows the plays in the
        // prepared data.
        assertEquals(4, ((ListView) AppHost.find(root(activity), ListView.class).get(0)).getAdapter().getCount());
        assertEquals("09:15 AM | Paper Moon | Lena Demo | Night Songs | Share", AppHost.visibleText(rows.get(0)));
        // The third row has no album, so its expected text goes straight from artist to Share.
        assertEquals("09:05 AM | City Rain | Ana Sample | Share", AppHost.visibleText(rows.get(2)));
    }

    @Test
    public void aMountWithNoPlaysShowsAnEmptyList() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        // Changing the call sign before the tab opens makes the list load for a mount with no
        // plays.
        activity.getSelectedRadioStation().setCallSign("JAZZ24");
        showTab(activity, "Last 10 Songs", ListView.class);
        // The extra 500 ms gives any late load a chance to fill the adapter before the count is
        // checked.
        AppHost.runFor(activity, 500);
        assertEquals(0, AppHost.find(root(activity), ListView.class).get(0).getAdapter().getCount());
    }

    @Test
    public void linksTabOpensTheTouchedLink() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        List<LinkCell> links = showTab(activity, "Links", LinkCell.class);
        assertEquals(2, links.size());
        // The order of the two cells is not fixed, so the Schedule link is picked by its visible
        // text.
        LinkCell schedule = AppHost.visibleText(links.get(0)).equals("Schedule") ? links.get(0) : links.get(1);
        // Link cells open on ACTION_UP, whereas tabs react to ACTION_DOWN.
        AppHost.touch(schedule, MotionEvent.ACTION_UP);
        assertEquals("http://www.radiohost.example/schedule", viewed().getDataString());
    }

    @Test
    public void linksWithoutACompletePairShowAnEmptyList() throws Exception {
        // Works on the copy returned by AppHost.copyOfData, so links/mobile.txt can be overwritten
        // for this test alone.
        String data = AppHost.copyOfData(folder.getRoot());
        // A title followed by an empty part after the separator is not a complete pair, so no link
        // row comes from it.
        Files.writeString(new File(data, "links/mobile.txt").toPath(), "Contest|\n");
        AppHost.prepare(data);
        MainContainer activity = MainContainerStartTest.start();
        showTab(activity, "Links", ListView.class);
        assertEquals(0, AppHost.find(root(activity), ListView.class).get(0).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the description's cut
    public void newsTabShowsTheFeedItemsAndOpensTheTouchedOne() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        List<NewsItemCell> items = showTab(activity, "News", NewsItemCell.class);
        assertEquals(2, items.size());
        // The expected date uses the default date-time format and time zone of the running JVM, so
        // the assertion does not depend on one locale.
        String date = DateFormat.getDateTimeInstance().format(new Date(1765531800000L));
        assertEquals(date + " | Summer concert announced | By Sam Writer", AppHost.visibleText(items.get(0)));
        ImageView thumbnail = AppHost.find(items.get(0), ImageView.class).get(0);
        // The first item carries a thumbnail whose bitmap is 84 pixels wide.
        assertEquals(84, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // The second item has no image, and its long description is cut to fit and ends with an
        // ellipsis.
        assertTrue(AppHost.find(items.get(1), ImageView.class).isEmpty());
        TextViewMultilineEllipse description = AppHost.find(items.get(1), TextViewMultilineEllipse.class).get(0);
        assertTrue(description.getText().toString().startsWith("From Monday the morning show"));
        assertTrue(description.getText().toString().endsWith("..."));

        AppHost.touch(items.get(1), MotionEvent.ACTION_UP);
        assertEquals("http://www.radiohost.example/news/morning", viewed().getDataString());
    }

    /**
     * Registers an activity that accepts ACTION_SEND of text/plain in the default category, so the
     * package manager offers it as a share target. The checked MalformedMimeTypeException is
     * rethrown as an AssertionError, so callers need no throws clause.
     */
    private static void installSharingApp(String packageName, String className) {
        ComponentName component = new ComponentName(packageName, className);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Builds the given row of the latest share dialog through the adapter's getView, touches it,
     * lets 100 ms pass, and returns the intent that was then started.
     */
    private static Intent shareWith(MainContainer activity, int row) {
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        ListView apps = AppHost.find(dialog.getWindow().getDecorView(), ListView.class).get(0);
        AppHost.touch(apps.getAdapter().getView(row, null, apps), MotionEvent.ACTION_UP);
        AppHost.runFor(activity, 100);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareOffersTheSharingAppsAndSendsTheSong() throws Exception {
        AppHost.prepare(null);
        installSharingApp("com.example.notes", "com.example.notes.Share");
        installSharingApp("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
        MainContainer activity = MainContainerStartTest.start();
        LastSongCell row = showTab(activity, "Last 10 Songs", LastSongCell.class).get(1);
        Button share = AppHost.find(row, Button.class).get(0);
        // The share button reacts to ACTION_DOWN, and the 100 ms run lets the dialog show.
        AppHost.touch(share, MotionEvent.ACTION_DOWN);
        AppHost.runFor(activity, 100);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView apps = AppHost.find(dialog.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(2, apps.getAdapter().getCount());

        // The two apps can come back in either order, so the notes app's index is found by its
        // package name and the other app's index is 1 - notes.
        int notes = ((android.content.pm.ResolveInfo) apps.getAdapter().getItem(0)).activityInfo.packageName
                .equals("com.example.notes") ? 0 : 1;
        Intent sent = shareWith(activity, notes);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.notes", sent.getComponent().getPackageName());
        // The notes app receives a sentence built from the song, the artist and the station name,
        // with Share as the subject.
        assertEquals("Open Road by The Placeholders on Demo FM", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // Sharing the same row again with the other app sends the song's buy link instead of the
        // sentence.
        AppHost.touch(share, MotionEvent.ACTION_DOWN);
        AppHost.runFor(activity, 100);
        sent = shareWith(activity, 1 - notes);
        assertEquals("http://www.radiohost.example/buy/open-road", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoSharingAppTheListIsEmpty() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        LastSongCell row = showTab(activity, "Last 10 Songs", LastSongCell.class).get(0);
        AppHost.touch(AppHost.find(row, Button.class).get(0), MotionEvent.ACTION_DOWN);
        AppHost.runFor(activity, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no ACTION_SEND app installed, the dialog still opens, with an empty list.
        assertEquals(0, AppHost.find(dialog.getWindow().getDecorView(), ListView.class).get(0).getAdapter().getCount());
    }

    @Test
    public void optionsMenuOpensTheWebSiteAndQuits() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        // onCreateOptionsMenu is called directly on a RoboMenu so the item count and order can be
        // checked.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertEquals("Website", menu.getItem(0).getTitle().toString());
        assertEquals("Quit", menu.getItem(1).getTitle().toString());

        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("http://www.radiohost.example/demofm", viewed().getDataString());

        // The player must be playing before Quit is chosen, so the station is set, playback is
        // started, and the loop is stepped until isRadioPlaying.
        RadioPlayer.getPlayer().setRadioStation(activity.getSelectedRadioStation());
        activity.startPlayer();
        AppHost.runUntil(activity, () -> RadioPlayer.getPlayer().isRadioPlaying());
        activity.onOptionsItemSelected(menu.getItem(1));
        AppHost.runFor(activity, 100);
        assertEquals(IMediaPlayer.STATE_STOPPED, RadioPlayer.getPlayer().getMediaPlayer().getState());
        // Quit both stops the media player and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdFooterLoadsTheStationsAd() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        WebView ad = AppHost.find(root(activity), WebView.class).get(0);
        // In the started activity, the footer's WebView loads the station's ad page by URL.
        assertEquals("http://ads.radiohost.example/demofm.html", shadowOf(ad).getLastLoadedUrl());

        Advertisement advertisement = new Advertisement();
        advertisement.setAdLink("http://www.radiohost.example/offer");
        advertisement.setImageLink("http://images.radiohost.example/thumbs/concert.png");
        // Once the station has an Advertisement, a newly built ContentLayout loads inline HTML
        // instead, with the image wrapped in a link to the ad.
        activity.getSelectedRadioStation().setAdvertisement(advertisement);
        ContentLayout content = new ContentLayout(activity, new TabHostProvider(activity, activity));
        String html = shadowOf(AppHost.find(content, WebView.class).get(0)).getLastLoadData().data;
        assertTrue(html.contains("<a href=\"http://www.radiohost.example/offer\"><img src=\"http://images.radiohost.example/thumbs/concert.png\""));
    }

    @Test
    public void aLayoutBuiltOffTheListenTabAndALogoBeforeAnyHeaderDoNotFail() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        showTab(activity, "Links", LinkCell.class);
        // This layout is built while Links is the current tab; after main content is added, it
        // must have exactly two children.
        ContentLayout content = new ContentLayout(activity, new TabHostProvider(activity, activity));
        content.addMainContent(new LinearLayout(activity));
        assertEquals(2, content.getChildCount());

        // A fresh TabHostProvider receives a downloaded logo before it has any header. The test
        // passes only if this call and the following 100 ms of looper work throw nothing.
        TabHostProvider tabs = new TabHostProvider(activity, activity);
        tabs.resourceHasBeenDownloaded(((BitmapDrawable) activity.getDrawable(com.solbetec.playercorelib.R.drawable.stationlogo)).getBitmap());
        AppHost.runFor(activity, 100);
    }

    @Test
    public void aStationWithoutAnAdGetsAnEmptyBoxOfAdSize() throws Exception {
        // An empty folder as the back end gives a station with no advertisement and no ad WebView.
        AppHost.prepare(folder.getRoot().getPath());
        MainContainer activity = MainContainerStartTest.start();
        assertTrue(AppHost.find(root(activity), WebView.class).isEmpty());
        ContentLayout content = AppHost.find(root(activity), ContentLayout.class).get(0);
        LinearLayout box = null;
        // The box is the empty LinearLayout that is 300 wide. If several match, the last one wins;
        // if none matches, box stays null and the height check fails with an exception.
        for (LinearLayout layout : AppHost.find(content, LinearLayout.class)) {
            if (layout.getChildCount() == 0 && layout.getLayoutParams().width == 300) {
                box = layout;
            }
        }
        assertEquals(50, box.getLayoutParams().height);
        assertNull(activity.getSelectedRadioStation().getAdvertisement());
    }
}
