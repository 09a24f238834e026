// Stand-in for the sectioned RecyclerView adapter library's SectionParameters (a section's layouts).
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionParameters {
    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder b) {
        itemResourceId = b.itemResourceId;
        headerResourceId = b.headerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private Integer headerResourceId;

        public Builder(int itemResourceId) { this.itemResourceId = itemResourceId; }

        public Builder headerResourceId(int id) {
            headerResourceId = id;
            return this;
        }

        public SectionParameters build() { return new SectionParameters(this); }
    }
}
