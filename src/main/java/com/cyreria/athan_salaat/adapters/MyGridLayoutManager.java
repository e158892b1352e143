/*
 * Lays out a vertically scrolling grid in which an optional header (the first position) and an
 * optional footer (just past the data) each fill a whole row, while every data item takes one
 * cell; horizontal scrolling is turned off.
 */
package com.cyreria.athan_salaat.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    private boolean
            headerAtStart = false,
            headerAtEnd = false;
    private int spanCount;

    public MyGridLayoutManager(Context context, int spanCount, int dataSize) {
        super(context, spanCount);
        this.spanCount = spanCount;
        setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer items take the whole row
                int count = headerAtStart ? dataSize + 1 : dataSize;
                // With a header, data runs from position 1 to dataSize, so the footer sits at
                // dataSize + 1; for example, with 6 items and 3 columns, position 0 and position 7
                // return 3 and all others return 1.
                if ((position == 0 && headerAtStart) || (position == count && headerAtEnd)) {
                    return MyGridLayoutManager.this.spanCount;
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

}
