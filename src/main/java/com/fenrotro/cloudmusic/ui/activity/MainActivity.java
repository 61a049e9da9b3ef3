/*
 * Shows the playlists saved in the local Realm database, lets the user add one through a name
 * dialog, and lets them delete one by swiping to a Delete button. onCreate sets up an empty
 * adapter, and onResume fills it through refreshAdapter, which also shows or hides the no-data
 * label. A deletion restarts this activity without animation so the list is built again, and Back
 * sends the task to the background instead of finishing.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quavoza.DialogUtils;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.database.Playlists;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.PlayListsAdapter;

import io.realm.RealmResults;

import java.util.List;

public class MainActivity extends BaseActivity {

    BottomNavigationBar bottomNavigationBar;
    Dialog playListDialog;
    RecyclerView recyclerView;
    TextView add;
    ImageButton nowplaying;
    AdView mAdView;
    PlayListsAdapter listsAdapter;
    /**
     * Latest playlist query result, set by refreshAdapter; swipe-delete looks rows up in it by
     * position, so it must match what the adapter shows.
     */
    RealmResults<Playlists> allFiles;
    RecyclerItemTouchHelper swipeHelper;
    EditText textPlayListName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlists);
        initViews();
        super.setupBottomBarGlobal(bottomNavigationBar, 0);
        super.setupAdViewGloabl(mAdView);
        super.setupNowPlayingButton(nowplaying);
        // The adapter starts empty; onResume, which always follows onCreate, loads the playlists.
        assignAdapter();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        add = findViewById(R.id.add);
        nowplaying = findViewById(R.id.nowplaying);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddToPlaylists();
            }
        });
        // Each swiped row gets one red Delete button.
        this.swipeHelper = new RecyclerItemTouchHelper(this, recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new RecyclerItemTouchHelper.UnderlayButton(
                        "Delete",
                        R.drawable.unhide,
                        Color.parseColor("#ff0000"),
                        new RecyclerItemTouchHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.e("CLICK DELETE", String.valueOf(pos));
                                // Deletes the playlist at the tapped row by its file id, then
                                // starts a new MainActivity and finishes this one.
                                // overridePendingTransition(0, 0) removes the animation, so the
                                // list just appears reloaded.
                                DBManager.deletePlaylists(allFiles.get(pos).getFileid());

                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        }
                ));
            }
        };
    }

    private void assignAdapter() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listsAdapter = new PlayListsAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listsAdapter);
    }

    @Override
    public void onBackPressed() {
        // Keeps this activity alive and moves the whole task to the background instead of closing
        // the screen.
        moveTaskToBack(true);
    }


    /**
     * Opens a dialog with a name field. A blank name is ignored and the dialog stays open; a
     * non-empty name is saved with an id from DBManager.getAutoID(), and the list is refreshed.
     */
    protected void AddToPlaylists() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_dialog_custom_layout, null);
        textPlayListName = layout.findViewById(R.id.txt_playlist_name);

        playListDialog = DialogUtils.createCustomDialog(this,
                "Enter play list name",
                layout,
                "Cancel",
                "Add",
                false,
                new DialogUtils.DialogListener() {
                    @Override
                    public void onPositiveButton() {
                        if (!textPlayListName.getText().toString().equalsIgnoreCase("")) {
                            playListDialog.dismiss();
                            DBManager.savePlaylistName(textPlayListName.getText().toString(), DBManager.getAutoID());
                            refreshAdapter();
                        }
                    }

                    @Override
                    public void onNegativeButton() {
                        playListDialog.dismiss();
                    }
                });
        // Shows the dialog only when it is not already showing, then puts the cursor in the name
        // field.
        if(playListDialog!=null && !playListDialog.isShowing()){
            playListDialog.show();
            textPlayListName.requestFocus();
        }

    }
    private void refreshAdapter(){
        allFiles = DBManager.getAllSavedPlaylists();
        listsAdapter.setAllPlaylists(allFiles);
        listsAdapter.notifyDataSetChanged();
        // The label is hidden first and shown again only when the query gives null or no rows;
        // INVISIBLE keeps its space in the layout.
        TextView nodata = findById(R.id.nodata);
        nodata.setVisibility(View.INVISIBLE);
        if(allFiles ==null || allFiles.size() ==0){
            nodata.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapter();
        validateAndRemoveAds();

    }

    /**
     * Any non-null ad-removed status hides the banner and sets the list's margins to zero; this
     * runs on every resume.
     */
    private void validateAndRemoveAds() {
        if (mSharedPreferencesManager.getAdRemovedStatuss() != null) {
            mAdView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        }
    }
}
