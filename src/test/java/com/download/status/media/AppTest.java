/*
 * Base for the screen tests: setUp empties the saved folder and makes AsyncTasks run inline. A
 * test places dated files with file, calls start, then uses pullToRefresh or
 * resumeAndPullDuringTheScan to make the fragments scan again.
 */
package com.download.status.media;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as the launcher does. Each AsyncTask's background work runs as soon as it
 * is executed; its result comes when the main looper idles. Share.DataToSave keeps its folder
 * from test to test, as on a phone, so each test starts with it empty.
 */
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File[] saved = new File(Share.DataToSave).listFiles();
        // listFiles gives null while the folder does not exist yet, as before any story is saved.
        if (saved != null) {
            for (File file : saved) {
                file.delete();
            }
        }
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup() stops after resume; results of the scans started by then are queued on the main
        // looper and are delivered by this idle.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves the screen and comes back, then pulls the refresh layout before the resume scans
     * run: the scans overlap, as when a swipe comes while a scan is still going.
     */
    protected void resumeAndPullDuringTheScan(SwipeRefreshLayout layout) {
        List<Runnable> scans = new ArrayList<>();
        // The executor stays overridden after this, so any AsyncTask executed later in the same
        // test is only added to this list and never runs.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        controller.pause().resume().postResume();
        pullToRefresh(layout);
        scans.forEach(Runnable::run);
        idle();
    }

    protected static File file(File dir, String name, long lastModified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        // Tests use these times to fix the expected newest-first order; writing to the file
        // afterwards replaces the time.
        file.setLastModified(lastModified);
        return file;
    }

    /** Pulls the refresh layout down, as a swipe does. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        // setRefreshing does not call the listener, so the private listener the fragment
        // registered is fetched and called, as a swipe would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
    }
}
