package com.melvovio.app.views;

import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.nbcuus300000594.R;

/**
 * The search field in a list screen's toolbar. Made from a list fragment, it filters the
 * fragment's list adapter as the text changes; made from a TextChangedListener, it hands the
 * changed text and the submitted query to it.
 */
public class SearchBar implements SearchView.OnQueryTextListener {

	public interface TextChangedListener {
		void textChanged(CharSequence s, int count);

		void onQueryTextSubmit(String s);
	}

	private ListFragment fragment;
	private TextChangedListener listener;
	private SearchView search;

	public SearchBar(ListFragment fragment) {
		this.fragment = fragment;
	}

	public SearchBar(TextChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds the search item (R.menu.menu_search) to the screen's menu.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);
		MenuItem item = menu.findItem(R.id.search);
		item.setIcon(UI.getColorOverlay(item.getIcon(), LO.getLo("navigationColor")));
		search = (SearchView) item.getActionView();
		search.setOnQueryTextListener(this);
	}

	/**
	 * The search view, or null before the menu is made.
	 */
	public SearchView getSearch() {
		return search;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (listener != null) {
			listener.textChanged(newText, newText.length());
		} else {
			ListAdapter adapter = fragment.getListAdapter();
			if (adapter instanceof Filterable)
				((Filterable) adapter).getFilter().filter(newText);
		}
		return true;
	}

	/**
	 * Returns false, so the search view then hides the keyboard.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		if (listener != null)
			listener.onQueryTextSubmit(query);
		return false;
	}
}
