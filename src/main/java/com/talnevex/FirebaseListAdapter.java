/*
 * The constructor registers one ChildEventListener that keeps two parallel lists, models and keys.
 * Every event finds its position through the key list, updates both lists at the same index, and
 * calls notifyDataSetChanged so the list view redraws. cleanup detaches that listener and empties
 * both lists; PrivateChatActivity calls it from onDestroy.
 */
package com.talnevex;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the children of a Firebase query as models, in the query's order, and shows each through
 * populateView in a row inflated from the given layout.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {
    private final Query mRef;
    private final Class<T> mModelClass;
    private final int mLayout;
    private final LayoutInflater mInflater;
    private final List<T> mModels = new ArrayList<T>();
    /**
     * Same length and order as mModels; index i of each refers to the same child.
     */
    private final List<String> mKeys = new ArrayList<String>();
    /**
     * Kept so that cleanup can remove exactly this listener from the query.
     */
    private final ChildEventListener mListener;

    public FirebaseListAdapter(Query mRef, Class<T> mModelClass, int mLayout, Activity activity) {
        this.mRef = mRef;
        this.mModelClass = mModelClass;
        this.mLayout = mLayout;
        mInflater = activity.getLayoutInflater();
        mListener = this.mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // previousChildName is the key of the sibling just before this child, and null
                // means first. Keys [a,b] plus c after "a" give index 1 and [a,c,b].
                int index = previousChildName == null ? 0 : mKeys.indexOf(previousChildName) + 1;
                mModels.add(index, dataSnapshot.getValue(FirebaseListAdapter.this.mModelClass));
                mKeys.add(index, dataSnapshot.getKey());
                notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                int index = mKeys.indexOf(dataSnapshot.getKey());
                // Only the model is replaced; the key and the position stay.
                mModels.set(index, dataSnapshot.getValue(FirebaseListAdapter.this.mModelClass));
                notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removing at the same index from both lists keeps them aligned.
                int index = mKeys.indexOf(dataSnapshot.getKey());
                mKeys.remove(index);
                mModels.remove(index);
                notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                int index = mKeys.indexOf(dataSnapshot.getKey());
                // The child is removed before the new index is computed, so the index refers to
                // the shortened list. Moving a in [a,b,c] to after c: [b,c], c at 1, new index 2,
                // giving [b,c,a].
                T model = mModels.remove(index);
                mKeys.remove(index);
                int newIndex = previousChildName == null ? 0 : mKeys.indexOf(previousChildName) + 1;
                mModels.add(newIndex, model);
                mKeys.add(newIndex, dataSnapshot.getKey());
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    public void cleanup() {
        mRef.removeEventListener(mListener);
        mModels.clear();
        mKeys.clear();
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever a child is inserted above.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are inflated only when none is recycled; populateView runs on reused rows too, so
        // it receives views still showing an earlier model.
        if (view == null) {
            view = mInflater.inflate(mLayout, viewGroup, false);
        }
        populateView(view, mModels.get(i));
        return view;
    }

    protected abstract void populateView(View v, T model);
}
