/*
 * Shows a list of Theme thumbnails in a RecyclerView, loading each with Glide and marking one row
 * as selected with an overlay icon. The host supplies the list and a listener. Each row click
 * reports its position and Theme through that listener. Clicks don't move the mark themselves, so
 * the host has to call setSelected for that.
 */
package com.eltaria.screen.incoming.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltaria.screen.incoming.R;
import com.eltaria.screen.incoming.model.Theme;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Theme> themes;
    /**
     * Index of the marked row, starting at the first row. No bound check is made, so a value
     * outside 0..size-1 simply marks no row.
     */
    private int selected = 0;
    private OnThemeAdapterListener listener;

    public ThemeAdapter(Context context, ArrayList<Theme> themes, OnThemeAdapterListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    public void setThemes(ArrayList<Theme> themes) {
        this.themes = themes;
        // No per-item change is known here, so every row is rebound.
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        // The full refresh clears the old mark as well as drawing the new one. For example, moving
        // from 2 to 5 rebinds both rows.
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Theme theme = themes.get(position);
        Glide.with(context)
                .load(theme.getThumb())
                .into(holder.imgThumb);

        if (selected == position) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemThemeClick(position, theme);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumb, imgSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            imgSelected = itemView.findViewById(R.id.imgSelected);
        }
    }

    public interface OnThemeAdapterListener {
        void onItemThemeClick(int position, Theme theme);
    }
}
