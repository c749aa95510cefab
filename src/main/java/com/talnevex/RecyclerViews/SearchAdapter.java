/*
 * Shows search results as rows with a name, location, status, profession and profile picture, and
 * opens Profile with the result's uid when a row's ll layout is tapped. The adapter edits the list
 * it is given in place through addItem, deleteItem and clear, and notifies the RecyclerView of
 * each change. Taps on the item view outside ll go to the static MyClickListener, which all
 * SearchAdapter instances share.
 */
package com.talnevex.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevex.Profile;
import com.talnevex.R;
import com.talnevex.modal.SearchResultsModal;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.DataObjectHolder> {
    private static String LOG_TAG = "SearchAdapter";
    private ArrayList<SearchResultsModal> mDataset;
    private static MyClickListener myClickListener;
    private Context context;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Caches the views of searchitem, with the location text taken from R.id.llocation. Any tap on
     * the item view calls myClickListener, which must be set before the first tap.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView name, location,profession,status;
        ImageView profile_img;
        CircleImageView pic;
        int id;
        LinearLayout ll;

        public DataObjectHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            status = (TextView) itemView.findViewById(R.id.status);
            location = (TextView) itemView.findViewById(R.id.llocation);
            pic = (CircleImageView) itemView.findViewById(R.id.profile_image);
            profession=(TextView)itemView.findViewById(R.id.profession);
            ll=(LinearLayout)itemView.findViewById(R.id.ll);


            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
        

    }



    public  interface MyClickListener {
        public void onItemClick(int position, View v);
    }


    public SearchAdapter(Context context, ArrayList<SearchResultsModal> myDataset) {
        mDataset = myDataset;
        this.context=context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.searchitem, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }


    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        
        String profile_img=mDataset.get(position).getProfile_img();
        
         // Prefixing an empty string shows the text "null" for a null value instead of an empty
         // field; the same holds for location, status and profession.
         holder.name.setText(""+mDataset.get(position).getName());
        
        
        
        holder.location.setText(""+mDataset.get(position).getLocation());
        
        holder.status.setText(""+mDataset.get(position).getStatus());
        
        holder.profession.setText(""+mDataset.get(position).getProfession());

        // Loads asynchronously; a new load on a reused holder replaces the request still pending
        // for the previous result.
        Picasso.with(context)
                .load(profile_img)
                .into(holder.pic);

        // Captured as a final so the listener opens the profile of the result bound at this
        // position, passing the id as an int extra named uid.
        final int ID=mDataset.get(position).getId();
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,Profile.class);
                intent.putExtra("uid",ID);
                context.startActivity(intent);
            }
        });
    }

    /**
     * index must be within 0 to size inclusive; nothing checks whether the result is already
     * listed.
     */
    public void addItem(SearchResultsModal dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Drops every result by removing index 0 size times, then sends one range removal; with no
     * results nothing is notified. For example, 3 results give three removals and then
     * notifyItemRangeRemoved(0, 3).
     */
    public void clear() {
        int size = mDataset.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mDataset.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
