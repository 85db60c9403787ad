/*
 * Holds values shared by the playback service: intent action strings, the foreground notification
 * id, and a helper that loads the launcher icon as default album art.
 */
package com.evdarix.discodangdut.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdarix.discodangdut.R;

public class Constants {

    public static Bitmap getDefaultAlbumArt(Context context) {
        // Decoding failures, including thrown Errors such as running out of memory, are swallowed,
        // so callers must handle a null result.
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher, options);
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Each action is a distinct package-qualified string that intents use to select a service
     * command.
     */
    public interface ACTION {
        String MAIN_ACTION = "com.evdarix.discodangdut.services.main";
        String INIT_ACTION = "com.evdarix.discodangdut.services.init";
        String PREV_ACTION = "com.evdarix.discodangdut.services.prev";
        String PLAY_ACTION = "com.evdarix.discodangdut.services.play";
        String NEXT_ACTION = "com.evdarix.discodangdut.services.next";
        String STARTFOREGROUND_ACTION = "com.evdarix.discodangdut.services.startforeground";
        String STOPFOREGROUND_ACTION = "com.evdarix.discodangdut.services.stopforeground";
    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 111;
    }
}
