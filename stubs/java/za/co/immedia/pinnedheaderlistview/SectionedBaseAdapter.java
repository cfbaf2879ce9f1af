/*
 * Maps each flat list position to a section and an index in it, each section taking a header row
 * before its items; with sections of 2 and 3 items, position 3 is section 1's header.
 */
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for PinnedHeaderListView's SectionedBaseAdapter, which no registry serves: flattens
 * sections, each a header followed by its items, into one list.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += 1 + getCountForSection(section);
		}
		return count;
	}

	/** The section and the position in it (-1 for the header) of a list position. */
	private int[] locate(int position) {
		for (int section = 0; section < getSectionCount(); section++) {
			int size = 1 + getCountForSection(section);
			if (position < size) {
				return new int[] {section, position - 1};
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException();
	}

	public boolean isSectionHeader(int position) {
		return locate(position)[1] == -1;
	}

	@Override
	public final Object getItem(int position) {
		int[] at = locate(position);
		return at[1] == -1 ? null : getItem(at[0], at[1]);
	}

	@Override
	public final long getItemId(int position) {
		int[] at = locate(position);
		return at[1] == -1 ? -1 : getItemId(at[0], at[1]);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] == -1 ? getSectionHeaderView(at[0], convertView, parent)
				: getItemView(at[0], at[1], convertView, parent);
	}
}
