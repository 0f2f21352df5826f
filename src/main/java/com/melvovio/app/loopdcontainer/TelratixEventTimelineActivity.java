package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.TelratixContainerApp;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

/**
 * Timeline of the events of the current brand: every event that shares an app with the current
 * event's access code, oldest first. Tapping a card opens that event through the splash screen.
 */
public class TelratixEventTimelineActivity extends TCActivity {

    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before TCActivity looks for the toolbar.
        setContentView(R.layout.layout_telratix_event_timeline);

        super.onCreate(savedInstanceState);

        TCObject app = DB.getFirstObject("app", "id", App.id);
        if (app.has("name")) {
            setTitle(app.get("name"));
        }

        rv = (RecyclerView) findViewById(R.id.grid);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Reloaded on every resume, so events fetched while another screen was open are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        rv.setAdapter(new TelratixEventListEventCardAdapter(this, getEvents()));
    }

    /**
     * Without a current event there is no brand to filter by, so all stored events are listed.
     */
    private List<TCObject> getEvents() {
        String eventId = Event.getInstance().getId();
        if (eventId == null) {
            return DB.getQueryFromDb("SELECT * FROM events ORDER BY datefrom ASC, name ASC");
        }
        return TelratixContainerApp.getEventsForCurrentBrand(eventId, true);
    }
}
