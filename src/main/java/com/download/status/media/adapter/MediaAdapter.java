/*
 * Reuses VideoAdapter's cells and binding, and changes only how a cell's picture is made.
 */
package com.download.status.media.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * Grid of saved stories: a video shows its thumbnail, any other file is decoded as an image.
 */
public class MediaAdapter extends VideoAdapter {

    public MediaAdapter(Activity activity, ArrayList<String> paths) {
        super(activity, paths);
    }

    @Override
    Bitmap picture(String path) {
        // The suffix test is case-sensitive, so "CLIP.MP4" goes to decodeFile instead.
        return path.endsWith(".mp4") ? super.picture(path) : BitmapFactory.decodeFile(path);
    }
}
