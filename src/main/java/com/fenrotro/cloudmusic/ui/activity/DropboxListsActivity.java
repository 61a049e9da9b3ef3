/*
 * Lists the entries of one Dropbox folder, keeping folders and files with a supported audio
 * extension, and lets the user pick files to save to the local database. With no "cursor" extra,
 * onCreate resolves an access token from the Dropbox Auth result or stored preferences, then
 * fetches the listing or starts OAuth; with a cursor it fetches straight away. onPause sets a flag
 * so onResume can look for the token again after the user returns. Saving runs one file at a time:
 * addFilesToDB asks for a stream link for one key and calls itself from the callback until the
 * queue is done.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.google.android.gms.ads.AdView;
import com.fenrotro.cloudmusic.Config;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseMetadataDropBox;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.CloudListsAdapter;
import com.fenrotro.cloudmusic.ui.listeners.DropboxDeltaListeners;
import com.fenrotro.cloudmusic.ui.listeners.DropboxMetaListeners;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class DropboxListsActivity extends BaseActivity {

    BottomNavigationBar bottomNavigationBar;
    RecyclerView recyclerView;
    CloudListsAdapter listsAdapter;
    /**
     * Set by every onPause and cleared by onResume, so each return to this screen at the root gets
     * one extra token check, for example after the OAuth screen.
     */
    Boolean isDropBoxLoginTriggerd = false;
    TextView txtAdd, txtBack, txtTitle;
    AdView mAdView;
    /**
     * An empty cursor marks the root listing, which goes through token lookup; a non-empty one is
     * fetched directly.
     */
    String cursor = "";
    String name = "";
    /**
     * Index into allkeys of the next file to save; it is advanced in both save callbacks.
     */
    Integer currentQueue = 0;
    Integer totalCount = 0;

    /**
     * Selected entries keyed by file id; onClickItems toggles membership, so tapping an item twice
     * removes it.
     */
    HashMap<String,ResponseDeltaDropBox.DropboxDeltaData> selectedDict = new HashMap<>();
    /**
     * Copy of the selectedDict keys, so addFilesToDB can walk them by index across asynchronous
     * callbacks.
     */
    List<String> allkeys = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_lists);
        Bundle bundle = this.getIntent().getExtras();
        cursor = bundle.getString("cursor");
        name = bundle.getString("name");
        // Missing extras get defaults: no cursor means the root listing, and no name shows
        // "Dropbox" as the title.
        if(cursor == null){
            cursor = "";
        }
        if(name == null){
            name = "Dropbox";
        }
        initViews();
        super.setupAdViewGloabl(mAdView);
        super.setupBottomBarGlobal(bottomNavigationBar, 4);
        // At the root, passing true lets a missing token start the OAuth flow.
        if(cursor.equalsIgnoreCase("")) {
            initDropBoxApi();
            onSuccessfulDropboxLogin(true);
        }else {
            showLoadingView();
            fetchDropBoxData();
        }
    }
    private void initViews(){
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        txtAdd = findViewById(R.id.add);
        txtBack = findViewById(R.id.back);
        txtTitle = findViewById(R.id.title);
        // An empty name extra leaves the layout's own title text.
        if(!name.equalsIgnoreCase("")){
            txtTitle.setText(name);
        }

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Goes straight to BaseActivity's back handling.
                DropboxListsActivity.super.onBackPressed();
            }
        });

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection does nothing; otherwise the counters reset so each save
                // starts from the first key.
                if(selectedDict.size() > 0) {
                    showLoadingView();
                    allkeys.clear();
                    totalCount = 0;
                    currentQueue = 0;
                    for (String key : selectedDict.keySet()) {
                        allkeys.add(key);
                    }
                    addFilesToDB();
                }
            }
        });
        // Starts with an empty adapter; processDataResponse replaces it for every response.
        listsAdapter = new CloudListsAdapter(DropboxListsActivity.this, MessageConstants.TYPE_DROPBOX);
        recyclerView.setAdapter(listsAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Passes false so that, if there is still no token (for example when OAuth was cancelled),
        // resuming does not start login again.
        if (isDropBoxLoginTriggerd && cursor.equalsIgnoreCase("")) {
            isDropBoxLoginTriggerd = false;
            onSuccessfulDropboxLogin(false);
        }
        validateAndRemoveAds();

    }
    private void startDropBoxLogin(){
        Auth.startOAuth2Authentication(DropboxListsActivity.this, Config.DropBox.APP_KEY);
    }
    /**
     * The Auth token wins over the stored one, and a stored empty string counts as no token. A
     * token found here is written back to preferences before fetching; with no token, login starts
     * only when loginIfNoToken is true.
     */
    private void onSuccessfulDropboxLogin(Boolean loginIfNoToken) {
        String accessToken = Auth.getOAuth2Token();
        if (accessToken == null && mSharedPreferencesManager.getDropboxAccessToken() != null) {
            accessToken = mSharedPreferencesManager.getDropboxAccessToken();
            if(accessToken.equalsIgnoreCase("")){
                accessToken = null;
            }
        }
        if (accessToken != null) {
            showLoadingView();
            // Store accessToken in SharedPreferences
            mSharedPreferencesManager.setDropboxAccessToken(accessToken);
            fetchDropBoxData();
        } else if (loginIfNoToken) {
            startDropBoxLogin();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        isDropBoxLoginTriggerd = true;
    }
    /**
     * Success and failure both hide the loading view; a failure leaves the current list as it is.
     */
    private void fetchDropBoxData(){
        mApiManager.getDropBoxDeltaNew(cursor, new DropboxDeltaListeners() {
            @Override
            public void onDatSuccess(ResponseDeltaDropBox success, ResponseBody responseBody) {
                hideLoadingView();
                processDataResponse(success);


            }

            @Override
            public void onDataFailure(String error) {
                hideLoadingView();
            }
        });
    }
    /**
     * Keeps every folder, and keeps a file only if its lowercased path has an extension that
     * isFormatSupported accepts. For example "/Music/Song.MP3" becomes "/music/song.mp3", and
     * lastIndexOf gives ".mp3" with the dot; a path with no dot is dropped. The filtered list
     * replaces the response's entries and is shown in a new adapter, so each response replaces the
     * whole list. A null response changes nothing.
     */
    private void processDataResponse(ResponseDeltaDropBox success) {
        if(success != null){
            List<ResponseDeltaDropBox.DropboxDeltaData> dropBoxData = success.getEntries();
            List<ResponseDeltaDropBox.DropboxDeltaData> filteredObjects = new ArrayList<ResponseDeltaDropBox.DropboxDeltaData>();
            if (dropBoxData != null) {
                for (int i = 0; i < dropBoxData.size(); i++) {
                    ResponseDeltaDropBox.DropboxDeltaData object = dropBoxData.get(i);
                    if(object.isDir()){
                        filteredObjects.add(object);
                    }else{
                        final String fileFormat = object.getPath().toLowerCase();
                        int dotIndex = fileFormat.lastIndexOf(".");
                        String extension = dotIndex >= 0 ? fileFormat.substring(dotIndex) : null;
                        if(extension !=null && super.isFormatSupported(extension)) {
                            filteredObjects.add(object);
                        }
                    }
                }
            }
            success.setEntries(filteredObjects);
            listsAdapter = new CloudListsAdapter(this, MessageConstants.TYPE_DROPBOX);
            listsAdapter.setDropBoxResponseData(success);
            recyclerView.setAdapter(listsAdapter);
            listsAdapter.notifyDataSetChanged();

        }
    }


    private void fetchDropBoxDataWithCursor(String cursor){
        mApiManager.getDropBoxDeltaWithCursor(cursor, new DropboxDeltaListeners() {
            @Override
            public void onDatSuccess(ResponseDeltaDropBox success, ResponseBody responseBody) {
                hideLoadingView();
                processDataResponse(success);
            }

            @Override
            public void onDataFailure(String error) {
                hideLoadingView();
            }
        });

    }
    private void initAndLoadData(String accessToken) {

    }
    /**
     * Looks for "access-token" in the "dropbox-sample" preferences first and copies the Auth token
     * there only when none is stored. The "user-id" entry is rewritten only when Auth reports a
     * uid that differs from the stored one.
     */
    private void initDropBoxApi(){
        // Store the accessToken and uid in SharedPreferences
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
                initAndLoadData(accessToken);
            }
        } else {
            initAndLoadData(accessToken);
        }
        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Toggles selection by file id, so entries that share an id share one slot.
     */
    public void onClickItems(ResponseDeltaDropBox.DropboxDeltaData data) {
        if(selectedDict.containsKey(data.getFileId())){
            selectedDict.remove(data.getFileId());
        }else{
            selectedDict.put(data.getFileId(), data);
        }

    }


    /**
     * Every callback, success or failure, advances currentQueue and calls this method again, so a
     * file that fails or comes back without a link is skipped and the chain goes on. With 3 keys,
     * links are requested for indices 0, 1 and 2; the fourth call sees 3 >= 3, hides the loading
     * view, clears the selection and refreshes the list.
     */
    private void addFilesToDB(){
        totalCount = allkeys.size();
        if(currentQueue >= totalCount){
            hideLoadingView();
            selectedDict.clear();
            allkeys.clear();
            listsAdapter.notifyDataSetChanged();
        }else {
            final ResponseDeltaDropBox.DropboxDeltaData data = selectedDict.get(allkeys.get(currentQueue));
            mApiManager.getStreamForDropbox(data.getPath(), new DropboxMetaListeners() {
                @Override
                public void onDatSuccess(ResponseMetadataDropBox success, ResponseBody headers) {

                    currentQueue = currentQueue+1;
                    if (success != null && success.getLink()!=null) {
                        // The returned link becomes the entry's stream URL before it is saved.
                        data.setStreamUrl(success.getLink());
                        DBManager.saveDropboxFilesFromCloud(data, MessageConstants.TYPE_DROPBOX);
                    }
                    addFilesToDB();
                }

                @Override
                public void onDataFailure(String error) {
                    currentQueue = currentQueue+1;
                    addFilesToDB();

                }
            });
        }

    }

    /**
     * Any non-null ad-removed status hides the banner and sets the list's margins to zero so it
     * fills the space; this runs on every resume.
     */
    private void validateAndRemoveAds() {

        if(mSharedPreferencesManager.getAdRemovedStatuss() !=null){
            mAdView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0,0,0,0);
            recyclerView.setLayoutParams(params);
        }

    }




}
