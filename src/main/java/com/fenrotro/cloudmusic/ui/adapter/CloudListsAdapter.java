/*
 * Shows the entries of one folder from Dropbox, OneDrive, Google Drive or Box as RecyclerView
 * rows, each marked as a folder or a file. The owning list activity hands in a response through a
 * setter, getItemCount sizes the list from whichever source matches type, and onBindViewHolder
 * fills each row from that same source. Tapping a folder opens a new list activity of the same
 * kind for that folder. Tapping a file flips its checked flag, rebinds every row and reports the
 * item to the activity. Google Drive can add a trailing row whose tap asks the activity to load
 * more.
 */
package com.fenrotro.cloudmusic.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.androidsdk.content.models.BoxItem;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseFilesGoogleDrive;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseDeltaOneDrive;
import com.fenrotro.cloudmusic.ui.activity.BoxListsActivity;
import com.fenrotro.cloudmusic.ui.activity.DropboxListsActivity;
import com.fenrotro.cloudmusic.ui.activity.GoogleDriveListsActivity;
import com.fenrotro.cloudmusic.ui.activity.OneDriveListsActivity;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists one folder of a cloud store. type picks the data source: TYPE_DROPBOX reads
 * dropBoxResponseData, TYPE_GOOGLE_DRIVE googleDriveResponseData, TYPE_ONE_DRIVE
 * oneDriveResponseData and TYPE_BOX boxItems. Any other value shows an empty list. mContext must
 * be the matching list activity, because clicking a file casts it to DropboxListsActivity,
 * GoogleDriveListsActivity, OneDriveListsActivity or BoxListsActivity.
 */
public class CloudListsAdapter extends RecyclerView.Adapter<CloudListsAdapter.VHItem> {

    /**
     * View type of the trailing load-more row. Only TYPE_GOOGLE_DRIVE produces it.
     */
    public static final int Footer = 3;
    /**
     * View type of every ordinary folder or file row. It differs from Footer, so RecyclerView
     * keeps the two layouts in separate recycling pools.
     */
    public static final int LIST = 1;

    Context mContext;
    /**
     * Set once in the constructor and unboxed by every switch and == comparison, so it must not be
     * null. It decides which of the source fields below is read.
     */
    Integer type;
    ArrayList<String> arrValuesList=new ArrayList<>();
    View.OnClickListener onClickListener;
    JSONArray jsonArray;
    String finalTotalAmount;
    /**
     * Each source field stays null until set, and while it is null getItemCount reports zero for
     * that type. The fields are public, so callers may assign them directly instead of through the
     * setters.
     */
    public ResponseDeltaDropBox dropBoxResponseData=null;
    public ResponseDeltaOneDrive oneDriveResponseData=null;
    public ResponseFilesGoogleDrive googleDriveResponseData=null;

    /**
     * Read by getItemViewType, onCreateViewHolder, onBindViewHolder and getItemCount. Notify the
     * adapter after changing it so that the row count and the footer position are recomputed
     * together.
     */
    Boolean enableLoadMore=false;
    public List<BoxItem> boxItems=null;

    public CloudListsAdapter(Context mContext, Integer type) {
        this.mContext = mContext;
        this.type = type;
    }

