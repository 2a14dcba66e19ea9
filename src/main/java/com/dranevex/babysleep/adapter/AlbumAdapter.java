/*
 * Feeds a RecyclerView with album rows. setAlbums swaps the list and redraws every row,
 * onCreateViewHolder inflates a row whose views ButterKnife binds into AlbumViewHolder, and
 * onBindViewHolder fills the cover, title and description for a position. A row click goes to
 * whatever AlbumClickListener is set when the click happens, because onClick reads the listener
 * field instead of capturing it at bind time.
 */
package com.dranevex.babysleep.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.model.Album;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>{

    private List<Album> albums;

    private Context context;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing for a missing list or an out-of-range position; with 3
     * albums, both -1 and 3 give null.
     */
    private Album getAlbum(int position){
        return albums!=null && position>-1 && position<albums.size() ? albums.get(position) : null;
    }

    private AlbumClickListener listener;

    public interface AlbumClickListener{
        void onAlbumClick(Album album);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown before setAlbums is called.
        return albums==null ? 0 : albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Passing parent with attachToRoot false gives the row its RecyclerView layout params
        // without adding it to the parent here.
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_album_list, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder albumViewHolder, int position) {
        final Album album = getAlbum(position);
        albumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onAlbumClick(album);
            }
        });
        // The cover loads asynchronously through the ImageLoader singleton that the application
        // sets up at start.
        ImageLoader.getInstance().displayImage(album.icon, albumViewHolder.cover);
        albumViewHolder.title.setText(album.title);
        albumViewHolder.desc.setText(album.desc);
    }

    public void setOnAlbumClickListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.album_list_item_cover)
        ImageView cover;

        @BindView(R.id.album_list_item_title)
        TextView title;

        @BindView(R.id.album_list_item_desc)
        TextView desc;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
