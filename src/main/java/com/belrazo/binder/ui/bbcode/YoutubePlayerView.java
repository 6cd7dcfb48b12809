package com.belrazo.binder.ui.bbcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A YouTube video in a WebView driven through the IFrame player API; the page reports the
 * player's events back through a JavaScript bridge.
 */
public class YoutubePlayerView extends WebView {

    public enum PlayerState {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(PlayerState state);

        void onPlaybackQualityChange(String quality);

        void onPlaybackRateChange(String rate);

        void onError(String error);

        void onApiChange(String change);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void onLog(String log);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YouTubeListener listener;
    private PlayerState playerState = PlayerState.NONE;

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the player to the screen width at 16:9.
     */
    public void setAutoPlayerHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = metrics.widthPixels * 9 / 16;
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            setLayoutParams(params);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize(String videoId, YouTubeListener listener, WebChromeClient chromeClient) {
        this.listener = listener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new Bridge(), "YouTubeBridge");
        if (chromeClient != null) {
            setWebChromeClient(chromeClient);
        }
        loadDataWithBaseURL("https://www.youtube.com", buildPage(videoId), "text/html", "utf-8", null);
    }

    static String buildPage(String videoId) {
        String id = videoId == null ? "" : videoId.replaceAll("[^A-Za-z0-9_-]", "");
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body{margin:0;padding:0;background:#000;height:100%}#player{width:100%;height:100%}</style></head>"
                + "<body><div id=\"player\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
                + "var player,timer;"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{videoId:'" + id + "',"
                + "playerVars:{playsinline:1,rel:0},events:{"
                + "onReady:function(){YouTubeBridge.onReady();YouTubeBridge.onDuration(player.getDuration());},"
                + "onStateChange:function(e){YouTubeBridge.onStateChange(e.data);"
                + "clearInterval(timer);if(e.data==1){timer=setInterval(function(){YouTubeBridge.onCurrentSecond(player.getCurrentTime());},500);}},"
                + "onPlaybackQualityChange:function(e){YouTubeBridge.onPlaybackQualityChange(''+e.data);},"
                + "onPlaybackRateChange:function(e){YouTubeBridge.onPlaybackRateChange(''+e.data);},"
                + "onError:function(e){YouTubeBridge.onError(''+e.data);},"
                + "onApiChange:function(e){YouTubeBridge.onApiChange(''+e.data);}}});}"
                + "function playVideo(){player&&player.playVideo();}"
                + "function pauseVideo(){player&&player.pauseVideo();}"
                + "function stopVideo(){player&&player.stopVideo();}"
                + "</script></body></html>";
    }

    static PlayerState toState(int code) {
        switch (code) {
            case -1:
                return PlayerState.UNSTARTED;
            case 0:
                return PlayerState.ENDED;
            case 1:
                return PlayerState.PLAYING;
            case 2:
                return PlayerState.PAUSED;
            case 3:
                return PlayerState.BUFFERING;
            case 5:
                return PlayerState.CUED;
            default:
                return PlayerState.NONE;
        }
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void play() {
        loadUrl("javascript:playVideo()");
    }

    public void pause() {
        loadUrl("javascript:pauseVideo()");
    }

    public void stop() {
        loadUrl("javascript:stopVideo()");
    }

    @Override
    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        super.destroy();
    }

    private class Bridge {
        private void post(Runnable r) {
            mainHandler.post(r);
        }

        @JavascriptInterface
        public void onReady() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onReady();
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final int code) {
            post(new Runnable() {
                @Override
                public void run() {
                    playerState = toState(code);
                    if (listener != null) listener.onStateChange(playerState);
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(final String quality) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPlaybackQualityChange(quality);
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackRateChange(final String rate) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPlaybackRateChange(rate);
                }
            });
        }

        @JavascriptInterface
        public void onError(final String error) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError(error);
                }
            });
        }

        @JavascriptInterface
        public void onApiChange(final String change) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onApiChange(change);
                }
            });
        }

        @JavascriptInterface
        public void onCurrentSecond(final double second) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onCurrentSecond(second);
                }
            });
        }

        @JavascriptInterface
        public void onDuration(final double duration) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onDuration(duration);
                }
            });
        }
    }
}
