/*
 * Focusable, clickable banner that shows a bitmap and opens its URL with an ACTION_VIEW intent
 * when clicked. onFinishInflate inflates the banner's own child layout into it and looks up the
 * ImageView, so setImageBitmap can only be used after inflation has finished. The background swaps
 * between the normal and focused colors on each focus change, so a color changed later shows only
 * at the next focus change.
 */
package com.wellevel.generic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellevel.generic.R;

public class AdBanner extends RelativeLayout implements View.OnClickListener {

    private final Context mContext;
    private ImageView mImageView;
    private String mUrl = "http://www.station.example/";

    private int mBackgroundColorNormal = Color.BLACK;
    private int mBackgroundColorFocused = 0xFFFF8C00;

    public AdBanner(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(mBackgroundColorNormal);
        setFocusable(true);
        setClickable(true);
        setOnClickListener(this);

        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.ad_banner, this);
        mImageView = (ImageView) findViewById(R.id.ad_imageview_banner);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        setBackgroundColor(focused ? mBackgroundColorFocused : mBackgroundColorNormal);
    }

    @Override
    public void onClick(View view) {
        // The intent is built on each click from the current URL, so setUrl takes effect at the
        // next click.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
        mContext.startActivity(intent);
    }

    public void setImageBitmap(Bitmap bm) {
        mImageView.setImageBitmap(bm);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getBackgroundColorNormal() {
        return mBackgroundColorNormal;
    }

    public void setBackgroundColorNormal(int backgroundColorNormal) {
        mBackgroundColorNormal = backgroundColorNormal;
    }

    public int getBackgroundColorFocused() {
        return mBackgroundColorFocused;
    }

    public void setBackgroundColorFocused(int backgroundColorFocused) {
        mBackgroundColorFocused = backgroundColorFocused;
    }

}
