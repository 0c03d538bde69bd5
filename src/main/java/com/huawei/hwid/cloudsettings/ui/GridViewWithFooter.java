/*
 * GridView that shows header and footer items as full-width rows around the rows of a wrapped
 * adapter. When header or footer items exist at setAdapter time, the adapter is wrapped in
 * FooterGridAdapter. The wrapper lays cells out as header rows, then the wrapped items padded to
 * whole rows with invisible filler cells, then footer rows; each header or footer row puts its
 * item view in the first column and invisible placeholders in the others. onMeasure and
 * setNumColumns keep the wrapper's column count and filler height in step with the grid, and item
 * clicks pass through one ItemClickHandler that shifts positions back past the header cells before
 * calling the caller's listeners.
 */
package com.huawei.hwid.cloudsettings.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import app.account.HwIdLog;

public class GridViewWithFooter extends GridView {
    /**
     * Footer and header rows in the order added; a wrapper built by setAdapter keeps these same
     * lists.
     */
    private ArrayList<FooterItem> footers = new ArrayList<>();
    private ArrayList<FooterItem> headers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private ItemClickHandler internalListener;
    /**
     * View reused as the convertView when measuring in getFooterHeight; dropped on detach.
     */
    private View footerView = null;
    /**
     * Measured filler height; -1 until a positive measurement is cached.
     */
    private int cachedFooterHeight = -1;

