package tuba.tools.block;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

/**
 * List adapter whose items a ListFilter narrows; originalItems keeps the unfiltered list once a
 * filter has run. Subclasses make the row views.
 */
public abstract class DiffAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Shared with ListFilter, which is built with this adapter.
     */
    final Object lock = new Object();
    List<T> items;
    /**
     * Null until a filter has run. After that it is the full list each filter starts from.
     */
    List<T> originalItems;
    private final Context context;
    private ListFilter filter;

    /**
     * The resource ids are not used: subclasses inflate their own rows.
     */
    public DiffAdapter(Context context, int resource, int textViewResourceId, List<T> items) {
        // The list is kept as given, not copied. getCount and getItem read it directly, so it must
        // not be null.
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when a filter narrows the list.
        return position;
    }

    @Override
    public Filter getFilter() {
        // One filter per adapter, built on first request and reused after that.
        if (filter == null) {
            filter = new ListFilter(this);
        }
        return filter;
    }
}
