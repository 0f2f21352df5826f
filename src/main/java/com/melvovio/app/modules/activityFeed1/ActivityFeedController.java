package com.melvovio.app.modules.activityFeed1;

import android.content.ContentValues;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.database.VersionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data work of the activity feed (module 103).
 */
public class ActivityFeedController {

    public ActivityFeedController() {
    }

    /**
     * Reads getEvent's "activityfeedchannels" array (one object per topic) and stores the topics
     * in table Topics, in place of the event's earlier ones. Keys are matched to the table's
     * columns without regard to case (e.g. "pubnubchannelid" to PubNubChannelID); other keys are
     * dropped, booleans are stored as "1"/"0" and the eventid is the given one.
     */
    public void parseTopicData(JsonReader reader, String eventId) throws IOException {
        String table = Constants.ActivityFeed.TABLE_TOPICS;
        String[] columns = VersionHelper.tables.get(table);
        if (reader.peek() != JsonToken.BEGIN_ARRAY || columns == null || DB.getDatabase() == null) {
            App.Dev.log("TOPICS", "activityfeedchannels not stored");
            reader.skipValue();
            return;
        }

        List<ContentValues> topics = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue();
                continue;
            }
            ContentValues cv = new ContentValues();
            reader.beginObject();
            while (reader.hasNext()) {
                String column = column(columns, reader.nextName());
                JsonToken token = reader.peek();
                if (column == null || token == JsonToken.NULL || token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                    reader.skipValue();
                } else if (token == JsonToken.BOOLEAN) {
                    cv.put(column, reader.nextBoolean() ? "1" : "0");
                } else {
                    cv.put(column, reader.nextString());
                }
            }
            reader.endObject();
            cv.put(Constants.ActivityFeed.COLUMN_EVENT_ID, eventId);
            if (cv.containsKey(Constants.ActivityFeed.COLUMN_ID)) {
                topics.add(cv);
            }
        }
        reader.endArray();

        DB.beginTransaction();
        try {
            DB.remove(table, Constants.ActivityFeed.COLUMN_EVENT_ID, eventId);
            for (ContentValues cv : topics) {
                DB.insert(table, cv);
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /** The table column named like the key (any case), "id" included; null if none. */
    private static String column(String[] columns, String key) {
        if (key.equalsIgnoreCase(Constants.ActivityFeed.COLUMN_ID)) {
            return Constants.ActivityFeed.COLUMN_ID;
        }
        for (String column : columns) {
            if (column.equalsIgnoreCase(key)) {
                return column;
            }
        }
        return null;
    }
}
