/*
 * Drives the main container activity under Robolectric from creation to a loaded screen and checks
 * what it shows for two back ends: the data prepared by AppHost.prepare(null) and an empty folder.
 * AppHost.prepare is called before the activity is built, since it chooses the data the start-up
 * reads. start() is the shared entry point that other tests use: it runs the full lifecycle, then
 * steps the activity until a content layout exists and no loading layout remains. tabTitles and
 * headerLogoWidth read the resulting view tree through AppHost.find.
 */
package com.allemex.ui.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.AppHost;
import com.allemex.ui.layout.ContentLayout;
import com.allemex.ui.layout.LoadingLayout;
import com.allemex.ui.widget.AnimatedPNGField;
import com.allemex.ui.widget.Tab;
import com.allemex.ui.widget.TabHostProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainContainerStartTest {
    @Rule
    public TemporaryFolder emptyBackEnd = new TemporaryFolder();

    /**
     * Collects the text of every Tab in the window, in the order AppHost.find returns them, so a
     * test can compare the tab bar with a plain list.
     */
    static List<String> tabTitles(MainContainer activity) {
        List<String> titles = new ArrayList<String>();
        for (Tab tab : AppHost.find(activity.getWindow().getDecorView(), Tab.class)) {
            titles.add(tab.getText().toString());
        }
        return titles;
    }

    /**
     * Both conditions must hold, so callers get a screen that is past loading and has its content
     * layout in place.
     */
    static MainContainer start() {
        MainContainer activity = Robolectric.buildActivity(MainContainer.class).setup().get();
        AppHost.runUntil(activity, () -> !AppHost.find(activity.getWindow().getDecorView(), ContentLayout.class).isEmpty()
                && AppHost.find(activity.getWindow().getDecorView(), LoadingLayout.class).isEmpty());
        return activity;
    }

    @Test
    public void loadsTheStationsAndShowsTheListenTab() throws Exception {
        AppHost.prepare(null);
        // Only create() runs at first, and the loading layout is still in the window when it is
        // inspected.
        ActivityController<MainContainer> controller = Robolectric.buildActivity(MainContainer.class).create();
        MainContainer activity = controller.get();
        LoadingLayout loading = AppHost.find(activity.getWindow().getDecorView(), LoadingLayout.class).get(0);
        // Subtracting one means the loading layout must hold exactly three ImageView instances.
        assertEquals(2, AppHost.find(loading, ImageView.class).size() - 1);
        assertEquals(1, AppHost.find(loading, AnimatedPNGField.class).size());
        controller.start().resume().visible();

        AppHost.runUntil(activity, () -> AppHost.find(activity.getWindow().getDecorView(), LoadingLayout.class).isEmpty());
        assertEquals("DEMOFM", activity.getSelectedRadioStation().getCallSign());
        assertTrue(activity.isNowPlayingAvailable());
        assertEquals(List.of("Listen", "Last 10 Songs", "Links", "News"), tabTitles(activity));

        // These are the theme values the prepared back end should apply: the tab text colour, a
        // background for the selected Listen tab, and a different one for the unselected Links
        // tab.
        int themeText = Color.rgb(255, 236, 179);
        Tab listen = AppHost.find(activity.getWindow().getDecorView(), Tab.class).get(0);
        assertEquals(themeText, listen.getCurrentTextColor());
        assertEquals(Color.rgb(0, 137, 123), ((ShapeDrawable) listen.getBackground()).getPaint().getColor());
        Tab links = AppHost.find(activity.getWindow().getDecorView(), Tab.class).get(2);
        assertEquals(Color.rgb(55, 71, 79), ((ShapeDrawable) links.getBackground()).getPaint().getColor());

        // the station's own logo and the theme's background come from the back end
        TabHostProvider tabs = AppHost.find(activity.getWindow().getDecorView(), TabHostProvider.class).get(0);
        ContentLayout content = AppHost.find(activity.getWindow().getDecorView(), ContentLayout.class).get(0);
        // The logo and the background arrive after the tabs, so the test polls until the header
        // logo bitmap is 150 wide and the content background bitmap is 40 wide.
        AppHost.runUntil(activity, () -> headerLogoWidth(content) == 150
                && ((BitmapDrawable) content.getBackground()).getBitmap().getWidth() == 40);
        assertTrue(tabs.isShown());
        assertEquals(2, content.getChildCount());
    }

    /**
     * Finds the header logo as the ImageView with a bitmap whose layout width is two thirds of the
     * screen; on a 320-pixel-wide display this is 2*320/3 = 213, using integer division. It
     * returns -1 when nothing matches, which keeps the runUntil above waiting.
     */
    static int headerLogoWidth(ContentLayout content) {
        for (ImageView view : AppHost.find(content, ImageView.class)) {
            if (view.getDrawable() instanceof BitmapDrawable && view.getLayoutParams().width == 2 * view.getResources().getDisplayMetrics().widthPixels / 3) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
            }
        }
        return -1;
    }

    @Test
    public void withoutAStationsListItPlaysTheDefaultStation() throws Exception {
        // An empty temporary folder leaves no station list, so the activity falls back to a
        // built-in station with no now-playing data, two tabs and white tab text.
        AppHost.prepare(emptyBackEnd.getRoot().getPath());
        MainContainer activity = start();
        assertEquals("DEMOFM", activity.getSelectedRadioStation().getCallSign());
        assertEquals("Radio Player", activity.getSelectedRadioStation().getName());
        assertFalse(activity.isNowPlayingAvailable());
        assertEquals(List.of("Listen", "Links"), tabTitles(activity));
        for (TextView text : AppHost.find(activity.getWindow().getDecorView(), Tab.class)) {
            assertEquals(Color.WHITE, text.getCurrentTextColor());
        }
    }
}
