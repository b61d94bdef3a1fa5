/*
 * Decodes drawable resources once and hands back the same Bitmap on later calls. It builds the
 * loading spinner's frame array from that cache, and makes rounded-corner and resized bitmaps for
 * the layouts.
 */
package com.allemex.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solbetec.playercorelib.R;
import com.allemex.util.BitmapUtil;

import java.util.Hashtable;

/**
 * Drawable resources decoded once and kept, and the bitmap helpers of the layouts.
 */
public final class BitmapCache {
	/**
	 * The cache is keyed by resource id and shared by every caller; entries are only ever added,
	 * so a decoded bitmap stays for the life of the process.
	 */
	private static final Hashtable<Integer, Bitmap> sBitmaps = new Hashtable<Integer, Bitmap>();

	/**
	 * The spinner frames, in number order.
	 */
	private static final int[] LOADING_FRAMES = { R.drawable.loadinggraphic_0, R.drawable.loadinggraphic_1,
			R.drawable.loadinggraphic_2, R.drawable.loadinggraphic_3, R.drawable.loadinggraphic_4,
			R.drawable.loadinggraphic_5, R.drawable.loadinggraphic_6, R.drawable.loadinggraphic_7,
			R.drawable.loadinggraphic_8, R.drawable.loadinggraphic_9, R.drawable.loadinggraphic_10,
			R.drawable.loadinggraphic_11 };

	private static final float CORNER_RADIUS = 8f;

	private BitmapCache() {
	}

	/**
	 * Synchronized so the lookup and the put happen together, and two threads cannot both decode
	 * the same resource.
	 */
	public static synchronized Bitmap get(Context context, int resId) {
		Bitmap bitmap = sBitmaps.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			sBitmaps.put(resId, bitmap);
		}
		return bitmap;
	}

	public static Bitmap[] getLoadingPNG(Context context) {
		Bitmap[] frames = new Bitmap[LOADING_FRAMES.length];
		for (int i = 0; i < frames.length; i++) {
			// The frames come from the cache, so repeated calls return arrays that hold the same
			// Bitmap objects.
			frames[i] = get(context, LOADING_FRAMES[i]);
		}
		return frames;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return BitmapUtil.resizeBitmap(bitmap, width, height);
	}

	/**
	 * A copy of the bitmap with its corners rounded off.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// ARGB_8888 gives the output an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), CORNER_RADIUS, CORNER_RADIUS, paint);
		// The rounded rectangle, with an 8 px radius, is drawn first as a mask; SRC_IN then keeps
		// the source's pixels only where that mask was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
