/*
 * Builds the home screen's hero area: a paged carousel of featured items whose selection drives a
 * full-screen background, a title or title artwork, a channel logo, a locked notice and the play
 * button label, plus a details panel that hides the hero widgets while it is shown. setData
 * filters the incoming list into the pager, and each page change reaches onPagerChanged, which
 * renders the selection through renderData and focuses the play button. D-pad keys page left and
 * right or act on contentInfo. The details panel is filled by setContentDetailsData and
 * setContentDetailsDataNow, whose logo-load callbacks call back in refresh mode so that text and
 * progress are filled once the logo settles. Shared fields such as contentData, contentInfo,
 * currentProgram, loader and the pending background runnable link these paths, and the background
 * image is posted 500 ms late so it can be cancelled.
 */
package com.mivanix.orbitnow.views.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Priority;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.DateHelper;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.helpers.StringHelper;
import com.mivanix.orbitnow.helpers.TimeOutHelper;
import com.mivanix.orbitnow.interfaces.OnPagerChangeListener;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.model.ContentType;
import com.mivanix.orbitnow.model.Model;
import com.mivanix.orbitnow.utils.Logger;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;
import com.lanbevio.core.components.UINativeButton;
import com.lanbevio.core.components.UIPager;
import com.lanbevio.core.components.UIProgressBar;
import com.ixnenex.network.ImageLoader;
import com.ixnenex.network.URLLoader;

import java.util.ArrayList;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hero component that registers itself as its own pager's listener, so every page change comes
 * back into onPagerChanged.
 */
public class HeroContentView extends UIComponent implements OnPagerChangeListener {

    private static final String TAG = "HeroContentView";
    /**
     * Channel logo, shown only for tv_channel heroes whose global channel is found. It starts
     * invisible and renderData hides it again before each render.
     */
    private UIImageView mImage;
    private UILabel mTimeLabel;
    /**
     * Notice shown in place of the background when a hero channel or its current program is
     * locked. setHeroContentChannelData sets its text and visibility.
     */
    private UILabel mLockedLabel;
    /**
     * Request in flight for live-program or content-details data. Callbacks set it back to null,
     * and setContentDetailsData aborts it before starting another channel request.
     */
    private URLLoader loader;
    private UILabel mLabel;
    /**
     * Title artwork for non-channel heroes. It becomes visible only when its image load succeeds.
     */
    private UIImageView mLogoTitle;
    /**
     * Pending timeout that re-runs changeProgramTitle when the current program ends. It is cleared
     * and replaced on each reschedule, so at most one is pending.
     */
    private TimeOutHelper mTimer;
    /**
     * Live program of the hero channel. renderData sets it from the channel data or from a
     * live-program response, and changeProgramTitle and setHeroContentChannelData read it.
     */
    private JSONObject currentProgram;
    private UIComponent mProgressBar;
    /**
     * Gets focus on each page change. Its label is chosen per item: watch, listen, play, unlock,
     * subscribe, go to catch-up or more info.
     */
    private UINativeButton mPlayButton;
    /**
     * Target of the selected hero, parsed from the JSON string in the first extendedInfo entry, or
     * fetched when the hero has no content type. The center key acts on it.
     */
    private JSONObject contentInfo;
    private UIImageView providerLogo;
    /**
     * Holds the filtered hero items. Its current selection, not the listener argument, is what
     * renderData receives.
     */
    private UIPager mPager;

    public HeroContentView (Context context){
        super(context);
    }

    /**
     * Container for every hero widget except the pager-independent details panel.
     * showContentDetails swaps its visibility with that panel.
     */
    private UIComponent mHeroContent;

    /**
     * Creates the hero widgets inside mHeroContent, then builds the details panel and lays
     * everything out. The layout step runs last because it reads the frames of mImage and mLabel.
     */
    @Override
    protected UIComponent init(Context context) {
        UIComponent view = super.init(context);

        mHeroContent = new UIComponent(context);
        this.addView(mHeroContent);

        mImage =new UIImageView(context);
        mImage.setForegroundGravity(Gravity.CENTER);
        mHeroContent.addView(mImage);
        // Stays invisible until a tv_channel hero calls setHidden(NO) on it.
        mImage.setVisibility(View.INVISIBLE);

        mLabel = new UILabel(context);
        applyFont(mLabel.getLabel(), 14, 24, getColor("orbit_white"));
        mHeroContent.addView(mLabel);

        mLogoTitle = new UIImageView(context);
        mHeroContent.addView(mLogoTitle);
        // Hidden until title artwork loads.
        mLogoTitle.setHidden(YES);

        mTimeLabel = new UILabel(context);
        applyFont(mTimeLabel.getLabel(), 14, 8, getColor("orbit_white"));
        mHeroContent.addView(mTimeLabel);

        mLockedLabel = new UILabel(context);
        mLockedLabel.setAlpha(0.8f);
        applyFont(mLockedLabel.getLabel(), 14, 10, getColor("orbit_white"));
        mHeroContent.addView(mLockedLabel);
        // Hidden until setHeroContentChannelData finds a locked channel or program.
        mLockedLabel.setVisibility(View.INVISIBLE);

        mProgressBar=new UIComponent(context);
        mHeroContent.addView(mProgressBar);

        mPlayButton = new UINativeButton(context);
        mPlayButton.setText(localize("watch"));
        mHeroContent.addView(mPlayButton);
        mPlayButton.setBorderRadius(dpToPx(35));
        mPlayButton.applyFont(13, 15, getColor("orbit_white"));

        providerLogo = new UIImageView(context);
        mHeroContent.addView(providerLogo);
        providerLogo.setBorderRadius(dpToPx(10));
        providerLogo.setBackgroundSize("cover");

        mPager =new UIPager(context);
        // Page changes come back to onPagerChanged on this same object.
        mPager.setPagerChangeListener(this);
        mHeroContent.addView(mPager);

        // The details panel is added directly to this view rather than to mHeroContent. That way
        // it stays visible when showContentDetails hides the hero content.
        initContentDetails();
        setSkinTheme();
        layoutViews();
        return view;

    }

    /**
     * Main-thread handler that posts the delayed full-screen image. Every details update and every
     * show or hide removes its runnable first, so only the most recent item's image can appear.
     */
    private Handler backgroundTimeout;
    private Runnable runnable;
    private UILabel minLeft;
    private UIProgressBar progressDiv;
    LinearLayout contentDetails;
    protected UIComponent progressLayout;
    protected LinearLayout typeLinearLayout;
    /**
     * Item shown in the details panel. getContentType and getContentDetails read this field, not
     * their callers' arguments, so it must be set before they run.
     */
    private JSONObject contentData;
    /**
     * Details-panel logo: the channel logo for channels and programs, the title artwork for other
     * content.
     */
    private UIImageView mLogo;
    private UILabel title;
    private UILabel description;

