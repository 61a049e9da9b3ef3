/*
 * Lists saved files through AlbumArtistListsAdapter in album mode. onCreate binds the views, sets
 * up the bottom bar, ad and now-playing button, then attaches an empty adapter. Each onResume
 * reloads the album query from DBManager. It also shows a no-data label when the result is null or
 * empty. When the ad-removed status is set, the ad is hidden and the list's margins are cleared.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.AlbumArtistListsAdapter;

import io.realm.RealmResults;

public class AlbumsActivity extends BaseActivity {

    RecyclerView recyclerView;
    AlbumArtistListsAdapter listsAdapter;
    AdView mAdView;
    BottomNavigationBar bottomNavigationBar;
    ImageButton nowplaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);
        initViews();

        super.setupBottomBarGlobal(bottomNavigationBar,3);
        super.setupAdViewGloabl(mAdView);

        super.setupNowPlayingButton(nowplaying);

        assignAdapter();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        nowplaying = findViewById(R.id.nowplaying);
    }

    private void assignAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        listsAdapter = new AlbumArtistListsAdapter(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(listsAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen stays
        // alive underneath.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapter();
        validateAndRemoveAds();
    }

    private void refreshAdapter() {
        RealmResults<CloudFiles> allFiles = DBManager.getAllSavedFilesForAlbums();
        listsAdapter.setAllFiles(allFiles);
        // The same adapter class serves the artist screen; this flag is the only setting that
        // differs here.
        listsAdapter.setAlubum(true);
        listsAdapter.notifyDataSetChanged();

        TextView nofiles = findById(R.id.nodata);
        // The label is reset on every refresh, so it shows only while the current result is null
        // or has size 0.
        nofiles.setVisibility(View.INVISIBLE);

        if(allFiles == null){
            nofiles.setVisibility(View.VISIBLE);
        }else{
            if(allFiles.size() == 0){
                nofiles.setVisibility(View.VISIBLE);
            }
        }
    }

    private void validateAndRemoveAds() {
        if(mSharedPreferencesManager.getAdRemovedStatuss() != null){
            mAdView.setVisibility(View.GONE);
            // The cast needs the parent layout to supply MarginLayoutParams, otherwise a
            // ClassCastException is thrown.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins( 0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        }
    }
}
