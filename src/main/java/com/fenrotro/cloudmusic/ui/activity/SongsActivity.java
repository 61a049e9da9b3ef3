/*
 * Lists saved cloud files from the local database and lets the user delete one by swiping or
 * choose several to download. onResume reloads the list from DBManager into SongsListsAdapter and
 * registers a download listener with the AppManager singleton that refreshes rows on the UI
 * thread; onPause clears it so callbacks stop while the screen is paused. The download text view
 * also acts as a mode toggle: the first tap turns on selection in the adapter, the second starts a
 * download for each selected position and turns selection off.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.SongsListsAdapter;
import com.fenrotro.cloudmusic.ui.listeners.DownloadFilesListener;
import com.fenrotro.cloudmusic.utils.AppManager;

import io.realm.RealmResults;

import java.util.List;

import okhttp3.ResponseBody;

public class SongsActivity extends BaseActivity {

    TextView download;
    RecyclerView recyclerView;
    SongsListsAdapter listsAdapter;
    BottomNavigationBar bottomNavigationBar;
    ImageButton nowplaying;
    RecyclerItemTouchHelper swipeHelper;
    /**
     * Set by refreshAdapter on each resume; swipe positions index into these results, so they must
     * match what the adapter shows.
     */
    RealmResults<CloudFiles> allFiles;
    com.google.android.gms.ads.AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songs);

        initViews();

        super.setupNowPlayingButton(nowplaying);
        super.setupBottomBarGlobal(bottomNavigationBar, 2);
        super.setupAdViewGloabl(mAdView);
        assignAdapter();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        nowplaying = findViewById(R.id.nowplaying);
        // The toggle mode is read back from this text, so it must start as "Download".
        download = findById(R.id.download);
        download.setText("Download");


        // Adds one red Delete button beneath each swiped row.
        swipeHelper = new RecyclerItemTouchHelper(this, recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new RecyclerItemTouchHelper.UnderlayButton(
                        "Delete",
                        R.drawable.unhide,
                        Color.parseColor("#ff0000"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.e("CLICK DELETE", String.valueOf(pos));
                                // pos indexes the results loaded on the last resume, the same list
                                // handed to the adapter.
                                CloudFiles cloudFiles = allFiles.get(pos);
                                AppManager.getInstance().deleteItemsFromFiles(cloudFiles, SongsActivity.this);
                                // Relaunching this activity and finishing the current one rebuilds
                                // the list from the database; the zero transitions hide the swap.
                                Intent hide = new Intent(SongsActivity.this, SongsActivity.class);
                                startActivity(hide);
                                finish();
                                overridePendingTransition(0, 0);

                            }
                        }
                ));
            }
        };

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mode is decided by the text alone: "Download" (any case) enters selection mode,
                // and any other text, including "Accept[2]", means accept.
                if (download.getText().toString().equalsIgnoreCase("Download")) {
                    download.setText("Accept");
                    listsAdapter.setDownloadEnabled(true);
                    listsAdapter.notifyDataSetChanged();
                } else {
                    // Selected entries are positions in the adapter's file list; for example,
                    // positions 0 and 3 start downloads for those two files, while an empty
                    // selection only resets the mode.
                    Integer count = listsAdapter.getSelectedPos().size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            CloudFiles files = listsAdapter.getAllFiles().get(listsAdapter.getSelectedPos().get(i));
                            AppManager.getInstance().validateAndStartDownloads(files.getFileid(), files.getCloudtype(), SongsActivity.this);
                        }
                    }
                    download.setText("Download");
                    listsAdapter.setDownloadEnabled(false);
                    listsAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    public
    void updateDownloadText() {
        // Example: three selected items give "Accept[3]", none gives "Accept"; either way the text
        // is not "Download", so the next tap stays an accept.
        Integer count = listsAdapter.getSelectedPos().size();
        if (count == 0) {
            download.setText("Accept");
        } else
            download.setText("Accept[" + count + "]");
    }

    private void assignAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listsAdapter = new SongsListsAdapter(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(listsAdapter);

    }

    private
    void refreshAdapter() {

        allFiles = DBManager.getAllSavedFiles();
        listsAdapter.setAllFiles(allFiles);
        listsAdapter.notifyDataSetChanged();

        // The empty-state view is hidden first and shown again only when the query returned null
        // or no rows.
        TextView noData = findById(R.id.nodata);
        noData.setVisibility(View.INVISIBLE);
        if (allFiles == null || allFiles.size() == 0)
            noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        this.moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapter();
        validateAndRemoveAds();
        // Download events may arrive off the main thread, so each handler posts its row refresh
        // through runOnUiThread.
        AppManager.getInstance().setDownloadStatusCallback(new DownloadFilesListener() {
            @Override
            public void downloadSuccess(ResponseBody responseBody, int cloudtype, String fileId, String localFileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listsAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void downloadFailed(int cloudtype, String fileId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listsAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void downloadStarted(int cloudtype, String fileId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listsAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private
    void validateAndRemoveAds() {

        String isadremoved = mSharedPreferencesManager.getAdRemovedStatuss();
        if (isadremoved != null) {
            mAdView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            // With the banner gone, the list's margins are cleared so it fills that space.
            params.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(params);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback keeps download events from refreshing this adapter while the
        // screen is paused; onResume registers a new one.
        AppManager.getInstance().setDownloadStatusCallback(null);
    }
}
