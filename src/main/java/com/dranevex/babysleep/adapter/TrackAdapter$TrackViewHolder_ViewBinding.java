/*
 * Finds the seven views of a track row in the inflated item, casting each one to its field type,
 * including the custom PlayingView, and stores them on a TrackViewHolder. unbind drops all seven
 * references.
 */
package com.dranevex.babysleep.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.view.PlayingView;

public class TrackAdapter$TrackViewHolder_ViewBinding implements Unbinder {
  private TrackAdapter.TrackViewHolder target;

  public TrackAdapter$TrackViewHolder_ViewBinding(TrackAdapter.TrackViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout without
    // any of these ids fails at bind time.
    target.playable = Utils.findRequiredViewAsType(source, R.id.track_list_item_playable, "field 'playable'", ImageView.class);
    target.playing = Utils.findRequiredViewAsType(source, R.id.playing_view, "field 'playing'", PlayingView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.track_list_item_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.track_list_item_duration, "field 'desc'", TextView.class);
    target.favorCount = Utils.findRequiredViewAsType(source, R.id.track_list_item_favor_count, "field 'favorCount'", TextView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.track_list_item_lock, "field 'lock'", ImageView.class);
    target.favor = Utils.findRequiredViewAsType(source, R.id.track_list_item_favor, "field 'favor'", ImageView.class);
  }

  @Override
  public void unbind() {
    TrackAdapter.TrackViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playable = null;
    target.playing = null;
    target.title = null;
    target.desc = null;
    target.favorCount = null;
    target.lock = null;
    target.favor = null;
  }
}
