package com.wellevel.generic.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevel.generic.R;

/**
 * Screen listing recent songs, backed by three parallel arrays that are indexed by the same row
 * position.
 */
public class LastSongs extends FragmentActivity {

    /**
     * ARTISTS, TITLES and IMAGES must keep the same length and order, and at least NB_ITEM entries
     * each, or getView will index past the end.
     */
    static final String[] ARTISTS = new String[] { "Queen", "Led Zeppelin", "Josh Groban", "Metallica",
            "Nirvana", "Michael Jackson", "John Lennon", "Vitas", "Guns N' Roses", "ABBA" };
    static final String[] TITLES = new String[] { "Bohemian Rhapsody", "Stairway to Heaven", "You Raise Me Up",
            "One", "Smells Like Teen Spirit", "Earth Song", "Imagine", "Crane's Crying", "Sweet Child O' Mine",
            "The Winner Takes It All" };
    static final int[] IMAGES = new int[] { R.drawable.img_cover_0, R.drawable.img_cover_1, R.drawable.img_cover_2,
            R.drawable.img_cover_3, R.drawable.img_cover_4, R.drawable.img_cover_0, R.drawable.img_cover_1,
            R.drawable.img_cover_2, R.drawable.img_cover_3, R.drawable.img_cover_4, };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
            SongListFragment list = new SongListFragment();
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

    /**
     * Hosts the song list; the adapter is set in onActivityCreated because getActivity() must be
     * available to build it.
     */
    public static class SongListFragment extends ListFragment implements AdapterView.OnItemClickListener {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText("No songs found.");
            setListAdapter(new EfficientAdapter(getActivity()));

            final ListView lv = getListView();
            // A transparent cache hint keeps the list background from being painted over during
            // scrolling.
            lv.setCacheColorHint(Color.TRANSPARENT);
            lv.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is the row position, because getItemId returns the position.
            Log.i("LoaderCustom", "Item clicked: " + id);
        }
    }

    private static class EfficientAdapter extends BaseAdapter {
        /**
         * Fixed row count; it must not exceed the length of the data arrays.
         */
        private static final int NB_ITEM = 10;
        private final Context mContext;
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mContext = context;
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is fixed.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return NB_ITEM;
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficent to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unnecessary calls to findViewById() on each row.
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with no parent, so layout params from the row's root element are not
                // applied.
                convertView = mInflater.inflate(R.layout.last_songs_item, null);

                // Creates a ViewHolder and store references to the three children
                // views.
                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.last_songs_item_imageview_cover);
                holder.artist = (TextView) convertView.findViewById(R.id.last_songs_item_textview_artist);
                holder.title = (TextView) convertView.findViewById(R.id.last_songs_item_textview_title);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // The cover is decoded from resources again on every bind, including recycled rows,
            // and is not cached.
            final Bitmap mIcon = BitmapFactory.decodeResource(mContext.getResources(),
                    IMAGES[position]);

            // Bind the data efficiently with the holder.
            holder.icon.setImageBitmap(mIcon);
            holder.artist.setText(ARTISTS[position]);
            holder.title.setText(TITLES[position]);

            return convertView;
        }

        static class ViewHolder {
            ImageView icon;
            TextView artist;
            TextView title;
        }
    }
}
