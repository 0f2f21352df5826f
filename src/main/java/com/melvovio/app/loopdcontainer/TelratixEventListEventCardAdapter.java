/*
 * Adapts a list of event records to timeline cards in a RecyclerView. Each bind fills in the name,
 * date range, optional venue and cover photo, and tapping a card opens TelratixSplashActivity
 * flagged FROM_EVENT_LIST with that event's id. The list is held by reference and read on each
 * bind and count, while venue data is fetched from the database per card rather than passed in.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.content.Intent;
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
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TelratixEventListEventCardAdapter extends RecyclerView.Adapter<TelratixEventListEventCardAdapter.EventCardViewHolder>{
    List<TCObject> events;
    /**
     * Today's date as an integer of digits in yyyyMMdd order, so later days compare larger; it is
     * computed once in the constructor and not refreshed.
     */
    int today;

    public static class EventCardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView eventDate;
        TextView eventName;
        TextView eventLocation;
        ImageView eventIconBackground;
        ImageView liveIndicator;
        LinearLayout eventLocationWrapper;

        /**
         * Id of the event currently bound; the click listener reads it at click time, so a
         * recycled holder opens its new event.
         */
        String eventId;

        public EventCardViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.card_view);
            eventDate = (TextView)itemView.findViewById(R.id.event_date);
            eventName = (TextView)itemView.findViewById(R.id.event_name);
            eventLocation = (TextView)itemView.findViewById(R.id.event_location);
            eventIconBackground = (ImageView)itemView.findViewById(R.id.event_icon_background);
            liveIndicator = (ImageView)itemView.findViewById(R.id.event_live_indicator);
            eventLocationWrapper = (LinearLayout)itemView.findViewById(R.id.event_location_wrapper);
        }
    }

    private Context context;

    public TelratixEventListEventCardAdapter(Context context, List<TCObject> eventsFromDb){
        events = eventsFromDb;
        this.context = context;

        Calendar c = Calendar.getInstance();
        // Locale.ENGLISH keeps the formatted digits ASCII so Integer.parseInt accepts them.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        today = Integer.parseInt(df.format(c.getTime()));
    }

    @Override
    public EventCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_telratix_event_card_timeline, viewGroup, false);
        EventCardViewHolder eventCardViewHolder = new EventCardViewHolder(v);

        return eventCardViewHolder;
    }

    @Override
    public void onBindViewHolder(final EventCardViewHolder eventCardViewHolder, int position) {
        TCObject event = events.get(position);
        // First venue row whose eventid matches; it may be null, which hides the location row
        // below.
        TCObject venue = DB.getFirstObject("venues", "eventid", event.get("id"));
        eventCardViewHolder.eventId = event.get("id");

        eventCardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens if the context or the bound id is null.
                if (context != null && eventCardViewHolder.eventId != null) {
                    Intent intent = new Intent(context, TelratixSplashActivity.class);
                    intent.putExtra(TelratixSplashActivity.FROM_EVENT_LIST, true);
                    intent.putExtra("eventid", eventCardViewHolder.eventId);
                    context.startActivity(intent);
                }
            }
        });

        eventCardViewHolder.eventName.setText(event.get("name"));

        eventCardViewHolder.eventDate.setText(StringUtil.datesToStringGlobalApp(context, event.get("datefrom"), event.get("dateto")));

        // Visibility is set in both branches because holders are reused and could still show a
        // previous card's location.
        if (venue != null && venue.has("name")) {
            eventCardViewHolder.eventLocationWrapper.setVisibility(View.VISIBLE);
            eventCardViewHolder.eventLocation.setText(venue.get("name"));
        } else {
            eventCardViewHolder.eventLocationWrapper.setVisibility(View.GONE);
        }

        if (event.has("eventcoverphoto")) {
            ImageUtil.showImage(context, eventCardViewHolder.eventIconBackground, event.get("eventcoverphoto"));
        } else {
            // Clearing the drawable stops a recycled card from keeping an earlier cover photo; the
            // background color then comes from the buttonBackgroundColor appearance value.
            eventCardViewHolder.eventIconBackground.setImageDrawable(null);
            eventCardViewHolder.eventIconBackground.setBackgroundColor(LO.getLo("buttonBackgroundColor"));
        }

        // The alpha animation is attached to the live indicator on every card, whatever the
        // event's dates.
        eventCardViewHolder.liveIndicator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));
    }

    @Override
    public int getItemCount() {
        // events must be non-null; the count follows the list passed to the constructor.
        return events.size();
    }
}
