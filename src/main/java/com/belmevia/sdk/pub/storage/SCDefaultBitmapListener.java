package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;

/**
 * Provides default implementation of BitmapListener and provides
 * protected method onBitmapLoaded(), that will be called as soon
 * as a remote bitmap was loaded.
 *
 */
public class SCDefaultBitmapListener implements SCBitmapManager.IBitmapListener {

    private boolean _isLoaded;
    private Bitmap _bitmap;

    protected void onBitmapLoaded(Bitmap bmp, String uriString){

    }

    @Override
    public final void onRemoteBitmapLoaded(Bitmap bmp, String uriString) {
        _isLoaded = true;
        _bitmap = bmp;
        onBitmapLoaded(bmp, uriString);
    }

    @Override
    public int getDefaultPictureResource(){
        return 0;
    }

    @Override
    public void onProfileBitmapLoaded() {

    }

    public Bitmap getLoadedBitmap(){
        return _bitmap;
    }
}
