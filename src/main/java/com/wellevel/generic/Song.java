package com.wellevel.generic;

import android.graphics.Bitmap;

/**
 * This class is simply to handle the data.
 * Song information.
 */
public class Song {
		/**
		 * Public mutable fields with no accessors; callers read and assign them directly, none set
		 * by constructor.
		 */
		public int uniqueId;
		public String mTitle;
		public String mAlbum;
		public String mArtist;
		public String mYear;
		public String mBuyUrl;
		public String mAlbumTrack;
		public String mImageUrl;
		/**
		 * Nothing here fixes the unit or time base of this value.
		 */
		public long   mLastPlayed;
		public Bitmap mIcon;
}
