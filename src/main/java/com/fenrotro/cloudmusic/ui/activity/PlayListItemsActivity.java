/*
 * Shows the items of the playlist that AppManager currently holds, titled with that playlist's
 * name, and lets the user delete items by swiping. onCreate builds the views and an empty adapter.
 * onResume calls refreshAdapter, which reloads the items from DBManager by playlist id and shows
 * or hides the no-data label. The swipe Delete button removes the item at its position through
 * AppManager and then reloads. Back, the system back key and Add each start another screen and
 * finish this one.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.database.PlaylistsItems;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.PlayListsItemAdapter;
import com.fenrotro.cloudmusic.utils.AppManager;

import io.realm.RealmResults;

import java.util.List;

public class PlayListItemsActivity extends BaseActivity {

    RecyclerView recyclerView;
    PlayListsItemAdapter listsAdapter;
    AdView mAdView;
    /**
     * Filled by refreshAdapter. The Delete handler reads items from it by position, so it must
     * match what the adapter shows.
     */
    RealmResults<PlaylistsItems> allFiles;
    RecyclerItemTouchHelper swipeHelper;
    BottomNavigationBar bottomNavigationBar;
    TextView txtTitle;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addplaylistitem);


        initViews();

        txtTitle.setText(AppManager.getInstance().getPlaylistName());
        super.setupBottomBarGlobal(bottomNavigationBar,0);
        super.setupAdViewGloabl(mAdView);

        // The adapter starts without data; the first load happens in onResume, which runs after
        // onCreate.
        assignAdapter();
    }


    private void initViews(){

        recyclerView = findViewById(R.id.recyclerView);
        mAdView= findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        txtTitle = findViewById(R.id.title);
        TextView txtBack = findViewById(R.id.back);

        TextView txtAdd = findViewById(R.id.add);
        txtBack.setText("Back");
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayListItemsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();


            }
        });
        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayListItemsActivity.this, AddToPlayListItemsActivity.class);
                startActivity(intent);
                finish();


            }
        });
        // Each swiped row gets one red Delete button.
        swipeHelper = new RecyclerItemTouchHelper(this,recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        "Delete",
                        R.drawable.unhide,
                        Color.parseColor("#ff0000"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.e("CLICK DELETE",  String.valueOf(pos));
                                // allFiles was loaded by refreshAdapter in onResume, so pos
                                // indexes the same list the adapter shows, and the list is
                                // reloaded right after the delete.
                                PlaylistsItems item = allFiles.get(pos);
                                AppManager.getInstance().deleteItemsFromPlaylist(item);
                                refreshAdapter();
                            }

                        }

                ));

            }
        };
    }

    private void assignAdapter(){

        LinearLayoutManager manager = new LinearLayoutManager(this);
        listsAdapter = new PlayListsItemAdapter(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(listsAdapter);


    }

    private void refreshAdapter(){

        allFiles = DBManager.getAllSavedPlaylistsItems(AppManager.getInstance().getPlaylistId());

        listsAdapter.setAllFiles(allFiles);
        listsAdapter.notifyDataSetChanged();

        // The label is hidden first and shown again only when the query returned null or no rows:
        // 0 items shows it, while 3 items keep it hidden.
        TextView txtNoData = findById(R.id.nodata);
        txtNoData.setVisibility(View.INVISIBLE);

        if(allFiles == null){
            txtNoData.setVisibility(View.VISIBLE);
        }
        else{
            if(allFiles.size() == 0){
                txtNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back always goes to MainActivity and finishes this screen, instead of returning to whichever
     * screen opened it.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapter();

        validateAndRemoveAds();
    }

    private void validateAndRemoveAds() {
        // Any non-null removal status hides the banner and sets the list's margins to zero.
        if (mSharedPreferencesManager.getAdRemovedStatuss() != null) {
            mAdView.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0,0,0,0);
            recyclerView.setLayoutParams(params);
        }
    }
}
