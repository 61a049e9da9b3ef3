/*
 * Abstract base for the app's screens that sets up shared state in onCreate and offers helpers for
 * screen chrome, dialogs and cloud navigation. onCreate fills the list of playable extensions, has
 * the application's component inject the API manager, preferences and event bus, registers with
 * the bus and stores itself in AppManager; onDestroy unregisters. The helpers cover the toolbar,
 * error and loading dialogs, the soft keyboard, the banner ad, a five-tab bottom bar and the
 * now-playing button. The cloud methods open either a preview screen or a folder list for Dropbox,
 * OneDrive, Box and Google Drive, depending on stored credentials. OneDrive refreshes its access
 * token first when the stored retrieval time is older than 55 minutes.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Bus;
import com.fenrotro.cloudmusic.CloudJukeApplication;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.network.ApiManager;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseRefreshTokenOneDrive;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomBarItem;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.ui.listeners.OneDriveRefreshTokenListeners;
import com.fenrotro.cloudmusic.utils.AdUtilities;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;
import com.fenrotro.cloudmusic.utils.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * These stay null until the inject call in onCreate, so none of the helpers below can be used
     * before super.onCreate has run.
     */
    @Inject
    ApiManager mApiManager;
    @Inject
    SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Holds the single dialog from showLoadingView and is null when none is open, so
     * hideLoadingView can be called any number of times.
     */
    ProgressDialog progress = null;

    @Inject
    Bus mBus;

    /**
     * Each instance has its own list, empty until onCreate adds the four extensions; entries are
     * lowercase with a leading dot because isFormatSupported matches them exactly.
     */
    public List<String> supportedFormats=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportedFormats.add(".mp3");
        supportedFormats.add(".m4a");
        supportedFormats.add(".wav");
        supportedFormats.add(".caf");
        ((CloudJukeApplication) getApplication()).getInjectionComponent().inject(this);

        // This relies on mBus being set by the injection just above. It is paired with unregister
        // in onDestroy, so the bus stops calling this instance once it is destroyed.
        mBus.register(this);

        // Each newly created activity replaces the one stored before, so AppManager holds the most
        // recently created screen, which is not necessarily the visible one.
        AppManager.getInstance().setBaseAct(BaseActivity.this);
    }

    public  ApiManager getmApiManager(){
        return mApiManager;
    }

    /**
     * This acts only when the layout has a view with id toolbar, and it takes the title from
     * getPageTitle, which subclasses may override.
     */
    protected void enableToolbar() {
        final Toolbar toolbar = findById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            // getSupportActionBar is not null here because a toolbar was just installed as the
            // action bar.
            actionBar.setTitle(getPageTitle());
        }
    }

    /**
     * This only attaches the listener to the toolbar's navigation button; it neither installs the
     * toolbar nor sets an arrow icon.
     */
    protected void enableToolbarBackArrow(View.OnClickListener onClickListener) {
        final Toolbar toolbar = findById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(onClickListener);
        }
    }


    protected String getPageTitle() {
        return "CloudJuke";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    /**
     * The cast is unchecked, so a wrong type argument fails with ClassCastException where the
     * caller assigns the result, not inside this method.
     */
    protected <T extends View> T findById(int id) {
        return (T) findViewById(id);
    }

    protected void showError(String errorToDisplay) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Error");
        alertDialogBuilder.setMessage(errorToDisplay);
        // Because the dialog cannot be cancelled, back presses and outside taps do not dismiss it;
        // only the Ok button does.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();

    }

    protected void showKeyboard(View focusView) {
        // Posting to the current thread's looper delays requestFocus and showSoftInput until the
        // work now in progress finishes, for example until a newly added view is attached.
        new Handler().post(new ShowKeyboardRunnable(focusView));
    }

    public void hideKeyboard() {
        // This takes the first child of the content frame, which is the root of the layout set
        // with setContentView.
        ViewGroup view = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // If a view inside the root has focus, its focus is cleared and its window token is
            // used; otherwise the root's token hides the keyboard.
            if (view.findFocus() != null) {
                View mFocus = view.findFocus();

                if (mFocus != null) {
                    mFocus.clearFocus();

                    imm.hideSoftInputFromWindow(mFocus.getWindowToken(), 0);
                }
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The class is non-static so run can call getSystemService on the enclosing activity.
     */
    private class ShowKeyboardRunnable implements Runnable {
        private final View mFocusView;

        public ShowKeyboardRunnable(View focusView) {
            mFocusView = focusView;
        }

        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mFocusView.requestFocus();
            imm.showSoftInput(mFocusView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays on screen until hideLoadingView is called, as
     * both callbacks in refreshOneDriveAccessToken do.
     */
    public void showLoadingView() {
        progress = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progress.setMessage("Please Wait...");
        progress.setCancelable(false);
        progress.show();
    }

    public void hideLoadingView() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    public void setupNowPlayingButton(ImageButton btnNowPlaying) {
        btnNowPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PlayerScreen opens when something is playing or the playback state is anything
                // other than none; otherwise the click does nothing.
                if (AppManager.getInstance().isPlaying() || AppManager.getInstance().getPlayebackstate() != AppManager.PLAYBACK_STATE_NONE) {
                    AppManager.getInstance().setFromNowPlaying(true);
                    Intent intent = new Intent(BaseActivity.this, PlayerScreen.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The ad is requested immediately. A failed load hides the view, and a successful load shows
     * it unless the stored ad-removed status is set.
     */
    public void setupAdViewGloabl(final AdView mAdView) {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {     }


            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication()
            {
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdLoaded()
            {
                // Any non-null stored status counts as ads removed; the value itself is not
                // examined.
                if (mSharedPreferencesManager.getAdRemovedStatuss()!=null)
                    mAdView.setVisibility(View.GONE);
                else
                    mAdView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Tabs are added in the order lists, artists, songs, albums, cloud, so selectedTab and the
     * positions in onSelect follow that order.
     */
    public void setupBottomBarGlobal(BottomNavigationBar mBottomNavigationBar, Integer selectedTab) {
        BottomBarItem item = new BottomBarItem(R.mipmap.menu_lists, R.string.title_lists);
        BottomBarItem item1 = new BottomBarItem(R.mipmap.menu_artists, R.string.title_artists);
        BottomBarItem item2 = new BottomBarItem(R.mipmap.menu_song_tab, R.string.title_songs);
        BottomBarItem item3 = new BottomBarItem(R.mipmap.menu_album, R.string.title_albums);
        BottomBarItem item4 = new BottomBarItem(R.mipmap.menu_cloud, R.string.title_settings);


        mBottomNavigationBar.addTab(item)
                .addTab(item1)
                .addTab(item2)
                .addTab(item3)
                .addTab(item4);


        mBottomNavigationBar.setOnSelectListener(new BottomNavigationBar.OnSelectListener() {
            @Override
            public void onSelect(int position) {

                // Positions 0 to 4 open MainActivity, ArtistsActivity, SongsActivity,
                // AlbumsActivity and SettingsActivity. Calling overridePendingTransition(0, 0)
                // around startActivity suppresses the switch animation.
                if (position == 0) {

                        // switch screens without a transition animation
                        BaseActivity.this.overridePendingTransition(0, 0);
                        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                        BaseActivity.this.startActivity(intent);
                        BaseActivity.this.overridePendingTransition(0, 0);


                } else if (position == 1) {

                        BaseActivity.this.overridePendingTransition(0, 0);
                        Intent intent = new Intent(BaseActivity.this, ArtistsActivity.class);
                        BaseActivity.this.startActivity(intent);
                        BaseActivity.this.overridePendingTransition(0, 0);


                } else if (position == 2) {

                    BaseActivity.this.overridePendingTransition(0, 0);
                    Intent intent = new Intent(BaseActivity.this, SongsActivity.class);
                    BaseActivity.this.startActivity(intent);
                    BaseActivity.this.overridePendingTransition(0, 0);

                } else if (position == 3) {

                    BaseActivity.this.overridePendingTransition(0, 0);
                    Intent intent = new Intent(BaseActivity.this, AlbumsActivity.class);
                    BaseActivity.this.startActivity(intent);
                    BaseActivity.this.overridePendingTransition(0, 0);

                } else if (position == 4) {

                    BaseActivity.this.overridePendingTransition(0, 0);
                    Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
                    BaseActivity.this.startActivity(intent);
                    BaseActivity.this.overridePendingTransition(0, 0);

                }

                // This runs after every selection, including a position with no branch, and asks
                // AdUtilities for an ad only while the ad-removed status is null.
                if (mSharedPreferencesManager.getAdRemovedStatuss()==null)
                    AdUtilities.getInstance().showAd(BaseActivity.this);
            }
        });


        shouldAddNavigationBarPadding();
        mBottomNavigationBar.selectTab(selectedTab, true);

    }

    /**
     * This is true only when all three hold: API 19 or later, portrait orientation and a detected
     * on-screen navigation bar.
     */
    private boolean shouldAddNavigationBarPadding() {
        return atLeastKitkat() && isInPortrait() && hasSystemNavigationBar();
    }

    private boolean isInPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean atLeastKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    void showContent(int index, @NonNull TextView pTvContent) {
        pTvContent.setText("Tab " + index + " selected");
    }

    /**
     * The height is looked up by name among the platform's dimensions; getIdentifier returns 0
     * when the name is not found, and the method then returns 0.
     */
    private int getSystemNavigationBarHeight() {
        Resources resources = getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * On API 17 and later, any gap between the real display size and the usable size counts as a
     * bar; for example, a real height of 1920 against a usable 1794 returns true. Older devices
     * count as having a bar only when they have neither a permanent menu key nor a back key.
     */
    private boolean hasSystemNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    /**
     * The match is exact and case-sensitive: ".mp3" is supported, but ".MP3" and "mp3" are not.
     */
    public Boolean isFormatSupported(String format){
        if (supportedFormats.contains(format)){
            return  true;
        }
        return false;
    }

    public void navigateToDropBoxOrPreview(Boolean Preview) {

        // The preview screen needs both a stored Dropbox token and Preview true. Otherwise the
        // folder list opens at the root, with an empty cursor and name.
        if (mSharedPreferencesManager.getDropboxAccessToken() != null && Preview) {

            Intent intent = new Intent(BaseActivity.this, CloudPreviewActivity.class);
            intent.putExtra("cloudtype", MessageConstants.TYPE_DROPBOX);
            BaseActivity.this.startActivity(intent);
            BaseActivity.this.overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(BaseActivity.this, DropboxListsActivity.class);
            intent.putExtra("cursor", "");
            intent.putExtra("name", "");
            BaseActivity.this.startActivity(intent);
            BaseActivity.this.overridePendingTransition(0, 0);
        }
    }

    public void navigateToOneDriveOrPreview(Boolean Preview) {

        // Same choice as for Dropbox, except that an expired token is refreshed first. The preview
        // then opens only after a successful refresh, and a failed refresh falls back to the list.
        if (mSharedPreferencesManager.getOneDriveAccessToken() != null && Preview) {

            if (!isUpdateOneDriveAccessToken()) {
                redirectoonedrivepreview();
            } else {
                refreshOneDriveAccessToken();
            }

        } else {
            redirectoonedrivelist();
        }
    }

    private void redirectoonedrivepreview(){
        Intent intent = new Intent(BaseActivity.this, CloudPreviewActivity.class);
        intent.putExtra("cloudtype", MessageConstants.TYPE_ONE_DRIVE);
        BaseActivity.this.startActivity(intent);
        BaseActivity.this.overridePendingTransition(0, 0);
    }

    private void redirectoonedrivelist(){
        Intent intent = new Intent(BaseActivity.this, OneDriveListsActivity.class);
        intent.putExtra("cursor", "");
        intent.putExtra("name", "");
        BaseActivity.this.startActivity(intent);
        BaseActivity.this.overridePendingTransition(0, 0);
    }

    /**
     * 3,300,000 ms is 55 minutes.
     */
    private static final long ONEDRIVE_TOKEN_EXPIRE_TIME_IN_MS = 3300000;

    private boolean isUpdateOneDriveAccessToken() {

        Long timeStamp = mSharedPreferencesManager.getOneDriveTokenRetrievalTime();

        Date date = new Date();
        long currentTime = date.getTime();
        long lastUpdatedTime = timeStamp;

        // Example: with the token retrieved at 1,000,000 ms and the current time at 4,400,000 ms,
        // the difference of 3,400,000 exceeds the limit and the method returns true. At exactly 55
        // minutes it still returns false.
        if (currentTime - lastUpdatedTime > ONEDRIVE_TOKEN_EXPIRE_TIME_IN_MS) {
            // Token is expired
            return true;
        }
        return false;
    }

    /**
     * TextUtils.join turns these into the single scope string "wl.signin onedrive.readonly
     * wl.offline_access".
     */
    private static final List<String> sOneDriveScopes =
            Arrays.asList("wl.signin", "onedrive.readonly", "wl.offline_access");

    private void refreshOneDriveAccessToken() {
        // The loading dialog cannot be cancelled, so it closes only when one of the two callbacks
        // below runs hideLoadingView.
        showLoadingView();
        String scopes = TextUtils.join(" ", sOneDriveScopes);
        String refreshTokenStr = mSharedPreferencesManager.getOneDriveRefreshToken();

        mApiManager.getOneDriveRefreshToken("", scopes, refreshTokenStr, new OneDriveRefreshTokenListeners() {
            @Override
            public void onTokenRetrieved(ResponseRefreshTokenOneDrive refreshTokenOneDrive) {
                hideLoadingView();
                // Both the new access token and the new refresh token are stored before the
                // preview opens.
                mSharedPreferencesManager.setOneDriveAccessToken(refreshTokenOneDrive.getAccessToken(),refreshTokenOneDrive.getRefreshToken());
                redirectoonedrivepreview();
            }

            @Override
            public void onTokenRetrievedFailure(String message) {
                hideLoadingView();
                redirectoonedrivelist();
            }
        });
    }

    public void navigateToBoxOrPreview(Boolean Preview) {
        BoxSession boxSession;

        BoxAuthentication boxAuthentication = BoxAuthentication.getInstance();

        // Box sign-in is detected from the Box SDK's last authenticated user id, not from the
        // preferences. The session is built only so the check below can test it for null.
        String storedAccessUserId = boxAuthentication.getLastAuthenticatedUserId(BaseActivity.this);

        if (storedAccessUserId != null) {

            boxSession = new BoxSession(BaseActivity.this, storedAccessUserId);
        } else {
            boxSession = null;
        }


        if (boxSession != null && Preview) {

            Intent intent = new Intent(BaseActivity.this, CloudPreviewActivity.class);
            intent.putExtra("cloudtype", MessageConstants.TYPE_BOX);
            BaseActivity.this.startActivity(intent);
            BaseActivity.this.overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(BaseActivity.this, BoxListsActivity.class);
            intent.putExtra("cursor", "");
            intent.putExtra("name", "");
            BaseActivity.this.startActivity(intent);
            BaseActivity.this.overridePendingTransition(0, 0);
        }

    }

    /**
     * There is no token or preview check here, so this always opens the Google Drive list at the
     * root.
     */
    public void navigateToGoogleDrive() {
        Intent intent = new Intent(BaseActivity.this, GoogleDriveListsActivity.class);
        intent.putExtra("cursor", "");
        intent.putExtra("name", "");
        BaseActivity.this.startActivity(intent);
        BaseActivity.this.overridePendingTransition(0, 0);

    }

    public SharedPreferencesManager getSharePreference(){
        return mSharedPreferencesManager;
    }

    /**
     * Without the permission, this asks for it using REQUEST_WRITE_STORAGE, and the answer arrives
     * in onRequestPermissionsResult. With the permission, it creates new_folder under external
     * storage if the folder is missing. The folder is therefore created only on a later call,
     * after the permission has been granted.
     */
    public void requestPermission(){
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        } else {
            String rootStorage = Environment.getExternalStorageDirectory().getAbsolutePath()+"/new_folder";
            File f = new File(rootStorage);
            if (!f.exists()){
                f.mkdirs();
            }
        }
    }

    /**
     * This request code ties requestPermissions to the callback below; results with other codes
     * are handled only by super.
     */
    private static int REQUEST_WRITE_STORAGE=5001;
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "The app was allowed to write to your storage!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,
                        "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                        Toast.LENGTH_LONG).show();
            }
        }
    }


}
