/*
 * Lists the folders and audio files of a OneDrive location and lets the user pick files to save
 * into the local database. onCreate reads a cursor and a display name from the launching intent.
 * An empty cursor means the root, where a OneDrive token is looked up or a sign-in is started; a
 * non-empty cursor is fetched directly. Each fetch callback hides the loading view and passes the
 * response to processDataResponse, which filters it and installs a fresh adapter. Row taps toggle
 * entries in selectedDict, and the Add button copies its keys into allkeys before addFilesToDB
 * saves the items and clears both.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.microsoft.services.msa.LiveAuthClient;
import com.microsoft.services.msa.LiveAuthException;
import com.microsoft.services.msa.LiveAuthListener;
import com.microsoft.services.msa.LiveConnectSession;
import com.microsoft.services.msa.LiveStatus;
import com.fenrotro.cloudmusic.Config;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseDeltaOneDrive;
import com.fenrotro.cloudmusic.persistance.model.Song;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.CloudListsAdapter;
import com.fenrotro.cloudmusic.ui.listeners.OneDriveDeltaListeners;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class OneDriveListsActivity extends BaseActivity{

    private static final String TAG = "OneDrive";

    //region OneDrive Login Task
    private static final List<String> sOneDriveScopes =
            Arrays.asList("wl.signin", "onedrive.readonly", "wl.offline_access");

    /**
     * 60 * 55 * 1000 = 3,300,000 ms; isUpdateOneDriveAccessToken compares the age of the stored
     * token against this value.
     */
    private static final long ONEDRIVE_TOKEN_EXPIRE_TIME_IN_MS = 60 * 55 * 1000; // 55 minutes

    private static final String TAG_PLAY_ONEDRIVE_SONG = "HomeActivity_playOneDriveSong";
    private static final String TAG_UPDATE_ONEDRIVE_DELTA = "HomeActivity_updateOneDriveDelta";

    private LiveAuthClient mLiveAuthClient;

    /**
     * Reset and then set again by fetchOneDriveDeltaIfPossible, which returns it.
     */
    private boolean mIsFetchingOneDriveDelta = false;

    RecyclerView recyclerView;

    CloudListsAdapter listsAdapter;

     AdView mAdView;

    BottomNavigationBar bottomNavigationBar;

    TextView txtAdd;

    TextView txtBack;



    TextView txtTitle;

    /**
     * Set when this screen starts a sign-in, and also on every pause. The auth listener fetches
     * data only while it is true and then clears it, so one trigger yields one fetch.
     */
    Boolean isOneDriveLoginTriggerd = false;

    /**
     * Identifies the OneDrive location to list. Empty means the root, and only the root path runs
     * the sign-in logic.
     */
    String cursor = "";

    String name = "";


    Integer currentQueue = 0;
    Integer totalCount = 0;

    /**
     * Selected items keyed by their id, so tapping the same row twice removes it again.
     */
    HashMap<String, ResponseDeltaOneDrive.OneDriveDeltaData> selectedDict = new HashMap<>();


    /**
     * Copy of selectedDict's keys taken when Add is tapped; addFilesToDB looks items up by index
     * through it.
     */
    List<String> allkeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_drive_lists);
        Bundle bundle = getIntent().getExtras();
        cursor = bundle.getString("cursor");
        name = bundle.getString("name");

        // A missing cursor or name is replaced here, so the later equalsIgnoreCase calls never see
        // null.
        if(cursor == null){
            cursor = "";
        }

        if(name == null){
            name = "Onedrive";
        }

        initViews();
        super.setupAdViewGloabl(mAdView);
        super.setupBottomBarGlobal(bottomNavigationBar, 4);
        // At the root, the auth client must exist before onSuccessfulOneDriveLogin reads its
        // session. Passing true lets that method start a sign-in when no usable token is found.
        if(cursor.equalsIgnoreCase("")){
            initOneDriveApi();
            onSuccessfulOneDriveLogin(true);
        }
        else{
            // A cursor means a folder below the root was opened, so no token check happens on this
            // path.
            showLoadingView();
            fetchOneDriveData();
        }


    }

    private void initViews(){
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        txtAdd = findViewById(R.id.add);
        txtBack = findViewById(R.id.back);
        txtTitle = findViewById(R.id.title);
        // Replaces the layout's title only when a name is present; onCreate defaults a missing
        // name to Onedrive.
        if(!name.equalsIgnoreCase("")){
            txtTitle.setText(name);
        }

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneDriveListsActivity.super.onBackPressed();
            }
        });

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing. totalCount and currentQueue are reset so that
                // each save run starts from zero.
                if(selectedDict.size() > 0){

                    showLoadingView();
                    allkeys.clear();
                    totalCount = 0;
                    currentQueue = 0;
                    for(String key: selectedDict.keySet()){
                        allkeys.add(key);
                    }

                    addFilesToDB();
                }
            }
        });

        // This adapter starts empty. processDataResponse replaces it with a TYPE_ONE_DRIVE adapter
        // once data arrives.
        listsAdapter = new CloudListsAdapter(this, MessageConstants.TYPE_DROPBOX);
        recyclerView.setAdapter(listsAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        validateAndRemoveAds();
    }

    private void startOneDriveLogin() {
        mLiveAuthClient.login(
                this,
                sOneDriveScopes,
                mLiveAuthListener);
    }

    /**
     * The token comes from the live session first, then from the cached preference. A cached empty
     * or expired token counts as no token. With startLogin false and no token, nothing happens.
     */
    private void onSuccessfulOneDriveLogin(Boolean startLogin) {
        String accessToken = mLiveAuthClient.getSession().getAccessToken();

        if (accessToken == null) {
            // A cached token older than 55 minutes has expired, so a new sign-in is asked for.
            if (mSharedPreferencesManager.getOneDriveAccessToken() != null && !isUpdateOneDriveAccessToken()) {
                accessToken = mSharedPreferencesManager.getOneDriveAccessToken();
                // An empty cached string is treated like a missing token, so the login branch
                // below still runs.
                if (accessToken.equalsIgnoreCase("")) {
                    accessToken = null;
                }
            }
        }
        if (accessToken != null) {
            // Access token successfully obtained
            showLoadingView();
            // The chosen token is written back together with the stored refresh token, so a token
            // taken from the live session also becomes the cached one.
            mSharedPreferencesManager.setOneDriveAccessToken(accessToken, mSharedPreferencesManager.getOneDriveRefreshToken());

            fetchOneDriveData();
        } else {
            // Access token was not obtained so we start the OneDrive login activity.
            if (startLogin) {
                // Marks this login as started here, so the listener's CONNECTED callback goes on
                // to fetch the root listing.
                isOneDriveLoginTriggerd = true;
                startOneDriveLogin();
            }
        }
    }

    private void fetchOneDriveData() {
        // Root requests go to getOneDriveDeltaNew with an empty argument; any other cursor goes
        // through fetchOneDriveDataWithCursor.
        if (cursor == null || cursor.equalsIgnoreCase("")) {
            mApiManager.getOneDriveDeltaNew("", new OneDriveDeltaListeners() {
                @Override
                public void onDatSuccess(ResponseDeltaOneDrive responseDeltaOneDrive, ResponseBody responseBody) {
                    hideLoadingView();
                    processDataResponse(responseDeltaOneDrive);
                }

                @Override
                public void onDataFailure(String message) {

                    // A failure only hides the loader, and the list keeps whatever adapter it
                    // already had.
                    hideLoadingView();


                }
            });
        }
        else{
            fetchOneDriveDataWithCursor();
        }
    }

    private void fetchOneDriveDataWithCursor() {
            mApiManager.getOneDriveDeltaWithCursor(cursor, new OneDriveDeltaListeners() {
                @Override
                public void onDatSuccess(ResponseDeltaOneDrive responseDeltaOneDrive, ResponseBody responseBody) {
                    hideLoadingView();
                    processDataResponse(responseDeltaOneDrive);
                }

                @Override
                public void onDataFailure(String message) {

                    hideLoadingView();


                }
            });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because of this, a CONNECTED callback that arrives after any pause also triggers a root
        // fetch.
        isOneDriveLoginTriggerd = true;
    }

    /**
     * Returns true whenever a cached access token exists, whichever branch runs, and false when
     * none is cached. An expired token first calls refreshOneDriveAccessToken.
     */
    public boolean fetchOneDriveDeltaIfPossible(boolean allowDropboxAndGoogleDriveAuth) {
        mIsFetchingOneDriveDelta = false;
        if (mSharedPreferencesManager.getOneDriveAccessToken() != null) {
            // Don't need to authorize, we already have access token cached.

            if (isUpdateOneDriveAccessToken()) {
                refreshOneDriveAccessToken();
                mIsFetchingOneDriveDelta = true;
            } else {
                if (mSharedPreferencesManager.getOneDriveLatestDeltaToken() != null) {
                    mIsFetchingOneDriveDelta = true;
                } else {
                    if (allowDropboxAndGoogleDriveAuth && mSharedPreferencesManager.getDropboxAccessToken() == null) {
                        mSharedPreferencesManager.getGoogleDriveAccessToken();
                    }
                    mIsFetchingOneDriveDelta = true;
                }
            }
        }

        return mIsFetchingOneDriveDelta;
    }

    private boolean isUpdateOneDriveAccessToken() {
        // The token's age is the current time minus the stored retrieval time. For example, a
        // token retrieved 3,400,000 ms ago gives 3,400,000 > 3,300,000, so the result is true; at
        // exactly 3,300,000 ms the age is not greater, so the result is false.
        long curr = new Date().getTime();
        long temp = mSharedPreferencesManager.getOneDriveTokenRetrievalTime();

        return (curr - temp) > ONEDRIVE_TOKEN_EXPIRE_TIME_IN_MS;
    }

    private void refreshOneDriveAccessToken() {
        String scope = TextUtils.join(" ", sOneDriveScopes);
        String refreshToken = mSharedPreferencesManager.getOneDriveRefreshToken();
    }

    private void refreshOneDriveAccessTokenForPlaying(Song song) {
        String scope = TextUtils.join(" ", sOneDriveScopes);
        String refreshToken = mSharedPreferencesManager.getOneDriveRefreshToken();

        // Hands the play tag, the space-joined scopes, the stored refresh token and the song to
        // the API manager in one call.
        mApiManager.getOneDriveRefreshTokenWithExtra(TAG_PLAY_ONEDRIVE_SONG, scope, refreshToken,song);
    }

    private void processDataResponse(ResponseDeltaOneDrive responseDeltaOneDrive) {

        if(responseDeltaOneDrive != null){
            List<ResponseDeltaOneDrive.OneDriveDeltaData> allData =  responseDeltaOneDrive.getValue();
            List<ResponseDeltaOneDrive.OneDriveDeltaData> updatedData = new ArrayList<>();
            if(allData != null){
                // Keeps entries with no file part, which are listed as folders, and files whose
                // MIME type starts with audio. For example, a folder, an audio/mpeg file and an
                // image/jpeg file leave only the folder and the mp3.
                for(int i = 0; i< allData.size(); i++){
                    ResponseDeltaOneDrive.OneDriveDeltaData data = allData.get(i);
                    if(data.getFile() == null){
                        updatedData.add(data);
                    }
                    else {
                        if (data.getFile().getMimeType() != null && data.getFile().getMimeType().startsWith("audio")) {
                            updatedData.add(data);
                        }
                    }
                }
            }
            // The filtered list overwrites the response's value. A new TYPE_ONE_DRIVE adapter is
            // then built on that response instead of updating the old adapter.
            responseDeltaOneDrive.setValue(updatedData);
            listsAdapter = new CloudListsAdapter(this, MessageConstants.TYPE_ONE_DRIVE);

            listsAdapter.setOneDriveResponseData(responseDeltaOneDrive);
            recyclerView.setAdapter(listsAdapter);
            listsAdapter.notifyDataSetChanged();

        }

    }
    //endregion

    //region OneDrive

    //region OneDrive Login Listener
    private final LiveAuthListener mLiveAuthListener = new LiveAuthListener() {
        @Override
        public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
            // Any status other than CONNECTED is ignored.
            if (status == LiveStatus.CONNECTED) {

                // Both session tokens are stored on every successful connection, even when no
                // fetch follows.
                mSharedPreferencesManager.setOneDriveAccessToken(session.getAccessToken(), session.getRefreshToken());

                // The view and network work is posted to the UI thread. It fetches only at the
                // root and only while the flag is set, which both a login and onPause do; clearing
                // the flag stops a second fetch.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isOneDriveLoginTriggerd && cursor.equalsIgnoreCase("")) {
                            isOneDriveLoginTriggerd = false;

                            showLoadingView();

                            fetchOneDriveData();
                        }
                    }
                });

                supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onAuthError(LiveAuthException exception, Object userState) {

        }
    };
    //endregion

    private void initOneDriveApi() {
        mLiveAuthClient = new LiveAuthClient(
                this,
                Config.OneDrive.CLIENT_ID,
                sOneDriveScopes);
    }

    //region Player

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initAndLoadData(String filePath) {

    }

    //endregion

    public void onClickItems(ResponseDeltaOneDrive.OneDriveDeltaData item){
        // Toggles by id: a selected item is removed, and an unselected one is added with the item
        // itself as the value.
        if(selectedDict.containsKey(item.getId())){
            selectedDict.remove(item.getId());
        }
        else{
            selectedDict.put(item.getId(), item);
        }
    }

    private void addFilesToDB() {

        // totalCount holds the number of keys to save. Each item is saved with its loop index as
        // the last argument, so the indexes run from 0 to totalCount - 1 in the HashMap's key
        // order, which is not the order of tapping.
        totalCount = allkeys.size();
        if(allkeys.size() > 0){
            for(int i =0 ; i < totalCount; i++){
                DBManager.saveOneDriveFilesFromCloud(selectedDict.get(allkeys.get(i)), MessageConstants.TYPE_ONE_DRIVE,i);
            }
        }
        // The selection is cleared after saving, so a second Add tap with nothing new selected
        // does nothing.
        selectedDict.clear();
        allkeys.clear();
        listsAdapter.notifyDataSetChanged();
        hideLoadingView();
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