    /**
     * Builds the vertical details panel: a logo, a title, a row with the type badge and the
     * progress block, a details line and a description. Every child must exist before
     * setContentDetailsFrame runs at the end.
     */
    public void initContentDetails(){
        contentDetails =new LinearLayout(getContext());
        contentDetails.setOrientation(LinearLayout.VERTICAL);
        this.addSubView(contentDetails);
        contentDetails.setVisibility(View.INVISIBLE);

        mLogo =new UIImageView(getContext());
        contentDetails.addView(mLogo);
        mLogo.setBackgroundSize("contain");
        mLogo.setHidden(YES);

        title=new UILabel(getContext());
        contentDetails.addView(title);
        title.setFont(19,"#ffffff","left",14);
        title.noWrap();

        typeLinearLayout=new LinearLayout(getContext());
        contentDetails.addView(typeLinearLayout);

        type = new UILabel(getContext());
        type.setHidden(YES);
        // Tools.parseColor can return null, and the badge background is set only when parsing
        // succeeds.
        Integer color = Tools.parseColor("#80092663");
        if (color != null) {
            type.setBackgroundColor(color);
        }
        type.setBorderRadius(4);
        type.setFont(13,"#6ab6ff","center");

        progressLayout=new UIComponent(getContext());

        // The badge and progress block swap order in RTL, so the progress block comes first in the
        // row.
        if (MyApplication.sharedInstance.isRTL()){
            typeLinearLayout.addView(progressLayout);
            typeLinearLayout.addView(type);
        }
        else{
            typeLinearLayout.addView(type);
            typeLinearLayout.addView(progressLayout);
        }

        minLeft=new UILabel(getContext());
        progressLayout.addView(minLeft);
        minLeft.setFont(11,"#c0c4ce","left");
        // setContentDetailsData hides both progress views before any content is shown. Only
        // setupProgress reveals them again, with real values.
        minLeft.setText("test");

        progressDiv=new UIProgressBar(getContext());
        progressLayout.addView(progressDiv);
        progressDiv.setProgress(0.5f);
        progressDiv.setBorderRadius(dpToPx(2));

        details=new UILabel(getContext());
        contentDetails.addView(details);
        details.noWrap();
        details.setFont(11,"#c0c4ce");

        description=new UILabel(getContext());
        contentDetails.addView(description);
        description.setFont(13,"#ffffff");

        // contentData is still null here, so the logo gets the non-channel 141x60 dp size until a
        // later call recomputes it.
        setContentDetailsFrame();
        description.setAsMultiline(2);
        // In RTL the whole details panel is mirrored horizontally.
        contentDetails.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
    }

    /**
     * Rebuilds every layout param of the details panel. It must run again whenever contentData
     * changes kind, because the logo size depends on it; the logo callbacks and the no-logo path
     * call it for that reason.
     */
    public void setContentDetailsFrame(){
        FrameLayout.LayoutParams titleMediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(260));
        titleMediaParams.setMargins(dpToPx(65), dpToPx(188), 0, 0);
        contentDetails.setLayoutParams(titleMediaParams);

        // A channel or program gets an 83x50 dp logo. Any other item, or a null contentData, gets
        // 141x60 dp.
        int logoWidth=dpToPx(contentData!=null && (BackendProxy.getInstance().mChannelsManager.isChannel(contentData) || ContentModel.isProgram(contentData)) ? 83 : 141);
        int logoHeight=contentData!=null && (BackendProxy.getInstance().mChannelsManager.isChannel(contentData) || ContentModel.isProgram(contentData)) ? dpToPx(50):dpToPx(60);

        LinearLayout.LayoutParams titleMediaLogoParams = new LinearLayout.LayoutParams(logoWidth,logoHeight);
        titleMediaLogoParams.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        titleMediaLogoParams.setMargins(0, dpToPx(30), 0, 0);
        mLogo.setLayoutParams(titleMediaLogoParams);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        titleParams.setMargins(0, dpToPx(12), 0, 0);
        title.setLayoutParams(titleParams);

        LinearLayout.LayoutParams typeLinearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        typeLinearLayoutParam.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        typeLinearLayoutParam.setMargins(0, dpToPx(12), 0, 0);
        typeLinearLayout.setLayoutParams(typeLinearLayoutParam);

        LinearLayout.LayoutParams typeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        typeParam.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        type.setLayoutParams(typeParam);
        type.setPadding(dpToPx(8), 0, dpToPx(8), 0);

        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 25 dp gap moves from the left margin to the right margin in RTL, keeping it between
        // the badge and the progress block after their order swaps.
        progressLayoutParams.setMargins(MyApplication.sharedInstance.isRTL() ? 0 : dpToPx(25), 0, MyApplication.sharedInstance.isRTL() ? dpToPx(25) : 0, 0);
        progressLayout.setLayoutParams(progressLayoutParams);


        FrameLayout.LayoutParams progressTitleParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressTitleParams.setMargins(0, 0, 0, 0);
        progressTitleParams.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        minLeft.setLayoutParams(progressTitleParams);

        FrameLayout.LayoutParams progressDivParams = new FrameLayout.LayoutParams(dpToPx(120), dpToPx(4));
        progressDivParams.setMargins(0, dpToPx(16), 0, 0);
        progressDivParams.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        progressDiv.setLayoutParams(progressDivParams);

        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailParams.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        detailParams.setMargins(0,dpToPx(15),0,0);
        details.setLayoutParams(detailParams);

