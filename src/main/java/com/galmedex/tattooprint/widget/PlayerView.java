/*
 * Wraps a VideoView in a controller overlay and drives it: taps on the control image toggle play
 * and pause, seek-bar drags seek the video, and the MediaPlayer callbacks fill in the duration and
 * signal the end. The view is itself the Runnable that refreshes the seek bar and notifies the
 * listener. It reposts itself every second only while the video plays, and play() starts it only
 * once onPrepared has set the prepared flag. Two listeners are kept apart: the general one hears
 * clicks, preparation and position updates, while onCompletion goes only to the completion
 * listener.
 */
package com.galmedex.tattooprint.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galmedex.tattooprint.R;

import java.util.Locale;

import lib.common.base.util.PlayerListenerDefaults;

/**
 * A VideoView with a controller: back and title on top, play/pause, time and a seek bar below.
 * While playing (once prepared) it reports the position every second; the end of the video reaches the
 * completion listener.
 */
public final class PlayerView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Runnable {

    /** What hears the player. */
    public interface PlayerListener {

        void onBackClick(PlayerView view);

        /** Play or pause was tapped. */
        default void onPlayerEvent(PlayerView view) {
            PlayerListenerDefaults.onPlayerEvent(this, view);
        }

        default void onShareClick(PlayerView view) {
            PlayerListenerDefaults.onShareClick(this, view);
        }

        void onPrepared(PlayerView view);

        /** Called every second while playing. */
        void onPositionUpdate(PlayerView view);

        void onCompletion(PlayerView view);
    }

    /**
     * Delay in milliseconds between two runs of the position update in run().
     */
    private static final int UPDATE_INTERVAL = 1000;

    private final VideoView videoView;
    private final View topLayout;
    private final View bottomLayout;
    private final TextView titleView;
    private final ImageView controlView;
    private final TextView playTimeView;
    private final SeekBar progressView;
    private final TextView totalTimeView;

    private PlayerListener listener;
    /**
     * Only onCompletion is delivered through this listener, so end-of-video handling can be set
     * apart from the controller events.
     */
    private PlayerListener completionListener;
    /** Positions are reported once the video is prepared; before that the player has none. */
    private boolean prepared;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated children to this FrameLayout, which is why the
        // findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.widget_player_view, this, true);
        videoView = findViewById(R.id.vv_player_view_video);
        topLayout = findViewById(R.id.ll_player_view_top);
        bottomLayout = findViewById(R.id.ll_player_view_bottom);
        titleView = findViewById(R.id.tv_player_view_title);
        controlView = findViewById(R.id.iv_player_view_control);
        playTimeView = findViewById(R.id.tv_player_view_play_time);
        progressView = findViewById(R.id.sb_player_view_progress);
        totalTimeView = findViewById(R.id.tv_player_view_total_time);
        // Only the back image and the control image get this click listener, so onClick treats any
        // view other than controlView as back.
        findViewById(R.id.iv_player_view_back).setOnClickListener(this);
        controlView.setOnClickListener(this);
        progressView.setOnSeekBarChangeListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setCompletionListener(PlayerListener listener) {
        completionListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void setShowController(boolean show) {
        topLayout.setVisibility(show ? VISIBLE : GONE);
        bottomLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Removing pending callbacks before posting keeps at most one update loop running even if
     * play() is called repeatedly; before preparation nothing is posted, and onPrepared starts the
     * loop instead.
     */
    public void play() {
        videoView.start();
        controlView.setImageResource(R.drawable.video_pause_ic);
        removeCallbacks(this);
        if (prepared) {
            post(this);
        }
    }

    public void pause() {
        videoView.pause();
        controlView.setImageResource(R.drawable.video_play_ic);
        removeCallbacks(this);
    }

    /**
     * Setting the bar also runs onProgressChanged with fromUser false, which updates the time text
     * without seeking a second time.
     */
    public void seekTo(int position) {
        videoView.seekTo(position);
        progressView.setProgress(position);
    }

    public int getPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void onClick(View view) {
        if (view == controlView) {
            if (videoView.isPlaying()) {
                pause();
            } else {
                play();
            }
            // Called after pause() or play() has run, so the control icon already shows the new
            // state.
            listener.onPlayerEvent(this);
        } else {
            listener.onBackClick(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The duration in milliseconds becomes the bar's maximum, so bar progress and video
        // position share one unit; a 95000 ms video shows 01:35 as its total.
        progressView.setMax(videoView.getDuration());
        totalTimeView.setText(formatTime(videoView.getDuration()));
        prepared = true;
        listener.onPrepared(this);
        removeCallbacks(this);
        // Starts the update loop; run() reposts only while the video plays, so if start() has not
        // been called yet it reports once and then waits for play().
        post(this);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Stops the update loop so no position reports follow the end of the video.
        removeCallbacks(this);
        controlView.setImageResource(R.drawable.video_play_ic);
        completionListener.onCompletion(this);
    }

    /** The position update, repeated while playing. */
    @Override
    public void run() {
        // Setting the progress also triggers onProgressChanged, which refreshes the play-time
        // text.
        progressView.setProgress(getPosition());
        listener.onPositionUpdate(this);
        if (videoView.isPlaying()) {
            postDelayed(this, UPDATE_INTERVAL);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The text follows every progress change, whether it comes from run(), seekTo() or a drag;
        // only drags seek the video, since the other sources already match its position.
        playTimeView.setText(formatTime(progress));
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending update so the posted Runnable does not run against a detached view.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    /**
     * Truncates to whole seconds and prints minutes and seconds with two digits each, so 125999 ms
     * gives 02:05. Minutes are not folded into hours, so 3725000 ms gives 62:05. Locale.ROOT keeps
     * ASCII digits whatever the device language.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
