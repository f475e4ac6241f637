/*
 * Adapter for a grid of local pictures followed by an add cell. getCount and getItem keep the last
 * position for the add cell while fewer than three paths are held. getView draws each position as
 * either a picture with a delete mark or the add cell, and forwards taps to the OnClickListener
 * the screen sets. The screen edits the shared path list and refreshes the grid.
 */
package com.welverex.majiabao.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welverex.majiabao.R;

import java.io.File;
import java.util.List;

/**
 * Cells of the picture grid on the complaint screen: one per picked picture, with a delete mark,
 * and after them a "+" cell to pick more while there are fewer than MAX_SIZE.
 */
public class PicAddAdapter extends BaseAdapter {

    private final static int MAX_SIZE = 3;

    private Context context;
    /**
     * Local file paths; the list belongs to the screen, which changes it and then calls
     * notifyDataSetChanged.
     */
    private List<String> localPaths;
    private OnClickListener clickListener;

    public PicAddAdapter(Context context, List<String> localPaths) {
        this.context = context;
        this.localPaths = localPaths;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * With 0, 1 or 2 paths the count is 1, 2 or 3; with 3 it stays 3, so the add cell disappears.
     */
    @Override
    public int getCount() {
        // One more cell for "+" until the limit is reached.
        return localPaths.size() < MAX_SIZE ? localPaths.size() + 1 : localPaths.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item: with 2 paths, position 2 is the add cell and returns null.
        return position < localPaths.size() ? localPaths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cells are reused, so both branches below reset visibility and listeners.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_add, parent, false);
        }
        ImageView iv_pic = convertView.findViewById(R.id.iv_pic);
        TextView tv_add = convertView.findViewById(R.id.tv_add);
        TextView tv_delete = convertView.findViewById(R.id.tv_delete);

        if (position < localPaths.size()) {
            iv_pic.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.VISIBLE);
            tv_add.setVisibility(View.GONE);
            Glide.with(context).load(new File(localPaths.get(position))).into(iv_pic);
            // Clears the click listener a reused add cell may carry, so tapping a picture does
            // nothing.
            convertView.setOnClickListener(null);
            // position is captured at bind time; the screen's notifyDataSetChanged after a delete
            // rebinds cells, so the captured index stays current.
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap is ignored.
                    if (clickListener != null) {
                        clickListener.delete(position);
                    }
                }
            });
        } else {
            iv_pic.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
            tv_add.setVisibility(View.VISIBLE);
            // The whole cell handles the tap, and the hidden delete mark cannot receive its old
            // listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.add();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Implemented by the screen: delete gets the index into localPaths, and add asks for another
     * picture.
     */
    public interface OnClickListener {
        void delete(int position);

        void add();
    }
}
