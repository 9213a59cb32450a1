/*
 * Runs the status videos fragment against files placed in a statuses folder under external
 * storage. Only names ending in lowercase ".mp4" belong in the static videosList, newest first by
 * modified time, with one grid cell each. Further tests cover refresh, the oops view replacing the
 * grid, overlapping scans adding no duplicates, and the LoadVideos progress dialog. The last test
 * checks where the open button leads, depending on what the package manager can resolve.
 */
package com.download.status.media.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.download.status.media.AppTest;
import com.download.status.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest extends AppTest {

    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    private VideosFragment fragment;
    private RecyclerView grid;

    private void startScreen() {
        fragment = (VideosFragment) start().getSupportFragmentManager().findFragmentById(R.id.videos);
        grid = fragment.getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void listsStatusVideosNewestFirstAndRefreshes() throws Exception {
        File older = file(statuses, "older.mp4", 1000000);
        File newer = file(statuses, "newer.mp4", 2000000);
        // upper.MP4 and photo.jpg are newer than both videos but must stay out of the list.
        file(statuses, "upper.MP4", 3000000);
        file(statuses, "photo.jpg", 4000000);
        // A video that the retriever can read, for its thumbnail.
        String path = newer.getAbsolutePath();
        // Registering a size, a duration and a frame for this path lets the thumbnail call return
        // a bitmap for newer.mp4.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "6");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "6");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888));
        startScreen();
        // videosList is static and read without an instance; the order is newer.mp4 (2000000),
        // then older.mp4 (1000000).
        assertEquals(Arrays.asList(path, older.getAbsolutePath()), VideosFragment.videosList);
        assertEquals(2, grid.getChildCount());
        ImageView cell = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 is newer.mp4, the only video given a frame.
        assertNotNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
        assertFalse(activity.findViewById(R.id.ll_oops).isShown());

        File newest = file(statuses, "newest.mp4", 5000000);
        pullToRefresh(fragment.refreshlayout);
        // newest.mp4 at 5000000 goes before both older videos.
        assertEquals(Arrays.asList(newest.getAbsolutePath(), path, older.getAbsolutePath()),
                VideosFragment.videosList);
        assertEquals(3, grid.getChildCount());
        assertFalse(fragment.refreshlayout.isRefreshing());

        // Overlapping scans: each video is still listed once.
        resumeAndPullDuringTheScan(fragment.refreshlayout);
        assertEquals(3, VideosFragment.videosList.size());
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void showsOopsWhenNoVideoIsLeft() throws Exception {
        File video = file(statuses, "video.mp4", 1000000);
        file(statuses, "photo.jpg", 2000000);
        startScreen();
        assertTrue(grid.isShown());

        // photo.jpg remains, but with no video left the oops view must still replace the grid.
        video.delete();
        pullToRefresh(fragment.refreshlayout);
        assertTrue(activity.findViewById(R.id.ll_oops).isShown());
        assertFalse(grid.isShown());
    }

    @Test
    public void loadVideosScansBehindALoadingDialog() throws Exception {
        startScreen();
        // Made after start, so only this scan can list it.
        File video = file(statuses, "video.mp4", 1000000);
        fragment.new LoadVideos().execute();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(video.getAbsolutePath()), VideosFragment.videosList);
        assertTrue(grid.isShown());
    }

    @Test
    public void openButtonOpensTheStoreListingOrTheInstalledApp() {
        startScreen();
        // Not installed: the market listing.
        activity.findViewById(R.id.watch_whatsapp).performClick();
        // With no launcher activity for the package, the click opens the market link; by default,
        // starting an activity here is not checked against what resolves.
        assertEquals("market://details?id=com.whatsapp",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Not installed and no store app: the web listing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checks on, the market intent has no handler, so the click must fall back to the
        // https listing, which the browser registered here can resolve.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed because implicit activity intents match only filters that
        // carry it.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("browser", "browser.Main");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
        activity.findViewById(R.id.watch_whatsapp).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Installed: the app itself.
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        packages.addActivityIfNotPresent(main);
        // The package now has an ACTION_MAIN and CATEGORY_LAUNCHER activity, so the click starts
        // that component instead of either listing.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        activity.findViewById(R.id.watch_whatsapp).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
