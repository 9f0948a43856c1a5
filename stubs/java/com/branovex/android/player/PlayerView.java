// Stand-in for the third-party player SDK (its player can't be had here): the view that shows the
// video and holds its PlayerController.
package com.branovex.android.player;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout with the video surface and one {@link PlayerController} for its whole life.
 */
public class PlayerView extends FrameLayout {

    private final PlayerController playerController;
    private final SurfaceView videoView;
    private final LifecycleDelegate lifecycleDelegate = new LifecycleDelegate();
    private int scalingMode;

    public PlayerView(Context context) {
        super(context);
        videoView = new SurfaceView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerController = new PlayerController();
    }

    /**
     * The controller of this view, always the same one.
     */
    public PlayerController getPlayerController() {
        return playerController;
    }

    /**
     * The view the video is drawn on.
     */
    public View getVideoView() {
        return videoView;
    }

    /**
     * Shows or hides the video (the view itself keeps its place in the layout).
     */
    public void setVisible(boolean visible) {
        videoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets how the video is scaled into the view (2 scales to fit with cropping).
     */
    public void setScalingMode(int scalingMode) {
        if (this.scalingMode != scalingMode) {
            this.scalingMode = scalingMode;
            requestLayout();
        }
    }

    public LifecycleDelegate getLifecycleDelegate() {
        return lifecycleDelegate;
    }

    /**
     * Forwards the lifecycle of the hosting screen to the controller.
     */
    public class LifecycleDelegate {

        /**
         * Resumes the content that was paused.
         */
        public void resume() {
            if (playerController.getState() == PlayerController.State.Pausing) {
                playerController.play();
            }
        }
    }
}
