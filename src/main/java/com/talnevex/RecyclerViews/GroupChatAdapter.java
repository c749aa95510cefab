/*
 * Binds a list of GroupChatModal entries to RecyclerView rows that show the sender, the name, a
 * message preview cut to 20 characters, the date, a delivered tick, a profile picture and an icon
 * for file messages. The adapter keeps the list it is given, so addItem and deleteItem change the
 * caller's list and report each change to the RecyclerView through the notify calls. Tapping a
 * row's ll layout opens PrivateChatActivity for that group. A tap elsewhere on the item goes to
 * the static MyClickListener, which all instances of the adapter share.
 */
package com.talnevex.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.talnevex.modal.GroupChatModal;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.DataObjectHolder> {
    private static String LOG_TAG = "GroupChat";
    private ArrayList<GroupChatModal> mDataset;
    /**
     * Static, so a listener set through any GroupChatAdapter replaces the one of every other
     * instance; the static nested DataObjectHolder can reach it only because it is static.
     */
    private static MyClickListener myClickListener;
    private Context context;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Looks up each row view once when the holder is created, so binding only sets values. The
     * whole item view forwards taps with getAdapterPosition, which is RecyclerView.NO_POSITION
     * (-1) while the item is being removed or before layout.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    
        
        TextView msg_text;
        TextView name;
        TextView date;
        TextView sender;
        ImageView profile_img;
        ImageView iseen;
        ImageView fileicon;
        CircleImageView pic;
        

        int id;
        LinearLayout ll;
        public DataObjectHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            sender = (TextView) itemView.findViewById(R.id.sender);
            iseen=(ImageView)itemView.findViewById(R.id.seen);
            fileicon=(ImageView)itemView.findViewById(R.id.fileicon);
            pic = (CircleImageView) itemView.findViewById(R.id.profile_image);
            msg_text=(TextView)itemView.findViewById(R.id.msg_text);
            ll=(LinearLayout) itemView.findViewById(R.id.ll);


            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must have been called before the first tap, since the
            // listener is used here without a null check.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
        

    }



    public  interface MyClickListener {
        public void onItemClick(int position, View v);
    }


    /**
     * Keeps the given list itself, so the caller and the adapter share one list; context is used
     * for Picasso, the icon drawables and starting activities.
     */
    public GroupChatAdapter(Context context,ArrayList<GroupChatModal> myDataset) {
        mDataset = myDataset;
        this.context=context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params of groupchat_list take effect.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groupchat_list, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }


    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        
        String msg_text=mDataset.get(position).getMsg_text();
        String profile_img=

                mDataset.get(position).getProfile_img();
        String seen = mDataset.get(position).getSeen();
        
         holder.sender.setText(mDataset.get(position).getSender());
        
         // Concatenating with an empty string turns a null name into the text "null" rather than
         // passing null to setText.
         holder.name.setText(""+mDataset.get(position).getName());
        
        
        
        // Previews longer than 20 characters keep their first 20 and get four dots, so a
        // 25-character message shows 20 characters plus "....", 24 in all; msg_text must be
        // non-null for length().
        if(msg_text.length()>20)
        {
            msg_text=msg_text.substring(0,20)+"....";
        }
        holder.msg_text.setText(""+msg_text);
        holder.date.setText(""+mDataset.get(position).getDate());
        // Only the value "no" loads the delivered tick; any other value clears the tick a recycled
        // holder showed.
        if("no".equals(seen))
        {
            Picasso.with(context)
                    .load(R.drawable.delivered)
                    .into(holder.iseen);
        }
        else
        {
            Picasso.with(context).cancelRequest(holder.iseen);
            holder.iseen.setImageDrawable(null);
        }
 
        

        // Picasso loads the profile image asynchronously and ties the request to the ImageView, so
        // a recycled holder's earlier request is replaced by this one.
        Picasso.with(context)
                .load(profile_img)
                .into(holder.pic);
        
        // Copied into finals so the click listener keeps the values of this position; fid is
        // always 0 here, and the group's id travels as cid.
        final int GID=mDataset.get(position).getId();
        final String NAME=mDataset.get(position).getName();
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,PrivateChatActivity.class);
                intent.putExtra("fid",0);
                intent.putExtra("cid",GID);
                intent.putExtra("name",NAME);
                context.startActivity(intent);
            }
        });
        // IMAGE, DOCUMENT and VIDEO show fileicon with a 10dp black Font Awesome icon and hide the
        // text, while TEXT hides the icon and shows the text; the equals calls need type to be
        // non-null.
        String type=mDataset.get(position).getType();
        {
            if(type.equals("IMAGE"))
            {
                holder.fileicon.setVisibility(View.VISIBLE);
                IconicsDrawable file= new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_file_image_o)
                        .color(Color.BLACK)
                        .sizeDp(10);
                holder.fileicon.setImageDrawable(file);
                holder.msg_text.setVisibility(View.GONE);
            }
        } 
        {
            if(type.equals("DOCUMENT"))
            {
                holder.fileicon.setVisibility(View.VISIBLE);
                IconicsDrawable file= new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_file)
                        .color(Color.BLACK)
                        .sizeDp(10);
                holder.fileicon.setImageDrawable(file);
                holder.msg_text.setVisibility(View.GONE);
            }
        }  
        {
            if(type.equals("VIDEO"))
            {
                holder.fileicon.setVisibility(View.VISIBLE);
                IconicsDrawable file= new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_file_video_o)
                        .color(Color.BLACK)
                        .sizeDp(10);
                holder.fileicon.setImageDrawable(file);
                holder.msg_text.setVisibility(View.GONE);
            }
        }
        {
            if(type.equals("TEXT"))
            {
                holder.fileicon.setVisibility(View.GONE);
                holder.msg_text.setVisibility(View.VISIBLE);
            }
        }
    }

    // An entry with the same id is moved to the top on a new message or updated on a new date;
    // otherwise the item is inserted at the given index.
    public void addItem(GroupChatModal dataObj, int index) {
        // flag becomes 1 when an entry with the same id exists, and index is then overwritten with
        // that entry's position, so the caller's index matters only for new ids.
        int flag=0;
        for(int i=0;i<mDataset.size();i++)
        {
            if(mDataset.get(i).getId()==dataObj.getId())
            {
                flag=1;
                index=i;
                break;
            }
        }
        
        if(flag!=0)
        {
              // A changed message text wins over a changed date: the old row is removed and the
              // new object goes to position 0, so an entry at index 3 moves to the top and rows 0
              // to 2 shift down one. If only the date differs, the existing object keeps its other
              // fields and takes the new date; identical text and date change nothing.
              if(!mDataset.get(index).getMsg_text().toString().equals(dataObj.getMsg_text().toString()))
            {
                deleteItem(index);
                mDataset.add(0,dataObj);
                notifyItemInserted(0);
            }
            else if(!mDataset.get(index).getDate().toString().equals(dataObj.getDate().toString())) {
    
                mDataset.get(index).setDate(dataObj.getDate());
                // The date is passed as the payload, but only the two-argument onBindViewHolder is
                // overridden, so the whole row is rebound.
                notifyItemChanged(index,dataObj.getDate());
            }
        }
        
        else{
        // index must be between 0 and the list size inclusive, or ArrayList.add throws
        // IndexOutOfBoundsException.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
        }
    }

    /**
     * Removes one row and reports it; the position must be valid, and addItem relies on this
     * method to move an entry to the top.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
