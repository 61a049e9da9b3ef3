/*
 * Shows a RealmResults list of CloudFiles as tappable rows and records which rows the user has
 * checked. Each bound row gets the file name, the icon for its cloud type, and its artwork or a
 * placeholder; the icon and artwork both come from the AppManager singleton. Tapping a row toggles
 * its adapter position in selectedPos and redraws the whole list. Callers read the checked
 * positions through getSelectedPos. setAllFiles must be called before any rows appear, because
 * getItemCount reports zero while the list is null.
 */
package com.fenrotro.cloudmusic.ui.adapter;

import android.app.Activity;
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
import com.fenrotro.cloudmusic.utils.AppManager;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddToPlayListsItemAdapter extends RecyclerView.Adapter<AddToPlayListsItemAdapter.VHItem> {

    Activity activity;
    RealmResults<CloudFiles> allFiles;
    JSONArray jsonArray;
    String finalTotalAmount;
    View.OnClickListener onClickListener;
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;
    ArrayList<String> arrValuesList = new ArrayList<String>();
    /**
     * Holds adapter positions rather than file ids, so each entry means whatever file sits at that
     * index in allFiles. getSelectedPos returns this same list, so callers see, and can change,
     * the live selection.
     */
    List<Integer> selectedPos = new ArrayList<>();

    public AddToPlayListsItemAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_files_list, parent, false);
        return new VHItem(view);
    }

    public void setAllFiles(RealmResults<CloudFiles> allFiles) {
        this.allFiles = allFiles;
    }

    public RealmResults<CloudFiles> getAllFiles() {
        return allFiles;
    }


    @Override
    public void onBindViewHolder(VHItem holder, final int position) {
        final CloudFiles files = allFiles.get(position);
        holder.itemTitle.setText(files.getFilename());
        AppManager.getInstance().getImageForCloudTypes(files.getCloudtype(), holder.cloudIcon, activity);
        holder.imageCheck.setVisibility(View.VISIBLE);

        Bitmap artWorkBitMap = AppManager.getInstance().getArtwork(activity, files.getLocalFileName());
        if (artWorkBitMap != null) {
            holder.ImageFolderOrFile.setImageBitmap(artWorkBitMap);
        } else {
            holder.ImageFolderOrFile.setImageDrawable(activity.getResources().getDrawable(R.drawable.artwork_placeholder));
        }

        // Resets the unchecked icon first because holders are recycled; without this, a view
        // reused from a checked row would still show its tick.
        holder.imageCheck.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_uncheck));
        if (selectedPos.contains(position)) {
            holder.imageCheck.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checked));
        }

        // The listener captures this bind's position. notifyDataSetChanged rebinds every visible
        // row, so after a tap each listener is replaced with one holding the current position.
        // Example: tapping row 2 adds 2, tapping it again removes it, and both taps redraw the
        // ticks.
        holder.parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPos.contains(position)) {
                    // Remove the position value, not the element at that index
                    selectedPos.remove(Integer.valueOf(position));
                } else {
                    selectedPos.add(position);
                }
                notifyDataSetChanged();
            }
        });
    }

    public List<Integer> getSelectedPos() {
        return selectedPos;
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, which returns 0 for every position, so only one row type and
        // layout are used.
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

    class VHItem extends RecyclerView.ViewHolder {
        TextView itemTitle;
        ImageView imageCheck;
        ImageView ImageFolderOrFile;
        ImageView playIcon;
        ImageView cloudIcon;
        RelativeLayout parentContainer;

        /**
         * Looks up the row's views once when the layout is inflated, so binding only has to set
         * their content.
         */
        public VHItem(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            imageCheck = itemView.findViewById(R.id.imageCheck);
            ImageFolderOrFile = itemView.findViewById(R.id.ImageFolderOrFile);
            playIcon = itemView.findViewById(R.id.playIcon);
            cloudIcon = itemView.findViewById(R.id.cloudIcon);
            parentContainer = itemView.findViewById(R.id.parentContainer);
        }
    }

}
