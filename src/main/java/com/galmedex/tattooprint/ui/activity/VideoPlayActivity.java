/*
 * Plays one video full screen, configured entirely by a parcelable PlayParams. Callers chain
 * PlayParams setters and call launch(), which puts the object in the intent under EXTRA_PARAMETERS
 * and picks the Portrait, Landscape or base activity class by orientation. initData reads it back,
 * applies title, path and controller visibility to the PlayerView and may start playback; the view
 * then calls back through PlayerListener. Position updates write into the same PlayParams,
 * onPrepared seeks from it, and it is saved with the instance state so a recreated screen resumes
 * where it stopped.
 */
package com.galmedex.tattooprint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import app.base.BaseActivity;
import lib.common.base.util.PlayerListenerDefaults;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.widget.PlayerView;

import java.io.File;

/**
 * The activity is its own PlayerView listener, for both the general callbacks and the completion
 * callback.
 */
public class VideoPlayActivity extends BaseActivity implements PlayerView.PlayerListener {

  /**
   * One key serves both the launch intent extra and the saved instance state bundle, so fresh
   * starts and recreation read the same name.
   */
  public static final String EXTRA_PARAMETERS = "parameters";

  private PlayerView playerView;
  /**
   * Live playback settings: null until initData runs, then mutated during playback as position
   * updates arrive.
   */
  private PlayParams playParams;

  @Override
  public int getLayoutId() {
    return R.layout.video_play_activity;
  }

  @Override
  public void initView() {
    playerView = findViewById(R.id.pv_video_play_view);
    playerView.setListener(this);
    // Completion goes through a separate setter from the other player events, so the activity
    // registers itself a second time here.
    playerView.setCompletionListener(this);
  }

  @Override
  public void initData() {
    playParams = (PlayParams) getParcelable(EXTRA_PARAMETERS);
    // Without the extra there is nothing to play, so the activity throws instead of continuing
    // with a null file path.
    if (playParams == null) {
      throw new IllegalArgumentException("are you ok?");
    }
    playerView.setTitle(playParams.getTitle());
    playerView.setVideoPath(playParams.getFilePath());
    playerView.setShowController(playParams.isShowController());
    // autoStart defaults to true, so playback begins immediately unless the caller turned it off.
    if (playParams.isAutoStart()) {
      playerView.play();
    }
  }

  @Override
  public void onBackClick(PlayerView playerView) {
    onBackPressed();
  }

  @Override
  public void onPlayerEvent(PlayerView playerView) {
    PlayerListenerDefaults.onPlayerEvent(this, playerView);
  }

  @Override
  public void onShareClick(PlayerView playerView) {
    PlayerListenerDefaults.onShareClick(this, playerView);
  }

  @Override
  public void onPrepared(PlayerView playerView) {
    // Resume from the last recorded position, if any
    int startPosition = PlayParams.startPositionOf(playParams);
    // A position of 0, the default for a fresh launch, skips the seek. A positive value recorded
    // earlier by onPositionUpdate, such as 4200, is passed straight to seekTo.
    if (startPosition > 0) {
      this.playerView.seekTo(startPosition);
    }
  }

  @Override
  public void onPositionUpdate(PlayerView playerView) {
    // Each position tick overwrites startPosition, so the last reported position is what
    // onSaveInstanceState parcels and what onPrepared seeks to after recreation.
    playParams.setStartPosition(playerView.getPosition());
  }

  @Override
  public void onCompletion(PlayerView playerView) {
    // Loop wins over finishOnComplete. With loop true the video restarts from 0 even if
    // finishOnComplete is also true, and with both false the screen stays open on the finished
    // video. The defaults (loop false, finishOnComplete true) close the screen when playback ends.
    if (PlayParams.loopOf(playParams)) {
      this.playerView.seekTo(0);
      this.playerView.play();
    } else if (PlayParams.finishOnCompleteOf(playParams)) finish();
  }

  @NonNull
  @Override
  public ImmersionBar createStatusBarConfig() {
    // Starts from the base status bar setup and also hides the bars through ImmersionBar, for
    // full-screen viewing.
    return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving the mutated playParams rather than relying on the original intent keeps the latest
    // position across recreation.
    outState.putParcelable(EXTRA_PARAMETERS, playParams);
  }

