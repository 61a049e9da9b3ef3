/*
 * Shows a list of CloudFiles records in a RecyclerView. Each row shows the file name, a cloud icon
 * and artwork, plus either a play icon for downloaded files or a spinner while a download runs.
 * setDownloadEnabled switches between two modes. In selection mode a tap toggles the row's
 * position in selectedPos and asks SongsActivity to refresh its download text. Otherwise a tap
 * records the song in the AppManager singleton and opens PlayerScreen. setAllFiles must be called
 * before any row appears.
 */
package com.fenrotro.cloudmusic.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.ui.activity.PlayerScreen;
import com.fenrotro.cloudmusic.ui.activity.SongsActivity;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SongsListsAdapter extends RecyclerView.Adapter<SongsListsAdapter.VHItem> {
    private static final int TYPE_FOOTER = 0;  //declaring type 0 for footer
    private static final int TYPE_ITEM = 1; //declaring type 1 for item
    Activity activity;
    ArrayList<String> arrValuesList = new ArrayList<>();
    String finalTotalAmount;
    Boolean isDownloadEnabled = false;
    /**
     * Holds adapter positions, not file ids, of rows ticked in selection mode;
     * setDownloadEnabled(false) empties it.
     */
    List<Integer> selectedPos = new ArrayList<>();
    /**
     * Null until setAllFiles is called; getItemCount treats null as an empty list.
     */
    public RealmResults<CloudFiles> allFiles;
    JSONArray jsonArray;
    View.OnClickListener onClickListener;

    public SongsListsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Switching off clears the selection, so turning it back on starts with nothing ticked. No
     * redraw is requested here, so callers must refresh the list to show or hide the check icons.
     */
    public void setDownloadEnabled(Boolean downloadEnabled) {
        isDownloadEnabled = downloadEnabled;
        if (!isDownloadEnabled) {
            selectedPos.clear();
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later toggles, and any change they
     * make alters the adapter's selection.
     */
    public List<Integer> getSelectedPos() {
        return selectedPos;
    }

    public Boolean getDownloadEnabled() {
        return isDownloadEnabled;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever viewType is passed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_files_list, parent, false);
        return new VHItem(view);
    }


    public void setAllFiles(RealmResults<CloudFiles> allFiles) {
        this.allFiles = allFiles;
    }

    @Override
    public void onBindViewHolder(VHItem holder, final int position) {
        final CloudFiles cloudFile = allFiles.get(position);
        holder.itemTitle.setText(cloudFile.getFilename());
        AppManager.getInstance().getImageForCloudTypes(cloudFile.getCloudtype(), holder.cloudIcon, activity);

        // Holders are recycled, so the check icon is hidden first and then shown again only in
        // selection mode. This keeps a row from showing the state of its previous binding.
        holder.imageCheck.setVisibility(View.GONE);
        if (isDownloadEnabled) {
            holder.imageCheck.setVisibility(View.VISIBLE);
            holder.imageCheck.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_uncheck));
            if (selectedPos.contains(position)) {
                holder.imageCheck.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checked));
            }
        }

        // Artwork is looked up by the local file name; when none is found, the placeholder
        // drawable is shown.
        Bitmap bt = AppManager.getInstance().getArtwork(activity, cloudFile.getLocalFileName());
        if (bt != null) {
            holder.ImageFolderOrFile.setImageBitmap(bt);
        } else {
            holder.ImageFolderOrFile.setImageDrawable(activity.getResources().getDrawable(R.drawable.artwork_placeholder));
        }

        // Both indicators are reset for the same recycling reason. A downloaded value of 1 shows
        // the play icon. Any other value shows a freshly created circle spinner, but only while
        // AppManager reports a download in progress for this file id.
        holder.playIcon.setVisibility(View.GONE);
        holder.progressBarCircle.setVisibility(View.GONE);
        if (cloudFile.getDownloaded() == 1) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            if (AppManager.getInstance().isDownlodingInProgress(cloudFile.getFileid())) {
                Sprite circle = SpriteFactory.create(Style.CIRCLE);
                holder.progressBarCircle.setIndeterminateDrawable(circle);
                holder.progressBarCircle.setVisibility(View.VISIBLE);

            }
        }

        // A new listener is attached at each bind and captures this binding's position and
        // cloudFile.
        holder.parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDownloadEnabled) {
                    if (selectedPos.contains(position)) {
                        // Removing by Integer value matters. With selectedPos [5, 2], tapping row
                        // 2 removes the value 2, whereas remove(2) with an int would remove by
                        // index and throw.
                        selectedPos.remove(Integer.valueOf(position));
                    } else {
                        selectedPos.add(position);
                    }
                    // Redraws every row so the check icons update. It then casts the activity, so
                    // selection mode requires the adapter to be hosted by a SongsActivity.
                    notifyDataSetChanged();
                    ((SongsActivity) activity).updateDownloadText();
                } else {
                    // Before PlayerScreen starts, the playlist id and artist name are cleared, the
                    // page is set to TYPE_PAGE_SONGS, and this row's position is stored as the
                    // current position.
                    AppManager.getInstance().setFromNowPlaying(false);
                    AppManager.getInstance().setCurrentPlayingPlaylistId("");
                    AppManager.getInstance().setNowPlayingId(cloudFile.getFileid());
                    AppManager.getInstance().setNowPlayingPage(MessageConstants.TYPE_PAGE_SONGS);
                    AppManager.getInstance().setNowPlayingType(cloudFile.getCloudtype());
                    AppManager.getInstance().setSongName(cloudFile.getFilename());
                    AppManager.getInstance().setArtistName("");
                    AppManager.getInstance().setCurrentposition(position);
                    Intent intent = new Intent(activity, PlayerScreen.class);
                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return allFiles != null ? allFiles.size() : 0;

    }

    /**
     * Looks up each row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    class VHItem extends RecyclerView.ViewHolder {
        TextView itemTitle;
        ImageView imageCheck;
        ImageView ImageFolderOrFile;
        ImageView cloudIcon;
        RelativeLayout parentContainer;
        SpinKitView progressBarCircle;
        ImageView playIcon;

        public VHItem(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            imageCheck = itemView.findViewById(R.id.imageCheck);
            ImageFolderOrFile = itemView.findViewById(R.id.ImageFolderOrFile);

            playIcon = itemView.findViewById(R.id.playIcon);
            cloudIcon = itemView.findViewById(R.id.cloudIcon);
            parentContainer = itemView.findViewById(R.id.parentContainer);
            progressBarCircle = itemView.findViewById(R.id.spin_kit);
        }
    }

    public RealmResults<CloudFiles> getAllFiles() {
        return allFiles;
    }
}
