// Stand-in for the sectioned RecyclerView adapter library's Section (an optional header row, then item rows).
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Section {
    final SectionParameters params;
    int viewTypeBase;

    public Section(SectionParameters params) { this.params = params; }

    public boolean hasHeader() { return params.headerResourceId != null; }

    public int getSectionItemsTotal() { return getContentItemsTotal() + (hasHeader() ? 1 : 0); }

    public abstract int getContentItemsTotal();
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) { };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
