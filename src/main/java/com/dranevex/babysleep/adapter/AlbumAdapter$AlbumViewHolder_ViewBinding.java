/*
 * Looks up the three views of an album row inside the inflated item view and stores them on an
 * AlbumViewHolder, failing if any id is missing or has the wrong type. unbind clears those fields
 * so the holder no longer references the views.
 */
package com.dranevex.babysleep.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class AlbumAdapter$AlbumViewHolder_ViewBinding implements Unbinder {
  private AlbumAdapter.AlbumViewHolder target;

  public AlbumAdapter$AlbumViewHolder_ViewBinding(AlbumAdapter.AlbumViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.album_list_item_cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.album_list_item_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.album_list_item_desc, "field 'desc'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumAdapter.AlbumViewHolder target = this.target;
    // Clearing target first makes a second unbind throw here, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.desc = null;
  }
}