        // The collapsed description is 50 dp high in RTL and 41 dp otherwise. wrapDescription uses
        // the same values when collapsing.
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(dpToPx(375), dpToPx(MyApplication.sharedInstance.isRTL() ? 50 : 41));
        descriptionParams.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        descriptionParams.setMargins(0, dpToPx(6), 0, 0);
        description.setLayoutParams(descriptionParams);

    }

    /**
     * Switches the description between 144 dp expanded and the collapsed height that
     * setContentDetailsFrame uses. The width, gravity and margins match that method, so toggling
     * never shifts the panel.
     */
    public void wrapDescription(boolean expand){
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(dpToPx(375), dpToPx(expand ? 144 : (MyApplication.sharedInstance.isRTL() ? 50 : 41)));
        descriptionParams.gravity=MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START;
        descriptionParams.setMargins(0, dpToPx(6), 0, 0);
        description.setLayoutParams(descriptionParams);
    }

    /**
     * Only hides the panel. Unlike showContentDetails(false), it leaves mHeroContent hidden, the
     * overlay as it is and any pending background image queued.
     */
    public void hideContentDetails(){
        contentDetails.setVisibility(View.INVISIBLE);
    }
    /**
     * Shows the panel and fills it from data, or restores the hero content. Either way the pending
     * background image is cancelled first. With show set and data null, it returns after that
     * cancel and changes no visibility.
     */
    public void showContentDetails(Boolean show, JSONObject data){
        // Cast to HomeView only after isHomeViewActive confirms that it is one.
        UIComponent topView=MyApplication.sharedInstance.getTopView();
        if(backgroundTimeout!=null){
            backgroundTimeout.removeCallbacks(runnable);
        }
        if(show){
            if(data==null)
                return;

            contentDetails.setVisibility(View.VISIBLE);
            mHeroContent.setVisibility(View.INVISIBLE);
            setContentDetailsData(data);
            if(MyApplication.sharedInstance.isHomeViewActive())
                ((HomeView)topView).showBackgroundOverlay(true);
        }
        else{
            contentDetails.setVisibility(View.INVISIBLE);
            mHeroContent.setVisibility(View.VISIBLE);
            if(MyApplication.sharedInstance.isHomeViewActive())
                ((HomeView)topView).showBackgroundOverlay(false);

        }
    }
    /**
     * Non-refresh entry point: clears the panel and starts logo loading before text is filled.
     */
    public void setContentDetailsData(JSONObject data) {
        setContentDetailsData(data,false);
    }
    /**
     * Entry point for filling the panel. A non-radio channel may first fetch its live program. In
     * non-refresh mode it only starts a logo load, whose callbacks call back here with isRefresh
     * true. Other content goes straight to setContentDetailsDataNow. Refresh passes never start a
     * logo load, which ends the cycle.
     */
    public void setContentDetailsData(JSONObject data,boolean isRefresh){
        // Progress stays hidden unless this pass finds a bookmark or a running program and calls
        // setupProgress.
        progressDiv.setHidden(YES);
        minLeft.setHidden(YES);
        if(backgroundTimeout!=null){
            backgroundTimeout.removeCallbacks(runnable);
        }
        if(!isRefresh)
            resetDetailsData();

        if(BackendProxy.getInstance().mChannelsManager.isChannel(data) && !ContentModel.isRadio(data)) {

            // An earlier live-program request is aborted before loader is replaced.
            if(loader!=null)
                loader.abort();

            // Only channels that already carry a currentProgram key are refreshed. The response is
            // keyed by channel id, and its "current" entry overwrites currentProgram in data.
            if(data.has("currentProgram")){
                JSONArray channels=new JSONArray();
                channels.put(data.optString("id"));
                loader  = BackendProxy.getInstance().mProgramGuideManager.loadLiveProgram(channels, result -> {
                    loader=null;
                    if (result != null && result.has(data.optString("id"))) {
                        JSONObject obj=result.optJSONObject(data.optString("id"));
                        if(obj !=null)
                            JSONHelper.put(data, "currentProgram", obj.optJSONObject("current"));
                        // contentData is updated only when the response contains this channel's
                        // id. Text is filled only in refresh mode, because the non-refresh pass
                        // waits for the logo callback.
                        this.contentData=data;
                        if(isRefresh)
                            setContentDetailsDataNow(data,true);
                    }

                });
            }
            else {
                this.contentData=data;
                if(isRefresh)
                    setContentDetailsDataNow(data,true);
            }

            // The logo is chosen in the order logo, logo_dark, logo_light.
            String channelLogoImage = Tools.getAsset(data, "logo");
            if (channelLogoImage == null) {
                channelLogoImage= Tools.getAsset(data, "logo_dark");
            }
            if (channelLogoImage == null) {
                channelLogoImage = Tools.getAsset(data, "logo_light");
            }
            // Only the first pass loads the logo. Its callbacks trigger the refresh pass that
            // fills the text.
            if(!isRefresh)
                setLogoImage(channelLogoImage);
        }
        else {
            // Non-channel items and radio skip the live-program fetch.
            this.contentData=data;
            setContentDetailsDataNow(data,isRefresh);
        }

    }
    /**
     * Loads a landscape channel logo into mLogo. Success and error both relayout the panel and
     * re-enter setContentDetailsData in refresh mode. On error the title is brought back if it was
     * hidden, so the name shows instead of a logo.
     */
    public void setLogoImage(String channelLogoImage) {
        ImageLoader.load(channelLogoImage, mLogo.getIcon(), true, ImageLoader.ImageType.LANDSCAPE,new ImageLoader.OnLoadImageListener() {
            @Override
            public void onImageLoaded() {
                mLogo.setHidden(NO);
                setContentDetailsFrame();
                setContentDetailsData(contentData,true);
            }

            @Override
            public void onErrorLoading() {
                if(title.isHidden())
                    title.setVisibilityGone(NO);

                setContentDetailsFrame();
                setContentDetailsData(contentData,true);
            }
        });
    }

    /**
     * Fills the panel. A non-refresh pass that finds a logo starts loading it and returns early,
     * and the load callbacks trigger a refresh pass that skips the logo step and fills the title,
     * type badge, details, description, background and progress.
     */
    public void setContentDetailsDataNow(JSONObject data,boolean isRefresh){
        contentData=data;

        // Items without contentType show only their name. The type, details, description and
        // progress keep their previous or reset state.
        if(!data.has("contentType")){
            title.setText(data.optString("name"));
            return;
        }
        String logoImage=null;
        //if no logo then show text
        if(!isRefresh) {
            if(BackendProxy.getInstance().mChannelsManager.isChannel(data) || ContentModel.isProgram(data)){
                // For a channel, the displayed data becomes its current program and the logo comes
                // from the channel itself. For a program, data stays the program and the logo
                // comes from the global channel with its channelId.
                JSONObject program = BackendProxy.getInstance().mChannelsManager.isChannel(data) ? data.optJSONObject("currentProgram") : data;
                JSONObject channelData = BackendProxy.getInstance().mChannelsManager.isChannel(data) ? data : BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(data.optString("channelId"));
                logoImage = Tools.getAsset(channelData, "logo");
                if (logoImage == null) {
                    logoImage= Tools.getAsset(channelData, "logo_dark");
                }
                if (logoImage == null) {
                    logoImage = Tools.getAsset(channelData, "logo_light");
                }
                // Only a non-refresh pass swaps data. In the refresh pass data stays exactly as
                // passed in, while contentData always holds the original item.
                data = program;
            }else{
                logoImage = Tools.getAsset(data, "title");
                // The text title is removed from the layout when title artwork exists. loadLogo's
                // error path brings it back.
                title.setVisibilityGone(logoImage!=null);
            }
            if(logoImage!=null){
                loadLogo(logoImage);
                return;
            }else{
                // Without a logo the panel relayouts now and the text is filled in this same pass.
                mLogo.unload();
                setContentDetailsFrame();
            }
        }

        String titleValue = Tools.get(data, "name");
        title.setText(titleValue);

        // getContentType reads contentData, not the local data, so a channel is classified by the
        // channel object.
        String typeValue = getContentType();
        if(typeValue!=null){
            type.setHidden(NO);
            type.setText(typeValue);
        }
        String detailsValue = getContentDetails();
        // An empty details line is removed from the layout, so the description moves up.
        if (Tools.isNullOrEmpty(detailsValue)) {
            details.setVisibilityGone(YES);
        } else {
            details.setVisibilityGone(NO);
            details.setText(detailsValue);
        }
        String descriptionValue = Tools.get(data, "description");
        if (descriptionValue != null) {
            StringHelper.setFormattedHtmlText(description.getLabel(), descriptionValue);
            // Text direction and alignment follow the script of the description itself, not the
            // app's RTL setting.
            if (Tools.isArabicText(descriptionValue)) {
                description.getLabel().setTextDirection(View.TEXT_DIRECTION_RTL);
                description.getLabel().setGravity(Gravity.RIGHT);
            }else{
                description.getLabel().setTextDirection(View.TEXT_DIRECTION_LTR);
                description.getLabel().setGravity(Gravity.LEFT);
            }
        }

        // The background is chosen in the order background_hd, hd, background.
        String backgroundImg = Tools.getAsset(data, "background_hd");
        if(backgroundImg==null)
            backgroundImg = Tools.getAsset(data, "hd");
        if(backgroundImg==null)
            backgroundImg = Tools.getAsset(data, "background");

        // The view_all item uses the default background visual instead of its own asset.
        String image = contentData.optString("id").equalsIgnoreCase("view_all") ? Tools.getDefaultVisual("default_background") : backgroundImg;
        // Locked or rating-locked content passes null, which gives no image.
        String heroImage = !BackendProxy.getInstance().mContentManager.isLockedContent(data) && !BackendProxy.getInstance().mContentManager.isRatingLockedContent(data) ? image : null;
        runnable = () -> showFullScreenImage(heroImage);

        // The image appears 500 ms later unless another update or a show/hide call removes this
        // runnable first, so moving quickly through items shows only the last one's background.
        backgroundTimeout=new Handler(Looper.getMainLooper());
        backgroundTimeout.postDelayed(runnable, 500);

        String contentId = Tools.getId(contentData);
        // For NPVR items the bookmark is looked up by this.data's id, when present, instead of
        // contentData's id.
        if (!Tools.isNullOrEmpty(typeValue) && typeValue.equalsIgnoreCase(ContentType.NPVR) && this.data.has("id"))
            contentId = this.data.optString("id");

        // Bookmarked items show how far playback got. For example, duration 3600 and position 900
        // give progress 900/3600 = 0.25, and the label is secondsToString(2700) followed by the
        // word for "left". A bookmark with duration 0 takes the content's duration, which is also
        // written back into the bookmark.
        JSONObject bookmark = BackendProxy.getInstance().mBookmarkManager.getBookmark(contentId);
        if (bookmark != null) {
            int progress = 0;
            int total = bookmark.optInt("duration");
            if (total == 0) {
                total = contentData.optInt("duration");
                JSONHelper.put(bookmark, "duration", total);
            }
            progress = bookmark.optInt("position");
            setupProgress((float) progress / total,
                    Tools.secondsToString(total - progress, true) + " " + localize("left"));
        } else if (!Tools.isNullOrEmpty(typeValue) && typeValue.equalsIgnoreCase("CHANNEL") && data != null) {
            JSONObject program = data.optJSONObject("currentProgram");
            if (program != null) try {
                // For example, a program from 10:00 to 11:00 viewed at 10:15 gives (15 min)/(60
                // min) = 0.25, and the label gets (endTime - now)/1000 = 2700 seconds.
                Date startDate = DateHelper.getDateFromString(program.optString("startDate"));
                Date endDate = DateHelper.getDateFromString(program.optString("endDate"));
                long startTime = startDate.getTime();
                long endTime = endDate.getTime();
                long now = new Date().getTime();
                setupProgress((float) (now - startTime) / (endTime - startTime),
                        Tools.secondsToString((endTime - now) / 1000, true) + " " + localize("left"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Font sizes and positions are applied last, after the text is set.
        showContentDetailsAsNews();
    }
    /**
     * Reveals both progress views with the given fraction and label. It is the only place in this
     * class that shows them.
     */
    public void setupProgress(float progress, String timeLabel) {
        progressDiv.setHidden(NO);
        minLeft.setHidden(NO);
        progressDiv.setProgress(progress);
        minLeft.setText(timeLabel);
    }
    /**
     * Like setLogoImage, but loads title artwork as a portrait image. Both outcomes relayout the
     * panel and refill it in refresh mode.
     */
    public void loadLogo(String logoImage) {
        ImageLoader.load(logoImage, mLogo.getIcon(), true, ImageLoader.ImageType.PORTRAIT,new ImageLoader.OnLoadImageListener() {
            @Override
            public void onImageLoaded() {
                mLogo.setHidden(NO);
                setContentDetailsFrame();
                setContentDetailsData(contentData,true);
            }

            @Override
            public void onErrorLoading() {
                if(title.isHidden())
                    title.setVisibilityGone(NO);
                setContentDetailsFrame();
                setContentDetailsData(contentData,true);
            }
        });
    }
    /**
     * Items without a newsId get a larger title (24) and description (15) at fixed tops of 65 and
     * 123 dp. News items get sizes 19 and 13, and setContentDetailsFrame rebuilds their layout
     * params.
     */
    public void showContentDetailsAsNews(){
        String newsId = this.contentData != null ? this.contentData.optString("newsId") : null;
        if(Tools.isNullOrEmpty(newsId)){
            title.setTop(dpToPx(65));
            description.setTop(dpToPx(123));
            title.setFontSize(24);
            description.setFontSize(15);
        }else{
            title.setFontSize(19);
            description.setFontSize(13);
            setContentDetailsFrame();
        }
    }
    /**
     * Returns the label for the type badge, or null to leave it hidden. A matching category name
     * wins. Otherwise the first matching content kind, in the order checked below, gives a
     * localized label.
     */
    public String getContentType(){
        JSONObject data = this.contentData;

        // For a non-radio channel the category scan uses a current program: contentData's own if
        // present, else the global channel's. With neither, it returns null.
        if (BackendProxy.getInstance().mChannelsManager.isChannel(data) && !ContentModel.isRadio(contentData)) {
            JSONObject channelObj=BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(contentData.optString("id"));
            if(contentData!=null && contentData.has("currentProgram"))
                data = contentData.optJSONObject("currentProgram");
            else if (channelObj != null && channelObj.has("currentProgram"))
                data = channelObj.optJSONObject("currentProgram");
            else
                data = null;
        }
        if (data == null)
            return null;
        String finalGenre = null;
        String firstValid = null;
        JSONArray categories = null;
        if(data.has("categories"))
            categories=data.optJSONArray("categories");


        if(categories!=null){

            for(int i = 0 ; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                // optInt gives 0 for a missing categoryType, so such entries match neither 20 nor
                // 1 and are skipped.
                int categoryType = category.optInt("categoryType");
                // A program takes the first category of type 20, using name or else categoryName,
                // and stops there.
                if(ContentModel.isProgram(data)){
                    if(categoryType==20) {
                        firstValid =Tools.get(category, "name", "");
                        if(Tools.isNullOrEmpty(firstValid)){
                            firstValid =Tools.get(category, "categoryName", "");
                        }
                        break;
                    }
                }
                else if (categoryType == 1) {
                    // A type-1 category keeps categoryName unless a localization or a typology
                    // name replaces it and ends the loop. Without either, the loop goes on, and a
                    // later type-1 entry can overwrite the value.
                    firstValid = category.optString("categoryName");
                    if(category.has("localization")){
                        firstValid=Tools.getLangLocalization(category.optJSONArray("localization"),"name");
                        break;
                    }

                    JSONObject typology = BackendProxy.getInstance().mCategoryManager.getVodTypologyMap(category.optString("categoryId"));
                    if(typology!=null) {
                        firstValid =Tools.get(typology, "name", "");
                        break;
                    }

                }
            }
        }

        // Season and episode numbers default to "1" when missing or empty. For example, an episode
        // with seasonNumber "3" and no sitComNum reads: season word, 3, centered dot, episode
        // word, 1.
        String seasonNumber =contentData.optString("seasonNumber");
        String sitComNum =contentData.optString("sitComNum");
        seasonNumber= Tools.isNullOrEmpty(seasonNumber) ? "1":seasonNumber;
        sitComNum= Tools.isNullOrEmpty(sitComNum) ? "1":sitComNum;

        // A category match is passed through Tools.convertArabicDigits and capitalized. The kind
        // checks below run in order, and the first match wins; radio is tested before channel.
        if(firstValid!=null){
            return ContentModel.capitalizeFirstLetter(Tools.convertArabicDigits(firstValid));
        } else if(ContentModel.isRadio(contentData))
            finalGenre = localize("radio");
        else if(BackendProxy.getInstance().mChannelsManager.isChannel(contentData))
            finalGenre = localize("channel");
        else if(ContentModel.isMovie(contentData))
            finalGenre = localize("movie");
        else if(ContentModel.isSeries(contentData))
            finalGenre = localize("series");
        else if(ContentModel.isSeason(contentData))
            finalGenre = localize("season") + " " + seasonNumber;
        else if(ContentModel.isEpisode(contentData))
            finalGenre = localize("season") + " "+ seasonNumber +" " + Model.centeredDot + " " + localize("episode") + " " + sitComNum;
        else if(ContentModel.isGame(contentData))
            finalGenre = localize("games");
        else if(ContentModel.isArtist(contentData))
            finalGenre = localize("artist");
        else if(ContentModel.isApp(contentData))
            finalGenre = localize("apps");
        else if(ContentModel.isProgram(contentData))
            finalGenre = localize("program");
        // Stays null when no kind matches, which keeps the badge hidden.
        if(finalGenre != null)
            finalGenre = ContentModel.capitalizeFirstLetter(finalGenre);
        return finalGenre;
    }
    /**
     * Builds the details line from duration, produce date, rating, genres and season, in that
     * order. It returns null when contentData is null and "" for a channel with no current
     * program; the caller treats both as empty.
     */
    public String getContentDetails() {
        if (this.contentData == null)
            return null;
        List<String> components = new ArrayList<>();
        JSONObject data = this.contentData;
        // Channels take their details from a current program, found the same way as in
        // getContentType.
        if (BackendProxy.getInstance().mChannelsManager.isChannel(this.contentData) && !ContentModel.isRadio(contentData)) {
            JSONObject channelObj = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(this.contentData.optString("id"));
            if (this.contentData.has("currentProgram")) {
                data = this.contentData.optJSONObject("currentProgram");
            } else if (channelObj != null && channelObj.has("currentProgram")) {
                data = channelObj.optJSONObject("currentProgram");
            } else {
                data = null;
            }

        }
        if (data == null)
            return "";
        int duration = 0;
        duration = data.optInt("duration");
        String durationValue = null;

        // Programs get their duration from Tools.getProgramDuration. Other items get one only when
        // duration is nonzero.
        if (ContentModel.isProgram(data)) {
            durationValue = Tools.getProgramDuration(data);
        } else if (duration !=0) durationValue = Tools.secondsToString(duration, true);

        String ratingValue = null;
        // The rating comes from ratingsMap under ratingId. optString gives "" for a missing entry,
        // so no rating is added.
        ratingValue = BackendProxy.getInstance().mContentManager.ratingsMap.optString(data.optString("ratingId"));

        String producedDataValue = Tools.convertArabicDigits(data.optString("produceDate"));
        String seasonStr = null;
        // For series and seasons, sitComNum is shown as a count before the season word. For
        // example, 4 gives "4" plus the localized season word.
        if (ContentModel.isSeries(data) || ContentModel.isSeason(data)) {
            int index = data.optInt("sitComNum");
            if (index != 0) {
                seasonStr = index + " " + localize("season");
            }
        }


        String genresStr=null;
        // Genres come from the embedded series object when there is one, otherwise from the item
        // itself.
        JSONObject series = data.optJSONObject("series");
        JSONArray genres=null;
        if(series!=null){
            genres=series.optJSONArray("genres");
        }else{
            genres = data.optJSONArray("genres");
        }
        if (genres != null) {
            genresStr = ContentModel.generateLocalizedGenreList(genres);
        }

        if (!Tools.isNullOrEmpty(durationValue))
            components.add(Tools.convertArabicDigits(durationValue));
        if (!Tools.isNullOrEmpty(producedDataValue))
            components.add(Tools.convertArabicDigits(producedDataValue));
        if (!Tools.isNullOrEmpty(ratingValue))
            components.add(ratingValue);
        if (!Tools.isNullOrEmpty(genresStr))
            components.add(Tools.convertArabicDigits(genresStr));
        if (!Tools.isNullOrEmpty(seasonStr))
            components.add(Tools.convertArabicDigits(seasonStr));

        // Empty parts were skipped above, so the centered dot never appears doubled or at either
        // end. No parts give "".
        return String.join(Model.centeredDot, components);
    }
    /**
     * Clears the panel's text and logo and hides the type badge. It leaves contentData and
     * progress alone; setContentDetailsData hides progress on its own.
     */
    public void resetDetailsData(){
        mLogo.setVisibilityGone(YES);
        mLogo.unload();
        title.setText("");
        type.setText("");
        details.setText("");
        description.setText("");
        type.setHidden(YES);

    }

    private UILabel details,type;
    /**
     * Places the hero widgets as fractions of the screen. For example, on a 1920x1080 screen
     * mHeroContent is 1920x864, and mImage sits at y 367 with a size of 172x97. The order matters,
     * because mLabel and mTimeLabel are placed from frames set just before them.
     */
    @Override
    protected void layoutViews() {
        super.layoutViews();

        mHeroContent.setFrame_2(0, 0, getScreenWidth(), (int)(getScreenHeight() * 0.80));

        mImage.setFrame(0,(int)(getScreenHeight() * 0.34),(int)(getScreenWidth() * 0.09),(int)(getScreenHeight() * 0.09),1);


        // mLabel starts 2% of the screen height below mImage's bottom.
        mLabel.setFrame(0, mImage.getFrameBottom() + (int)(getScreenHeight() * 0.02), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(getScreenHeight()*0.1), 1);


        FrameLayout.LayoutParams playParmas= new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)(getScreenHeight() * 0.06));

        FrameLayout.LayoutParams providerParams= new FrameLayout.LayoutParams(
                pxToDp(80),
                pxToDp(36));

        playParmas.gravity = Gravity.CENTER_HORIZONTAL;
        // The provider logo is anchored to the bottom-end corner with fixed margins, independent
        // of the other widgets.
        providerParams.gravity = Gravity.END | Gravity.BOTTOM;

        playParmas.setMargins(0, mLabel.getFrameBottom((int)(getScreenHeight() * 0.06)), 0, 0);
        providerParams.setMargins(0, 0, 20, 125);

        providerLogo.setBorderRadius(10);
        mPlayButton.setLayoutParams(playParmas);
        providerLogo.setLayoutParams(providerParams);

        mPlayButton.setPadding((int)(getScreenHeight() * 0.04),0,(int)(getScreenHeight() * 0.04),0);

        mLockedLabel.setFrame(0 , (int)(getScreenHeight() * 0.20) ,  ViewGroup.LayoutParams.WRAP_CONTENT, (int)(getScreenHeight() * 0.28), 1);
        // The time label shares mLabel's x and sits 6 dp under it.
        mTimeLabel.setFrame(mLabel.getFrameX(), mLabel.getFrameBottom() + dpToPx(6), getScreenWidth() - mImage.getFrameX(), (int)(getScreenHeight() * 0.03), 1);
        mLogoTitle.setFrame(0  , (int)(getScreenHeight() * 0.39) , (int)(getScreenWidth() * 0.39) , (int)(getScreenHeight() * 0.22), 1);
        arrange();

    }

    @Override
    public void setSkinTheme() {

        super.layoutViews();

    }

    /**
     * Filters the hero list before it reaches the pager: null entries are dropped, and music items
     * are kept only when music is enabled. For example, three entries with one music item and
     * music off give two items, and the pager stays visible.
     */
    @Override
    public void setData(JSONObject data){
        super.setData(data);

        JSONArray items = new JSONArray();
        // A missing "data" array gives an empty list.
        JSONArray arr = data.optJSONArray("data");

        if(arr !=null){
            int l = arr.length();
            for(int i = 0; i < l ; i++){
                JSONObject hero = arr.optJSONObject(i);
                if(hero != null) {
                    // music items are only shown when music is enabled
                    if(!hero.optString("targetContentType").equals("music") || Model.getInstance().isMusicEnabled()){
                        items.put(hero);
                    }
                }
            }
        }
        mPager.setData(items);

        // The pager indicator is hidden when there are zero or one items, since there is nothing
        // to page through.
        runOnUiThread(()->{
            mPager.setVisibility(items.length() <= 1 ? View.INVISIBLE : View.VISIBLE);
        });

    }


    /**
     * Places the pager indicator near the bottom. In Arabic mode it mirrors each hero widget
     * individually; this is a separate check from the isRTL one used by the details panel.
     */
    public void arrange() {

        mPager.setFrame(0, (int)(getScreenHeight() * 0.77), ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(8), 1);

        if(MyApplication.sharedInstance.isArabic()){

            mPlayButton.setScaleX(-1f);
            providerLogo.setScaleX(-1);

            mImage.setScaleX(-1f);
            mTimeLabel.setScaleX(-1f);

            mLabel.setScaleX(-1f);
            mLogoTitle.setScaleX(-1f);
            mLockedLabel.setScaleX(-1f);

        }

    }

    /**
     * Renders one hero item into the hero widgets and starts its trailer or channel playback. Only
     * items of type HERO_CONTENT get rendered; for anything else, only the locked label and the
     * provider logo are updated.
     */
    public void renderData(JSONObject data){


        mLockedLabel.setVisibility(INVISIBLE);

        String lblWatch = localize("watch");
        JSONObject hero = data;


        resetFields();
        if (hero != null) {

            // The provider logo is shown only for a non-default provider with a non-empty logo.
            // Every other case unloads it, so the previous item's logo does not remain.
            JSONObject provider = hero.optJSONObject("provider");

            if (provider != null) {
                boolean isProviderDefault = provider.optBoolean("isDefault", false);
                String providerImg = provider.optString("logo", "");

                if (!isProviderDefault && !providerImg.isEmpty()) {
                    providerLogo.loadUrl(providerImg, true);
                } else
                    providerLogo.unload();

            } else {

                providerLogo.unload();
            }
            String contentType = hero.optString("contentType");

            if (contentType.equalsIgnoreCase("HERO_CONTENT")){

                // Playback of the previous item is stopped, and its title art and channel logo are
                // hidden, before the new item is built.
                Utility.instance.stopPlayer();
                mProgressBar.setHidden(YES);
                mLogoTitle.setHidden(YES);
                mImage.setHidden(YES);
                String bgImage = Tools.getAsset(hero,"background_hd");
                if (bgImage == null){
                    bgImage = Tools.getAsset(hero, "hd");
                }
                // Locked or rating-locked heroes get no background.
                if(BackendProxy.getInstance().mContentManager.isLockedContent(hero) || BackendProxy.getInstance().mContentManager.isRatingLockedContent(hero))
                    bgImage = null;

                showFullScreenImage(bgImage);
                mImage.unload();
                mTimeLabel.setText("");
                // Any pending trailer start from the previous item is stopped before this item may
                // start its own.
                Utility.instance.dispatchEventName("STOP_HC_TRAILER_TIMEOUT");
                JSONArray extendedInfo = hero.optJSONArray("extendedInfo");
                if (extendedInfo != null && extendedInfo.length() != 0) {


                    // Only the first extendedInfo entry is used. Its "value" is a JSON string, and
                    // a parse failure is logged by the catch below, with the button text left
                    // unchanged.
                    JSONObject item = extendedInfo.optJSONObject(0);
                    try {

                        this.contentInfo = new JSONObject(item.optString("value"));
                        // Rating and season number are copied from the hero into contentInfo, so
                        // the lock checks and labels below see them.
                        if(hero.opt("targetRatingId")!=null)
                            contentInfo.put("ratingId",hero.opt("targetRatingId"));
                        if(hero.opt("targetSeasonNumber")!=null)
                            contentInfo.put("seasonNumber",hero.opt("targetSeasonNumber"));

                        String heroKey = contentInfo.optString("contentType");

                        String vodType = contentInfo.optString("vodType");

                        // Non-channel heroes show title artwork, loaded on the UI thread at low
                        // priority, or the hero name when there is none. Rating-locked targets get
                        // neither artwork nor background.
                        if (!heroKey.equalsIgnoreCase("tv_channel")) {
                            mLabel.setText("");
                            mLogoTitle.unload();

                            if(!BackendProxy.getInstance().mContentManager.isRatingLockedContent(contentInfo)){
                                String assetUrl = Tools.getAsset(hero, "title");
                                if(assetUrl != null){
                                    runOnUiThread(()->{
                                        ImageLoader.loadWithPriority(assetUrl, mLogoTitle.getIcon(),false, ImageLoader.ImageType.LANDSCAPE,new ImageLoader.OnLoadImageListener() {
                                            @Override
                                            public void onImageLoaded() {
                                                mLogoTitle.setHidden(NO);
                                            }
                                            @Override
                                            public void onErrorLoading() {
                                                mLogoTitle.setHidden(YES);
                                            }
                                        },Priority.LOW);
                                    });
                                }else{
                                    mLogoTitle.setHidden(YES);
                                    mLabel.setText(Tools.get(hero, "name"));
                                }
                            }else{
                                mLogoTitle.setHidden(YES);
                                bgImage = null;
                            }
                            // Shown a second time because bgImage may have been cleared above for
                            // rating-locked content, replacing the earlier image.
                            showFullScreenImage(bgImage);

                        }

                        String contentId = contentInfo.optString("contentId");

                        if (heroKey.equalsIgnoreCase("svod") || heroKey.equalsIgnoreCase("vod") || heroKey.equalsIgnoreCase("tvod")) {

                            // VOD targets start their trailer, except episodes.
                            if (!ContentModel.isEpisode(contentInfo)) {
                                Utility.instance.setDetailsData(contentInfo);
                                Utility.instance.dispatchEventName("PLAY_HC_TRAILER");
                            }

                        } else if (heroKey.equalsIgnoreCase("tv_channel")) {

                            mLogoTitle.setHidden(YES);
                            JSONObject cData = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(contentId);

                            if (cData != null) {
                                mImage.setHidden(NO);
                                mImage.setImageResource(Tools.getAsset(cData, "logo_dark", "logo"));

                                // The channel's currentProgram may wrap the program under
                                // "current"; it is unwrapped here.
                                JSONObject currentProgram = cData.optJSONObject("currentProgram");
                                if (currentProgram != null && currentProgram.has("current"))
                                    currentProgram = currentProgram.optJSONObject("current");

                                if (currentProgram != null) {
                                    Date end = Tools.parseDate(currentProgram.optString("endTime"));

                                    if (end != null) {
                                        // A program that has already ended means the cached data
                                        // is stale. The channel is played, and its live program is
                                        // fetched before the title is updated. No title is set
                                        // until that response arrives.
                                        if (end.getTime() < new Date().getTime()) {
                                            Utility.instance.setDetailsData(cData);
                                            Utility.instance.dispatchEventName("PLAY_HC_CHANNEL");
                                            JSONArray channelIds = new JSONArray();
                                            String channelId = cData.optString("id");
                                            JSONHelper.put(channelIds, channelId);
                                            BackendProxy.getInstance().mProgramGuideManager.loadLiveProgram(channelIds, result -> {
                                                if (result != null) {
                                                    JSONObject showResponse = result.optJSONObject(channelId);
                                                    if (showResponse != null)
                                                        this.currentProgram = showResponse.optJSONObject("current");
                                                    changeProgramTitle();
                                                }
                                            });
                                            //Playing channel
                                        }
                                        else {
                                            // A program still airing is stored and rendered
                                            // directly. The unlock label set here only affects the
                                            // fallback at the end, since setHeroContentChannelData
                                            // sets the button itself.
                                            this.currentProgram = currentProgram;
                                            setHeroContentChannelData(cData, bgImage);

                                            if (BackendProxy.getInstance().mContentManager.isLockedContent(cData)
                                                    || BackendProxy.getInstance().mContentManager.isRatingLockedContent(cData)) {
                                                lblWatch = localize("unlock");
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        else if(heroKey.equalsIgnoreCase("catchup")){
                            lblWatch = localize("go_to_catchuptv");
                            mLabel.setText("");
                            mProgressBar.setVisibility(INVISIBLE);
                        }
                        else if (heroKey.equalsIgnoreCase("audiobook")) {
                            lblWatch = localize("listen");
                            Utility.instance.setDetailsData(contentInfo);
                        }
                        else if (heroKey.equalsIgnoreCase("game") || heroKey.equalsIgnoreCase("radio")
                                || heroKey.equalsIgnoreCase("music")) {
                            // Radio reads "listen". Games and music read "watch" when vodType is
                            // "6" or "7", and "play" otherwise.
                            lblWatch = heroKey.equalsIgnoreCase("radio") ? localize("listen") :
                                    (vodType.equals("6") || vodType.equals("7")) ? localize("watch") : localize("play");
                            mLabel.setText("");
                            mProgressBar.setVisibility(INVISIBLE);

                        } else if (heroKey.isEmpty()) {

                            JSONObject postData = new JSONObject();
                            JSONHelper.put(postData, "id", hero.optString("contentId"));
                            loader = BackendProxy.getInstance().mContentManager.loadContentDetailsList(postData, result -> {
                                loader = null;
                                if (result != null && result.has("retcode") && result.optInt("retcode") == 0
                                        && result.has("data")) {
                                    JSONObject resData = result.optJSONObject("data");
                                    if (resData != null) {
                                        JSONArray contents = resData.optJSONArray("list");
                                        if (contents != null) {
                                            contentInfo = contents.optJSONObject(0);
                                            Utility.instance.setDetailsData(contents.optJSONObject(0));
                                            Utility.instance.dispatchEventName("PLAY_HC_TRAILER");
                                        }
                                    }


                                }
                            });
                            lblWatch = localize("more_info_text");
                        }

                        // The final button label is chosen in order: guests with a typed target
                        // see "subscribe", rating-locked targets see "unlock", and everything else
                        // sees lblWatch.
                        if (BackendProxy.getInstance().mContentManager.checkIfGuestBool() && !heroKey.isEmpty())
                            mPlayButton.setText(localize("subscribe"));
                        else if(BackendProxy.getInstance().mContentManager.isRatingLockedContent(contentInfo))
                            mPlayButton.setText(localize("unlock"));
                        else
                            mPlayButton.setText(lblWatch);

                    } catch (Exception e) {
                        Logger.e(TAG, e.toString());
                    }

                } else
                    showFullScreenImage(bgImage);

            }
        }
    }
    /**
     * The base class gets the key first. Every key stops a pending trailer start. Left and right
     * page through heroes and consume the key. Center acts on contentInfo, and center and back
     * still return false, so outer handlers see them too.
     */
    @Override
    public boolean handleKeyboardEvent(KeyEvent event) {
        boolean isEventHandled = super.handleKeyboardEvent(event);
        Utility.instance.dispatchEventName("STOP_HC_TRAILER_TIMEOUT");
        if (!isEventHandled) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    releaseHeroContentSession();
                    mPager.prev();
                    Utility.instance.logFirebaseEvent("HOMEPAGE_HERO_NAVIGATION_LEFT");
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    releaseHeroContentSession();
                    mPager.next();
                    Utility.instance.logFirebaseEvent("HOMEPAGE_HERO_NAVIGATION_RIGHT");
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // HERO_CONTENT targets and untyped targets open the details screen. Any other
                    // type is handed to the player.
                    if (contentInfo!=null) {
                        String targetContentType = contentInfo.optString("contentType");
                        if (!targetContentType.isEmpty()) {
                            if(targetContentType.equals("HERO_CONTENT"))
                                MyApplication.sharedInstance.openContentDetails(contentInfo);
                            else{
                                Utility.instance.setDetailsData(contentInfo);
                                Utility.instance.dispatchEventName("PLAY_HERO_CONTENT");
                            }
                        }else
                            MyApplication.sharedInstance.openContentDetails(contentInfo);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    MyApplication.sharedInstance.toggleHeader();
                    break;
            }
        }

        return isEventHandled;
    }

    /**
     * Dispatches RELEASE_SESSION only when the hero being left targets a tv_channel. It runs
     * before paging, while the old selection is still current.
     */
    public void releaseHeroContentSession(){
        JSONObject contentData = mPager.getSelectedCellData();
        if(contentData!=null){
            String targetContentType = contentData.optString("targetContentType");
            if(targetContentType.equalsIgnoreCase("tv_channel"))
                Utility.instance.dispatchEventName("RELEASE_SESSION");
        }
    }

    /**
     * Keeps mLabel on the channel's airing program. It uses currentProgram or, failing that, the
     * global channel's, and re-runs itself at that program's end. When no program is known to be
     * airing, it fetches the live program instead.
     */
    public void changeProgramTitle() {
        if (contentInfo != null) {
            final String contentId = contentInfo.optString("contentId");
            JSONObject currentProgram = this.currentProgram;

            if (currentProgram == null) {

                JSONObject channel = null;

                if(!Tools.isNullOrEmpty(contentId))
                    channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(contentId);

                if (channel != null) {
                    currentProgram = channel.optJSONObject("currentProgram");
                }
            }

            // A missing or unparsable end time stays 0, which sends control to the fetch branch.
            long endTime = 0;
            if (currentProgram != null) {
                Date date = Tools.parseDate(currentProgram.optString("endTime"));
                if (date != null)
                    endTime = date.getTime();
            }

            long now = new Date().getTime();

            if (currentProgram != null && endTime >= now) {

                mLabel.setText(Tools.get(this.currentProgram, "name", ""));

                // For example, an end time of 20:30 checked at 20:10 gives 1,200,000 ms until the
                // next run.
                long interval = endTime - now;
                // The previous timeout is cleared, so only one re-run is ever pending.
                if (mTimer != null)
                    mTimer.clearTimeOut();
                mTimer = new TimeOutHelper();

                mTimer.setTimeOut(()->{
                    changeProgramTitle();
                }, interval);
            } else {
                JSONArray channelIds = new JSONArray();
                JSONHelper.put(channelIds, contentId);
                BackendProxy.getInstance().mProgramGuideManager.loadLiveProgram(channelIds, result -> {
                    if (result != null) {
                        JSONObject showResponse = result.optJSONObject(contentId);
                        if (showResponse != null)
                            this.currentProgram = showResponse.optJSONObject("current");
                        // Only a program still airing is shown; with none, asking again would repeat at once.
                        Date end = this.currentProgram != null ? Tools.parseDate(this.currentProgram.optString("endTime")) : null;
                        if (end != null && end.getTime() >= new Date().getTime())
                            changeProgramTitle();
                    }
                });
            }
        }
    }

    /**
     * Shows a hero channel. When neither the channel nor its current program is locked, it shows
     * the background, sets the button to watch or subscribe and starts channel playback. Otherwise
     * it hides the background and shows a locked notice.
     */
    public void setHeroContentChannelData(JSONObject cData, String bgImage) {
        mLabel.setText(Tools.get(this.currentProgram == null ? cData : this.currentProgram, "name",""));
        changeProgramTitle();
        // The program's rating lock is checked only when a current program is known.
        if (!BackendProxy.getInstance().mContentManager.isLockedContent(cData) && (this.currentProgram == null ||!BackendProxy.getInstance().mContentManager.isRatingLockedContent(currentProgram))  ) {
            showFullScreenImage(bgImage);
            mLockedLabel.setVisibility(INVISIBLE);
            mLockedLabel.setText("");
            if(BackendProxy.getInstance().mContentManager.checkIfGuestBool())
                mPlayButton.setText(localize("subscribe"));
            else
                mPlayButton.setText(localize("watch"));
            Utility.instance.setDetailsData(cData);
            Utility.instance.dispatchEventName("PLAY_HC_CHANNEL");
        } else {
            showFullScreenImage(null);
            mLockedLabel.setVisibility(View.VISIBLE);
            mPlayButton.setText(localize("unlock"));

            // A locked channel gets the channel message. A rating-locked program gets the program
            // message, with $rating replaced by the program's rating.
            String lockedText = BackendProxy.getInstance().mContentManager.isLockedContent(cData) ? localize("channel_locked_hero_content"):
                    localize("program_locked_hero_content").replace("$rating",BackendProxy.getInstance().mContentManager.getRatingWith(this.currentProgram));

            mLockedLabel.setText(lockedText,true);
        }
    }

    @Override
    public void onPagerChanged(JSONObject cellData){
        // The argument is ignored. The item is always read from the pager's current selection.
        // The items may come in after the page has closed this hero's home view: nothing to show then.
        if (Utility.instance.getActiveView() != getParent().getParent())
            return;
        // Playback of the previous hero stops before the new one renders. Focus then goes to the
        // play button, so the center key acts on it.
        Utility.instance.stopPlayer();
        renderData(mPager.getSelected());
        setFocusedComponentWith(mPlayButton);
    }
    /**
     * On focus, the current selection is rendered again. That applies only when this hero's home
     * view is the active view, because onPagerChanged checks that first.
     */
    @Override
    public void focusIn(KeyEvent direction){
        super.focusIn(direction);
        setFocusedComponentWith(mPlayButton);
        JSONObject selectedCellData = mPager.getSelected();
        if(selectedCellData !=null)
            onPagerChanged(selectedCellData);
    }
    /**
     * Leaving the hero stops any pending trailer start and the player.
     */
    @Override

    public void focusOut(KeyEvent direction) {
        super.focusOut(direction);
        Utility.instance.dispatchEventName("STOP_HC_TRAILER_TIMEOUT");
        Utility.instance.stopPlayer();
    }

    /**
     * Delegates to the active view, which owns the full-screen background. A null url, passed for
     * locked content, is forwarded as is.
     */
    @Override
    public void showFullScreenImage(String url) {
        Utility.instance.getActiveView().showFullScreenImage(url);
    }

    /**
     * Shows or hides the title artwork from outside this class.
     */
    public void hideHeroContentTitle(boolean hide){
        mLogoTitle.setHidden(hide);
    }

    /**
     * Has an empty body here. renderData calls it before each render.
     */
    public void resetFields(){
    }

}
