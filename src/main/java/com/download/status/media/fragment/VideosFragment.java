/*
 * Finds .mp4 files in the statuses folder under external storage, newest first, and shows their
 * paths in a two-column grid backed by VideoAdapter, or the ll_oops layout when none are found.
 * onResume and swipe-to-refresh each start LoadVideosRefresh. Its background step scans and
 * filters the folder, and its main-thread step publishes the list to the static videosList and
 * builds a new adapter. LoadVideos repeats that scan behind a progress dialog held in pd. The
 * watch_whatsapp button launches the app whose package is named in its click handler if that app
 * is installed, and otherwise opens its store listing.
 */
package com.download.status.media.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.download.status.media.R;
import com.download.status.media.adapter.VideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideosFragment extends Fragment {

    View view;

    private ProgressDialog pd;
    /**
     * Appended to the external storage root, followed by "/", to form the folder both tasks scan.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = "/WhatsApp/Media/.Statuses";
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerview;
    /**
     * Static, so every instance of this fragment shares it. Each load fills a list of its own and
     * puts it here when it ends.
     */
    static ArrayList<String> videosList = new ArrayList<>();
    /**
     * Layout shown in place of the grid when a scan finds no .mp4 files.
     */
    private LinearLayout  ll_oops;
    VideoAdapter videoAdapter;
    SwipeRefreshLayout refreshlayout;
    private Button watch_whatsapp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_videos, container, false);

        findId();
        refreshlayout = view.findViewById(R.id.refreshlayout);
        refreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadVideosRefresh().execute();
            }
        });

        // If the package is installed its launch intent is started; any failure there, such as a
        // null launch intent, reaches the outer catch and is only printed.
        watch_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (appInstalledOrNot("com.whatsapp")) {
                        Intent LaunchIntent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage("com.whatsapp");
                        startActivity(LaunchIntent);
                    } else {
                        try {
                            // A market: URI needs a store app to handle it; without one,
                            // ActivityNotFoundException falls through to the web listing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    private void findId() {
        recyclerview = view.findViewById(R.id.recyclerview);
        ll_oops = view.findViewById(R.id.ll_oops);
        watch_whatsapp = view.findViewById(R.id.watch_whatsapp);
    }

    /**
     * Probes the package with getPackageInfo: a successful lookup gives true, while
     * NameNotFoundException or any other exception from the lookup gives false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            // Only whether this call throws matters; the returned info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        } catch (Exception ignored) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume.
        new LoadVideosRefresh().execute();
    }


    /**
     * Scan with no dialog, started by onResume and by the swipe gesture.
     */
    public class LoadVideosRefresh extends AsyncTask<Void, String, Void> {
        private final ArrayList<String> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // For a storage root of /storage/emulated/0 this lists /storage/emulated/0
                // followed by WHATSAPP_STATUSES_LOCATION and "/"; a null result leaves list empty.
                File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + WHATSAPP_STATUSES_LOCATION + "/").listFiles();
                if (files != null) {
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            // Descending modification time: a file modified at 200 sorts before
                            // one modified at 100.
                            return lhs.lastModified() > rhs.lastModified() ? -1 : lhs.lastModified() < rhs.lastModified() ? 1 : 0;
                        }
                    });
                    for (File file : files) {

                        // Filtering happens after sorting, so kept files stay newest first; the
                        // suffix test is case-sensitive, so "a.mp4" is kept and "a.MP4" is
                        // skipped.
                        if (file.getName().endsWith(".mp4")) {
                            list.add(file.getAbsolutePath());
                        }
                        // Checked after each file, so a cancelled scan stops early and publishes
                        // only what it has gathered.
                        if (isCancelled()) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Assigned on the main thread, so the adapter receives a list that no background scan
            // writes to afterwards.
            videosList = list;
            try {
                // Clears the spinner left by a swipe; for scans started by onResume it has no
                // visible effect.
                if (refreshlayout != null) {
                    refreshlayout.setRefreshing(false);
                }
                if (videosList.size() == 0) {
                    ll_oops.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    ll_oops.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    // A new adapter and grid manager are built on each finished scan rather than
                    // updating the old ones.
                    videoAdapter = new VideoAdapter(getActivity(), videosList);
                    recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    recyclerview.setAdapter(videoAdapter);
                    videoAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Same scan and filter as LoadVideosRefresh, but wrapped in an indeterminate dialog the user
     * cannot dismiss.
     */
    public class LoadVideos extends AsyncTask<Void, String, Void> {
        private final ArrayList<String> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            // With cancelable off, only pd.cancel in onPostExecute closes the dialog.
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + WHATSAPP_STATUSES_LOCATION + "/").listFiles();
                if (files != null) {
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return lhs.lastModified() > rhs.lastModified() ? -1 : lhs.lastModified() < rhs.lastModified() ? 1 : 0;
                        }
                    });
                    for (File file : files) {

                        // The same case-sensitive .mp4 filter as the refresh task, so both tasks
                        // produce the same list for the same folder.
                        if (file.getName().endsWith(".mp4")) {
                            list.add(file.getAbsolutePath());
                        }
                        if (isCancelled()) {
                            break;
                        }
                    }

                    if (list.size() == 0) {
                        ll_oops.setVisibility(View.VISIBLE);
                        recyclerview.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            videosList = list;
            try {
                // Closes the dialog from onPreExecute before the empty-state layout or the grid is
                // shown.
                if (pd != null) {
                    pd.cancel();
                }
                if (videosList.size() == 0) {
                    ll_oops.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    ll_oops.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    videoAdapter = new VideoAdapter(getActivity(), videosList);
                    recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    recyclerview.setAdapter(videoAdapter);
                    videoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
