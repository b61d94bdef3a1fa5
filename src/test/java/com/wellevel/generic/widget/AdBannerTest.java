/*
 * Builds an AdBanner by hand inside a plain activity and checks its image, its click, and its
 * background colour with and without focus. onFinishInflate is called directly because nothing
 * inflates the view; after it, the banner shows an image on a black background.
 */
package com.wellevel.generic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.wellevel.generic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    @Test
    public void showsItsImageOpensItsUrlAndMarksFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBanner banner = new AdBanner(activity, null);
        banner.onFinishInflate();
        ImageView image = banner.findViewById(R.id.ad_imageview_banner);
        assertNotNull(image.getDrawable());
        assertEquals(Color.BLACK, ((ColorDrawable) banner.getBackground()).getColor());

        // With a URL set, a click starts an ACTION_VIEW intent for exactly that URL.
        banner.setUrl("http://www.radiohost.example/offer");
        banner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.radiohost.example/offer", intent.getDataString());

        // Gaining focus switches the background to the highlight colour asserted below, and losing
        // focus puts black back.
        banner.onFocusChanged(true, View.FOCUS_DOWN, null);
        assertEquals(0xFFFF8C00, ((ColorDrawable) banner.getBackground()).getColor());
        banner.onFocusChanged(false, View.FOCUS_DOWN, null);
        assertEquals(Color.BLACK, ((ColorDrawable) banner.getBackground()).getColor());
    }
}
