/*
 * Loads a bitmap from a URL on a background thread and sets it on an ImageView that may be
 * recycled. load clears the view, tags it with the requested URL and starts a task on the shared
 * thread pool. When the task ends, the bitmap is set only if the view's tag still equals that URL.
 */
package com.evdarix.discodangdut.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageView imageView;
    private final String url;

    private ImageTask(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    public static void load(ImageView imageView, String url) {
        // Clearing first keeps a recycled view from showing the previous item's image while the
        // new one loads.
        imageView.setImageDrawable(null);
        // The tag is set even for a null or empty URL, so any pending load for the view's older
        // URL no longer matches and is dropped.
        imageView.setTag(url);
        if (url != null && url.length() > 0) {
            // The thread-pool executor lets several images load at once instead of one after
            // another on the default serial executor.
            new ImageTask(imageView, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A read error gives null, as does an undecodable stream, and onPostExecute ignores
            // null, leaving the view blank.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Drops the result if the view has since been bound to another URL.
        if (bitmap != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
