/*
 * isSection(position) tells SectionPinListView which rows are titles; the pinned copy is drawn
 * with this adapter's own getView.
 */
package com.ralralor.zygj.view.sectionpin;

import android.widget.BaseAdapter;

/**
 * An adapter whose section title rows SectionPinListView pins at its top.
 */
public abstract class SectionPinAdapter extends BaseAdapter {

    public abstract boolean isSection(int position);
}
