/*
 * Adapter for a list with two kinds of rows: TCListObject entries drawn as text cells, some with a
 * checkbox, and String entries drawn as section separators. Checked state lives in the ids list,
 * not in the views. getView paints each row from that list, and CheckChangedListener adds or
 * removes an id and reports the whole list to the onCheckboxClickListener. The filter searches a
 * private copy of the constructor's items, so each filter pass starts from the full list. It also
 * drops separators that no longer have a matching item after them.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class TCCheckboxAdapter extends ArrayAdapter<Object> {

	/**
	 * layout is only scratch state for inflation in getView. textColor is read once, at
	 * construction, from LO.getLo("textcolor") and applied to every row's text, sub1 and sub2.
	 */
	protected int layout, textColor = LO.getLo("textcolor");
	protected int defaultImage = 0;
	protected FastImageLoader fil;
	protected boolean hideInitials;
	/**
	 * Ids of checked items. The same list object is returned by getIds and passed to the listener,
	 * so callers see later changes.
	 */
	protected List<String> ids = new ArrayList<>();
	protected onCheckboxClickListener listener;

    /**
     * Copy of the constructor's list and the source for every filter pass; the adapter's own
     * contents change through clear and addAll in publishResults.
     */
    List<Object> items = new ArrayList<>();

	public interface onCheckboxClickListener {
		public void onCheckboxClicked(List<String> ids);
	}

	/**
	 * With defaultImage 0, rows with an image get no initials placeholder. The shorter
	 * constructors pass 0 for defaultImage and false for hideInitials where they omit them.
	 */
	public TCCheckboxAdapter(Context context, List<Object> items, int defaultImage, onCheckboxClickListener listener, boolean hideInitials) {
		super(context, 0, items);
		this.defaultImage = defaultImage;
		this.listener = listener;
		this.hideInitials = hideInitials;
        this.items.addAll(items);

		fil = new FastImageLoader(context);

	}

	public TCCheckboxAdapter(Context context, List<Object> items, onCheckboxClickListener listener) {
		this(context, items, 0, listener, false);
	}

	public TCCheckboxAdapter(Context context, List<Object> items, onCheckboxClickListener listener, boolean hideInitials) {
		this(context, items, 0, listener, hideInitials);
	}

	public TCCheckboxAdapter(Context context, List<Object> items, int defaultImage, onCheckboxClickListener listener) {
		this(context, items, defaultImage, listener, false);
	}

	public List<String> getIds() {
		return ids;
	}

	/**
	 * The given list itself is adopted, so later checkbox changes modify the caller's list. The
	 * repaint then reapplies checked state to the visible rows.
	 */
	public void setIds(List<String> ids) {
		this.ids = ids;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		Object o = getItem(position);
		if (o instanceof TCListObject) {
			final TCListObject tlo = (TCListObject) o;
			final View view;
			// Only views tagged for the same item layout are reused for items. Separators are tagged
			// "sep" and always freshly inflated, so they never come back here.
			final String tag = tlo.extra.contains("childcount:0") ? "tlo_checkbox" : "tlo";
			if (v == null || v.getTag() == null || !v.getTag().equals(tag)) {
				// Items whose extra contains "childcount:0" get the checkbox layout, the rest the
				// plain cell. Fonts are set only on inflation because reused views keep them.
				if (tlo.extra.contains("childcount:0")) {
					layout = R.layout.cell_tcobject_checkbox;
				} else {
					layout = R.layout.cell_tcobject;
				}

				view = LayoutInflater.from(getContext()).inflate(layout, null);
				UI.setFont((TextView) view.findViewById(android.support.v4.R.id.text));
				UI.setFont((TextView) view.findViewById(R.id.initial));
				UI.setFont((TextView) view.findViewById(R.id.sub1));
				UI.setFont((TextView) view.findViewById(R.id.sub2));
				view.setTag(tag);
			} else {
				view = v;
			}

			// The holder is rebuilt on every call and never stored on the view, so each row
			// repeats the findViewById lookups.
			Holder holder = new Holder();

			holder.text = (TextView) view.findViewById(android.support.v4.R.id.text);
			holder.initial = (TextView) view.findViewById(R.id.initial);
			holder.sub1 = (TextView) view.findViewById(R.id.sub1);
			holder.sub2 = (TextView) view.findViewById(R.id.sub2);
			holder.icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
			holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);

			if (hideInitials) {
				holder.initial.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.sub1.setVisibility(View.GONE);
				holder.sub2.setVisibility(View.GONE);
			}


			// Colors and background are reset on every call because a reused view may still carry
			// another row's highlight.
			holder.text.setTextColor(textColor);
			holder.sub1.setTextColor(textColor);
			holder.sub2.setTextColor(textColor);
			view.setBackgroundColor(Color.TRANSPARENT);

			setText(holder.text, tlo.getText());
			setText(holder.sub1, hideInitials ? null : tlo.getSub1());
			setText(holder.sub2, hideInitials ? null : tlo.getSub2());

			// The icon starts hidden. Rows with a null image leave the initials view as the layout
			// or hideInitials left it.
			holder.icon.setVisibility(View.GONE);
			if (tlo.getImg() != null) {
				holder.icon.setVisibility(View.VISIBLE);
				if (holder.initial != null) {
					holder.initial.setVisibility(View.GONE);
				}
				// With defaultImage set, the initials view shows the first letters of the first
				// two words: "jane  doe smith" splits on runs of spaces and gives "JD". A
				// non-empty URL then also shows the icon and loads it at the layout's height and
				// width.
				if (defaultImage == 0) {
					holder.icon.setVisibility(View.GONE);
				} else {
					holder.icon.setVisibility(View.GONE);
					holder.initial.setVisibility(View.VISIBLE);
					String tmp[] = tlo.getText().trim().split(" +");
					String initials = (tmp[0].length()>0?tmp[0].substring(0,1):"") + (tmp.length>1?tmp[1].substring(0,1):"");
					holder.initial.setText(initials.toUpperCase());
				}
				if (!tlo.getImg().equals("")) {
					int h = holder.icon.getLayoutParams().height;
					int w = holder.icon.getLayoutParams().width;
					holder.icon.setVisibility(View.VISIBLE);
					fil.DisplayImage(tlo.getImg(), holder.icon, h, w);
				}
			}

			if (holder.checkbox != null) {
				// The new listener is attached before setChecked. Otherwise a reused view's old
				// listener, bound to the previous item's id, would add or remove that id when the
				// state flips.
				holder.checkbox.setOnCheckedChangeListener(new CheckChangedListener(tlo.getId(), view));
				if (ids.contains(tlo.getId())) {
					view.setBackgroundColor(Color.parseColor("#ff00ddff"));
					holder.checkbox.setChecked(true);
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
					holder.checkbox.setChecked(false);
				}
			}
			return view;

		} else if (o.getClass() == String.class) {
			// Separators are inflated fresh on every call and never reused.
			View vi = LayoutInflater.from(getContext()).inflate(R.layout.separator, parent, false);
			TextView text = (TextView) vi.findViewById(android.support.v4.R.id.text);
			vi.setTag("sep");

			UI.setFont(text);
			text.setBackgroundColor(LO.getLo("seperatorBackgroundColor"));
			text.setTextColor(LO.getLo("separatorTextColor"));
			text.setText((String) o);
			return vi;
		} else {
			// Any other item type gets an empty View.
			return new View(getContext());
		}
	}

	/**
	 * Null hides the view. Non-null text sets the text and makes the view visible again.
	 */
	protected void setText(TextView tv, String text) {
		if (text == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence parem, FilterResults results) {
                // Replaces the adapter's contents with the filter result; for an empty query that
                // result is the full copy in items.
                List<Object> list = (List<Object>) results.values;
                clear();
                addAll(list);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                if (charSequence != null) {
                    // The query is lowercased once, and each item's text is lowercased before
                    // comparing, so matching ignores case.
                    charSequence = charSequence.toString().toLowerCase();
                }

                FilterResults oReturn = new FilterResults();
                List<Object> filt = new ArrayList<>();
                List<Object> buffer = new ArrayList<>();
                boolean isDiacritical = false;

                if (charSequence != null && charSequence.toString().length() > 0) {
                    for (int i = 0, l = charSequence.length(); i < l; i++) {
                        // Any character above 127 in the query keeps item text as it is; an
                        // ASCII-only query compares against text passed through
                        // Normalizer.removeDiacritic.
                        if (charSequence.charAt(i) > 127) {
                            isDiacritical = true;
                        }
                    }
                    for (int i = 0, l = items.size(); i < l; i++) {
                        // Only the exact TCListObject class is searched; any other object,
                        // separators included, goes to the buffer unconditionally.
                        if (items.get(i).getClass() == TCListObject.class) {
                            TCListObject tlo = (TCListObject) items.get(i);
                            String objtext = tlo.getText().toLowerCase();
                            if (!isDiacritical) {
                                objtext = Normalizer.removeDiacritic(objtext);
                            }

                            // An item matches if its text or its optional search string contains
                            // the query.
                            if (objtext.contains(charSequence) || (tlo.getSearch() != null && tlo.getSearch().toLowerCase().contains(charSequence))) {
                                buffer.add(tlo);
                            }
                        } else {
                            buffer.add(items.get(i));
                        }
                    }

                    // keep separators only when followed by a matching item
                    for (int i = 0, l = buffer.size(); i < l; i++) {
                        Object buf = buffer.get(i);
                        if (buf.getClass() == String.class) {
                            // Example: items "A", x, "B", "C", y with only y matching give buffer
                            // "A", "B", "C", y and result "C", y. A separator at the end of the
                            // buffer is dropped too.
                            if (i + 1 < l && buffer.get(i + 1).getClass() == TCListObject.class) {
                                filt.add(buf);
                            }
                        } else {
                            filt.add(buf);
                        }
                    }

                    oReturn.count = filt.size();
                    oReturn.values = filt;

                } else {
                    // An empty or null query returns the whole copy, unfiltered.
                    oReturn.count = items.size();
                    oReturn.values = items;
                }

                return oReturn;
            }
        };
    }

    private static class Holder {
		TextView text;
		TextView initial;
		TextView sub1;
		TextView sub2;
		ImageView icon;
		CheckBox checkbox;
	}

	/**
	 * Bound to one item id and its row view. Adding only when absent and removing only when
	 * present keeps ids free of duplicates, and the highlight follows the same change.
	 */
	protected class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {
		String id;
		View v;

		public CheckChangedListener(String id, View v) {
			this.id = id;
			this.v = v;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked && !ids.contains(id)) {
				ids.add(id);
				v.setBackgroundColor(Color.parseColor("#ff00ddff"));
			} else if (!isChecked && ids.contains(id)) {
				ids.remove(id);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			// The listener is told on every change event, even when ids itself did not change.
			if (listener != null) {
				listener.onCheckboxClicked(ids);
			}
		}

	}

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
