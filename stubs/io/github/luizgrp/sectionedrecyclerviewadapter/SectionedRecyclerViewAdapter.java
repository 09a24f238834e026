// Stand-in for the sectioned RecyclerView adapter library's SectionedRecyclerViewAdapter: lays the sections out in order (header row, then item rows) and delegates holders to them.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Section> sections = new ArrayList<>();
    private int nextViewType;

    public void addSection(Section section) {
        section.viewTypeBase = nextViewType;
        nextViewType += 2;
        sections.add(section);
    }

    public void removeAllSections() { sections.clear(); }

    @Override
    public int getItemCount() {
        int n = 0;
        for (Section s : sections) n += s.getSectionItemsTotal();
        return n;
    }

    // {section, row within it: -1 = header, else item position}
    private Object[] locate(int position) {
        for (Section s : sections) {
            int total = s.getSectionItemsTotal();
            if (position < total) return new Object[]{s, s.hasHeader() ? position - 1 : position};
            position -= total;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        Object[] at = locate(position);
        return ((Section) at[0]).viewTypeBase + ((Integer) at[1] < 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Section s : sections) {
            if (viewType == s.viewTypeBase || viewType == s.viewTypeBase + 1) {
                boolean header = viewType == s.viewTypeBase;
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        header ? s.params.headerResourceId : s.params.itemResourceId, parent, false);
                return header ? s.getHeaderViewHolder(v) : s.getItemViewHolder(v);
            }
        }
        throw new IllegalArgumentException("view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object[] at = locate(position);
        int row = (Integer) at[1];
        if (row < 0) ((Section) at[0]).onBindHeaderViewHolder(holder);
        else ((Section) at[0]).onBindItemViewHolder(holder, row);
    }
}
