/*
 * Feeds a RecyclerView one adapter_lists row per entry of a Realm result set of CloudFiles. The
 * result set is handed in through setAllFiles after construction.
 */
package com.fenrotro.cloudmusic.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONArray;

public class ListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;

    ArrayList<String> arrValuesList=new ArrayList<>();
    RealmResults<CloudFiles> allFiles;
    View.OnClickListener onClickListener;
    JSONArray jsonArray;
    String finalTotalAmount;
    Activity activity;


    public ListsAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lists, parent, false);
        return new VHItem(v);
    }

    /**
     * Stores the reference only. Call notifyDataSetChanged afterwards so RecyclerView counts the
     * rows again.
     */
    public void setAllFiles(RealmResults<CloudFiles> allFiles) {
        this.allFiles = allFiles;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds a VHItem for every view type.
        ListsAdapter.VHItem item = (ListsAdapter.VHItem) holder;


    }

    /**
     * Returns zero until setAllFiles supplies a non-null result set, so no row is created or bound
     * before then.
     */
    public int getItemCount() {
        if(allFiles!=null){
            return allFiles.size();
        }
        return 0 ;
    }

    class VHItem extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvSelectType;
        TextView tvPrice;
        TextView tvTotalAmount;
        EditText editQty;
        ImageButton btnDelete;
        Spinner spinner;
        Button btnUpdate;


        public VHItem(@NonNull View itemView) {
            super(itemView);

        }

    }
}