  @Override
  public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Replaces the object read from the intent with the saved copy, so its startPosition holds
    // where playback had reached.
    playParams = savedInstanceState.getParcelable(EXTRA_PARAMETERS);
  }

  /**
   * These subclasses give launch() a separate class to target for each orientation; they add no
   * code of their own.
   */
  public static final class Portrait extends VideoPlayActivity {
  }

  public static final class Landscape extends VideoPlayActivity {
  }

  public static final class PlayParams implements Parcelable {

    private String filePath;
    private String title;
    /**
     * Defaults: controller shown, orientation unspecified (which routes to the base activity), no
     * loop, auto start and finish on completion.
     */
    private boolean showController = true;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int startPosition;
    private boolean loop = false;
    private boolean autoStart = true;
    private boolean finishOnComplete = true;

    public PlayParams() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two strings, two ints, then
     * four booleans as bytes. A new field must take the same slot in both methods, or every later
     * value shifts; swapping orientation and startPosition here would silently swap their values.
     */
    public PlayParams(Parcel in) {
      filePath = in.readString();
      title = in.readString();
      orientation = in.readInt();
      startPosition = in.readInt();
      showController = in.readByte() != 0;
      loop = in.readByte() != 0;
      autoStart = in.readByte() != 0;
      finishOnComplete = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(filePath);
      dest.writeString(title);
      dest.writeInt(orientation);
      dest.writeInt(startPosition);
      // Each boolean travels as one byte, 1 for true and 0 for false, and reading treats any
      // nonzero byte as true.
      dest.writeByte((byte) (showController ? 1 : 0));
      dest.writeByte((byte) (loop ? 1 : 0));
      dest.writeByte((byte) (autoStart ? 1 : 0));
      dest.writeByte((byte) (finishOnComplete ? 1 : 0));
    }

    @Override
    public int describeContents() {
      return 0;
    }

    private String getTitle() {
      return title;
    }

    private String getFilePath() {
      return filePath;
    }

    private boolean isShowController() {
      return showController;
    }

    private int getStartPosition() {
      return startPosition;
    }

    private boolean isLoop() {
      return loop;
    }

    private boolean isFinishOnComplete() {
      return finishOnComplete;
    }

    public boolean isAutoStart() {
      return autoStart;
    }

    public PlayParams setAutoStart(boolean autoStart) {
      this.autoStart = autoStart;
      return this;
    }

    public PlayParams setTitle(String title) {
      this.title = title;
      return this;
    }

    public PlayParams setFilePath(String filePath) {
      this.filePath = filePath;
      return this;
    }

    /**
     * Fills the title from the file name only when no title is set yet.
     * setTitle("Demo").setFile(f) keeps "Demo", while setFile on /videos/clip.mp4 alone gives
     * "clip.mp4"; a later setTitle still overrides it.
     */
    public PlayParams setFile(File file) {
      this.filePath = file.getPath();
      if (title == null) title = file.getName();
      return this;
    }

    public PlayParams setShowController(boolean showController) {
      this.showController = showController;
      return this;
    }

    public PlayParams setOrientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    public PlayParams setLoop(boolean loop) {
      this.loop = loop;
      return this;
    }

    public PlayParams setFinishOnComplete(boolean finishOnComplete) {
      this.finishOnComplete = finishOnComplete;
      return this;
    }

    public PlayParams setStartPosition(int startPosition) {
      this.startPosition = startPosition;
      return this;
    }

    /**
     * Parcelable requires this so that PlayParams can be rebuilt from both the intent extra and
     * the saved state bundle.
     */
    public static final Creator<PlayParams> CREATOR = new Creator<PlayParams>() {
      @Override
      public PlayParams createFromParcel(Parcel in) {
        return new PlayParams(in);
      }

      @Override
      public PlayParams[] newArray(int size) {
        return new PlayParams[size];
      }
    };

    public void launch(Context context) {
      Intent intent = new Intent();
      // Pick the activity variant that matches the requested orientation
      switch (orientation) {
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
          intent.setClass(context, Portrait.class);
          break;
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
          intent.setClass(context, Landscape.class);
          break;
        // Any other orientation value, including the default unspecified, opens the base
        // VideoPlayActivity.
        default:
          intent.setClass(context, VideoPlayActivity.class);
          break;
      }
      intent.putExtra(VideoPlayActivity.EXTRA_PARAMETERS, this);
      // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
      // context such as an application or service.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
    }

    /**
     * These static accessors go through the private getters. Each one dereferences its argument,
     * so passing null throws NullPointerException.
     */
    public static String titleOf(PlayParams parameters) {
      return parameters.getTitle();
    }

    public static String filePathOf(PlayParams parameters) {
      return parameters.getFilePath();
    }

    public static boolean showControllerOf(PlayParams parameters) {
      return parameters.isShowController();
    }

    public static int startPositionOf(PlayParams parameters) {
      return parameters.getStartPosition();
    }

    public static boolean loopOf(PlayParams parameters) {
      return parameters.isLoop();
    }

    public static boolean finishOnCompleteOf(PlayParams parameters) {
      return parameters.isFinishOnComplete();
    }
  }
}
