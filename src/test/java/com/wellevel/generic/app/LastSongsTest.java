/*
 * Starts the LastSongs activity and checks its volume stream, its ten adapter rows, and the log
 * line written when a row is clicked.
 */
package com.wellevel.generic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevel.generic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LastSongsTest {
    @Test
    public void listsTheTenSongsAndLogsTheClickedRow() {
        LastSongs activity = Robolectric.buildActivity(LastSongs.class).setup().get();
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        // getView builds row 3 straight from the adapter, so its artist, title and cover can be
        // read without a layout pass.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Metallica", ((TextView) row.findViewById(R.id.last_songs_item_textview_artist)).getText().toString());
        assertEquals("One", ((TextView) row.findViewById(R.id.last_songs_item_textview_title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.last_songs_item_imageview_cover)).getDrawable());

        // Clicking position 3 must log the position under the tag LoaderCustom. Only the first log
        // for that tag is checked, so no earlier line may use the tag.
        list.performItemClick(row, 3, list.getAdapter().getItemId(3));
        assertEquals("Item clicked: 3", ShadowLog.getLogsForTag("LoaderCustom").get(0).msg);
    }
}
