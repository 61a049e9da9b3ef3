/*
 * Lists saved playlists from a Realm result set, one adapter_play_list row each, showing the
 * playlist's file name. Tapping a row stores that playlist's id and name on the shared AppManager
 * instance and then opens PlayListItemsActivity. The choice travels through AppManager rather than
 * through intent extras.
 */
package com.fenrotro.cloudmusic.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.Playlists;
import com.fenrotro.cloudmusic.ui.activity.PlayListItemsActivity;
import com.fenrotro.cloudmusic.utils.AppManager;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONArray;

public class PlayListsAdapter extends RecyclerView.Adapter<PlayListsAdapter.VHItem> {

    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;

    ArrayList<String> arrValuesList=new ArrayList<>();
    RealmResults<Playlists> allFiles;
    View.OnClickListener onClickListener;
    JSONArray jsonArray;
    String finalTotalAmount;
    Activity activity;


    public PlayListsAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public PlayListsAdapter.VHItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_play_list, parent, false);
        return new VHItem(v);
    }

    /**
     * Stores the reference only. The adapter has to be notified before new results appear.
     */
    public void setAllPlaylists(RealmResults<Playlists> allFiles) {
        this.allFiles = allFiles;

    }

    @Override
    public void onBindViewHolder(@NonNull VHItem item, int position) {
        // Indexing relies on getItemCount being zero while allFiles is null, so no row is bound
        // before setAllPlaylists.
        final Playlists files=allFiles.get(position);
        item.itemTitle.setText(files.getFilename());
        item.parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are written before startActivity, so they are in place before the
                // next screen is created. PlayListsItemAdapter later copies this playlist id as
                // the playlist being played.
                AppManager.getInstance().setPlaylistId(files.getFileid());
                AppManager.getInstance().setPlaylistName(files.getFilename());
                Intent intent=new Intent(activity,PlayListItemsActivity.class);
                activity.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemViewType(int position) {
        // Defers to the base adapter, which gives every row the same view type, so one layout
        // serves all rows.
        return super.getItemViewType(position);
    }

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

        public VHItem(@NonNull View itemView) {
            super(itemView);
            itemTitle=itemView.findViewById(R.id.itemTitle);
            imageCheck=itemView.findViewById(R.id.imageCheck);
            ImageFolderOrFile=itemView.findViewById(R.id.ImageFolderOrFile);
            parentContainer=itemView.findViewById(R.id.parentContainer);
        }
    }
}
