package com.wellevel.generic.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.wellevel.generic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastSongsTest {
    @Test
    public void listsTheTenSongsWithArtistAndTitle() {
        LastSongs activity = Robolectric.buildActivity(LastSongs.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(3, null, list);
        assertEquals("Metallica", ((TextView) row.findViewById(R.id.last_songs_item_textview_artist)).getText().toString());
        assertEquals("One", ((TextView) row.findViewById(R.id.last_songs_item_textview_title)).getText().toString());
    }
}
