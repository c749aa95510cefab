/*
 * Shows NotificationsListModel entries as rows with a title, subtitle, date and an image that
 * Picasso resizes and loads over a logo placeholder. The adapter works on the list passed to its
 * constructor, so addItem, deleteItem and deleteAllItem change that list and notify the
 * RecyclerView of the exact positions touched. Only rows of type "freq" react to a tap on their ll
 * layout, which opens Profile for the entry's id.
 */
package com.talnevex.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevex.Profile;
import com.talnevex.R;
import com.talnevex.modal.NotificationsListModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.DataObjectHolder> {
    private static String LOG_TAG = "NotificationsAdapter";
    private ArrayList<NotificationsListModel> mDataset;
    private static MyClickListener myClickListener;
    private Context context;
    
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Binds the row views once; img is cast to CircleImageView, so the R.id.img view in
     * notification_item must be one, or the constructor throws ClassCastException.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title, subtitle,date;
        ImageButton btn;
        ImageView img;
        LinearLayout ll;
        

        public DataObjectHolder(View itemView) {
            super(itemView);
            
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            date = (TextView) itemView.findViewById(R.id.date);
            ll=(LinearLayout) itemView.findViewById(R.id.ll);
            btn=(ImageButton) itemView.findViewById(R.id.btn);
            img=(CircleImageView) itemView.findViewById(R.id.img);


            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

    }
    
    

    public  interface MyClickListener {
        public void onItemClick(int position, View v);
    }


    public NotificationsAdapter(Context context, ArrayList<NotificationsListModel> myDataset) {
        mDataset = myDataset;
        this.context=context;
    }

    @Override
    public NotificationsAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        NotificationsAdapter.DataObjectHolder dataObjectHolder = new NotificationsAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }


    public void onBindViewHolder(NotificationsAdapter.DataObjectHolder holder, final int position) {
        // The button is set invisible on every bind, so it stays hidden for every row, including
        // recycled ones that held an earlier item.
        holder.btn.setVisibility(View.INVISIBLE);
        holder.title.setText(mDataset.get(position).getTitle());
        holder.subtitle.setText(mDataset.get(position).getSubtitle());
        holder.date.setText(mDataset.get(position).getDate());
        // Only "freq" rows get a click listener on ll; other rows drop the one a recycled holder
        // had. Their id must parse as a decimal int, or the tap throws NumberFormatException.
        if(mDataset.get(position).getType().equals("freq"))
        {
            final String ID=mDataset.get(position).getId();
            holder.ll.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i =new Intent(context, Profile.class);
                    i.putExtra("uid",Integer.parseInt(ID));
                    context.startActivity(i);
                }
            });
        }
        else
        {
            holder.ll.setOnClickListener(null);
        }

        // Resizes to 80 by 80 pixels before display and shows the logo drawable until the load
        // finishes, which also covers the old picture when a holder is reused.
        Picasso.with(context)
                .load(mDataset.get(position).getImg())
                .placeholder(R.drawable.logo)
                .resize(80, 80)
                .into(holder.img);
         holder.btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

    }

    /**
     * index must lie between 0 and the current size. No duplicate check is made here, unlike the
     * chat adapters' addItem, so the same notification can be listed twice.
     */
    public void addItem(NotificationsListModel dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }
    /**
     * Removes index 0 size times to empty the list, then sends one range removal for positions 0
     * to size-1; an empty list sends no notification. For 4 items, remove(0) runs four times and
     * notifyItemRangeRemoved(0, 4) follows.
     */
    public void deleteAllItem() {
        int size=mDataset.size();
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
    public void launch(int pos)
    {
    }
}
