/*
 * Plays one YouTube video, whose id arrives in the "extra_id" extra set by start, in a
 * YoutubePlayerView inflated into a container. A shared WebChromeClient handles the page's
 * fullscreen requests: it lays the page's custom view over the whole decor view, hides the system
 * bars and forces landscape, then restores the saved UI flags and orientation when the view is
 * hidden. Back presses leave fullscreen first. The list of player views lets the lifecycle methods
 * pause, stop and destroy every player, and lets a player that starts playing stop the others.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class YoutubePlayActivity extends AppCompatActivity implements View.OnClickListener {

    private List<YoutubePlayerView> playerViews;
    private LinearLayout playerContainer;
    private View loadingView;
    private View detailBackView;
    /**
     * Non-null only while a fullscreen view is shown; the show and hide callbacks and
     * exitFullscreen use it to tell the two states apart.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The UI flags and the orientation are captured when entering fullscreen and put back when
     * leaving it.
     */
    private int savedUiVisibility;
    private int savedOrientation;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A new ARGB_8888 bitmap starts fully transparent, so a blank 50 by 50 image stands in
            // for the default poster.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first call and reused on every later one.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(YoutubePlayActivity.this);
                loadingView = inflater.inflate(R.layout.video_layout_loading, null);
            }
            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            // Cleared right after removal, so exitFullscreen and onShowCustomView treat fullscreen
            // as over.
            customView = null;
            if (detailBackView != null) {
                detailBackView.setVisibility(View.GONE);
            }
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
            setRequestedOrientation(savedOrientation);
            // The WebView is told the view is gone only after the activity's state is restored,
            // and the callback is dropped afterwards so it is invoked once.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A show request that arrives while already fullscreen leaves fullscreen instead of
            // swapping views.
            if (customView != null) {
                onHideCustomView();
                return;
            }
            customView = view;
            // The current flags and orientation are saved before the changes below, so
            // onHideCustomView can restore them.
            savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            savedOrientation = getRequestedOrientation();
            customViewCallback = callback;

            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            // A size of -1 by -1 is MATCH_PARENT in both directions, covering the whole window.
            decor.addView(customView, new FrameLayout.LayoutParams(-1, -1));

            if (detailBackView != null) {
                detailBackView.setVisibility(View.VISIBLE);
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };

    public boolean exitFullscreen() {
        boolean result = true;

        // Both the view and its callback must be present; the method returns true only when it
        // actually left fullscreen, which is what onBackPressed relies on.
        if (customView != null && customViewCallback != null) {
            chromeClient.onHideCustomView();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // A back press while fullscreen only leaves fullscreen.
        if (!exitFullscreen()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_play);

        findViewById(R.id.iv_close).setOnClickListener(this);

        Intent intent = getIntent();
        final Bundle b = intent.getExtras();
        // The id is expected under the key that start uses.
        final String id = b.getString("extra_id");

        View view = LayoutInflater.from(this).inflate(R.layout.layout_youtube_player, null);
        YoutubePlayerView youtubePlayerView = (YoutubePlayerView) view.findViewById(R.id.youtubePlayerView);
        youtubePlayerView.setAutoPlayerHeight(this);
        // The listener is given this player so that, when stopping others, it can tell this player
        // apart from them.
        youtubePlayerView.initialize(id, new PlayerStateListener(youtubePlayerView), chromeClient);
        detailBackView = findViewById(R.id.detail_video_back);
        if (playerViews == null) {
            playerViews = new ArrayList<>();
        }

        playerContainer = (LinearLayout) findViewById(R.id.ll_player_container);
        playerContainer.addView(view);

        playerViews.add(youtubePlayerView);
    }

    @Override
    public void onDestroy() {
        // Players are destroyed after super.onDestroy, and null entries in the list are skipped.
        super.onDestroy();
        if (playerViews != null) {
            for (YoutubePlayerView playerView : playerViews) {
                if (playerView != null) {
                    playerView.destroy();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (playerViews != null) {
            for (YoutubePlayerView playerView : playerViews) {
                // A playing video is paused and a buffering one is stopped; players in other
                // states are left as they are.
                if (playerView.getPlayerState() == YoutubePlayerView.PlayerState.PLAYING) {
                    playerView.pause();
                } else if (playerView.getPlayerState() == YoutubePlayerView.PlayerState.BUFFERING) {
                    playerView.stop();
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the intent with the video id under "extra_id", the key onCreate reads back.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, YoutubePlayActivity.class);
        intent.putExtra("extra_id", id);
        context.startActivity(intent);
    }

    private class PlayerStateListener implements YoutubePlayerView.YouTubeListener {

        private YoutubePlayerView playerView;

        PlayerStateListener(YoutubePlayerView playerView) {
            this.playerView = playerView;
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onPlaybackRateChange(String message) {

        }

        @Override
        public void onStateChange(YoutubePlayerView.PlayerState state) {
            // When one player starts playing, every other player that is playing or paused is
            // stopped, so among those only the one that just started keeps going.
            if (state == YoutubePlayerView.PlayerState.PLAYING) {
                if (playerView != null && playerViews != null) {
                    for (YoutubePlayerView view : playerViews) {
                        if (view != null && view != playerView && (view.getPlayerState() == YoutubePlayerView.PlayerState.PLAYING || view.getPlayerState() == YoutubePlayerView.PlayerState.PAUSED)) {
                            view.stop();
                        }
                    }
                }
            }
        }

        @Override
        public void onPlaybackQualityChange(String s) {

        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onApiChange(String s) {

        }

        @Override
        public void onLog(String s) {

        }

        @Override
        public void onCurrentSecond(double v) {

        }

        @Override
        public void onDuration(double v) {

        }
    }
}
