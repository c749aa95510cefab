/*
 * Lists private chats as PrivateChat rows with the name, a one-line message preview cut to 20
 * characters, the date, the profile picture, a tick for the delivery state of sent messages and an
 * icon for media messages. Text colour marks state: blue for a received message not yet seen,
 * light grey for a sent one, and a grey-blue once the row is tapped, which also opens
 * PrivateChatActivity with the friend and chat ids. addItem keeps one row per chat id and moves a
 * chat with a new message to the top, while swap, swapItems and clear replace or empty the data.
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
import com.talnevex.modal.PrivateChat;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RVChat extends RecyclerView.Adapter<RVChat.DataObjectHolder> {
    private static String LOG_TAG = "RVChat";
    private ArrayList<PrivateChat> mDataset;
    /**
     * Static, so setting it on one RVChat replaces it for every instance, and the static holder
     * reaches it without an adapter reference.
     */
    private static MyClickListener myClickListener;
    private Context context;

    public void setOnItemClickListener(MyClickListener myClickListener) { 
        this.myClickListener = myClickListener;
    }

    /**
     * Caches the row views of private_chat_list. Any tap on the item view reaches myClickListener
     * with the current adapter position, so the listener must be set before the first tap.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    
        
        TextView msg_text;
        TextView name;
        TextView date;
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
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
        

    }



    public  interface MyClickListener {
        public void onItemClick(int position, View v);
    }


    /**
     * The list is kept by reference, so changes made through the adapter show in the caller's list
     * until swapItems replaces it.
     */
    public RVChat(Context context, ArrayList<PrivateChat> myDataset) {
        mDataset = myDataset;
        this.context=context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.private_chat_list, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }


    public void onBindViewHolder(DataObjectHolder holder, final int position) {

        String msg_text=mDataset.get(position).getMsg_text();
        String profile_img=

                mDataset.get(position).getProfile_img();
        String seen = mDataset.get(position).getSeen();

         holder.name.setText(""+mDataset.get(position).getName());
        // The text is cut before newlines become spaces. A 30-character text with a newline at
        // index 5 keeps 20 characters, gets "...." added, and then has that newline turned into a
        // space.
        if(msg_text.length()>20)
        {
            msg_text=msg_text.substring(0,20)+"....";
        }
        msg_text= msg_text.replace("\n"," ");

        holder.msg_text.setText(""+msg_text);
        
        holder.date.setText(""+mDataset.get(position).getDate());
        {
            // sent is compared with "NO" and seen with "SEEN", so both must be non-null. For a
            // received message no tick is shown, and the text turns blue unless seen is SEEN; for
            // a sent message the text is light grey, and DELIVERED, SEEN and SENT each load their
            // own tick drawable.
            String sent=mDataset.get(position).getSent();
            String type=mDataset.get(position).getType();
            if(sent.equals("NO")) {
                holder.iseen.setVisibility(View.GONE);
                if(!seen.equals("SEEN"))
                {
                    holder.msg_text.setTextColor(Color.BLUE);
                }
            } else
                {
                holder.msg_text.setTextColor(Color.LTGRAY);
                if (seen.equals("DELIVERED")) {
                    holder.iseen.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(R.drawable.doubletick)
                        .into(holder.iseen);
            } else if (seen.equals("SEEN")) {
                    holder.iseen.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(R.drawable.seen_icon)
                        .into(holder.iseen);
            } 
            else if (seen.equals("SENT")) {
                    holder.iseen.setVisibility(View.VISIBLE);
                 Picasso.with(context)
                    .load(R.drawable.delivered)
                    .into(holder.iseen);
            }
            }

           // Each of these types shows fileicon with its own icon, and any other type hides it.
           // msg_text stays visible here, unlike in GroupChatAdapter.
           holder.fileicon.setVisibility(View.GONE);
           if(type.equals("IMAGE"))
                {
                    holder.fileicon.setVisibility(View.VISIBLE);
                     IconicsDrawable file= new IconicsDrawable(context)
                            .icon(FontAwesome.Icon.faw_file_image_o)
                            .color(Color.BLACK)
                            .sizeDp(10);
                    holder.fileicon.setImageDrawable(file);
                    
                }
                if(type.equals("DOCUMENT"))
                {
                    holder.fileicon.setVisibility(View.VISIBLE);
                     IconicsDrawable file= new IconicsDrawable(context)
                            .icon(FontAwesome.Icon.faw_file)
                            .color(Color.BLACK)
                            .sizeDp(10);
                    holder.fileicon.setImageDrawable(file);
                    
                }
                if(type.equals("VIDEO"))
                {
                    holder.fileicon.setVisibility(View.VISIBLE);
                     IconicsDrawable file= new IconicsDrawable(context)
                            .icon(FontAwesome.Icon.faw_file_video_o)
                            .color(Color.BLACK)
                            .sizeDp(10);
                    holder.fileicon.setImageDrawable(file);
                    
                }
        }

        // Picasso loads the profile image asynchronously and replaces any request still pending on
        // the same view.
        Picasso.with(context)
                .load(profile_img)
                .into(holder.pic);

        // FID and CID go to PrivateChatActivity as fid and cid. Holding msg_text lets the tap
        // recolour the preview to grey-blue at once, before any rebind.
        final int FID=mDataset.get(position).getId();
        final int CID=mDataset.get(position).getCid();
        final String NAME=mDataset.get(position).getName();
        final TextView textView=holder.msg_text;
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,PrivateChatActivity.class);
                intent.putExtra("fid",FID);
                intent.putExtra("cid",CID);
                intent.putExtra("name",NAME);
                textView.setTextColor(Color.parseColor("#A1B3C0"));
                context.startActivity(intent);
            }
        });
    }

    // An entry with the same chat id is moved to the top on a new message or updated on a new
    // seen state or date; otherwise the item is inserted at the given index.
    public void addItem(PrivateChat dataObj, int index) {
        // Matching is by cid, not by id, so a chat that always enters through here has at most one
        // row. A match overrides the given index with the row's position.
        int flag=0;
        for(int i=0;i<mDataset.size();i++)
        {
            if(mDataset.get(i).getCid()==dataObj.getCid())
            {
                flag=1;
                index=i;
                break;
            }
        }
        
        if(flag!=0)
        {
              // The checks run in order and only the first difference acts: new text moves the row
              // to position 0 with the new object, otherwise a new seen state updates only seen,
              // otherwise a new date updates only date. For example, a chat at index 2 whose seen
              // goes from SENT to SEEN keeps index 2 and is rebound.
              if(!mDataset.get(index).getMsg_text().toString().equals(dataObj.getMsg_text().toString()))
            {
                deleteItem(index);
                mDataset.add(0,dataObj);
                notifyItemInserted(0);
            }
            else if(!mDataset.get(index).getSeen().toString().equals(dataObj.getSeen().toString())) {
    
                mDataset.get(index).setSeen(dataObj.getSeen());
                // The payload is not read by the two-argument onBindViewHolder, so the whole row
                // is rebound, including its tick and colour.
                notifyItemChanged(index,dataObj.getSeen());
            }
            else if(!mDataset.get(index).getDate().toString().equals(dataObj.getDate().toString())) {

                mDataset.get(index).setDate(dataObj.getDate());
                notifyItemChanged(index,dataObj.getDate());
            }
        }

        else{
            mDataset.add(index, dataObj);
            notifyItemInserted(index);
        }
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }
    /**
     * Replaces the list reference rather than its contents, so later changes go to dataObj and the
     * list from the constructor is left as it was.
     */
    public void swapItems(ArrayList<PrivateChat> dataObj) {
        mDataset=dataObj;
        notifyDataSetChanged();
    }

    /**
     * Ignores its argument and rebinds every row, which picks up changes made in place to objects
     * already in the list.
     */
    public void updateList(PrivateChat dataObj) {
        notifyDataSetChanged();
    }
     /**
      * No size check is made here, unlike NotificationsAdapter.deleteAllItem, so an empty list
      * still sends notifyItemRangeRemoved(0, 0).
      */
     public void clear() {
        int size = mDataset.size();
            mDataset.clear();

            notifyItemRangeRemoved(0, size);
    }
    /**
     * Copies datas into the current list and keeps its reference, so the caller's list also
     * receives the new entries. datas must not be mDataset itself, because clear() would empty it
     * before addAll runs.
     */
    public void swap(ArrayList<PrivateChat> datas){
        mDataset.clear();
        mDataset.addAll(datas);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    
    public void launch(int pos)
    {
    }
}
