/*
 * Settings screen that links each cloud source, signs in to Google Drive, and sells the single
 * remove-ads item. Taps on the four cloud rows go through onClick; the Drive row either opens the
 * preview while the stored token is at most 55 minutes old or starts Google Sign-In, whose result
 * in onActivityResult stores the email and runs RetrieveTokenTask to fetch an OAuth token off the
 * main thread before opening the Drive lists. The Checkout object is started in onCreate, serves
 * both purchase rows through one shared purchase flow, and is stopped in onDestroy. A purchase
 * outcome saves an ad-removed flag in shared preferences, which validateAndRemoveAds reads on
 * every resume to hide the banner.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fenrotro.cloudmusic.CloudJukeApplication;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.network.model.ResponseError;
import com.fenrotro.cloudmusic.persistance.model.Song;
import com.fenrotro.cloudmusic.ui.BottomBar.BottomNavigationBar;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import java.io.IOException;
import java.util.Date;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built as a field initializer, so it exists before onCreate; it binds this activity to the
     * application-wide billing object, and start must run before the purchase flow or inventory is
     * created from it.
     */
    private final ActivityCheckout mCheckout = Checkout.forActivity(this, CloudJukeApplication.get().getBilling());

    /**
     * Both Drive request codes lead to the same sign-in result handling in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_GOOGLE_DRIVE_ACCOUNT = 1000;
    private static final int REQUEST_CODE_AUTHORIZE_GOOGLE_DRIVE = 1001;
    private static final int REQUEST_CODE_PURCHASE = 10001;

    BottomNavigationBar bottomNavigationBar;
    ImageButton nowplaying;

    /**
     * 55 * 60 * 1000 = 3,300,000 ms, the age limit isUpdateGoogleDriveAccessToken applies to the
     * stored Drive token.
     */
    private static final long GOOGLE_DRIVE_TOKEN_EXPIRE_TIME_IN_MS = 55 * 60 * 1000;// 55 min
    LinearLayout layoutDropBox, layoutGoogleDrive, layoutOneDrive, layoutBox, containerlayout;
    private AdView mAdView;
    /**
     * The one in-app product ID, used both for the inventory load and for every purchase request.
     */
    public static String SKU_KEY = "com.fenrotro.cloudmusic.removeads";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set from the sign-in result and read by RetrieveTokenTask on its background thread instead
     * of the email argument, so it must be assigned before a task is executed.
     */
    private Account acct;
    private Inventory mInventory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        // Views must be bound first because the base-class setup calls and initListener below use
        // these fields.
        initViews();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        super.setupBottomBarGlobal(bottomNavigationBar, 4);
        super.setupAdViewGloabl(mAdView);
        super.setupNowPlayingButton(nowplaying);
        initListener();
        mCheckout.start();
        // The flow is created once here; both purchase rows fetch it through getPurchaseFlow, so
        // PurchaseListener receives every purchase outcome from this screen.
        mCheckout.createPurchaseFlow(new PurchaseListener());

        mInventory = mCheckout.makeInventory();
        // Requests all purchases plus the details of the remove-ads SKU; InventoryCallback ignores
        // the result, so the ad state comes only from preferences.
        mInventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, SKU_KEY), new InventoryCallback());

        super.requestPermission();

    }

    @Override
    protected void onDestroy() {
        // Stopping Checkout before super releases the billing connection tied to this activity.
        mCheckout.stop();
        super.onDestroy();
    }

    private void initViews() {
        mAdView = findViewById(R.id.adView);
        layoutDropBox = findViewById(R.id.layoutDropBox);
        layoutOneDrive = findViewById(R.id.layoutOneDrive);
        bottomNavigationBar = findViewById(R.id.bottom_bar);
        layoutGoogleDrive = findViewById(R.id.layoutGoogleDrive);
        nowplaying = findViewById(R.id.nowplaying);
        layoutBox = findViewById(R.id.layoutBox);
        containerlayout = findViewById(R.id.containerlayout);
        LinearLayout layoutHelp = findViewById(R.id.layoutHelp);
        LinearLayout layoutRateApp = findViewById(R.id.layoutRateApp);
        LinearLayout layoutRemoveAds = findViewById(R.id.layoutRemoveAds);
        LinearLayout layoutRestore = findViewById(R.id.layoutRestore);
        LinearLayout layoutMoreApps = findViewById(R.id.layoutMoreApps);

        layoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelp();
            }
        });
        layoutRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRateApp();
            }
        });
        layoutRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // whenReady defers the request until billing is connected, so the loading view
                // appears only once a request is really sent; PurchaseListener hides it on success
                // or error.
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(BillingRequests requests) {
                        showLoadingView();
                        requests.purchase(ProductTypes.IN_APP, SKU_KEY, null, mCheckout.getPurchaseFlow());
                    }
                });
            }
        });
        layoutRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same purchase request as the remove-ads row, and its outcome goes
                // through the same PurchaseListener.
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(BillingRequests requests) {
                        showLoadingView();
                        requests.purchase(ProductTypes.IN_APP, SKU_KEY, null, mCheckout.getPurchaseFlow());
                    }
                });
            }
        });
        layoutMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMoreApps();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on each resume hides the banner once the flag is stored, including after
        // returning from the purchase screen.
        validateAndRemoveAds();
    }

    private void initListener() {
        layoutDropBox.setOnClickListener(this);
        layoutOneDrive.setOnClickListener(this);
        layoutGoogleDrive.setOnClickListener(this);
        layoutBox.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        this.moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; a click from any other view
        // does nothing.
        if (v == layoutDropBox) {
            navigateToDropBoxOrPreview(true);
        } else if (v == layoutGoogleDrive) {
            loginWithGoogleDrive();
        } else if (v == layoutOneDrive) {
            navigateToOneDriveOrPreview(true);
        } else if (v == layoutBox) {
            navigateToBoxOrPreview(true);
        }

    }

    private void loginWithGoogleDrive() {
        // Three cases: no stored token starts sign-in, a token at most 55 minutes old opens the
        // Drive preview directly, and an older token starts sign-in again to obtain a new one.
        if (mSharedPreferencesManager.getGoogleDriveAccessToken() != null) {
            if (!isUpdateGoogleDriveAccessToken()) {
                Intent intent = new Intent(this, CloudPreviewActivity.class);
                intent.putExtra("cloudtype", MessageConstants.TYPE_GOOGLE_DRIVE);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, REQUEST_CODE_PICK_GOOGLE_DRIVE_ACCOUNT);
            }

        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, REQUEST_CODE_PICK_GOOGLE_DRIVE_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_GOOGLE_DRIVE_ACCOUNT || requestCode == REQUEST_CODE_AUTHORIZE_GOOGLE_DRIVE) {
            // A failed sign-in surfaces as ApiException from getResult and is only logged, so no
            // email is stored and no token task runs.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                acct = account.getAccount();

                String email = account.getEmail();

                mSharedPreferencesManager.setGoogleDriveUserEmail(email);

                // The email is passed as the argument, but doInBackground fetches the token for
                // acct, which was assigned just above.
                new RetrieveTokenTask().execute(email);
            } catch (ApiException e) {
                Log.w("Failed", "Sign-in failed", e);
            }

        }
    }

    /**
     * Fetches a read-only Drive OAuth token in the background, then on the UI thread stores it and
     * opens the Drive file list, or reports a network failure on the event bus.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        private Song mSong;
        private boolean mIsNetworkError;

        public RetrieveTokenTask() {
            mSong = null;
            mIsNetworkError = false;
        }

        public RetrieveTokenTask(Song song) {
            mSong = song;
            mIsNetworkError = false;
        }

        @Override
        protected String doInBackground(String... accountEmails) {
            try {
                // Any caught exception falls through to return null, so onPostExecute then neither
                // saves a token nor navigates.
                String token = GoogleAuthUtil.getToken(getApplicationContext(), acct, "oauth2:https://www.googleapis.com/auth/drive.readonly", null);
                return token;
            } catch (IOException e) {
                // network or server error
                mIsNetworkError = true;
            } catch (UserRecoverableAuthException e) {
                // Recover
                Intent recoveryIntent = e.getIntent();
                // The recovery screen returns with code 1001, which onActivityResult handles like
                // a fresh sign-in and starts another token task.
                startActivityForResult(recoveryIntent, REQUEST_CODE_AUTHORIZE_GOOGLE_DRIVE);
            } catch (GoogleAuthException authEx) {
                Log.e("Settings", "Google Drive token failed", authEx);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String token) {
            // Runs on the UI thread; a null token leaves the stored token unchanged, and only an
            // IOException sets the flag that posts ResponseError.
            if (token != null) {
                mSharedPreferencesManager.setGoogleDriveAccessToken(token);

                Intent intent = new Intent(SettingsActivity.this, GoogleDriveListsActivity.class);
                intent.putExtra("cursor", "");
                intent.putExtra("name", "");
                startActivity(intent);

                overridePendingTransition(0, 0);
            }

            if (mIsNetworkError) {
                mBus.post(new ResponseError());
            }
        }

    }

    public
    void clickHelp() {
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the subject falls back to version 1.0.0.
            version = "1.0.0";
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] recipients = new String[]{"support@appmaker.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MusicDrive v" + version + " support");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setType("text/html");
        // The chooser lets the user pick a mail app for the prefilled support message with an
        // empty body.
        startActivity(Intent.createChooser(emailIntent, "Send mail"));
    }

    public
    void clickRateApp() {
        // Tries the store app's market scheme first and falls back to the web page for the same
        // package when no app can handle it.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags keep the store out of this task's back stack and open it as a separate
        // document.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public
    void clickMoreApps() {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse(getResources().getString(R.string.more_apps_url)));
        startActivity(browserIntent);
    }

    private
    void validateAndRemoveAds() {

        // Any non-null stored value counts as removed; its content is never checked.
        String isadremoved = mSharedPreferencesManager.getAdRemovedStatuss();
        if (isadremoved != null) {
            mAdView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerlayout.getLayoutParams();
            // setMargins takes pixels, so this leaves an 80-pixel bottom margin where the banner
            // was.
            params.setMargins(0, 0, 0, 80);
            containerlayout.setLayoutParams(params);

        }
    }

    /**
     * Example: a token fetched 50 minutes ago gives 3,000,000 ms, not above 3,300,000, so it is
     * reused; at 60 minutes 3,600,000 exceeds the limit and true triggers sign-in.
     */
    private boolean isUpdateGoogleDriveAccessToken() {
        long googleDriveTokenRetrievalTime = mSharedPreferencesManager.getGoogleDriveTokenRetrievalTime();
        long currentTime = (new Date()).getTime();
        if ((currentTime - googleDriveTokenRetrievalTime) > GOOGLE_DRIVE_TOKEN_EXPIRE_TIME_IN_MS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reuses the stored email as the task argument, but the token request still depends on acct
     * being set.
     */
    private void refreshGoogleDriveAccessToken() {
        String accountName = mSharedPreferencesManager.getGoogleDriveUserEmail();
        new RetrieveTokenTask().execute(accountName);
    }

    /**
     * Required by the inventory load call; the loaded products are not read.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products products) {
        }
    }

    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            // Stores the ad-removed flag before validateAndRemoveAds runs so that the banner is
            // hidden at once.
            hideLoadingView();
            mSharedPreferencesManager.setAdRemovedStatuss();
            Toast.makeText(SettingsActivity.this, "Transaction Success", Toast.LENGTH_LONG).show();
            validateAndRemoveAds();
        }

        @Override
        public void onError(int response, Exception e) {
            hideLoadingView();
            // Response code 7 is handled exactly like success: the flag is stored and the ads are
            // removed; any other code shows the exception message.
            if (response == 7) {
                mSharedPreferencesManager.setAdRemovedStatuss();
                Toast.makeText(SettingsActivity.this, "Transaction Success", Toast.LENGTH_LONG).show();
                validateAndRemoveAds();
            }
            else
                Toast.makeText(SettingsActivity.this, "Purchase Failed - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
