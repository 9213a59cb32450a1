/*
 * Lists every entry in the folder named by Share.DataToSave, newest first, and shows their
 * absolute paths in a two-column grid, or a message view when the list is empty. onResume and the
 * swipe-to-refresh gesture each start a LoadMediaRefresh task. Its background step lists and sorts
 * the folder, and its main-thread step swaps the finished list into arrayList and builds a new
 * MediaAdapter. LoadMedia does the same scan behind a progress dialog held in pd. Both tasks
 * toggle recyclerview and tv_msg, so findId must have bound them in onCreateView before a task
 * finishes.
 */
package com.download.status.media.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.status.media.R;
import com.download.status.media.Share;
import com.download.status.media.adapter.MediaAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SavedStoryFragment extends Fragment {

    /**
     * Root of the inflated layout; findId and the refresh layout lookup both search it, so it must
     * be assigned first.
     */
    View view;

    private ProgressDialog pd;

    private static final String WHATSAPP_STATUSES_LOCATION = "/WhatsApp/Media/.Statuses";
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerview;
    /**
     * Paths currently handed to the adapter; each finished task replaces the whole reference
     * rather than appending to it.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    private TextView tv_msg;
    MediaAdapter mediaAdapter;
    SwipeRefreshLayout refreshlayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_saved_story, container, false);

        // Runs after view is assigned, because it looks up children of the inflated layout.
        findId();
        refreshlayout = view.findViewById(R.id.refreshlayout);
        // A swipe starts a fresh scan; the task's onPostExecute turns the spinner off again.
        refreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadMediaRefresh().execute();
            }
        });

        return view;
    }

    /**
     * Binds the two views every task switches between: the grid and the empty message.
     */
    private void findId() {
        recyclerview = view.findViewById(R.id.recyclerview);
        tv_msg = view.findViewById(R.id.tv_msg);
    }

    @Override
    public void onResume() {
        // onResume follows onCreateView, so this also fills the grid on first display without any
        // swipe.
        super.onResume();
        new LoadMediaRefresh().execute();
    }

    /**
     * Scan with no dialog; the swipe spinner, when showing, is its only progress sign.
     */
    public class LoadMediaRefresh extends AsyncTask<Void, String, Void> {
        // Each scan fills its own list, which replaces arrayList on the main thread when the scan
        // ends, so the list that the grid shows never changes under it.
        private final ArrayList<String> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // listFiles returns null when the path is not a readable directory, so the null
                // check leaves list empty and the empty message is shown.
                File[] files = new File(Share.DataToSave).listFiles();
                if (files != null) {
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            // Sorts by descending modification time: with lhs modified at 200 and
                            // rhs at 100 it returns -1, so lhs comes first; equal times return 0.
                            return lhs.lastModified() > rhs.lastModified() ? -1 : lhs.lastModified() < rhs.lastModified() ? 1 : 0;
                        }
                    });
                    for (File file : files) {
                        list.add(file.getAbsolutePath());
                        // The check follows the add, so a cancelled task still records the current
                        // file before stopping.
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
            arrayList = list;
            try {
                // Also runs for scans started by onResume, where no spinner is showing;
                // setRefreshing(false) then changes nothing visible.
                if (refreshlayout != null) {
                    refreshlayout.setRefreshing(false);
                }
                if (arrayList.size() == 0) {
                    tv_msg.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    tv_msg.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    // Each finished scan builds a new adapter and a new two-column
                    // GridLayoutManager instead of updating the previous ones.
                    mediaAdapter = new MediaAdapter(getActivity(), arrayList);
                    recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    recyclerview.setAdapter(mediaAdapter);
                    mediaAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same scan as LoadMediaRefresh, but wrapped in an indeterminate dialog that the user cannot
     * dismiss.
     */
    public class LoadMedia extends AsyncTask<Void, String, Void> {
        private final ArrayList<String> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            // With cancelable off, the back key cannot close the dialog; only pd.cancel in
            // onPostExecute does.
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File[] files = new File(Share.DataToSave).listFiles();
                if (files != null) {
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return lhs.lastModified() > rhs.lastModified() ? -1 : lhs.lastModified() < rhs.lastModified() ? 1 : 0;
                        }
                    });
                    for (File file : files) {
                        list.add(file.getAbsolutePath());
                        if (isCancelled()) {
                            break;
                        }
                    }

                    if (list.size() == 0) {
                        Log.e("TAG", "length ad is zero : " + files.length);
                        tv_msg.setVisibility(View.VISIBLE);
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
            arrayList = list;
            try {
                if (pd != null) {
                    // Closes the dialog opened in onPreExecute before the views are switched.
                    pd.cancel();
                }
                if (arrayList.size() == 0) {
                    tv_msg.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    tv_msg.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    mediaAdapter = new MediaAdapter(getActivity(), arrayList);
                    recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    recyclerview.setAdapter(mediaAdapter);
                    mediaAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