    public GridViewWithFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GridViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridViewWithFooter(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    /**
     * After the grid measures, the wrapper gets the current column count and filler height; its
     * setNumColumns notifies observers only when the count changes.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter != null && (adapter instanceof FooterGridAdapter)) {
            ((FooterGridAdapter) adapter).setNumColumns(getColumnCount());
            ((FooterGridAdapter) adapter).setFooterHeight(getFooterHeight());
        }
    }

    public void setClipChildren(boolean clipChildren) {
    }

    private int headerCount() {
        return headers.size();
    }

    @TargetApi(11)
    private int getColumnCount() {
        return super.getNumColumns();
    }

    /**
     * On Jelly Bean and later uses getColumnWidth; before that it reads GridView's private
     * mColumnWidth field by reflection, and any reflection failure surfaces as a
     * NullPointerException naming the exception.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int getColumnWidthCompat() {
        int columnWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            columnWidth = super.getColumnWidth();
        } else {
            try {
                Field columnWidthField = GridView.class.getDeclaredField("mColumnWidth");
                columnWidthField.setAccessible(true);
                columnWidth = columnWidthField.getInt(this);
            } catch (NoSuchFieldException e) {
                throw new NullPointerException("NoSuchFieldException exception");
            } catch (IllegalAccessException e) {
                throw new NullPointerException("IllegalAccessException exception");
            }
        }
        return columnWidth;
    }

    /**
     * Releases the measuring view; cachedFooterHeight is kept, so the next getFooterHeight still
     * returns the old value.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.footerView = null;
    }

    /**
     * Measures the cell at position headerCount * columns, the first cell after the header rows,
     * at exactly one column width and unspecified height, and caches the result.
     */
    public int getFooterHeight() {
        if (cachedFooterHeight > 0) {
            return cachedFooterHeight;
        }
        ListAdapter listAdapter = getAdapter();
        int columnCount = getColumnCount();
        // Returns -1 when there is no adapter or no cells beyond the header and footer rows; with
        // 1 header, 1 footer and 3 columns the count must exceed 6.
        if (listAdapter == null || listAdapter.getCount() <= (headers.size() + footers.size()) * columnCount) {
            return -1;
        }
        int columnWidth = getColumnWidthCompat();
        // Reuses the previous footerView as the convertView.
        View newFooterView = getAdapter().getView(headerCount() * columnCount, footerView, this);
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) newFooterView.getLayoutParams();
        if (layoutParams == null) {
            // Views without layout params get match-parent width and wrap-content height before
            // measuring.
            layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
            newFooterView.setLayoutParams(layoutParams);
        }
        int layoutHeight = layoutParams.height;
        newFooterView.measure(
                getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), 0, layoutParams.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, layoutHeight));
        footerView = newFooterView;
        // A 0 height is stored but not treated as cached, so the next call measures again.
        cachedFooterHeight = newFooterView.getMeasuredHeight();
        return cachedFooterHeight;
    }

    /**
     * The wrapper is used only if items exist when this is called; with none, the adapter is set
     * as given.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.headers.size() > 0 || this.footers.size() > 0) {
            FooterGridAdapter footerGridAdapter = new FooterGridAdapter(this.headers, this.footers, adapter);
            int columnCount = getColumnCount();
            // The wrapper starts at 1 column, so only larger counts need setting here.
            if (columnCount > 1) {
                footerGridAdapter.setNumColumns(columnCount);
            }
            // getFooterHeight reads the adapter set before this call, not the new wrapper;
            // onMeasure refreshes the value later.
            footerGridAdapter.setFooterHeight(getFooterHeight());
            super.setAdapter(footerGridAdapter);
            return;
        }
        super.setAdapter(adapter);
    }

    /**
     * Adds a footer row showing the view; takes effect at the next setAdapter.
     */
    public void addFooterView(ViewGroup view, Object data, boolean isSelectable) {
        FooterItem item = new FooterItem();
        item.view = view;
        item.data = data;
        item.selectable = isSelectable;
        footers.add(item);
    }

    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        ListAdapter adapter = getAdapter();
        if (adapter != null && (adapter instanceof FooterGridAdapter)) {
            ((FooterGridAdapter) adapter).setNumColumns(numColumns);
        }
    }

    /**
     * The caller's listener is stored and the grid gets the shared handler, which forwards with
     * header cells removed.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        super.setOnItemClickListener(getInternalListener());
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
        super.setOnItemLongClickListener(getInternalListener());
    }

    private ItemClickHandler getInternalListener() {
        if (this.internalListener == null) {
            this.internalListener = new ItemClickHandler();
        }
        return this.internalListener;
    }

    /**
     * One header or footer row: data is what getItem returns for its first cell, selectable drives
     * isEnabled, and view is shown in the first column.
     */
    static class FooterItem {
        private Object data;
        private boolean selectable;
        private ViewGroup view;

        private FooterItem() {
        }
    }

    /**
     * Maps grid positions onto three ranges in order: headerCount * numColumns header cells,
     * wrapped items padded to whole rows, and footerCount * numColumns footer cells. Example with
     * 3 columns, 1 header, 7 items and 1 footer: header 0-2, items 3-9, filler 10-11, footer
     * 12-14, for a getCount of 15.
     */
    static class FooterGridAdapter implements WrapperListAdapter, Filterable {
        /**
         * Shared empty list used in place of a null header or footer list.
         */
        static final ArrayList<FooterItem> EMPTY_ITEMS = new ArrayList<>();
        /**
         * Computed once in the constructor from the header and footer items' selectable flags.
         */
        boolean allItemsEnabled;
        ArrayList<FooterItem> footers;
        ArrayList<FooterItem> headers;
        private final boolean filterable;
        private boolean enabled = true;
        private boolean extraFirstRow = false;
        private final ListAdapter wrappedAdapter;
        private int numColumns = 1;
        private int footerHeight = -1;
        /**
         * Fired by notifyDataChanged, e.g. when the column count changes.
         */
        private final DataSetObservable observable = new DataSetObservable();

        public FooterGridAdapter(
                ArrayList<FooterItem> headers, ArrayList<FooterItem> footers,
                ListAdapter adapter) {
            this.wrappedAdapter = adapter;
            this.filterable = adapter instanceof Filterable;
            // The lists are kept by reference, so items later added to the grid's lists change
            // this adapter's counts without a change notification.
            if (headers == null) {
                this.headers = EMPTY_ITEMS;
            } else {
                this.headers = headers;
            }
            if (footers == null) {
                this.footers = EMPTY_ITEMS;
            } else {
                this.footers = footers;
            }
            this.allItemsEnabled = allSelectable(this.headers) && allSelectable(this.footers);
        }

        public void setNumColumns(int numColumns) {
            // Counts below 1 are ignored, which keeps the divisions and modulos by numColumns
            // valid.
            if (numColumns >= 1 && this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataChanged();
            }
        }

        public void setFooterHeight(int footerHeight) {
            this.footerHeight = footerHeight;
        }

        public int headerCount() {
            return this.headers.size();
        }

        public int footerCount() {
            return this.footers.size();
        }

        /**
         * Looks only at the wrapped adapter, so header and footer rows do not make it non-empty.
         */
        public boolean isEmpty() {
            return this.wrappedAdapter == null || this.wrappedAdapter.isEmpty();
        }

        private boolean allSelectable(ArrayList<FooterItem> infos) {
            if (infos != null) {
                Iterator<FooterItem> it = infos.iterator();
                while (it.hasNext()) {
                    if (!it.next().selectable) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Header and footer rows count numColumns cells each; wrapped items are counted padded to
         * whole rows.
         */
        public int getCount() {
            return this.wrappedAdapter != null
                    ? ((headerCount() + footerCount())
                    * this.numColumns)
                    + paddedWrappedCount()
                    : (headerCount() + footerCount()) * this.numColumns;
        }

        public boolean areAllItemsEnabled() {
            // With no wrapped adapter this is true whatever the header and footer flags are.
            return this.wrappedAdapter == null
                    || (this.allItemsEnabled && this.wrappedAdapter.areAllItemsEnabled());
        }

        /**
         * Rounds the item count up to whole rows: 7 items in 3 columns gives ceil(2.33) = 3 rows,
         * so 9 cells; 0 items give 0.
         */
        private int paddedWrappedCount() {
            return (int)
                    (this.numColumns
                            * Math.ceil((double) (1.0f * ((float) this.wrappedAdapter.getCount()) / ((float) this.numColumns))));
        }

        /**
         * Only the first cell of a selectable header or footer row is enabled; placeholder and
         * filler cells are not.
         */
        public boolean isEnabled(int position) {
            int headerTimesColumns = headerCount() * this.numColumns;
            if (position < headerTimesColumns) {
                return position % this.numColumns == 0 && this.headers.get(position / this.numColumns).selectable;
            } else {
                int paddedWrappedCount;
                int adjustedPosition = position - headerTimesColumns;
                if (this.wrappedAdapter != null) {
                    paddedWrappedCount = paddedWrappedCount();
                    if (adjustedPosition < paddedWrappedCount) {
                        return adjustedPosition < this.wrappedAdapter.getCount()
                                && this.wrappedAdapter.isEnabled(adjustedPosition);
                    }
                } else {
                    paddedWrappedCount = 0;
                }
                adjustedPosition -= paddedWrappedCount;
                return adjustedPosition % this.numColumns == 0
                        && this.footers.get(adjustedPosition / this.numColumns).selectable;
            }
        }

        /**
         * Placeholder and filler cells have no item and return null.
         */
        public Object getItem(int position) {
            int headerTimesColumns = headerCount() * this.numColumns;
            if (position < headerTimesColumns) {
                return position % this.numColumns == 0
                        ? this.headers.get(position / this.numColumns).data
                        : null;
            } else {
                int paddedWrappedCount;
                int adjustedPosition = position - headerTimesColumns;
                if (this.wrappedAdapter != null) {
                    paddedWrappedCount = paddedWrappedCount();
                    if (adjustedPosition < paddedWrappedCount) {
                        return adjustedPosition < this.wrappedAdapter.getCount()
                                ? this.wrappedAdapter.getItem(adjustedPosition)
                                : null;
                    }
                } else {
                    paddedWrappedCount = 0;
                }
                adjustedPosition -= paddedWrappedCount;
                return adjustedPosition % this.numColumns == 0
                        ? this.footers.get(adjustedPosition / this.numColumns).data
                        : null;
            }
        }

        /**
         * Only wrapped items have ids; header, footer and filler cells give -1.
         */
        public long getItemId(int position) {
            int headerCols = headerCount() * this.numColumns;
            if (this.wrappedAdapter != null
                    && position >= headerCols
                    && position - headerCols < this.wrappedAdapter.getCount()) {
                return this.wrappedAdapter.getItemId(position - headerCols);
            }
            return -1;
        }

        public boolean hasStableIds() {
            return this.wrappedAdapter != null && this.wrappedAdapter.hasStableIds();
        }

        /**
         * Placeholders reuse the convertView when one is given, are invisible, and take their row
         * view's current height as minimum height so the row lines up.
         */
        public View getView(int position, View view, ViewGroup parent) {
            int headerTimesColumns = headerCount() * this.numColumns;
            View result;
            if (position < headerTimesColumns) {
                View headerView = this.headers.get(position / this.numColumns).view;
                if (position % this.numColumns == 0) {
                    result = headerView;
                } else {
                    if (view == null) {
                        view = new View(parent.getContext());
                    }
                    view.setVisibility(View.INVISIBLE);
                    view.setMinimumHeight(headerView.getHeight());
                    result = view;
                }
            } else {
                int paddedWrappedCount;
                int adjustedPosition = position - headerTimesColumns;
                if (this.wrappedAdapter != null) {
                    paddedWrappedCount = paddedWrappedCount();
                    if (adjustedPosition < paddedWrappedCount) {
                        if (adjustedPosition < this.wrappedAdapter.getCount()) {
                            return this.wrappedAdapter.getView(adjustedPosition, view, parent);
                        }
                        // Invisible filler cell for the last, incomplete row
                        if (view == null) {
                            view = new View(parent.getContext());
                        }
                        view.setVisibility(View.INVISIBLE);
                        // Filler cells use the height from getFooterHeight, which is -1 when
                        // nothing was measured.
                        view.setMinimumHeight(this.footerHeight);
                        return view;
                    }
                } else {
                    paddedWrappedCount = 0;
                }
                adjustedPosition -= paddedWrappedCount;
                // Throws with the original position when adjustedPosition reaches the total count.
                if (adjustedPosition >= getCount()) {
                    throw new ArrayIndexOutOfBoundsException(position);
                }
                View footerView = this.footers.get(adjustedPosition / this.numColumns).view;
                // headerTimesColumns and paddedWrappedCount are multiples of numColumns, so position %
                // numColumns equals adjustedPosition % numColumns here.
                if (position % this.numColumns == 0) {
                    result = footerView;
                } else {
                    if (view == null) {
                        view = new View(parent.getContext());
                    }
                    view.setVisibility(View.INVISIBLE);
                    view.setMinimumHeight(footerView.getHeight());
                    result = view;
                }
            }
            return result;
        }

        /**
         * Receives the position already reduced by the header cells and reduces it again by the
         * padded items, so only footer cells are at 0 or more here; their non-first columns get
         * headers.size() + viewTypeCount + 1 + row + 1. With 1 header, 2 wrapped types and 3
         * columns, footer row 0 gives 1 + 1 + 1 + 1 = 4.
         */
        private int footerCellViewType(int viewType, int position, int paddedWrappedCount, int viewTypeCount) {
            if (this.enabled) {
                position -= paddedWrappedCount;
                if (position >= 0
                        && position < getCount()) {
                    if (position % this.numColumns != 0) {
                        return (headers.size() + viewTypeCount + 1) + ((position / numColumns) + 1);
                    }
                }
            }
            return viewType;
        }

        /**
         * Wrapped items keep their own types; header placeholders get viewTypeCount + row + 1,
         * filler cells headers.size() + viewTypeCount + 1, and footer placeholders are set in
         * footerCellViewType. With 1 header, 2 wrapped types and 3 columns these are 2, 3 and 4,
         * inside the 5 types getViewTypeCount reports.
         */
        public int getItemViewType(int position) {
            int viewTypeCount;
            int paddedWrappedCount = 0;
            int headerTimesColumns = headerCount() * this.numColumns;
            if (this.wrappedAdapter == null) {
                viewTypeCount = 0;
            } else {
                // Highest type index of the wrapped adapter, not its count.
                viewTypeCount = this.wrappedAdapter.getViewTypeCount() - 1;
            }
            int adjustedPosition = position - headerTimesColumns;
            // -2 is AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, kept for the first cell of header
            // and footer rows; the list recycles only types of 0 or more.
            int viewType = -2;
            if (this.enabled && position < headerTimesColumns) {
                if (position == 0 && this.extraFirstRow) {
                    viewType = (((headers.size() + viewTypeCount) + footers.size()) + 1) + 1;
                }
                if (position % this.numColumns != 0) {
                    viewType = ((position / numColumns) + 1) + viewTypeCount;
                }
            }
            if (this.wrappedAdapter != null) {
                paddedWrappedCount = paddedWrappedCount();
                if (adjustedPosition >= 0
                        && adjustedPosition < paddedWrappedCount) {
                    if (adjustedPosition < this.wrappedAdapter.getCount()) {
                        viewType = this.wrappedAdapter.getItemViewType(adjustedPosition);
                    } else if (this.enabled) {
                        viewType = (headers.size() + viewTypeCount) + 1;
                    }
                }
            }
            return footerCellViewType(viewType, adjustedPosition, paddedWrappedCount, viewTypeCount);
        }

        /**
         * With the wrapper enabled: the wrapped types, one per header row, one per footer row, one
         * for filler cells, and one more for an extra first row.
         */
        public int getViewTypeCount() {
            int viewTypeCount;
            if (this.wrappedAdapter == null) {
                viewTypeCount = 1;
            } else {
                viewTypeCount = this.wrappedAdapter.getViewTypeCount();
            }
            if (this.enabled) {
                int count = 1 + ((headers.size() + viewTypeCount) + footers.size());
                if (this.extraFirstRow) {
                    return count + 1;
                }
                viewTypeCount = count;
            }
            return viewTypeCount;
        }

        /**
         * Observers hear this wrapper's own changes and the wrapped adapter's, so both column
         * changes and data changes reach the grid.
         */
        public void registerDataSetObserver(DataSetObserver observer) {
            this.observable.registerObserver(observer);
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.observable.unregisterObserver(observer);
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }

        /**
         * null when the wrapped adapter is not Filterable.
         */
        public Filter getFilter() {
            return this.filterable ? ((Filterable) this.wrappedAdapter).getFilter() : null;
        }

        public ListAdapter getWrappedAdapter() {
            return this.wrappedAdapter;
        }

        public void notifyDataChanged() {
            this.observable.notifyChanged();
        }
    }

    /**
     * Shared by both listener setters; each position is shifted back by headerCount() *
     * getColumnCount() so the caller sees wrapped-item indices.
     */
    class ItemClickHandler
            implements OnItemClickListener, OnItemLongClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            HwIdLog.debug("GridViewWithFooter", "onItemClick", true);
            if (GridViewWithFooter.this.onItemClickListener != null) {
                int pos = position - (GridViewWithFooter.this.headerCount() * GridViewWithFooter.this.getColumnCount());
                // Clicks on header cells give a negative position and are dropped; footer and
                // filler cells pass through with positions past the wrapped items, and the id is
                // passed unchanged.
                if (pos >= 0) {
                    GridViewWithFooter.this.onItemClickListener.onItemClick(parent, v, pos, id);
                }
            } else {
                HwIdLog.error("GridViewWithFooter", "onItemClick mHwIDOnItemClickListener == null", true);
            }
        }

        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            HwIdLog.debug("GridViewWithFooter", "onItemLongClick", true);
            if (GridViewWithFooter.this.onItemLongClickListener != null) {
                int pos = position - (GridViewWithFooter.this.headerCount() * GridViewWithFooter.this.getColumnCount());
                if (pos >= 0) {
                    GridViewWithFooter.this.onItemLongClickListener.onItemLongClick(parent, v, pos, id);
                }
            } else {
                HwIdLog.error("GridViewWithFooter", "onItemLongClick mHwIDOnItemLongClickListener == null", true);
            }
            // Always reports the long click as consumed, even with no listener or on a header
            // cell.
            return true;
        }
    }
}
