/*
 * Fetches a Glide-cached copy of the image at a given key and blocks until the file is ready,
 * using either the newer or the older Glide download chain.
 */
package com.fenlenor.tjej.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageCacheUtils {

    public static File getCacheFileTo4x(Context context , String imageKey){
        // get() blocks the calling thread, and any failure during the download returns null after
        // the stack trace is printed.
        try {
            return Glide.with(context).downloadOnly().load(imageKey).submit().get();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static File getCacheFileTo3x(Context context , String imageKey){
        try {
            return Glide.with(context).load(imageKey).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }
}
