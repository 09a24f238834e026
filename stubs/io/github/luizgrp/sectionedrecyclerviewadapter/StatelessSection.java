// Stand-in for the sectioned RecyclerView adapter library's StatelessSection.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {
    public StatelessSection(SectionParameters params) { super(params); }
}
