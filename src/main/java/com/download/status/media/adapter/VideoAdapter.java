/*
 * Binds each path of the given list to an ImageView cell inflated from item_media, and makes the
 * cell's picture at bind time through the overridable picture method. The list is held, not
 * copied, so whoever changes it must notify the adapter for the grid to follow.
 */
package com.download.status.media.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.download.status.media.R;

import java.util.ArrayList;

/**
 * Grid of video files: one cell a path, in the list's order, showing the video's thumbnail.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<String> paths;

    public VideoAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    /**
     * The picture of the file at path; null when none can be made.
     */
    Bitmap picture(String path) {
        // MINI_KIND asks for the small thumbnail; a null result makes setImageBitmap clear the
        // cell.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds only while item_media's root is an ImageView; attachToRoot is false
        // because RecyclerView adds the view itself.
        return new ViewHolder((ImageView) LayoutInflater.from(activity)
                .inflate(R.layout.item_media, parent, false));
    }

    /**
     * The picture is rebuilt on the main thread at every bind, so a cell scrolled back into view
     * decodes its file again.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(picture(paths.get(position)));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Holds no fields; binding reaches the cell through itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
