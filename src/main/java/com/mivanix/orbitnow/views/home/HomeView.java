/*
 * Builds the home screen: a hero area above a list of content rows, held in a container that
 * slides vertically, over two full-screen background images used as a double buffer. Focus changes
 * in handleKeyboardEvent set the container's start and end Y and start the inherited animator,
 * which drives renderAnimation. showFullScreenImage swaps the active background buffer,
 * loadFullScreen fetches the image into it, and slideFullScreenNow then moves both buffers
 * sideways through backgroundAnimator and renderBackgroundAnimation. Row services come from
 * backend sections or the app layout and are refreshed by key through updateRow; viewWillDisappear
 * and viewWillAppear save and restore the focused row's scroll position.
 */
package com.mivanix.orbitnow.views.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Priority;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.backend.managers.HeroContentManager;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.universe.UniverseListRow;
import com.lanbevio.core.components.universe.UniverseView;
import com.ixnenex.network.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeView extends UniverseView {
    private UIComponent fullOverlay;
    /**
     * fullscreen always points at fullscreen1 or fullscreen2 and marks the buffer that receives
     * the newest image; the other buffer holds the previous image while a slide runs.
     */
    private UIImageView fullscreen,fullscreen1,fullscreen2,floatingLogo;
    /**
     * Last URL passed to showFullScreenImage, compared ignoring case so the same image is not
     * loaded twice; setCurrentUrl can overwrite it.
     */
    private String currentUrl;
    /**
     * Fallback image URL for an empty or failed request; when it is null, the locked_program
     * drawable is used instead.
     */
    private String defaultUrl;
    private HeroContentView heroContent;
    /**
     * Cell index of the focused row, saved on disappear and scrolled back to on refresh. It is
     * reset to 0 on a non-refresh appearance, and a value of 0 skips the restore.
     */
    private int lastHomeRowIndex;
    protected ValueAnimator backgroundAnimator;
    private UIImageView backgroundOverlay;

    /**
     * Last logo string applied by updateTheme. It starts as null, so the first call always sets
     * the logo.
     */
    private String CurrentlogoStr;

    public HomeView(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context mContext) {
        this.firebaseLocation = "1";
        // The two background buffers and the dim overlay are added before super.init runs. Both
        // buffers start hidden and cover the full screen.
        this.addSubView(fullscreen1 = new UIImageView(mContext));
        fullscreen1.setBackgroundSize("100% 100%");
        fullscreen1.setBackgroundPosition("center");
        fullscreen1.setHidden(YES);
        fullscreen1.setFrame_2(0,0,getScreenWidth(),getScreenHeight());
        this.addSubView(fullscreen2 = new UIImageView(mContext));
        fullscreen2.setBackgroundSize("100% 100%");
        fullscreen2.setBackgroundPosition("center");
        fullscreen2.setHidden(YES);
        fullscreen2.setFrame_2(0,0,getScreenWidth(),getScreenHeight());
        fullscreen = fullscreen1;
        fullOverlay = new UIImageView(mContext);
        // An alpha of 100 out of 255 gives a partly transparent black layer over the backgrounds.
        fullOverlay.setBackgroundColor(Color.argb(100,0,0,0));
        fullOverlay.setFrame_2(0, 0, getScreenWidth(), getScreenHeight());
        addSubView(fullOverlay);

        // heroContent is assigned only in createSubViews, and it must exist before the neighbor
        // links below are set.
        super.init(mContext);
        // Links the hero and the list to each other as focus neighbors, so directional keys can
        // move focus between them.
        heroContent.defineNeighbors(null,null,null,list);
        list.defineNeighbors(null,null,heroContent,null);

        addView(backgroundOverlay = new UIImageView(getContext()));
        setFocusedComponentWith(heroContent);
        setupAnimator();

        // Progress (0..100) of the background slide animation
        backgroundAnimator = ValueAnimator.ofArgb(0, 100);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int)animator.getAnimatedValue();
                renderBackgroundAnimation(progress);
            }
        });

        // Mirror background images in RTL
        float scaleX = MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f;
        fullscreen1.setScaleX(scaleX);
        fullscreen2.setScaleX(scaleX);

        // Floating logo in the bottom end corner
        floatingLogo = new UIImageView(mContext);
        FrameLayout.LayoutParams flameLayout = new FrameLayout.LayoutParams(dpToPx(100),dpToPx(65));
        flameLayout.gravity = Gravity.BOTTOM | Gravity.END;
        flameLayout.setMargins(0,0,dpToPx(20),dpToPx(20));
        floatingLogo.setLayoutParams(flameLayout);
        addSubView(floatingLogo);
        floatingLogo.setScaleX(MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f);
        return this;
    }

    /**
     * Moves both buffers by linear interpolation between their startX and finalX. The
     * multiplication happens before the integer division: with startX 1920, finalX 0 and progress
     * 25, newX is 1920 + (-1920*25)/100 = 1440.
     */
    protected void renderBackgroundAnimation(int progress){
        int newX = fullscreen.startX + (fullscreen.finalX - fullscreen.startX) * progress / 100;
        fullscreen.setFrame_2(newX, 0, getScreenWidth(), getScreenHeight());

        // The other buffer is the one sliding out. It uses the same progress, so both images move
        // together.
        UIImageView previousFullScreen = fullscreen == fullscreen1 ? fullscreen2: fullscreen1;
        int prevNewX = previousFullScreen.startX + (previousFullScreen.finalX - previousFullScreen.startX) * progress / 100;
        previousFullScreen.setFrame_2(prevNewX, 0, getScreenWidth(), getScreenHeight());
    }
    @Override
    protected void renderAnimation(int progress) {
        // Applies the same interpolation to the container's Y. With startY 0, finalY -378 and
        // progress 50, newY is -189. The height stays at twice the screen height; only Y changes.
        int newY = container.startY + (container.finalY - container.startY) * progress / 100;
        container.setFrame_2(0, newY, getScreenWidth(), getScreenHeight() *2);
    }

    @Override
    protected void createSubViews() {
        super.createSubViews();
        heroContent = new HeroContentView(mContext);
        container.addView(heroContent);
        // The hero takes 80% of the screen height, and the list starts right below it with the
        // same height. On a 1080 px screen, both are 864 tall and the list begins at y 864.
        int heroHeight =(int)  (getScreenHeight()*0.8);
        heroContent.setFrame_2(0, 0,getScreenWidth(),heroHeight);
        list.setFrame_2(0, heroHeight,getScreenWidth(),(int)  (getScreenHeight()*0.8));
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent event) {
        // Focus is read after the base class has handled the key, so the slide follows whichever
        // component now holds focus.
        boolean handled = super.handleKeyboardEvent(event);
        if ( getFocusedComponent() == list) {
            // Starting from the current Y lets a new slide begin in the middle of an animation
            // without jumping. If the container is already at the target, the animation changes
            // nothing.
            container.startY = container.getFrameY();
            // Shifts the container up by 35% of the screen height, for example 378 px on a 1080 px
            // screen.
            int top = (int)(getScreenHeight() * .35);
            container.finalY = -top;
            animator.start();
        } else if (getFocusedComponent() == heroContent) {
            container.startY = container.getFrameY();
            container.finalY = 0;
            // Going back to the hero also closes the content details panel.
            showContentDetails(NO,null);
            animator.start();
        }
        return handled;
    }

    @Override
    public void focusIn(KeyEvent withEvent) {
        super.focusIn(withEvent);
        // A return of focus to the home view is treated as a refresh, not as a first appearance.
        viewWillAppear(true);
    }

    @Override
    public void viewWillAppear(Boolean shouldRefresh) {
        super.viewWillAppear(shouldRefresh);
        Utility.instance.stopPipPlayer();
        Utility.instance.stopPlayer();
        // A false shouldRefresh runs the full setup: it resets the saved index, refreshes the
        // list, fetches hero content and builds the row services.
        if (!shouldRefresh) {
            Utility.instance.dispatchEventName("HOME_DID_APPEAR");
            lastHomeRowIndex = 0;
            list.viewWillAppear(shouldRefresh);
            HeroContentManager.loadHomeContent(data -> {
                // The loaded data is wrapped under a "data" key before it is handed to
                // heroContent.setData.
                JSONObject dt = new JSONObject();
                JSONHelper.put(dt, "data", data);
                heroContent.setData(dt);
            });
            initServices();
        } else {
            // On refresh, only the watch list and resume viewing rows are reloaded. After that,
            // either the saved row scroll or the hero pager state is restored, depending on focus.
            updateRow("watch_list");
            updateRow("resume_viewing");
            if (getFocusedComponent() == list) {
                UniverseListRow currentRow = list.getFocusedRow();
                if (currentRow != null && lastHomeRowIndex != 0) {
                    currentRow.scrollToIndex(lastHomeRowIndex);
                }
            } else if (getFocusedComponent() == heroContent) {
                heroContent.onPagerChanged(null);
            }
        }
        updateTheme();
    }

    @Override
    public void viewWillDisappear(Boolean shouldRefresh) {
        super.viewWillDisappear(shouldRefresh);
        if (getFocusedComponent() == list) {
            UniverseListRow currentRow = list.getFocusedRow();
            if (currentRow != null) {
                // Saved here so that viewWillAppear(true) can scroll the row back to the same
                // cell.
                lastHomeRowIndex = currentRow.getFocusedCellIndex();
            }
        }
    }

    public void updateBootSection(String bootSection) {
        // Maps boot section names to row keys, so "favorites" reloads "all_channels". Any unknown
        // name is used as the key unchanged.
        switch (bootSection) {
            case "watchlist":
                updateRow("watch_list");
                break;
            case "bookmark":
                updateRow("resume_viewing");
                break;
            case "favorites":
                updateRow("all_channels");
                break;
            default:
                updateRow(bootSection);
                break;
        }
    }

    /**
     * Returns true only when a service whose id matches rowKey, ignoring case, is found; only the
     * first match is reloaded. With no services it returns false at once. With services but no
     * match, it rebuilds them and hands them to the list, still returning false.
     */
    public boolean updateRow(String rowKey) {
        if (services == null || services.length() == 0) {
            return false;
        }
        for (int i = 0; i < services.length(); i++) {
            UniverseListService rowService = (UniverseListService) services.opt(i);
            if (rowService != null && rowService.id.equalsIgnoreCase(rowKey)) {
                rowService.loadContent();
                return true;
            }
        }
        generateServices();
        list.updateServices(services);
        return false;
    }

    public void initServicesNow() {
        initServicesNow(false);
    }

    public void generateServices() {
        // Backend-provided sections are preferred. A null or empty result falls back to the app
        // layout stored under the same key.
        JSONArray rows = prepareService("home_section","universe.home.list");
        if(rows != null && rows.length() > 0) {
            generateServices(rows);
        }else {
            generateServices(MyApplication.sharedInstance.getLayout("universe.home.list"));
        }
    }

    /**
     * Builds the services and gives them to the list, then loads the resume_viewing row unless
     * skipResumeViewing is set. Here the id must match exactly, including case.
     */
    public void initServicesNow(boolean skipResumeViewing) {
        generateServices();
        list.setServices(services);
        if (!skipResumeViewing) {
            for (int i = 0; i < services.length(); i++) {
                UniverseListService service = (UniverseListService)services.opt(i);
                if (service.id.equals("resume_viewing")) {
                    service.loadContent();
                }
            }
        }
    }

    public void initServices() {
        // Builds the rows at once if the sections are already loaded. Otherwise it waits for
        // loadRows to finish, whose answer comes on a network thread: the rows are built on the
        // main thread, like every other use of services.
        if(BackendProxy.getInstance().mContentManager.rowsSections != null && BackendProxy.getInstance().mContentManager.rowsSections.length()!=0){
            initServicesNow();
        }else {
            BackendProxy.getInstance().mContentManager.loadRows(data -> {
                runOnUiThread(this::initServicesNow);
            });
        }
    }

    @Override
    public void showFullScreenImage(String url) {
        showFullScreenImage(url, null);
    }
    public void hideFullScreenImage(){
        fullscreen1.setHidden(YES);
        fullscreen2.setHidden(YES);
    }
    public void showFullScreenImage(String url, String defaultImg) {
        defaultUrl = defaultImg;
        // The active buffer is shown even when the URL is unchanged and the method returns early.
        displayFullScreenImage();
        if (!Tools.isNullOrEmpty(url)) {
            if(currentUrl != null && currentUrl.equalsIgnoreCase(url)) {
                return;
            }
            currentUrl = url;
            // get prev full screen
            UIImageView prevFullScreen = fullscreen;
            if(fullscreen == fullscreen1){
                fullscreen =fullscreen2;
            }else{
                fullscreen =fullscreen1;
            }
            // show both
            prevFullScreen.setHidden(NO);
            fullscreen.setHidden(NO);

            if(MyApplication.sharedInstance.isRTL()){
            }else{
            }
            int key = MyApplication.sharedInstance.lastKey;
            int screenWidth = getScreenWidth();
            // The slide starts only from the load callbacks, so the new buffer moves only after
            // its image has loaded or failed.
            loadFullScreen(url,prevFullScreen);
        } else {
            // For an empty URL, the current buffer shows the fallback without swapping or sliding.
            if(defaultUrl!=null){
                fullscreen.loadUrl(defaultUrl);
            }else{
                fullscreen.setImageResource(R.drawable.locked_program);
                fullscreen.setBackgroundSize("cover");
            }
        }
    }
    /**
     * A last key of left or right slides the images horizontally. Any other key snaps the new
     * image into place and hides the previous one. On a 1920 px screen with RIGHT, the old image
     * moves from its current X to -1920 and the new one comes in from 1920 to 0; LEFT mirrors
     * both.
     */
    private void slideFullScreenNow(UIImageView prevFullScreen){
        int key = MyApplication.sharedInstance.lastKey;
        if(key==KeyEvent.KEYCODE_DPAD_RIGHT || key==KeyEvent.KEYCODE_DPAD_LEFT){
            if(MyApplication.sharedInstance.isRTL()){
            }else{
            }
            prevFullScreen.startX = prevFullScreen.getFrameX();
            prevFullScreen.finalX = (MyApplication.sharedInstance.lastKey == KeyEvent.KEYCODE_DPAD_RIGHT ? -getScreenWidth() : getScreenWidth());
            fullscreen.startX =(MyApplication.sharedInstance.lastKey == KeyEvent.KEYCODE_DPAD_RIGHT ? getScreenWidth() : -getScreenWidth());
            fullscreen.finalX = 0;
            // Cancelling first stops any slide in progress, so the new one restarts from 0.
            backgroundAnimator.cancel();
            backgroundAnimator.start();
        }else{
            backgroundAnimator.cancel();
            prevFullScreen.setFrame_2(0,0,getScreenWidth(),getScreenHeight());
            prevFullScreen.setHidden(YES);
            fullscreen.setFrame_2(0,0,getScreenWidth(),getScreenHeight());
        }
    }
    public void setCurrentUrl(String url){
        this.currentUrl = url;
    }
    public void loadFullScreen(String url, UIImageView prevFS){
        // Loads into the active buffer's image view at high priority. Both the success and error
        // callbacks end in slideFullScreenNow, so either outcome finishes the buffer swap.
        ImageLoader.loadWithPriority(url, this.fullscreen.getIcon(), true, ImageLoader.ImageType.LANDSCAPE, new ImageLoader.OnLoadImageListener(){
            @Override
            public void onImageLoaded() {
                slideFullScreenNow(prevFS);
            }

            @Override
            public void onErrorLoading() {

                // When the load fails, the fallback goes into the same active buffer before the
                // slide.
                if(defaultUrl!=null){
                    fullscreen.loadUrl(defaultUrl);
                }else{
                    fullscreen.setImageResource(R.drawable.locked_program);
                }
                slideFullScreenNow(prevFS);
            }
        }, Priority.HIGH, true);
    }

    public void updateTheme(){
        // The work is posted to the UI thread, where floatingLogo is changed. logo and type are
        // dereferenced directly, so the theme manager must return non-null strings.
        runOnUiThread(() -> {
            String type = BackendProxy.getInstance().mThemeManager.getAssetType("logo");
            String logo = BackendProxy.getInstance().mThemeManager.getAsset("logo");
            // Reapplies only when the logo string differs from the last one applied, so repeated
            // appearances do not reload the same logo.
            if (!logo.equals(CurrentlogoStr)){
                CurrentlogoStr = logo;
                if(floatingLogo != null) {
                    if (!Tools.isNullOrEmpty(logo)) {
                        // An "svg" asset type is drawn with setSVG, and any other type goes
                        // through setImageResource. An empty logo falls back to the orbit_now
                        // drawable.
                        if(!type.isEmpty()  && type.equals("svg")) {
                            floatingLogo.setSVG(logo);
                        }else {
                            floatingLogo.setImageResource(logo);
                        }
                    } else {
                        floatingLogo.setImageResource(R.drawable.orbit_now);
                    }
                }
            }
        });
    }
    public void displayFullScreenImage(){
        // Makes the active buffer visible if it is hidden.
        if (fullscreen.isHidden()) {
            fullscreen.setHidden(NO);
        }else if (fullscreen1.isHidden() && fullscreen2.isHidden()){
            fullscreen1.setHidden(NO);
            fullscreen2.setHidden(NO);
        }
    }

    public void showBackgroundOverlay(boolean show) {
        // INVISIBLE hides the overlay but keeps its layout space.
        backgroundOverlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * This method and the ones below forward to heroContent without changing the arguments.
     */
    public void showContentDetails(boolean show, JSONObject data) {
        heroContent.showContentDetails(show, data);
    }

    public void wrapDescription(boolean wrap) {
        heroContent.wrapDescription(wrap);
    }

    public void hideContentDetails() {
        heroContent.hideContentDetails();
    }

    public void hideHeroContentTitle(boolean hide) {
        heroContent.hideHeroContentTitle(hide);
    }
}
