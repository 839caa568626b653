/*
 * Keeps the running Application in a static field and builds one Volley ImageLoader on the first
 * call to getImageLoader. The loader uses a request queue made from the application context and a
 * bitmap cache keyed by URL. Later calls return the same loader.
 */
package com.jaldanex.findwag;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: one Volley request queue and the image loader that the group list's
 * icons go through.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                // LruCache's default sizeOf counts each entry as 1, so this holds 20 bitmaps, not
                // 20 bytes. A 21st distinct URL evicts the least recently used one.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
