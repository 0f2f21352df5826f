/*
 * Checks how DB builds its selections on a launchers table that setUp empties and fills with three
 * rows: ids 1 and 2 for event 5001 with module types 99 and 102, and id 3 for event 5002 with type
 * 99. A selection fragment ending in a column name is compared to the value. A null value drops
 * that last comparison. insert replaces a row with the same id.
 */
package com.melvovio.app.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

	@Before
	public void setUp() {
		DB.openDataBase(RuntimeEnvironment.getApplication());
		DB.remove("launchers", null, null);
		launcher("1", "5001", "99");
		launcher("2", "5001", "102");
		launcher("3", "5002", "99");
	}

	private static void launcher(String id, String eventid, String moduletypeid) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("eventid", eventid);
		cv.put("moduletypeid", moduletypeid);
		DB.insert("launchers", cv);
	}

	@Test
	public void aFragmentEndingInAColumnComparesTheValueToThatColumn() {
		// The value is compared to the fragment's last column. "moduletypeid = \"99\" AND eventid"
		// with 5002 matches only row 3, and the single-quoted form picks row 2.
		assertEquals(1, DB.getSize("launchers", "moduletypeid = \"99\" AND eventid", "5002"));
		assertEquals("2", DB.getFirstObject("launchers", "moduletypeid = '102' AND eventid", "5001").get("id"));
		assertEquals(2, DB.getListFromDb("launchers", "eventid", "5001").size());
	}

	@Test
	public void aNullValueDropsTheLastComparison() {
		// The null value leaves only "moduletypeid = '99'". That removes rows 1 and 3 and leaves
		// row 2, and then "eventid" with null removes everything.
		DB.remove("launchers", "moduletypeid = '99' AND eventid", null);
		assertEquals(1, DB.getSize("launchers"));
		DB.remove("launchers", "eventid", null);
		assertEquals(0, DB.getSize("launchers"));
	}

	@Test
	public void insertReplacesTheRowWithTheSameIdAndNoMatchGivesAnEmptyObject() {
		// Id 1 is inserted again with type 103. The count stays at 3 and the stored type becomes
		// 103.
		launcher("1", "5001", "103");
		assertEquals(3, DB.getSize("launchers"));
		assertEquals("103", DB.getFirstObject("launchers", "id", "1").get("moduletypeid"));
		assertFalse(DB.getFirstObject("launchers", "id", "404").has("id"));
	}
}
