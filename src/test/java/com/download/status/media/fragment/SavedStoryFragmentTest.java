/*
 * Runs the saved stories fragment against real files in Share.DataToSave. Every file, whatever its
 * type, must be listed newest first by modified time, with one grid cell each. The tests also
 * cover a pull that rescans and stops the spinner, an emptied folder swapping the grid for the
 * message, overlapping scans adding no duplicates, and LoadMedia showing a progress dialog until
 * its result arrives.
 */
package com.download.status.media.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.download.status.media.AppTest;
import com.download.status.media.R;
import com.download.status.media.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedStoryFragmentTest extends AppTest {

    private final File saved = new File(Share.DataToSave);
    private SavedStoryFragment fragment;
    private RecyclerView grid;

    private void startScreen() {
        fragment = (SavedStoryFragment) start().getSupportFragmentManager().findFragmentById(R.id.saved_stories);
        grid = fragment.getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void listsEveryStoryNewestFirstAndRefreshes() throws Exception {
        File image = file(saved, "story.png", 2000000);
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Writing the PNG moved its time to now, so it is set back to 2000000 to fall between
        // notes.txt and clip.mp4.
        image.setLastModified(2000000);
        File video = file(saved, "clip.mp4", 1000000);
        File other = file(saved, "notes.txt", 3000000);
        startScreen();
        // The expected order is notes.txt (3000000), story.png (2000000), clip.mp4 (1000000).
        assertEquals(Arrays.asList(other.getAbsolutePath(), image.getAbsolutePath(), video.getAbsolutePath()),
                fragment.arrayList);
        // getChildCount counts laid-out cells, so it matches the list only while every cell fits
        // on screen.
        assertEquals(3, grid.getChildCount());
        // The image's cell shows the image itself.
        ImageView cell = (ImageView) grid.findViewHolderForAdapterPosition(1).itemView;
        // Width 4 is that of the bitmap written above, which shows the file was decoded as an
        // image.
        assertEquals(4, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        assertFalse(activity.findViewById(R.id.tv_msg).isShown());

        File newest = file(saved, "newest.jpg", 4000000);
        pullToRefresh(fragment.refreshlayout);
        // newest.jpg at 4000000 is later than every other story, so it must come first.
        assertEquals(newest.getAbsolutePath(), fragment.arrayList.get(0));
        assertEquals(4, grid.getChildCount());
        assertFalse(fragment.refreshlayout.isRefreshing());

        // Overlapping scans: each story is still listed once.
        resumeAndPullDuringTheScan(fragment.refreshlayout);
        assertEquals(4, fragment.arrayList.size());
        assertEquals(4, grid.getChildCount());
    }

    @Test
    public void showsMessageWhenNothingIsSaved() throws Exception {
        File story = file(saved, "story.jpg", 1000000);
        startScreen();
        assertTrue(grid.isShown());

        // Deleting the only story leaves the folder empty for the pull's scan.
        story.delete();
        pullToRefresh(fragment.refreshlayout);
        assertTrue(activity.findViewById(R.id.tv_msg).isShown());
        assertFalse(grid.isShown());
    }

    @Test
    public void loadMediaScansBehindALoadingDialog() throws Exception {
        startScreen();
        File story = file(saved, "story.jpg", 1000000);
        // The file is made after start, so only this scan can list it; its background step runs
        // inside execute, but its result waits for idle.
        fragment.new LoadMedia().execute();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog is up before the result is delivered.
        assertTrue(dialog.isShowing());

        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(story.getAbsolutePath()), fragment.arrayList);
        assertTrue(grid.isShown());
    }
}
