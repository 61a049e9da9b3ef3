/*
 * Lists the songs of an album or artist as rows, where a tap either starts playback or, in
 * download mode, toggles the row in a selection. The album flag decides whether the subtitle shows
 * the album or the artist, and which now-playing page constant is stored. The download flag
 * switches the row tap between those two actions, and turning it off empties the selection. In
 * play mode the tap writes the song's details into the AppManager singleton and then opens
 * PlayerScreen. In download mode the tap toggles the position in selectedPos, redraws the list and
 * asks the hosting SongsActivity to refresh its download text.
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

public class AlbumArtistListsAdapter extends RecyclerView.Adapter<AlbumArtistListsAdapter.VHItem> {

    Activity activity;
    public RealmResults<CloudFiles> allFiles;
    JSONArray jsonArray;
    String finalTotalAmount;
    View.OnClickListener onClickListener;
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;
    ArrayList<String> arrValuesList = new ArrayList<String>();
    Boolean isDownloadEnabled = false;
    /**
     * Stores positions into allFiles, not file ids. getSelectedPos returns this same list, so the
     * caller reads the live selection.
     */
    List<Integer> selectedPos = new ArrayList<>();
    Boolean isAlubum = false;

    public AlbumArtistListsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setAlubum(Boolean alubum) {
        isAlubum = alubum;
    }

    /**
     * Clearing on disable means download mode always starts again with no rows checked. Nothing is
     * redrawn here, so the caller must refresh the list for ticks to appear or vanish.
     */
    public void setDownloadEnabled(Boolean downloadEnabled) {
        isDownloadEnabled = downloadEnabled;

        if (!isDownloadEnabled) {
            selectedPos.clear();
        }
    }

    public List<Integer> getSelectedPos() {
        return selectedPos;
    }

    public Boolean getDownloadEnabled() {
        return isDownloadEnabled;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_files_artist_album_list, parent, false);
        return new VHItem(view);
    }

    public void setAllFiles(RealmResults<CloudFiles> allFiles) {
        this.allFiles = allFiles;
    }


    @Override
    public void onBindViewHolder(VHItem holder, final int position) {
        final CloudFiles files = allFiles.get(position);
        holder.itemTitle.setText(files.getFilename());

        if (isAlubum) {
            holder.subitemTitle.setText(files.getAlbum());
        } else {
            holder.subitemTitle.setText(files.getArtist());
        }
        Bitmap artWorkBitMap = AppManager.getInstance().getArtwork(activity, files.getLocalFileName());
        if (artWorkBitMap != null) {
            holder.ImageFolderOrFile.setImageBitmap(artWorkBitMap);
        } else {
            holder.ImageFolderOrFile.setImageDrawable(activity.getResources().getDrawable(R.drawable.artwork_placeholder));
        }
        AppManager.getInstance().getImageForCloudTypes(files.getCloudtype(), holder.cloudIcon, activity);

        // Hides the tick by default and shows it only in download mode. The icon is reset on every
        // bind because recycled holders would otherwise keep another row's state.
        holder.imageCheck.setVisibility(View.GONE);

        if (isDownloadEnabled) {
            holder.imageCheck.setVisibility(View.VISIBLE);
            holder.imageCheck.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_uncheck));
            if (selectedPos.contains(position)) {
                holder.imageCheck.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checked));
            }
        }

        // The play icon shows only for files whose downloaded value is exactly 1. Hiding it first
        // clears any state left over from a recycled row.
        holder.playIcon.setVisibility(View.GONE);
        if (files.getDownloaded() == 1) {
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        holder.parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloadEnabled) {
                    if (selectedPos.contains(position)) {
                        // Remove the position value, not the element at that index
                        selectedPos.remove(Integer.valueOf(position));
                    } else {
                        selectedPos.add(position);
                    }
                    // After the redraw, the host is told to update its download text. The cast
                    // means download mode needs a SongsActivity host; any other activity throws
                    // ClassCastException here.
                    notifyDataSetChanged();
                    ((SongsActivity) activity).updateDownloadText();
                } else {
                    // On the play path, every AppManager value is written before the intent is
                    // built, so all of it is set by the time PlayerScreen is started.
                    AppManager.getInstance().setFromNowPlaying(false);
                    AppManager.getInstance().setCurrentPlayingPlaylistId("");
                    AppManager.getInstance().setNowPlayingId(files.getFileid());
                    // In album mode this holds the album name, so setArtistName below receives the
                    // album. Example: with the album flag set, it takes getAlbum() and the page
                    // becomes TYPE_PAGE_ALBUMS; with the flag clear, it takes getArtist() and the
                    // page becomes TYPE_PAGE_ARTISTS.
                    String artistName = "";
                    if (isAlubum) {
                        artistName = files.getAlbum();
                        AppManager.getInstance().setNowPlayingPage(MessageConstants.TYPE_PAGE_ALBUMS);
                    } else {
                        artistName = files.getArtist();
                        AppManager.getInstance().setNowPlayingPage(MessageConstants.TYPE_PAGE_ARTISTS);
                    }
                    AppManager.getInstance().setNowPlayingType(files.getCloudtype());
                    AppManager.getInstance().setSongName(files.getFilename());
                    AppManager.getInstance().setArtistName(artistName);
                    // Stores the row's index within allFiles, the same list this adapter shows.
                    AppManager.getInstance().setCurrentposition(position);
                    Intent intent = new Intent(activity, PlayerScreen.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0 for every position, so every row uses the single layout
        // inflated in onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (allFiles != null) {
            return allFiles.size();
        } else {
            return 0;
        }
    }

    public RealmResults<CloudFiles> getAllFiles() {
        return allFiles;
    }

    class VHItem extends RecyclerView.ViewHolder {
        TextView itemTitle, subitemTitle;
        ImageView imageCheck;
        ImageView ImageFolderOrFile;
        ImageView playIcon;
        ImageView cloudIcon;
        RelativeLayout parentContainer;

        /**
         * Finds each view once per inflated layout, so binding only has to update content.
         */
        public VHItem(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            imageCheck = itemView.findViewById(R.id.imageCheck);
            ImageFolderOrFile = itemView.findViewById(R.id.ImageFolderOrFile);
            playIcon = itemView.findViewById(R.id.playIcon);
            cloudIcon = itemView.findViewById(R.id.cloudIcon);
            parentContainer = itemView.findViewById(R.id.parentContainer);
            subitemTitle = itemView.findViewById(R.id.subitemTitle);
        }
    }

}
