/*
 * Adapter for a list of chat rooms; each row shows a name, a count and a round picture loaded by
 * Picasso. Tapping a row opens PrivateChatActivity for that room. addItem merges by room id: a
 * known room only has its count updated, while a new one is inserted. The dataset list is shared
 * with the caller and changed in place.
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

import com.talnevex.PrivateChatActivity;
import com.talnevex.R;
import com.talnevex.modal.ChatRoomModal;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatRoomListAdapter extends RecyclerView.Adapter<ChatRoomListAdapter
        .DataObjectHolder> {
    private static String LOG_TAG = "GroupChat";
    /**
     * Static, so one listener is shared by every instance and every holder, and setting it through
     * any adapter replaces it for all of them.
     */
    private static MyClickListener myClickListener;
    private Context context;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        TextView name;
        TextView count;
        ImageView profile_img ;
        CircleImageView pic;
        LinearLayout ll;
        int id;

        public DataObjectHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
            pic = (CircleImageView) itemView.findViewById(R.id.profile_image);
            ll = itemView.findViewById(R.id.ll);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the shared listener at tap time and passes it the holder's current position,
            // so the listener must be set before any row is tapped.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    private ArrayList<ChatRoomModal> mDataset;

    public ChatRoomListAdapter(Context context, ArrayList<ChatRoomModal> myDataset) {
        mDataset = myDataset;
        this.context = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatroom_list_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        // The "" + prefix turns a null name into the text "null" instead of failing.
        holder.name.setText("" + mDataset.get(position).getName());
        holder.count.setText("" + mDataset.get(position).getCount());
        // Picasso loads the picture asynchronously into the recycled view.
        Picasso.with(context).load(mDataset.get(position).getProfile_img()).into(holder.pic);
        final int ID=mDataset.get(position).getId();
        final String NAME=mDataset.get(position).getName();
        // The room id and name are captured at bind time; the next bind replaces this listener.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a = new Intent(context, PrivateChatActivity.class);
                // fid -1 is sent with the room id as cid.
                a.putExtra("fid", -1);
                a.putExtra("cid", ID);
                a.putExtra("name",NAME);
                context.startActivity(a);
            }
        });

    }

    // updates the count of an existing room, otherwise inserts the room at position
    public void addItem(ChatRoomModal item, int position) {
        boolean flag=false;
        int index=0;
        // Linear search by id where the first match wins, so duplicates already in the list are
        // never merged.
        for(int i=0;i<mDataset.size();i++){
            if(mDataset.get(i).getId()==item.getId()){
                flag=true;
                index=i;
                break;
            }
        }
        if(flag) {
            // Counts are compared as strings. For example, a stored "3" and an incoming "5" update
            // the row with a partial rebind that carries the count as payload, while equal counts
            // change nothing.
            if(!mDataset.get(index).getCount().toString().equals(item.getCount().toString())){
                mDataset.get(index).setCount(item.getCount());
                notifyItemChanged(index,item.getCount());
            }

        }
        else {
            // position must lie within 0..size, or ArrayList throws IndexOutOfBoundsException.
            mDataset.add(position, item);
            notifyItemInserted(position);
        }
    }

    public void deleteItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
