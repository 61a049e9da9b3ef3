/*
 * Browses one Box folder and imports the audio files the user picks into the local database. The
 * folder comes from the "cursor" extra, or is the root folder when that extra is missing. onCreate
 * reuses the last signed-in Box user's session if there is one; otherwise it starts a login whose
 * success callback lists the root folder. Each listing is fetched on a background thread, filtered
 * by validateFileSupported, and handed to a new CloudListsAdapter on the UI thread. onClickItems
 * toggles entries in selectedDict, and the Add button copies its keys into allkeys. addFilesToDB
 * then downloads those keys by currentQueue, starting each download only from the previous
 * download's callback.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.google.android.gms.ads.AdView;
import com.google.common.io.Files;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.CloudListsAdapter;
import com.fenrotro.cloudmusic.ui.listeners.BoxPageDownloaderTask;
import com.fenrotro.cloudmusic.ui.listeners.DownloadFilesListener;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Lists the supported items of one Box folder. It lets the user pick files, then downloads the
 * picked files one at a time and saves each to the database under cloud type TYPE_BOX.
 */
public class BoxListsActivity extends BaseActivity implements BoxAuthentication.AuthListener {

    BottomNavigationBar bottomNavigationBar;
    RecyclerView recyclerView ;
    TextView txtAdd,txtBack,txtTitle;
    AdView mAdView ;