    /**
     * Stores the flag only. The extra row appears or disappears once the adapter is notified and
     * getItemCount runs again.
     */
    public void setEnableLoadMore(Boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    /**
     * Like the other setters, this keeps the reference and does not redraw. The caller has to
     * notify the adapter for the new entries to show.
     */
    public void setDropBoxResponseData(ResponseDeltaDropBox dropBoxResponseData) {
        this.dropBoxResponseData = dropBoxResponseData;
    }

    public void setOneDriveResponseData(ResponseDeltaOneDrive oneDriveResponseData) {
        this.oneDriveResponseData = oneDriveResponseData;
    }

    public void setGoogleDriveResponseData(ResponseFilesGoogleDrive googleDriveResponseData) {
        this.googleDriveResponseData = googleDriveResponseData;
    }

    /**
     * Returns the stored response object itself, so changes made through it affect the rows that
     * are shown.
     */
    public ResponseFilesGoogleDrive getGoogleDriveResponseData() {
        return googleDriveResponseData;
    }

    public void setBoxItems(List<BoxItem> boxItems) {
        this.boxItems = boxItems;
    }

    /**
     * Only TYPE_GOOGLE_DRIVE has a footer. With load more on, the last position is the extra row
     * added in getItemCount. For example, 20 files give positions 0 to 19 as LIST and position 20
     * as Footer.
     */
    public int getItemViewType(int position) {
        if (type == MessageConstants.TYPE_GOOGLE_DRIVE) {
            if (enableLoadMore && position == getItemCount() - 1) {
                return Footer;
            } else {
                return LIST;
            }
        } else {
            return LIST;
        }
    }

    @NonNull
    @Override
    public CloudListsAdapter.VHItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The load-more layout needs both conditions. A Footer view type with load more turned off
        // falls through to the normal row layout.
        if (type == MessageConstants.TYPE_GOOGLE_DRIVE) {
            if (enableLoadMore && viewType == Footer) {
                // Footer and item layouts share VHItem. findViewById returns null for any id the
                // inflated layout lacks, so a footer holder can rely only on the views in
                // view_load_more.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_load_more, parent, false);
                return new VHItem(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lists_cloud_items, parent, false);
                return new VHItem(v);
            }
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lists_cloud_items, parent, false);
            return new VHItem(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CloudListsAdapter.VHItem item, int position) {
        // Every branch resets visibility, drawables and enabled state before it applies per-entry
        // changes, because RecyclerView hands back holders last used for other entries. If a reset
        // were skipped, a folder arrow could stay on a file row. A type that matches no case
        // leaves the row untouched.
        switch (type) {
            case MessageConstants.TYPE_DROPBOX:
                // This is the same guard getItemCount uses, and getItemCount returns zero in the
                // same case, so no Dropbox row is bound while the entries are missing.
                if(dropBoxResponseData!=null && dropBoxResponseData.getEntries()!=null) {
                    final ResponseDeltaDropBox.DropboxDeltaData data = dropBoxResponseData.getEntries().get(position);
                    item.itemTitle.setText(data.getName());
                    // The row starts from the file look, with the check shown and the arrow
                    // hidden, and switches to the folder look only when isDir() is true.
                    item.arrowIcon.setVisibility(View.GONE);
                    item.imageCheck.setVisibility(View.VISIBLE);
                    if (data.isDir()) {
                        item.imageCheck.setVisibility(View.GONE);
                        item.arrowIcon.setVisibility(View.VISIBLE);
                        item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_folder));
                    } else {
                        item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file));
                    }
                    // The unchecked icon is applied first and replaced only when the entry's
                    // checked flag is set, so a check left on a recycled holder does not carry
                    // over.
                    item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_uncheck));
                    if (data.getChecked()) {
                        item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked));
                    }

                    // Every row is enabled again first. It is disabled only for files that
                    // DBManager.validateFileAvailability accepts for this file id and type. Those
                    // rows show the grey check and ignore taps.
                    item.parentContainer.setEnabled(true);
                    if (!data.isDir()) {
                        if (DBManager.validateFileAvailability(data.getFileId(), type)) {
                            item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked_grey));
                            item.parentContainer.setEnabled(false);
                        }
                    }
                    item.parentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (data.isDir()) {
                                Intent intent = new Intent(mContext, DropboxListsActivity.class);
                                // Dropbox folders are opened by path under the cursor extra, while
                                // the other stores pass an id under the same key.
                                intent.putExtra("cursor", data.getPath());
                                intent.putExtra("name", data.getName());
                                mContext.startActivity(intent);
                            } else {
                                // The flag is flipped before notifyDataSetChanged so the rebind
                                // already draws the new check state. The item is then passed to
                                // the activity, which requires mContext to be a
                                // DropboxListsActivity.
                                data.setChecked(!data.getChecked());
                                notifyDataSetChanged();
                                ((DropboxListsActivity) mContext).onClickItems(data);
                            }
                        }
                    });
                }
                break;

            case MessageConstants.TYPE_ONE_DRIVE:
                if(oneDriveResponseData!=null && oneDriveResponseData.getValue()!=null) {
                    final ResponseDeltaOneDrive.OneDriveDeltaData data = oneDriveResponseData.getValue().get(position);
                    item.itemTitle.setText(data.getName());
                    item.arrowIcon.setVisibility(View.GONE);
                    item.imageCheck.setVisibility(View.VISIBLE);
                    // An item counts as a file only when getFile() is non-null. Anything else is
                    // drawn, and opened on tap, as a folder.
                    if (data.getFile() != null) {
                        item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file));
                    } else {
                        item.imageCheck.setVisibility(View.GONE);
                        item.arrowIcon.setVisibility(View.VISIBLE);
                        item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_folder));
                    }
                    item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_uncheck));
                    if (data.getChecked()) {
                        item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked));
                    }
                    // For folders, a positive availability check greys and disables the row here.
                    // The next step re-enables every row, though, so the later check decides.
                    if (data.getFile() == null) {
                        if (DBManager.validateFileAvailability(data.getId(), type)) {
                            item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked_grey));
                            item.parentContainer.setEnabled(false);
                        }
                    }
                    item.parentContainer.setEnabled(true);
                    // Repeats the availability check for every item, file or folder, by getId().
                    // Its result sets the final icon and enabled state.
                    if (DBManager.validateFileAvailability(data.getId(), type)) {
                        item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked_grey));
                        item.parentContainer.setEnabled(false);
                    }
                    item.parentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (data.getFile() == null) {
                                Intent intent = new Intent(mContext, OneDriveListsActivity.class);
                                intent.putExtra("cursor", data.getId());
                                intent.putExtra("name", data.getName());
                                mContext.startActivity(intent);
                            } else {
                                data.setChecked(!data.getChecked());
                                notifyDataSetChanged();
                                ((OneDriveListsActivity) mContext).onClickItems(data);
                            }
                        }
                    });
                }
                break;


            case MessageConstants.TYPE_GOOGLE_DRIVE:
                if(googleDriveResponseData!=null && googleDriveResponseData.getFiles()!=null) {
                    // The footer sits at index files.size(), one past the last file, so it is
                    // handled before getFiles().get(position), which would go out of range. With
                    // 20 files and load more on, position 20 only wires layoutLoadMore.
                    if (enableLoadMore && position == getItemCount() - 1) {
                        // The tap hands paging to the host activity, which must be a
                        // GoogleDriveListsActivity.
                        item.layoutLoadMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((GoogleDriveListsActivity)mContext).loadMoreAction();
                            }
                        });
                    } else {

                        final ResponseFilesGoogleDrive.GoogleDriveFileData data = googleDriveResponseData.getFiles().get(position);
                        item.itemTitle.setText(data.getName());
                        item.arrowIcon.setVisibility(View.GONE);
                        item.imageCheck.setVisibility(View.VISIBLE);
                        // Folders are recognised by the Google Drive folder MIME type, compared
                        // ignoring case. getMimeType() has to be non-null here and in the two
                        // later checks.
                        if (data.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
                            item.imageCheck.setVisibility(View.GONE);
                            item.arrowIcon.setVisibility(View.VISIBLE);
                            item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_folder));
                        } else {
                            item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file));

                            // Unlike the other stores, the check icon is reset only for files.
                            // Folder rows hide the icon in any case.
                            item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_uncheck));
                            if (data.getChecked()) {
                                item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked));
                            }
                        }

                        item.parentContainer.setEnabled(true);
                        // Files whose id passes the availability check get the grey check and a
                        // disabled row. Folders stay enabled so they can still be opened.
                        if (!data.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
                            if (DBManager.validateFileAvailability(data.getId(), type)) {
                                item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked_grey));
                                item.parentContainer.setEnabled(false);
                            }
                        }

                        item.parentContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (data.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")) {
                                    Intent intent = new Intent(mContext, GoogleDriveListsActivity.class);
                                    intent.putExtra("cursor", data.getId());
                                    intent.putExtra("name", data.getName());
                                    mContext.startActivity(intent);
                                } else {
                                    data.setChecked(!data.getChecked());
                                    notifyDataSetChanged();
                                    ((GoogleDriveListsActivity) mContext).onClickItems(data);
                                }
                            }
                        });

                    }
                }
                break;

                case MessageConstants.TYPE_BOX:
                    if(boxItems!=null) {
                        final BoxItem data = boxItems.get(position);
                        item.itemTitle.setText(data.getName());
                        item.arrowIcon.setVisibility(View.GONE);
                        item.imageCheck.setVisibility(View.VISIBLE);
                        // A null type is treated as a file. Only a type equal to folder, ignoring
                        // case, gets the folder look and opens on tap.
                        if(data.getType()!=null && data.getType().toLowerCase().equalsIgnoreCase("folder")) {
                            item.imageCheck.setVisibility(View.GONE);
                            item.arrowIcon.setVisibility(View.VISIBLE);
                            item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_folder));
                        } else {
                            item.ImageFolderOrFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_file));
                        }

                        // Enabled is reset before the icons so the availability test below starts
                        // from a tappable row.
                        item.parentContainer.setEnabled(true);
                        item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_uncheck));
                        if (data.getChecked()) {
                            item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked));
                        }

                        // Items without an id skip the availability lookup and stay enabled.
                        if (data.getId()!=null) {
                            if (DBManager.validateFileAvailability(data.getId(), type)) {
                                item.imageCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checked_grey));
                                item.parentContainer.setEnabled(false);
                            }
                        }

                        item.parentContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(data.getType()!=null && data.getType().toLowerCase().equalsIgnoreCase("folder")) {
                                    Intent intent = new Intent(mContext, BoxListsActivity.class);
                                    // Box folders are opened by id under the cursor extra, with
                                    // the name for the next screen.
                                    intent.putExtra("cursor", data.getId());
                                    intent.putExtra("name", data.getName());
                                    mContext.startActivity(intent);
                                } else {
                                    // The checked flag is flipped on the BoxItem itself, so the
                                    // new state persists for as long as boxItems holds the same
                                    // objects.
                                    data.setChecked(!data.getChecked());
                                    notifyDataSetChanged();
                                    ((BoxListsActivity) mContext).onClickItems(data);
                                }
                            }
                        });
                    }
                    break;
        }
    }

    /**
     * Sizes the list from the source chosen by type. It returns zero for a null source, a null
     * inner list or an unmatched type. Google Drive adds one when load more is on, so 20 files
     * give 21 rows.
     */
    public int getItemCount() {
        Integer size = 0;
        switch (type) {
            case MessageConstants.TYPE_DROPBOX:
                if(dropBoxResponseData!=null && dropBoxResponseData.getEntries()!=null) {
                    size = dropBoxResponseData.getEntries().size();
                }
                break;
            case MessageConstants.TYPE_ONE_DRIVE:
                if(oneDriveResponseData!=null && oneDriveResponseData.getValue()!=null) {
                    size = oneDriveResponseData.getValue().size();
                }
                break;
            case MessageConstants.TYPE_GOOGLE_DRIVE:
                if(googleDriveResponseData!=null && googleDriveResponseData.getFiles()!=null) {
                    size = googleDriveResponseData.getFiles().size();
                    if (enableLoadMore) {
                        size++;
                    }
                }
                break;

            case MessageConstants.TYPE_BOX:
                if(boxItems!=null) {
                    size = boxItems.size();
                }
                break;
        }
        return size;
    }

    /**
     * Holds the views for both row layouts. Each is looked up once when the holder is created, so
     * binding does no lookups.
     */
    class VHItem extends RecyclerView.ViewHolder {
        TextView itemTitle;
        ImageView ImageFolderOrFile;
        ImageButton arrowIcon;
        RelativeLayout parentContainer;
        ImageView imageCheck;
        LinearLayout layoutLoadMore;

        public VHItem(@NonNull View itemView) {
            super(itemView);
            itemTitle=itemView.findViewById(R.id.itemTitle);
            imageCheck=itemView.findViewById(R.id.imageCheck);
            ImageFolderOrFile=itemView.findViewById(R.id.ImageFolderOrFile);
            arrowIcon=itemView.findViewById(R.id.arrowIcon);
            parentContainer=itemView.findViewById(R.id.parentContainer);
            layoutLoadMore=itemView.findViewById(R.id.layoutLoadMore);
        }
    }
}
