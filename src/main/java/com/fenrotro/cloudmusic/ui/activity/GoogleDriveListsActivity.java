/*
 * Lists Google Drive files that are audio by MIME type or have a supported extension, page by
 * page, and saves the ones the user selects to the local database. onCreate always shows the
 * loading view and then fetches either the first page or a token-based page. Each successful fetch
 * stores nextPageToken, which decides whether the adapter offers load more, and loadMoreAction
 * fetches the next page and appends it. Selections toggle in selectedDict by file id, and Add
 * saves them in one synchronous loop, since each file's stream URL is already built from its id
 * when the list is processed.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.fenrotro.cloudmusic.Config;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseFilesGoogleDrive;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.adapter.CloudListsAdapter;
import com.fenrotro.cloudmusic.ui.listeners.GoogleDriveFilesListeners;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class GoogleDriveListsActivity extends BaseActivity {

    BottomNavigationBar bottomNavigationBar;
    RecyclerView recyclerView;
    CloudListsAdapter listsAdapter;
    Boolean isDropBoxLoginTriggerd = false;
    TextView txtAdd, txtBack, txtTitle;
    AdView mAdView;
    String cursor = "";
    String name = "";
    Integer currentQueue = 0;
    Integer totalCount = 0;
    /**
     * Page token from the latest response; null when the response has none, which turns load more
     * off.
     */
    String nextPageToken = "";

    /**
     * Selected files keyed by Drive id; tapping the same file twice removes it.
     */
    HashMap<String, ResponseFilesGoogleDrive.GoogleDriveFileData> selectedDict = new HashMap<>();
    List<String> allkeys = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_lists);
        Bundle bundle = this.getIntent().getExtras();
        cursor = bundle.getString("cursor");
        name = bundle.getString("name");
        // Null and empty both become "", so the check below chooses the first-page fetch.
        if (cursor == null || cursor.equalsIgnoreCase("")) {
            cursor = "";
        }
        // An empty name also falls back to "Google Drive", so the title is always set.
        if (name == null || name .equalsIgnoreCase("")) {
            name = "Google Drive";
        }
        initViews();
        super.setupAdViewGloabl(mAdView);
        super.setupBottomBarGlobal(bottomNavigationBar, 4);
        showLoadingView();

        if (cursor.equalsIgnoreCase("")) {
            fetchGoogleDriveData();
        } else {
            fetchGoogleDriveDataWithToken();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        mAdView = findViewById(R.id.adView);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        txtAdd = findViewById(R.id.add);
        txtBack = findViewById(R.id.back);
        txtTitle = findViewById(R.id.title);
        if (!name.equalsIgnoreCase("")) {
            txtTitle.setText(name);
        }

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GoogleDriveListsActivity.super.onBackPressed();
            }
        });

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection does nothing; no loading view is shown because saving
                // finishes within this click.
                if (selectedDict.size() > 0) {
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
        listsAdapter = new CloudListsAdapter(GoogleDriveListsActivity.this, MessageConstants.TYPE_GOOGLE_DRIVE);
        recyclerView.setAdapter(listsAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();

        validateAndRemoveAds();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void fetchGoogleDriveData() {
        mApiManager.getGoogleDriveFiles(new GoogleDriveFilesListeners() {
            @Override
            public void onDatSuccess(ResponseFilesGoogleDrive success, ResponseBody responseBody) {
                hideLoadingView();
                // Reset before reading, so a null response leaves nextPageToken null and disables
                // load more.
                nextPageToken = null;
                if (success!= null) {
                    nextPageToken = success.getNextPageToken();

                }
                processDataResponse(success,false);
            }

            @Override
            public void onDataFailure(String error) {
                hideLoadingView();
            }
        });
    }

    private void fetchGoogleDriveDataWithToken() {
        mApiManager.getGoogleDriveFiles(nextPageToken, new GoogleDriveFilesListeners() {
            @Override
            public void onDatSuccess(ResponseFilesGoogleDrive success, ResponseBody responseBody) {
                // Updated before processDataResponse, which reads nextPageToken to decide whether
                // load more is on.
                nextPageToken = null;
                if (success!= null) {
                    nextPageToken = success.getNextPageToken();

                }
                hideLoadingView();
                processDataResponse(success, true);
            }

            @Override
            public void onDataFailure(String error) {
                hideLoadingView();
            }
        });
    }

    /**
     * A file is kept if its MIME type starts with "audio", or if the text from the last dot of its
     * name is accepted by isFormatSupported. The case is kept, so "Live.Set.flac" gives ".flac".
     * With loadmore the new files are appended to the list the current adapter holds; otherwise
     * they replace it. A new adapter is set either way, and load more stays on only while
     * nextPageToken is non-null. A null response changes nothing.
     */
    private void processDataResponse(ResponseFilesGoogleDrive googleDriveData, Boolean loadmore) {
        if (googleDriveData != null) {
            List<ResponseFilesGoogleDrive.GoogleDriveFileData> driveFiles = googleDriveData.getFiles();
            List<ResponseFilesGoogleDrive.GoogleDriveFileData> filteredObjects = new ArrayList<ResponseFilesGoogleDrive.GoogleDriveFileData>();
            if (driveFiles != null) {
                for (int i = 0; i < driveFiles.size(); i++) {
                    ResponseFilesGoogleDrive.GoogleDriveFileData object = driveFiles.get(i);
                    String extension = null;
                    if(object.getName().contains(".")){
                        extension = object.getName().substring(object.getName().lastIndexOf("."));
                    }

                    // Every file kept, by its MIME type or by its extension, streams from its id.
                    object.setStreamUrl(Config.url(Config.GoogleDrive.API_URL)+"v3/files/"+object.getId()+"?alt=media");
                    if (object.getMimeType().startsWith("audio")) {
                        filteredObjects.add(object);
                    } else if (extension != null && super.isFormatSupported(extension)) {
                        filteredObjects.add(object);
                    }
                }
            }
            if (loadmore) {
                // Needs the current adapter to already hold a response; that list is extended in
                // place and then handed to the new response.
                List<ResponseFilesGoogleDrive.GoogleDriveFileData> files = listsAdapter.getGoogleDriveResponseData().getFiles();
                files.addAll(filteredObjects);
                googleDriveData.setFiles(files);
            }else{
                googleDriveData.setFiles(filteredObjects);
            }
            listsAdapter = new CloudListsAdapter(this, MessageConstants.TYPE_GOOGLE_DRIVE);
            listsAdapter.setGoogleDriveResponseData(googleDriveData);
            listsAdapter.setEnableLoadMore(true);
            if(nextPageToken ==null){
                listsAdapter.setEnableLoadMore(false);
            }
            recyclerView.setAdapter(listsAdapter);
            listsAdapter.notifyDataSetChanged();

        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Toggles selection by Drive id.
     */
    public void onClickItems(ResponseFilesGoogleDrive.GoogleDriveFileData data) {
        if (selectedDict.containsKey(data.getId())) {
            selectedDict.remove(data.getId());
        } else {
            selectedDict.put(data.getId(), data);
        }

    }


    /**
     * Saves each selected file in allkeys order and passes its position as the third argument; for
     * example, two selections are saved with 0 and 1. It then clears the selection and refreshes
     * the list.
     */
    private void addFilesToDB() {
        totalCount = allkeys.size();
        for (int index = 0; index < totalCount; index++) {
            final ResponseFilesGoogleDrive.GoogleDriveFileData data = selectedDict.get(allkeys.get(index));
            DBManager.saveGoogleDriveFilesFromCloud(data,MessageConstants.TYPE_GOOGLE_DRIVE, index);
        }
        selectedDict.clear();
        allkeys.clear();
        listsAdapter.notifyDataSetChanged();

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

    /**
     * Shows the loading view and requests the page named by nextPageToken; a successful reply is
     * appended through processDataResponse with loadmore true.
     */
    public void loadMoreAction() {
        showLoadingView();
        fetchGoogleDriveDataWithToken();
    }


}
