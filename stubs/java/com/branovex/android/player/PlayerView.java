// Stand-in for the third-party player SDK (its player can't be had here): the view that shows the
// video and holds its PlayerController. The video surface is sized to the video's aspect: fitted
// in the view, or filling it with cropping in scaling mode 2.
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

    private static final int SCALING_MODE_CROP = 2;

    private final PlayerController playerController;
    private final SurfaceView videoView;
    private final LifecycleDelegate lifecycleDelegate = new LifecycleDelegate();
    private int scalingMode;

    public PlayerView(Context context) {
        super(context);
        videoView = new SurfaceView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerController = new PlayerController();
        playerController.videoSizeListener = this::requestLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int videoWidth = playerController.getVideoWidth();
        int videoHeight = playerController.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            float widthScale = width / (float) videoWidth;
            float heightScale = height / (float) videoHeight;
            float scale = scalingMode == SCALING_MODE_CROP ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
            width = Math.round(videoWidth * scale);
            height = Math.round(videoHeight * scale);
        }
        videoView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The video surface is centred.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = (right - left - videoView.getMeasuredWidth()) / 2;
        int y = (bottom - top - videoView.getMeasuredHeight()) / 2;
        videoView.layout(x, y, x + videoView.getMeasuredWidth(), y + videoView.getMeasuredHeight());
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
