/*
 * Null-tolerant helpers that either scale an existing bitmap or decode one from raw bytes,
 * returning null when given null.
 */
package com.allemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtil
{
	public static Bitmap resizeBitmap(Bitmap bitmapOrg,int resizeWidth,int resizeHeight)
	{
		if(bitmapOrg==null)
		{
			return null;
		}
		// The final true asks for filtering while scaling, which smooths the result.
		return Bitmap.createScaledBitmap(bitmapOrg, resizeWidth, resizeHeight,true);
	}
	public static Bitmap createBitmapFromBytes(byte [] imgData)
	{
		if(imgData==null)
		{
			return null;
		}
		return BitmapFactory.decodeByteArray(imgData, 0, imgData.length);	
	}
}
