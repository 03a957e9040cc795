/*
 * Shows header views above a GridView's items by wrapping its adapter. Headers gathered by
 * addHeaderView take effect only when setAdapter wraps the adapter, so they must be added first.
 * HeaderAdapter reserves one full row of cells per header ahead of the items and shifts every item
 * position back by that many cells. Each header goes in its row's first cell, inside
 * FullWidthLayout, which measures it at the grid's inner width; the row's other cells get blank
 * views. Changes in the wrapped adapter reach the grid through a registered observer.
 */
package valtavio.commonutils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. A header takes a whole row: it sits, as wide as
 * the grid, in the row's first cell, and the row's other cells stay empty.
 */
public class HeaderGridView extends GridView {

    /**
     * Headers in display order; the header at index i fills row i.
     */
    private final ArrayList<View> headers = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a header; call it before setAdapter. */
    public void addHeaderView(View header) {
        headers.add(header);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is passed through unwrapped, so headers added after this
        // call never show.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // Clamped to at least 1, so the header cell count stays positive and the modulo and
        // division in getView never use a zero divisor.
        return Math.max(getNumColumns(), 1);
    }

    /** Holds a header, measured at the grid's full width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's width less its horizontal padding. For example, a 1080-pixel grid with 16
            // pixels of padding on each side gives exactly 1048. Before the grid is measured this
            // is 0 or less, and the cell's own spec is used instead.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            // Forwards changes in the wrapped adapter so that the grid refreshes its cells.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // One row of cells per header: two headers in a 3-column grid take positions 0 to 5.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item. Later positions map back by the header cell count:
            // position 7 with 6 header cells is item 1.
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they cannot be clicked or selected.
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Header cells report IGNORE_ITEM_VIEW_TYPE, so they need no type of their own and the
            // count stays that of the wrapped adapter.
            return items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling a header cell into an item
            // position, or an item into a header cell.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) return items.getView(position - headerCells(), convertView, parent);
            // Every cell of a header row except the one in column 0 gets a fresh empty view.
            if (position % columns() != 0) return new View(getContext());
            // Position divided by the column count is the row, which is also the header's index:
            // in 3 columns, position 3 is header 1.
            View header = headers.get(position / columns());
            // A view can have only one parent, and each call makes a new holder. The header is
            // therefore detached from its previous holder before it is added again.
            if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
            FullWidthLayout holder = new FullWidthLayout(getContext());
            holder.addView(header);
            return holder;
        }
    }
}
