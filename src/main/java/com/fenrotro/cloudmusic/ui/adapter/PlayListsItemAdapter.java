/*
 * Lists the tracks of one playlist from a Realm result set. Each row shows the file name, an icon
 * for its cloud type, and embedded artwork or a placeholder. Tapping a row writes the now-playing
 * state into the shared AppManager instance and then opens PlayerScreen. The playing playlist is
 * taken from AppManager's playlist id, which PlayListsAdapter sets when a playlist is opened, so
 * that step must come first.
 */
package com.fenrotro.cloudmusic.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.PlaylistsItems;
import com.fenrotro.cloudmusic.ui.activity.PlayerScreen;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONArray;

public class PlayListsItemAdapter extends RecyclerView.Adapter<PlayListsItemAdapter.VHItem> {

    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;

    ArrayList<String> arrValuesList=new ArrayList<>();
    RealmResults<PlaylistsItems> allFiles;
    View.OnClickListener onClickListener;
    JSONArray jsonArray;
    String finalTotalAmount;
    Activity activity;


    public PlayListsItemAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public PlayListsItemAdapter.VHItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_files_list, parent, false);
        return new VHItem(v);
    }

    /**
     * Stores the reference only. Notify the adapter afterwards so RecyclerView counts the rows
     * again.
     */
    public void setAllFiles(RealmResults<PlaylistsItems> allFiles) {
        this.allFiles = allFiles;

    }

    @Override
    public void onBindViewHolder(@NonNull VHItem item, final int position) {
        // Indexing relies on getItemCount being zero until setAllFiles supplies non-null results.
        final PlaylistsItems files=allFiles.get(position);
        item.itemTitle.setText(files.getFilename());
        // The icon is chosen by the stored cloud type and drawn directly into the row's cloudIcon
        // view.
        AppManager.getInstance().getImageForCloudTypes(files.getCloudtype(),item.cloudIcon,activity);

        // Artwork is looked up by local file name; without one the recycled row gets the
        // placeholder back.
        Bitmap img=AppManager.getInstance().getArtwork(activity,files.getLocalFileName());
        if(img!=null) {
            item.ImageFolderOrFile.setImageBitmap(img);
        } else {
            item.ImageFolderOrFile.setImageDrawable(activity.getResources().getDrawable(R.drawable.artwork_placeholder));
        }
        item.parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is set before PlayerScreen starts, so the player opens on a complete
                // record. The source page is marked as playlists rather than now-playing, and the
                // playing playlist id is copied from the one chosen on the previous screen.
                AppManager.getInstance().setFromNowPlaying(false);
                AppManager.getInstance().setCurrentPlayingPlaylistId(AppManager.getInstance().getPlaylistId());
                AppManager.getInstance().setNowPlayingId(files.getFileid());
                AppManager.getInstance().setNowPlayingPage(MessageConstants.TYPE_PAGE_PLAYLISTS);
                AppManager.getInstance().setNowPlayingType(files.getCloudtype());
                AppManager.getInstance().setSongName(files.getFilename());
                // The artist is cleared so that a value from the previous track does not carry
                // over, because this adapter has no artist value to supply.
                AppManager.getInstance().setArtistName("");
                // Uses the position captured when the row was bound, which is final so the
                // listener can use it. Tapping the third row stores 2.
                AppManager.getInstance().setCurrentposition(position);
                Intent intent=new Intent(activity,PlayerScreen.class);
                activity.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // Defers to the base adapter, so every track row shares one view type and one layout.
        return super.getItemViewType(position);
    }

    /**
     * Returns zero while no results are set, which keeps onBindViewHolder from indexing a null
     * list.
     */
    public int getItemCount() {
        if(allFiles!=null){
            return allFiles.size();
        }
        return 0 ;
    }

    class VHItem extends RecyclerView.ViewHolder {
        TextView itemTitle;
        ImageView ImageFolderOrFile;
        RelativeLayout parentContainer;
        ImageView imageCheck;
        ImageView cloudIcon;
        ImageView playIcon;

        public VHItem(@NonNull View itemView) {
            super(itemView);
            itemTitle=itemView.findViewById(R.id.itemTitle);
            imageCheck=itemView.findViewById(R.id.imageCheck);
            ImageFolderOrFile=itemView.findViewById(R.id.ImageFolderOrFile);
            playIcon=itemView.findViewById(R.id.playIcon);
            cloudIcon=itemView.findViewById(R.id.cloudIcon);
            parentContainer=itemView.findViewById(R.id.parentContainer);
        }
    }
}
