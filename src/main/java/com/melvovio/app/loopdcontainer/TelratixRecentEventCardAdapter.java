/*
 * RecyclerView adapter that shows a list of stored events as cards. The constructor fixes today's
 * date as an eight-digit yyyyMMdd integer, and each event's "datefrom" and "dateto" strings have
 * their dashes removed and are compared with it numerically. That comparison drives both the live
 * label and getTodayPosition. setEditMode and unsetEditMode rebind every card to show or hide a
 * delete icon. A delete updates the database and then calls the optional listener, because the
 * adapter's own list is not changed by the delete. setEvents swaps the list without notifying, so
 * the caller must call notifyDataSetChanged itself.
 */
package com.melvovio.app.loopdcontainer;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TelratixContainerApp;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class TelratixRecentEventCardAdapter extends RecyclerView.Adapter<TelratixRecentEventCardAdapter.EventCardViewHolder> {

    private List<TCObject> events;
    private Context context;
    private boolean editMode = false;
    String live_label_text;
    private @Nullable RecentEventDeletedListener deletedListener;
    /**
     * Set only in the constructor, so an adapter kept alive past midnight still compares events
     * against the day it was created.
     */
    int today;


    public TelratixRecentEventCardAdapter(Context context, List<TCObject> eventsFromDb, @Nullable RecentEventDeletedListener deletedListener) {
        this.events = eventsFromDb;
        this.context = context;

        this.deletedListener = deletedListener;

        this.live_label_text = Localization.getStringByName(this.context,"homescreen_label_live");
        Calendar c = Calendar.getInstance();
        // Locale.ENGLISH keeps the formatted digits ASCII, so parseInt succeeds whatever the
        // device locale is.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        today = Integer.parseInt(df.format(c.getTime()));
    }

    // Position of the first event running today, or 0 if there is none.
    public int getTodayPosition() {
        if(events.size()==0){
            return 0;
        }
        // -1 marks that nothing was found yet; both an empty list and a list with no current event
        // return 0, so a caller cannot tell "first card is live" from "nothing is live". Example:
        // card 0 already over and card 1 running today gives 1.
        int result = -1;

        for (int i = 0; i < events.size(); i++) {
            TCObject event = events.get(i);
            // Missing dates default to "0", and an event with both dates 0 is never counted as
            // running.
            int datefrom = dateStringToInt(event.get("datefrom", "0"));
            int dateto = dateStringToInt(event.get("dateto", "0"));

            if (datefrom <= today && dateto >= today) {
                result = i ;
                break;
            }
        }
        if(result == -1){
            result = 0;
        }

        return result;
    }

    public void setEvents(List<TCObject> events){
        this.events = events;
    }

    /**
     * A dashed year-month-day string becomes its eight digits, so numeric order matches date
     * order; any other non-digit text makes parseInt throw NumberFormatException.
     */
    private int dateStringToInt(String s) {
        return Integer.parseInt(s.replace("-", ""));
    }

    public static class EventCardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView eventDate;
        TextView eventName;
        TextView liveLabel;
        LinearLayout liveContainer;
        ImageView eventIcon;
        ImageView eventIconBackground;
        ImageView deleteIcon;
        ImageView liveIndicator;
        /**
         * Written on every bind and read by the click listeners only when tapped, so a recycled
         * holder always acts on the event it currently shows.
         */
        String eventId; // needed for deletion


        public EventCardViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            eventDate = (TextView) itemView.findViewById(R.id.event_date);
            eventName = (TextView) itemView.findViewById(R.id.event_name);
            liveLabel = (TextView) itemView.findViewById(R.id.event_live_label);
            eventIcon = (ImageView) itemView.findViewById(R.id.event_icon);
            liveIndicator = (ImageView) itemView.findViewById(R.id.event_live_indicator);
            eventIconBackground = (ImageView) itemView.findViewById(R.id.event_icon_background);
            liveContainer = (LinearLayout) itemView.findViewById(R.id.event_live);
            deleteIcon = (ImageView) itemView.findViewById(R.id.event_delete);

        }

    }

    @Override
    public EventCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_telratix_event_card, parent, false);
        EventCardViewHolder evh = new EventCardViewHolder(v);
        return evh;
    }

    public void setEditMode(){
        editMode = true;
        // notifyDataSetChanged rebinds every visible card, and that is how the delete icon appears
        // or disappears.
        notifyDataSetChanged();
    }

    public void unsetEditMode(){
        editMode = false;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final EventCardViewHolder holder, int position) {
        TCObject event = events.get(position);
        holder.eventId = event.get("id");

        // The listener is set again on every bind; the null check skips events that have no "id".
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context!=null && holder.eventId != null){
                    TelratixContainerApp.openEventId(context, holder.eventId);
                }
            }
        });

        // set the name and the dates
        holder.eventName.setText(event.get("name"));
        holder.eventDate.setText(StringUtil.datesToStringGlobalApp(context, event.get("datefrom"), event.get("dateto")));

        // If an event is live, set the label
        int datefrom = dateStringToInt(event.get("datefrom", "0"));
        int dateto = dateStringToInt(event.get("dateto", "0"));
        // Both bounds are inclusive, so an event is live on its first and its last day.
        if (datefrom <= today && today <= dateto) {
            holder.liveLabel.setText(Localization.getStringByName(context, "homescreen_label_live"));
            holder.liveContainer.setVisibility(View.VISIBLE);
        } else {
            holder.liveContainer.setVisibility(View.GONE);
        }

        // set the background for the event
        if (event.has("eventcoverphoto")) {
            ImageUtil.showImage(context, holder.eventIconBackground, event.get("eventcoverphoto"));
        } else {
            // Clearing the image is needed because holders are recycled and would otherwise keep
            // the previous event's cover; instead a colour from LO.getLo, keyed by this event's
            // appid and id, is used.
            holder.eventIconBackground.setImageResource(0);
            holder.eventIconBackground.setBackgroundColor(LO.getLo("buttonBackgroundColor", event.get("appid"), event.get("id")));
        }

        // set the event logo if there is one
        if (event.has("imageurl")) {
            holder.eventIcon.setVisibility(View.VISIBLE);
            ImageUtil.showImage(context, holder.eventIcon, event.get("imageurl"));
        } else {
            holder.eventIcon.setVisibility(View.GONE);
        }

        holder.liveIndicator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));

        // set the icon overlay for deletion
        if(editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The events row is kept and only its timestamp is set to "0", while the
                    // event's launchers rows are removed; the list shown here is left unchanged,
                    // so the listener has to reload it.
                    ContentValues cv = new ContentValues();
                    cv.put("timestamp", "0");
                    DB.update("events", cv, "eventid = " + holder.eventId);
                    DB.remove("launchers", "eventid", holder.eventId);

                    if(deletedListener!=null) {
                        deletedListener.recentEventDeleted();
                    }
                }
            });
        }
        else{
            // Hiding the icon is enough in normal mode, because a listener left from an earlier
            // bind cannot be tapped on a view that is GONE.
            holder.deleteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Called after a card's delete icon removes an event, so the owner can reload the events and
     * refresh the adapter.
     */
    public interface RecentEventDeletedListener{
        void recentEventDeleted();
    }
}
