/*
 * Lists saved files through AlbumArtistListsAdapter in artist mode. onCreate binds the views, sets
 * up the bottom bar, ad and now-playing button, then attaches an empty adapter. Each onResume
 * reloads the artist query from DBManager and checks the ad-removed status. A null or empty result
 * shows the no-data label and clears the list's margins. Removing ads only hides the ad view here.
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

public class ArtistsActivity extends BaseActivity {

    RecyclerView recyclerView;
    AlbumArtistListsAdapter listsAdapter;
    AdView mAdView;
    BottomNavigationBar bottomNavigationBar;
    ImageButton nowplaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artists);
        initViews();

        super.setupBottomBarGlobal(bottomNavigationBar,1);
        super.setupAdViewGloabl(mAdView);
        // The base-class setup calls come after initViews, because they need the views it binds to
        // be non-null.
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
        // Back moves the task to the background rather than finishing, keeping this activity
        // alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing before the ad check means the empty-result margin reset happens even while
        // ads are still shown.
        refreshAdapter();
        validateAndRemoveAds();
    }

    private void validateAndRemoveAds() {
        if(mSharedPreferencesManager.getAdRemovedStatuss() != null){
            // Only the ad view is hidden; the list margins are left as they are.
            mAdView.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        RealmResults<CloudFiles> allFiles = DBManager.getAllSavedFilesForArtists();
        listsAdapter.setAllFiles(allFiles);
        // False selects artist mode in the adapter shared with the album screen.
        listsAdapter.setAlubum(false);
        listsAdapter.notifyDataSetChanged();
        TextView nofiles = findById(R.id.nodata);
        // The label is reset before each check, so a list that gains files hides it again on the
        // next resume.
        nofiles.setVisibility(View.INVISIBLE);

        if(allFiles == null){
            nofiles.setVisibility(View.VISIBLE);
            // The cast requires MarginLayoutParams from the parent layout; a different parent type
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins( 0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        }else{
            // A non-null result with size 0 gets the same treatment as null: the label is shown
            // and the margins are zeroed.
            if(allFiles.size() == 0){
                nofiles.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                params.setMargins( 0, 0, 0, 0);
                recyclerView.setLayoutParams(params);
            }
        }
    }
}
