/*
 * Filters a DiffAdapter's items by a case-insensitive substring match against each item's
 * toString, then swaps the matches into the adapter. The first run copies the current items into
 * originalItems under the adapter lock, and every later filter starts from that full copy. A null
 * or empty prefix restores the whole list. The snapshot is copied under the lock, and the matching
 * then runs on that copy outside it.
 */
package tuba.tools.block;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ListFilter extends Filter {
	final DiffAdapter adapter;

	ListFilter(final DiffAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/** {@inheritDoc} */
	@Override
	protected FilterResults performFiltering(final CharSequence prefix) {
		final FilterResults results = new FilterResults();

		if (adapter.originalItems == null) {
			synchronized (adapter.lock) {
				adapter.originalItems = new ArrayList<Object>(adapter.items);
			}
		}

		if (prefix == null || prefix.length() == 0) {
			synchronized (adapter.lock) {
				final ArrayList<Object> list = new ArrayList<Object>(
						adapter.originalItems);
				results.values = list;
				results.count = list.size();
			}
		} else {
			final String prefixString = prefix.toString().toLowerCase();

			final ArrayList<Object> unfiltered;
			synchronized (adapter.lock) {
				unfiltered = new ArrayList<Object>(adapter.originalItems);
			}
			final int count = unfiltered.size();

			final ArrayList<Object> newValues = new ArrayList<Object>();

			for (int i = 0; i < count; ++i) {
				final Object object = unfiltered.get(i);
				final String value = object.toString().toLowerCase();

				if (value.contains(prefixString)) {
					newValues.add(object);
				}
			}

			results.values = newValues;
			results.count = newValues.size();
		}

		return results;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(final CharSequence constraint,
			final FilterResults results) {
		// noinspection unchecked
		adapter.items = (List<Object>) results.values;
		// An empty result invalidates the list instead of only reporting a change.
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
