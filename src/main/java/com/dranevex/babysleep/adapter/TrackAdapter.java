/*
 * Supplies rows for a list of tracks and reuses each row's TrackViewHolder through the view tag.
 * Each row shows the name, favour count and formatted duration, then takes one of three looks. The
 * track whose id equals playingId is highlighted in the primary colour with the playing indicator,
 * a track for which TrackUtils.requiresLogin is true is greyed out with a lock, and any other
 * track is drawn normally. Clicks go to the PlayListener: locked rows call onLockedTrackClick, and
 * the others send the whole list as JSON with the clicked position.
 */
package com.dranevex.babysleep.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.listener.PlayListener;
import com.dranevex.babysleep.util.JsonUtils;
import com.dranevex.babysleep.util.TrackUtils;
import com.dranevex.babysleep.model.Track;
import com.dranevex.babysleep.view.PlayingView;

import java.util.List;

public class TrackAdapter extends BaseAdapter{

    private List<Track> tracks;

    private Context context;

    /**
     * Id of the track drawn as playing. It starts at 0, so a track with id 0 is highlighted until
     * setPlayingId is called.
     */
    private long playingId;

    /**
     * Bounds-checked lookup that returns null for a missing list or an out-of-range position;
     * getItem delegates here.
     */
    public Track getTrack(int position){
        return tracks!=null && position>-1 && position<tracks.size() ? tracks.get(position) : null;
    }

    public TrackAdapter(Context context) {
        this.context = context;
    }

    private PlayListener listener;

    /**
     * Splits seconds into hours, minutes and seconds, leaving out zero hours and zero minutes and
     * padding minutes and seconds to two digits, each followed by its unit suffix. For example,
     * 3725 gives 1 hour, then 3725%3600=125, so 125/60=2 minutes as "02" and 125%60=5 seconds as
     * "05". An input of 45 gives only the seconds part, "45".
     */
    private String formatDuration(long duration){
        StringBuffer stringBuffer=new StringBuffer();
        long hour=duration/3600;
        if (hour>0){
            stringBuffer.append(hour+"时");
        }
        duration= duration%3600;
        if (duration/60>0){
            long min=duration/60;
            stringBuffer.append((min<10?"0"+min:min)+"分");
        }
        long sec=duration%60;
        stringBuffer.append((sec<10?"0"+sec:sec)+"秒");
        return stringBuffer.toString();
    }
    /**
     * Redraws every row, so the old playing row loses its highlight and the new one gains it.
     */
    public void setPlayingId(long playingId){
        this.playingId = playingId;
        notifyDataSetChanged();
    }

    public void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks==null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int i) {
        return getTrack(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, not track ids.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TrackViewHolder holder;
        // A recycled row already carries its holder in its tag, so view lookup runs only for newly
        // inflated rows.
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_layout_track_list, viewGroup, false);
            holder = new TrackViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (TrackViewHolder) view.getTag();
        }
        final Track track = getTrack(position);
        holder.title.setText(track.name);
        holder.favorCount.setText(String.valueOf(track.favor_num));
        holder.desc.setText(context.getString(R.string.track_duration_formatter, formatDuration(track.duration)));
        // Rows are recycled, so each branch sets the visibility of playing, playable and lock, the
        // text colours and the click listener, and a reused row does not keep these from its
        // previous state.
        if (playingId == track.id){
            holder.playing.setVisibility(View.VISIBLE);
            holder.playable.setVisibility(View.GONE);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.desc.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.favor.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.favorCount.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.lock.setVisibility(View.GONE);
            holder.lock.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when the row was bound, but the list is
                    // serialised at click time, from whatever tracks holds then.
                    if (listener!=null)listener.onPlayRequested(JsonUtils.toJson(tracks), position);
                }
            });
        }else if(TrackUtils.requiresLogin(track)){
            holder.playing.setVisibility(View.GONE);
            holder.playable.setVisibility(View.VISIBLE);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black_with_alpha_25p));
            holder.desc.setTextColor(ContextCompat.getColor(context, R.color.grey_with_alpha_25p));
            holder.favor.setImageResource(R.drawable.ic_thumbup_gray);
            // A transparent SRC_ATOP filter leaves the icon unchanged, which removes the
            // primary-colour tint a recycled playing row may carry.
            holder.favor.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
            holder.favorCount.setTextColor(ContextCompat.getColor(context, R.color.grey_with_alpha_25p));
            holder.lock.setVisibility(View.VISIBLE);
            holder.lock.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
            holder.playable.setImageResource(R.drawable.ic_play_gray);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locked rows report the click without a track list or position.
                    if (listener!=null)listener.onLockedTrackClick();
                }
            });
        }else {
            holder.playing.setVisibility(View.GONE);
            holder.playable.setVisibility(View.VISIBLE);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.desc.setTextColor(ContextCompat.getColor(context, R.color.grey));
            holder.favor.setImageResource(R.drawable.ic_thumbup_black);
            holder.favor.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
            holder.favorCount.setTextColor(ContextCompat.getColor(context, R.color.grey));
            holder.lock.setVisibility(View.GONE);
            holder.playable.setImageResource(R.drawable.ic_play_black);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null)listener.onPlayRequested(JsonUtils.toJson(tracks), position);
                }
            });
        }
        return view;
    }

    /**
     * Holder stored in each row view's tag. itemView is kept by hand because there is no
     * RecyclerView.ViewHolder base class to hold it.
     */
    class TrackViewHolder{

        @BindView(R.id.track_list_item_playable)
        ImageView playable;

        @BindView(R.id.playing_view)
        PlayingView playing;

        @BindView(R.id.track_list_item_title)
        TextView title;

        @BindView(R.id.track_list_item_duration)
        TextView desc;

        @BindView(R.id.track_list_item_favor_count)
        TextView favorCount;

        @BindView(R.id.track_list_item_lock)
        ImageView lock;

        @BindView(R.id.track_list_item_favor)
        ImageView favor;

        View itemView;

        public TrackViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
