package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes list rows (TCListObject) from a query: the "id" column is a row's id, and a
 * TCListHelperObject names the columns of its text, sub text and image.
 */
public class TCDBHelper {

	public static class TCListHelperObject {
		private String text, sub1, img;

		/**
		 * A null column leaves that part of the row empty.
		 */
		public TCListHelperObject(String text, String sub1, String img) {
			this.text = text;
			this.sub1 = sub1;
			this.img = img;
		}
	}

	/**
	 * The rows of the query, in its order. With separators, a String section title (the upper-cased
	 * first letter of the text) comes before each row whose letter differs from the row before.
	 */
	public static List<Object> getTCListFromDb(String sql, TCListHelperObject helper, boolean separators) {
		List<Object> list = new ArrayList<Object>();
		String section = null;
		for (TCObject tco : DB.getQueryFromDb(sql)) {
			TCListObject tlo = new TCListObject(tco.get("id"), tco.get(helper.text), tco.get(helper.sub1), null, tco.get(helper.img));
			String letter = tlo.getText() == null || tlo.getText().isEmpty() ? " " : tlo.getText().substring(0, 1).toUpperCase();
			if (separators && !letter.equals(section))
				list.add(section = letter);
			list.add(tlo);
		}
		return list;
	}
}
