/*
 * Lets the user pick saved files and add them to the current playlist. onCreate binds the views
 * and sets up the bottom bar and ad through the base class. It then attaches an adapter that
 * starts empty. Each onResume reloads every saved file from DBManager into that adapter. When Add
 * is tapped, each file at a selected position is saved under the playlist id that AppManager
 * holds. The screen then opens PlayListItemsActivity and finishes. Back opens that same screen
 * without saving anything.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.AddToPlayListsItemAdapter;
import com.fenrotro.cloudmusic.utils.AppManager;

import io.realm.RealmResults;

import java.util.List;

public class AddToPlayListItemsActivity extends BaseActivity {

    RecyclerView recyclerView;
    AddToPlayListsItemAdapter listsAdapter;
    AdView mAdView;
    BottomNavigationBar bottomNavigationBar;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addplaylistitem);
        // initViews must run before the base-class setup calls and assignAdapter, because they
        // read the fields it fills; called later, those fields are still null.
        initViews();
        super.setupBottomBarGlobal(bottomNavigationBar, 0);
        super.setupAdViewGloabl(mAdView);
        assignAdapter();
        txtTitle.setText("Add Files");
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        txtTitle = findViewById(R.id.title);
        TextView back = findViewById(R.id.back);
        TextView add = findViewById(R.id.add);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddToPlayListItemsActivity.this, PlayListItemsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Integer> items = listsAdapter.getSelectedPos();
                // With nothing selected, nothing is saved and the screen stays open.
                if (items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        // Selected positions index into getAllFiles, and the loop index is the
                        // third argument: selecting rows 4 and 1, in that order, saves file 4 with
                        // 0 and file 1 with 1.
                        DBManager.saveFilesToPlaylists(listsAdapter.getAllFiles().get(items.get(i)), AppManager.getInstance().getPlaylistId(), i);
                    }
                    // Navigation happens only after every selected file has been saved, so the
                    // next screen reads the updated playlist.
                    Intent intent = new Intent(AddToPlayListItemsActivity.this, PlayListItemsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void assignAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // The adapter starts without data; onResume fills it, and onResume always runs after
        // onCreate.
        listsAdapter = new AddToPlayListsItemAdapter(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(listsAdapter);
    }

    private void refreshAdapter() {
        RealmResults<CloudFiles> allFiles = DBManager.getAllSavedFiles();
        listsAdapter.setAllFiles(allFiles);
        listsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Uses the default back behaviour, which finishes this screen, unlike the album and artist
        // screens.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps the list current with files saved while this screen was in the
        // background.
        refreshAdapter();
        validateAndRemoveAds();
    }

    private void validateAndRemoveAds() {
        // Any non-null status counts as ads removed, whatever its value.
        if(mSharedPreferencesManager.getAdRemovedStatuss() != null){
            mAdView.setVisibility(View.GONE);
        }
    }
}
