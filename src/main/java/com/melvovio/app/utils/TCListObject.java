package com.melvovio.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

/**
 * One row of a list: an id, a main text, up to three sub texts and an image url. Lists mix these
 * rows with String section titles.
 */
public class TCListObject {

	private String id, text, sub1, sub2, sub3, img, color, search;

	/** Free markers about the row, e.g. "childcount:0". Never null. */
	public String extra = "";
	public boolean ispremium = false;

	public TCListObject(String id, String text, String sub1, String sub2, String img) {
		this.id = id;
		this.text = text;
		this.sub1 = sub1;
		this.sub2 = sub2;
		this.img = img;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSub1() {
		return sub1;
	}

	public String getSub2() {
		return sub2;
	}

	public String getSub3() {
		return sub3;
	}

	public String getImg() {
		return img;
	}

	/** A colour like "#ff0000" for the row's colour bar, or null. */
	public String getColor() {
		return color;
	}

	/** Extra text the list filter searches besides the main text. */
	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	/** Searches the given columns of the record, joined by spaces; missing columns are skipped. */
	public void setSearch(TCObject tco, String... columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			String value = tco.get(column);
			if (value != null) {
				if (sb.length() > 0) sb.append(" ");
				sb.append(value);
			}
		}
		search = sb.toString();
	}

	/**
	 * Shows TCListObject rows in a cell layout (R.layout.cell_tcobject unless set) and String
	 * items as section titles.
	 */
	public static class TCListObjectAdapter extends ArrayAdapter<Object> {

		private int layout = R.layout.cell_tcobject;
		private FastImageLoader fil;

		public TCListObjectAdapter(Context context, List list) {
			super(context, 0, list);
			fil = new FastImageLoader(context);
		}

		public void setLayout(int layout) {
			this.layout = layout;
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position) instanceof TCListObject ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position) instanceof TCListObject;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);
			if (!(o instanceof TCListObject)) {
				View v = LayoutInflater.from(getContext()).inflate(R.layout.separator, parent, false);
				TextView text = (TextView) v.findViewById(android.support.v4.R.id.text);
				UI.setFont(text);
				text.setBackgroundColor(LO.getLo("seperatorBackgroundColor"));
				text.setTextColor(LO.getLo("separatorTextColor"));
				text.setText(String.valueOf(o));
				return v;
			}

			TCListObject tlo = (TCListObject) o;
			View v = convertView;
			if (v == null || v.getTag() == null || !v.getTag().equals(layout)) {
				v = LayoutInflater.from(getContext()).inflate(layout, parent, false);
				v.setTag(layout);
			}

			int textColor = LO.getLo("textcolor");
			setText(v, android.support.v4.R.id.text, tlo.getText(), textColor);
			setText(v, R.id.sub1, tlo.getSub1(), textColor);
			setText(v, R.id.sub2, tlo.getSub2(), textColor);

			ImageView icon = (ImageView) v.findViewById(android.support.v4.R.id.icon);
			TextView initial = (TextView) v.findViewById(R.id.initial);
			boolean hasImage = tlo.getImg() != null && !tlo.getImg().equals("");
			if (icon != null) {
				icon.setImageDrawable(null);
				icon.setVisibility(hasImage ? View.VISIBLE : View.GONE);
				if (hasImage) {
					fil.DisplayImage(tlo.getImg(), icon, icon.getLayoutParams().height, icon.getLayoutParams().width);
				}
			}
			if (initial != null) {
				initial.setVisibility(hasImage ? View.GONE : View.VISIBLE);
				initial.setText(initials(tlo.getText()));
				UI.setFont(initial);
			}
			return v;
		}

		/** The first letters of the first two words: "Ann de Vries" gives "AD". */
		private static String initials(String text) {
			String result = "";
			if (text != null) {
				for (String word : text.trim().split("\\s+")) {
					if (word.length() > 0 && result.length() < 2) result += word.substring(0, 1);
				}
			}
			return result.toUpperCase();
		}

		private static void setText(View v, int id, String text, int color) {
			TextView tv = (TextView) v.findViewById(id);
			if (tv != null) {
				UI.setFont(tv);
				if (text == null || text.equals("")) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setText(text);
					tv.setTextColor(color);
				}
			}
		}
	}
}
