/*
 * Shows one album's tracks. onCreate reads the album from the intent, binds the views and attaches
 * an empty adapter, then asks for the album detail; the answer's track_list array fills the
 * adapter. The adapter's listener turns a locked row into the login dialog and a playable row into
 * a PlayMusicActivity launch for result, and a RESULT_OK from that player makes this activity
 * finish with RESULT_OK too. onResume marks the row of the track the bound playback service holds.
 */
package com.dranevex.babysleep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.adapter.TrackAdapter;
import com.dranevex.babysleep.base.BSApplication;
import com.dranevex.babysleep.base.BaseActivity;
import com.dranevex.babysleep.listener.PlayListener;
import com.dranevex.babysleep.model.Album;
import com.dranevex.babysleep.model.Track;
import com.dranevex.babysleep.retrofit2.ApiClient;
import com.dranevex.babysleep.retrofit2.JsonCallback;
import com.dranevex.babysleep.retrofit2.api.AppApi;
import com.dranevex.babysleep.service.MediaPlayService;
import com.dranevex.babysleep.util.DialogUtils;
import com.dranevex.babysleep.util.JsonUtils;
import com.google.gson.JsonObject;

/**
 * Lists the tracks of the album passed as extra "album". A row opens the player on that track; the
 * player's RESULT_OK is passed back to the album page.
 */
public class TrackListActivity extends BaseActivity {

    /**
     * ButterKnife.bind sets both view fields, and unbind in onDestroy sets them back to null, so
     * they must not be used after the activity is destroyed.
     */
    @BindView(R.id.toolbar_common)
    Toolbar mToolbar;
    @BindView(R.id.track_list)
    ListView mListView;
    private Unbinder unbinder;
    private TrackAdapter adapter;
    private Album album;

    @Override
    public String getPageName() {
        return "track_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_list);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra is required: without it, album is null and setTitle throws a
        // NullPointerException. Only its id and title are read.
        album = (Album) getIntent().getSerializableExtra("album");
        setTitle(album.title);

        adapter = new TrackAdapter(this);
        adapter.setPlayListener(new PlayListener() {
            @Override
            public void onLockedTrackClick() {
                DialogUtils.showLoginDialog(TrackListActivity.this);
            }

            @Override
            public void onPlayRequested(String trackList, int position) {
                Intent intent = new Intent(TrackListActivity.this, PlayMusicActivity.class);
                intent.putExtra("track_list", trackList);
                intent.putExtra("track_index", position);
                // onActivityResult matches on 4097 as the request code. The list string and the
                // index travel unchanged, so tapping the second row sends index 1.
                startActivityForResult(intent, 4097);
            }
        });
        // The adapter is attached before the request starts, so the rows appear as soon as the
        // callback calls setTracks.
        mListView.setAdapter(adapter);

        loadTracks();
    }

    private void loadTracks() {
        ApiClient.getRetrofit().create(AppApi.class)
                .getAlbumDetail(new ApiClient.ParamsBuilder().putLongParam("id", album.id).getParams())
                .enqueue(new JsonCallback() {
                    @Override
                    public void onData(JsonObject data) {
                        // Any answer without a track_list array, including a null body, only shows
                        // a toast. The adapter keeps the rows it had, which is none on the first
                        // load.
                        if (data == null || !data.has("track_list") || !data.get("track_list").isJsonArray()) {
                            showToast(R.string.no_data);
                            return;
                        }
                        adapter.setTracks(JsonUtils.fromJsonArray(data.get("track_list").getAsJsonArray(), Track.class));
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // The server's own message is shown as it is, for example the text
                        // returned for an unknown album id.
                        showToast(errorMsg);
                    }

                    @Override
                    public void onRequestFailed() {
                        showToast(R.string.network_error);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The row of the player's current track shows as playing.
        MediaPlayService.PlayerBinder player = BSApplication.getPlayService(this);
        // Both checks are needed, because the service may not be bound yet or may hold no track.
        // In either case the playing mark stays as it was.
        if (player != null && player.getCurrentTrack() != null) {
            adapter.setPlayingId(player.getCurrentTrack().id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results other than RESULT_OK, leave the list open.
        if (requestCode == 4097 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
