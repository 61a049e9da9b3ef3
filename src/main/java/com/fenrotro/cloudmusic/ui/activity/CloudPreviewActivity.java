/*
 * Shows one connected cloud source, chosen by the "cloudtype" extra, with its name, icon and
 * number of imported songs. From here the user can open that source or disconnect it.
 * onClickLayouts maps the cloud type and the tapped row either to an inherited navigation method
 * or to a provider-specific sign-out followed by leaving the screen. The song count is read from
 * DBManager again in onResume, so the count reflects imports made in screens opened from here.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.microsoft.services.msa.LiveAuthClient;
import com.fenrotro.cloudmusic.Config;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.persistance.DatabaseContentProvider;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;

public class CloudPreviewActivity extends BaseActivity {

    TextView txtCount , txtTitle;
    LinearLayout layoutDisconnect , layoutCloud;
    /**
     * One of MessageConstants' cloud types, as mapped in onCreate.
     */
    int cloudtype;
    /**
     * Number of songs stored for cloudtype. It is shown only in onResume.
     */
    int count;
    ImageView imagecloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_cloud_preview);
         Bundle b = getIntent().getExtras();
         cloudtype = b.getInt("cloudtype");

         initViews();

        count = DBManager.getFilesCount(cloudtype);
        // A cloud type not listed here leaves the title unchanged.
        switch (cloudtype){
            case MessageConstants.TYPE_DROPBOX :
                txtTitle.setText("Dropbox");
                break;
            case MessageConstants.TYPE_GOOGLE_DRIVE :
                txtTitle.setText("Google Drive");
                break;
            case MessageConstants.TYPE_ONE_DRIVE :
                txtTitle.setText("One Drive");
                break;
            case MessageConstants.TYPE_BOX :
                txtTitle.setText("Box");
                break;
        }

        AppManager.getInstance().getImageForCloudTypes(cloudtype , imagecloud , this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        count = DBManager.getFilesCount(cloudtype);
        // For example, a count of 12 is shown as "12 Songs".
        txtCount.setText(String.valueOf(count)+" Songs");
    }

    private void initViews() {
        txtCount = findViewById(R.id.txtCount);
        layoutDisconnect = findViewById(R.id.layoutDisconnect);
        layoutCloud = findViewById(R.id.layoutcloud);
        txtTitle = findViewById(R.id.title);
        imagecloud = findViewById(R.id.imagecloud);

        TextView txtBack = findById(R.id.back);
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layoutCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLayouts(false);
            }
        });

        layoutDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLayouts(true);
            }
        });
    }

    /**
     * The disconnect row passes true and the cloud row passes false. Dropbox and Google Drive only
     * clear their stored token. OneDrive also signs out of any live session, clears its tokens and
     * deletes its songs. Box logs out every Box user. Only the OneDrive path deletes imported
     * songs here.
     */
    private void onClickLayouts(Boolean isDisconnectClicked) {
        switch(cloudtype){
            case MessageConstants.TYPE_DROPBOX :
                    if(isDisconnectClicked){
                        mSharedPreferencesManager.setDropboxAccessToken(null);
                        super.onBackPressed();
                    }else {
                        navigateToDropBoxOrPreview(false);
                    }

                break;
            case MessageConstants.TYPE_GOOGLE_DRIVE :
                if(isDisconnectClicked){
                    mSharedPreferencesManager.setGoogleDriveAccessToken(null);
                    super.onBackPressed();
                }else {
                    navigateToGoogleDrive();
                }
                break;
            case MessageConstants.TYPE_ONE_DRIVE :
                if(isDisconnectClicked){
                    // A client is created here only to reach and end any existing OneDrive
                    // session.
                    LiveAuthClient authClient = new LiveAuthClient(this,Config.OneDrive.CLIENT_ID);

                    if (authClient.getSession() != null) {
                        authClient.logout(null);
                    }
                    mSharedPreferencesManager.setOneDriveAccessToken(null , null);
                    mSharedPreferencesManager.clearOneDriveTokens();
                    onLogout("onedrive");
                    super.onBackPressed();
                }else {
                    navigateToOneDriveOrPreview(false);
                }
                break;
            case MessageConstants.TYPE_BOX :
                if(isDisconnectClicked){
                    BoxAuthentication.getInstance().logoutAllUsers(getApplicationContext());
                    super.onBackPressed();
                }else {
                    navigateToBoxOrPreview(false);
                }
                break;
        }
    }

    /**
     * Deletes songs through the content provider, passing fromSource as the only selection
     * argument. The selection string is null, so the delete URI's handler decides how the argument
     * is matched.
     */
    private void onLogout(String fromSource) {
        String[] args= {fromSource};
        getContentResolver().delete(DatabaseContentProvider.deleteSongsBySourceUri() ,
                null, args);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