    /**
     * mOldSession is only read in onAuthFailure, where it replaces mSession when authentication
     * fails with neither info nor an exception.
     */
    BoxSession mSession = null;
    BoxSession mOldSession = null;
    private BoxApiFolder mFolderApi;
    private BoxApiFile mFileApi;
    private List<BoxItem> mBoxItems = new ArrayList<>();
    CloudListsAdapter listsAdapter ;
    /**
     * cursor is the Box folder id to list, and "" selects the root. name is the screen title and
     * defaults to "Box".
     */
    String cursor = "" , name = "";
    /**
     * currentQueue is the index in allkeys of the next file to import. totalCount is recomputed
     * from allkeys.size() on every pass of addFilesToDB.
     */
    Integer currentQueue = 0 , totalCount = 0 ;
    /**
     * Selected items keyed by Box id, so tapping the same item a second time deselects it.
     */
    HashMap<String,BoxItem> selectedDict = new HashMap<>();
    /**
     * Snapshot of selectedDict's keys that fixes the order in which the files are downloaded.
     */
    List<String> allkeys = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_drive_lists);
        Bundle b = getIntent().getExtras();
        cursor = b.getString("cursor");
        name = b.getString("name");

        // A missing or empty extra both become "", which later selects loadRootFolder instead of
        // loadFolderWithCursor.
        if (cursor == null || cursor.equalsIgnoreCase("")) {
            cursor = "";
        }
        if(name == null || name.equalsIgnoreCase("")){
            name = "Box";
        }

        initViews();
        super.setupAdViewGloabl(mAdView);
        super.setupBottomBarGlobal(bottomNavigationBar , 4);
        //Configure the BoxSDK with client_id and client_secret
        BoxConfig.IS_LOG_ENABLED = true;
        configureClient();
        // Reusing the last authenticated user skips the login screen. When this is null, mSession
        // stays null and initSession runs the login flow.
        String id = BoxAuthentication.getInstance().getLastAuthenticatedUserId(this);
        if (id != null) {
            mSession = new BoxSession(this, id);
        }
        if (mSession == null) {
            initSession();
        } else {
            mFolderApi = new BoxApiFolder(mSession);
            mFileApi = new BoxApiFile(mSession);
            if(cursor.equalsIgnoreCase("")){
                loadRootFolder();
            }else {
                loadFolderWithCursor();
            }
        }

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        txtAdd = findViewById(R.id.add);
        txtBack = findViewById(R.id.back);
        txtTitle = findViewById(R.id.title);

        if(!name.equalsIgnoreCase("")){
            txtTitle.setText(name);
        }

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxListsActivity.super.onBackPressed();
            }
        });

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing with an empty selection. Resetting both counters lets a
                // second import start again from the first key.
                if(selectedDict.size()>0){
                    showLoadingView();
                    allkeys.clear();
                    totalCount = 0;
                    currentQueue = 0;
                    for(String key : selectedDict.keySet()){
                        allkeys.add(key);
                    }
                    addFilesToDB();
                }
            }
        });


        // Starts as an empty adapter, which refreshAdapter replaces once a listing arrives.
        listsAdapter = new CloudListsAdapter(this , MessageConstants.TYPE_BOX);
        recyclerView.setAdapter(listsAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Sets the static BoxConfig credentials. onCreate calls this before it creates any BoxSession.
     */
    private void configureClient() {
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
    }

    /**
     * Creates a session with no user id and registers this activity as its listener, so the login
     * result comes back through onAuthCreated or onAuthFailure.
     */
    private void initSession() {
        if(mBoxItems == null) {
            mBoxItems = new ArrayList<BoxItem>();
        }
        mBoxItems.clear();

        mSession = new BoxSession(this);
        mSession.setSessionAuthListener(this);
        mSession.authenticate(this);
    }


    /**
     * After a login succeeds, builds the folder and file API clients on the session, stores the
     * access and refresh tokens in preferences, then lists the root folder.
     */
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        mFolderApi = new BoxApiFolder(mSession);
        mFileApi = new BoxApiFile(mSession);
        mSharedPreferencesManager.setBoxDriveAccessToken(mSession.getAuthInfo().accessToken() , mSession.getAuthInfo().refreshToken());
        loadRootFolder();
    }

    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {

    }

    /**
     * A failure with an exception clears the item list. A failure with no exception and no info
     * falls back to mOldSession, if one is set, and replays it through onAuthCreated as a fresh
     * login.
     */
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        if (ex != null) {
            clearAdapter();
        } else {
            if (info == null) {
                if (mOldSession != null) {
                    mSession = mOldSession;
                    mSession.setSessionAuthListener(this);
                    mOldSession = null;
                    onAuthCreated(mSession.getAuthInfo());
                }
            }
        }
    }

    /**
     * Can be called from any thread, because the toast is posted to the UI thread.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BoxListsActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }


    private void clearAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBoxItems.clear();
            }
        });
    }

    /**
     * Gets the entries in the root folder.
     */
    private void loadRootFolder() {
        showLoadingView();
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // "0" is Box's root folder id. The blocking send() is why this runs on a
                    // separate thread.
                    final BoxIteratorItems folderItems = mFolderApi.getItemsRequest("0").send();
                    // Only the UI thread may change the list and the adapter, so the results are
                    // handed over here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // go on UI thread to manipulate the adapter
                            hideLoadingView();
                            mBoxItems.clear();
                            for (BoxItem item : folderItems) {
                                // Folders always pass this filter, so the user can still navigate
                                // into them.
                                if(validateFileSupported(item)){
                                    mBoxItems.add(item);
                                }
                            }
                            refreshAdapter();
                        }
                    });
                } catch (BoxException e) {
                    e.printStackTrace();
                    // Dialog.dismiss is safe off the UI thread, and showToast posts to it.
                    hideLoadingView();
                    showToast(e.getMessage());
                }
            }
        };
        t.start();
    }

    /**
     * A folder returns true. A file returns true only if the text from its last dot, lowercased,
     * is accepted by isFormatSupported; for example "Song.MP3" gives ".mp3". An item with a null
     * type is checked as a file.
     */
    private Boolean validateFileSupported(BoxItem item) {
        if(item.getType() != null && item.getType().toLowerCase().equalsIgnoreCase("folder")){
            return true;
        }
        String name = item.getName().toLowerCase();
        // files without an extension are not supported
        if(name.lastIndexOf(".") < 0){
            return false;
        }
        // The substring keeps the dot and uses only the last one, so "live.set.flac" gives
        // ".flac".
        String format = name.substring(name.lastIndexOf("."));
        if(format != null && super.isFormatSupported(format)){
            return true;
        }
        return false;
    }

    /**
     * Works the same way as loadRootFolder, but lists the folder whose id is in cursor.
     */
    private void loadFolderWithCursor() {
        showLoadingView();
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    final BoxIteratorItems folderItems = mFolderApi.getItemsRequest(cursor).send();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // go on UI thread to manipulate the adapter
                            hideLoadingView();
                            mBoxItems.clear();
                            for (BoxItem item : folderItems) {
                                if(validateFileSupported(item)){
                                    mBoxItems.add(item);
                                }
                            }
                            refreshAdapter();
                        }
                    });
                } catch (BoxException e) {
                    e.printStackTrace();
                    // Dialog.dismiss is safe off the UI thread, and showToast posts to it.
                    hideLoadingView();
                    showToast(e.getMessage());
                }
            }
        };
        t.start();
    }

    /**
     * Builds a new adapter over mBoxItems and attaches it, rather than updating the existing
     * adapter.
     */
    private void refreshAdapter() {
        listsAdapter = new CloudListsAdapter(this , MessageConstants.TYPE_BOX);
        listsAdapter.setBoxItems(mBoxItems);
        recyclerView.setAdapter(listsAdapter);
        listsAdapter.notifyDataSetChanged();
    }


    /**
     * Acts as the body of a loop driven by callbacks. Each download callback advances currentQueue
     * and calls this method again. With 3 keys, calls at currentQueue 0, 1 and 2 each start a
     * download, and the call at 3 hides the loader, clears the selection and refreshes the list.
     */
    private  void addFilesToDB(){
        totalCount = allkeys.size();
        if(currentQueue>= totalCount){
            hideLoadingView();
            selectedDict.clear();
            allkeys.clear();
            listsAdapter.notifyDataSetChanged();
        }else {
            // The extension comes from the item name and falls back to ".mp3" when the name has no
            // dot. The saved file is named after the Box id, so "Track.Flac" with id 123 becomes
            // "123.Flac".
            final BoxItem data = selectedDict.get(allkeys.get(currentQueue));
            final String ext;
            if(data.getName().contains(".")){
                ext = data.getName().substring(data.getName().lastIndexOf("."));
            }else {
                ext = ".mp3";
            }
            final String fileName = data.getId() + ext;
            // Only one download task is started per call, and the next call comes from this
            // listener, so downloads never overlap.
            new BoxPageDownloaderTask(new DownloadFilesListener() {
                @Override
                public void downloadStarted(int source, String jobId) {
                }

                @Override
                public void downloadSuccess(ResponseBody body, int source, String jobId , String name) {
                    // currentQueue is advanced before saving, so the position passed to DBManager
                    // starts at 1: the first file is saved with 1.
                    currentQueue = currentQueue + 1;
                    File file = new File(getFilesDir().getAbsolutePath()+"/"+fileName);

                    try {
                        file.createNewFile();
                        // body.bytes() reads the whole response into memory before it is written
                        // to internal storage.
                        Files.asByteSink(file).write(body.bytes());
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(getFilesDir().getAbsolutePath()+"/"+fileName);
                        // Tags are read from the saved file, and a missing album or artist is
                        // stored as "".
                        String album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                        String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        mediaMetadataRetriever.release();
                        album = album == null ? "": album;
                        artist = artist == null ? "" : artist;
                        DBManager.saveBoxFilesToCloud(data , source , currentQueue , fileName , artist , album);
                        addFilesToDB();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        addFilesToDB();
                        return;
                    }
                }

                @Override
                public void downloadFailed(int source , String jobId) {
                    // A failed download also advances the queue, so one failure does not stall the
                    // remaining files.
                    currentQueue = currentQueue + 1;
                    addFilesToDB();
                }
            }, BoxListsActivity.this , data.getId() , MessageConstants.TYPE_BOX).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getId());

        }

    }

    /**
     * Called once for each tap on an item, and toggles whether that item is selected.
     */
    public void onClickItems(BoxItem data){
        if(selectedDict.containsKey(data.getId())){
            selectedDict.remove(data.getId());
        }else {
            selectedDict.put(data.getId() , data);
        }
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {

    }


    /**
     * Any non-null stored status counts as ads removed. The banner is hidden and the list's
     * margins are set to zero so it fills the freed space.
     */
    private void validateAndRemoveAds() {
        String result = mSharedPreferencesManager.getAdRemovedStatuss();
        if(result != null){
            mAdView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a status saved while this activity was in the background
        // takes effect on return.
        validateAndRemoveAds();
    }
}
