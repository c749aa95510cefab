/*
 * Adapter for user rows whose status string decides what each row does. For the group-management
 * statuses, a button sends a request and removes the row. A friend row opens a private chat, and
 * any other status opens the user's profile. Rows are bound from the ArrayList passed in, which
 * insertions and deletions change in place. Because rows disappear while the list is showing,
 * click handlers look up the holder's current position at tap time instead of the bound one.
 */
package com.talnevex.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevex.PrivateChatActivity;
import com.talnevex.Profile;
import com.talnevex.R;
import com.talnevex.config;
import com.talnevex.modal.ContactListModal;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter
        .DataObjectHolder> {
    private static String LOG_TAG = "GroupChat";
    /**
     * Static and shared by all instances; no holder in this class calls it.
     */
    private static MyClickListener myClickListener;
    private Context context;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        TextView name;
        TextView status;
        ImageView profile_img ;
        CircleImageView pic;
        Button btn;
        LinearLayout ll;
        int id;

        /**
         * No click listener is registered on the item view, so the onClick below never runs from a
         * tap; row taps go through ll instead.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            btn = (Button) itemView.findViewById(R.id.status);
            pic = (CircleImageView) itemView.findViewById(R.id.profile_image);
            ll = itemView.findViewById(R.id.ll);
            Log.i(LOG_TAG, "Adding Listener");
        }

        @Override
        public void onClick(View v) {

        }
    }

    private ArrayList<ContactListModal> mDataset;

    public ContactListAdapter(Context context, ArrayList<ContactListModal> myDataset) {
        mDataset = myDataset;
        this.context = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        holder.name.setText("" + mDataset.get(position).getName());
        Picasso.with(context).load(mDataset.get(position).getProfile_img()).into(holder.pic);
        final int ID=mDataset.get(position).getId();
        // GID holds the row's cid. It is sent as gid in the management requests and as the chat
        // cid for friends.
        final int GID=mDataset.get(position).getCid();
        final String NAME=mDataset.get(position).getName();
        // the status decides which action the row's button performs; only friends and profiles
        // make the row itself open something, so a recycled row drops its old action first
        holder.ll.setOnClickListener(null);
        // getStatus must not return null. The checks are exact, case-sensitive matches, e.g. "UB"
        // matches but "ub" does not.
        if (mDataset.get(position).getStatus().equals("add")){
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText("ADD");
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.showToast(context,"User Added");
                    config.requestUrlGetResponse(context,"addGroupMember.php?uid=" + config.getUid(context) + "&fid="+ID+"&gid="+GID);
                    // Uses the holder's position at tap time, because earlier deletions may have
                    // shifted this row away from the position it was bound at.
                    deleteItem(holder.getAdapterPosition());
                }
            });
        }
        else if (mDataset.get(position).getStatus().equals("invite")){
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText("+");
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.showToast(context,"User Invited");
                    config.requestUrlGetResponse(context,"inviteMember.php?uid=" + config.getUid(context) + "&fid="+ID+"&gid="+GID);
                    deleteItem(holder.getAdapterPosition());
                }
            });
        }
        else if (mDataset.get(position).getStatus().equals("remove")){
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText("X");
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.showToast(context,"User Removed");
                    // Here the row is removed before the request is built; for add and invite the
                    // order is the reverse.
                    deleteItem(holder.getAdapterPosition());
                    config.requestUrlGetResponse(context,"removeGroupMember.php?uid="+config.getUid(context)+"&fid="+ID+"&gid="+GID);
                }
            });
        }
        else if (mDataset.get(position).getStatus().equals("kick")){
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText("kick");
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.showToast(context,"User Kicked Out");
                    deleteItem(holder.getAdapterPosition());
                    config.requestUrlGetResponse(context,"removeChatroomMember.php?uid="+config.getUid(context)+"&fid="+ID+"&gid="+GID);
                }
            });
        }
        else if (mDataset.get(position).getStatus().equals("UB")){
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText("X");
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.showToast(context,"User Unblocked");
                    deleteItem(holder.getAdapterPosition());
                    config.requestUrlGetResponse(context,"unblockUser.php?uid="+config.getUid(context)+"&fid="+ID+"&gid="+GID);
                }
            });
        }
        else if (mDataset.get(position).getStatus().equals("friends")){
            // The button is hidden for friends and profiles, so a recycled row that showed one for
            // an action status loses it.
            holder.btn.setVisibility(View.GONE);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent a = new Intent(context, PrivateChatActivity.class);
                    a.putExtra("fid", ID);
                    a.putExtra("cid", GID);
                    a.putExtra("name",NAME);
                    context.startActivity(a);
                }
            });
        }
        else{
            // Any status not matched above, including one that differs only in case, falls through
            // to here and opens the profile.
            holder.btn.setVisibility(View.GONE);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent a = new Intent(context, Profile.class);
                    a.putExtra("uid", ID);
                    context.startActivity(a);
                }
            });
        }

    }

    public void addItem(ContactListModal item, int position) {
        // Inserts without checking for an existing row, unlike ChatRoomListAdapter.addItem;
        // position must lie within 0..size.
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void deleteItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
        // The full refresh after the removal rebinds every visible row, so each button captures
        // fresh row data.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
