/*
 * Shows the album list in a pull-to-refresh RecyclerView, fetched from the app API when the view
 * is created and again on every pull. The reply's album_list array is parsed into Album objects
 * and handed to AlbumAdapter, while error and failure replies stop the spinner and show a toast.
 * Tapping an album opens TrackListActivity for a result and records two analytics events; an OK
 * result sends a tab-change broadcast. Views are bound in onCreateView and unbound in
 * onDestroyView, so the async reply callbacks check for nulled views before touching them.
 */
package com.dranevex.babysleep.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.activity.TrackListActivity;
import com.dranevex.babysleep.adapter.AlbumAdapter;
import com.dranevex.babysleep.base.BaseFragment;
import com.dranevex.babysleep.model.Album;
import com.dranevex.babysleep.retrofit2.ApiClient;
import com.dranevex.babysleep.retrofit2.JsonCallback;
import com.dranevex.babysleep.retrofit2.api.AppApi;
import com.dranevex.babysleep.util.AnalyticsUtils;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.JsonUtils;
import com.dranevex.babysleep.util.SwipeRefreshUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AlbumListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.album_list_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.album_list_recycler_view)
    RecyclerView mRecyclerView;

    private Unbinder unbinder;
    private AlbumAdapter adapter;

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.fragment_album_list, container, false);
        // The Unbinder is kept so onDestroyView can null the bound views; the reply callbacks use
        // that null to detect that the view is gone.
        unbinder = ButterKnife.bind(this, v);

        SwipeRefreshUtils.styleSwipeRefresh(mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(lm);
        adapter = new AlbumAdapter(getActivity());
        adapter.setOnAlbumClickListener(new AlbumAdapter.AlbumClickListener() {
            @Override
            public void onAlbumClick(Album album) {
                Intent intent = new Intent(getActivity(), TrackListActivity.class);
                // putExtra only accepts the album as a Serializable or Parcelable value, so Album
                // must stay one of those.
                intent.putExtra("album", album);
                // Request code 4098 is the one onActivityResult matches.
                startActivityForResult(intent, 4098);

                MobclickAgent.onEvent(getActivity(), getString(R.string.tracking_music_album), album.title);
                AnalyticsUtils.recordPageEvent(getActivity(), "click", album.title, getString(R.string.tracking_music_album));
            }
        });
        mRecyclerView.setAdapter(adapter);

        // The first load runs without showing the spinner; the reply callbacks still turn it off.
        loadAlbums();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the album request switches tabs; cancelled returns and other
        // request codes leave the current tab.
        if (requestCode == 4098 && resultCode == Activity.RESULT_OK) {
            AppUtils.sendTabChangeBroadcast(1);
        }
    }

    @Override
    public void onRefresh() {
        loadAlbums();
    }

    private void loadAlbums() {
        // A new AppApi proxy and a separate request are made on every load, so overlapping pulls
        // each run their own callback and the last reply to arrive sets the list.
        AppApi api = ApiClient.getRetrofit().create(AppApi.class);
        api.getAlbumList(new ApiClient.ParamsBuilder().getParams()).enqueue(new JsonCallback() {
            @Override
            public void onData(JsonObject jsonObject) {
                // The view may be gone before the reply, leaving the bound views null.
                if (mRefreshLayout == null) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);

                // A null body, a missing key or a non-array value all count as no data, and the
                // adapter keeps the albums it already had.
                if (jsonObject == null
                        || !jsonObject.has("album_list")
                        || !jsonObject.get("album_list").isJsonArray()) {
                    showToast(R.string.no_data);
                    return;
                }

                ArrayList<Album> albums = JsonUtils.fromJsonArray(jsonObject.get("album_list").getAsJsonArray(), Album.class);
                adapter.setAlbums(albums);
            }

            @Override
            public void onError(String code, String msg) {
                if (mRefreshLayout == null) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);
                showToast(msg);
            }

            @Override
            public void onRequestFailed() {
                // Unlike onError, there is no server message here, so the fixed network_error
                // string is shown.
                if (mRefreshLayout == null) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);
                showToast(R.string.network_error);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips unbinding when no bind happened; unbinding the same Unbinder twice would throw.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
