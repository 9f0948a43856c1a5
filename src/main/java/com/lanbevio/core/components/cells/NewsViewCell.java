/*
 * News tile that shows one poster inside a rounded holder and opens the item's details when the
 * center key is pressed. setData clears earlier content, then either looks up a channel directly
 * or passes the content id and itself to ContentServiceLoader. onData keeps content both in a
 * field and inside data under contentData. renderData takes the poster from data first and the
 * linked content second, then loads it on the UI thread.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.NewsType;
import com.mivanix.orbitnow.services.ContentServiceLoader;
import com.mivanix.orbitnow.views.home.HomeView;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.universe.UniverseView;
import com.ixnenex.network.ImageLoader;

import org.json.JSONObject;

public class NewsViewCell extends UIComponent {

    UIImageView posterImage;
    JSONObject contentData;

    UIComponent holder;

    public NewsViewCell(Context context) {
        super(context);
    }

    protected UIComponent init(Context context){
        super.init(context);
        recycleId = "NewsViewCell" ;

        holder = new UIComponent(context);
        holder.setBackgroundColor(Color.TRANSPARENT);

                holder.setBorderRadius(dpToPx(10));
        posterImage = new UIImageView(context);
        posterImage.setBackgroundSize("contain");
        posterImage.setBackgroundPosition("center");
        posterImage.setBackgroundColor(Tools.parseColor("#000000"));
        addSubView(holder);
        holder.addSubView(posterImage);
        posterImage.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        return this;
    }

    public void arrange(){
        // The holder spans the cell width at 225dp high, while the poster keeps a fixed 840 by
        // 150dp size at the top left whatever the cell width.
        holder.setFrameEx(0,0, getFrameWidth(), dpToPx(225));
        posterImage.setFrameEx(0,0,dpToPx(840), dpToPx(150));
    }

    public void onData(JSONObject contentData){
        this.contentData = contentData;
        JSONHelper.put(data, "contentData", contentData);
        renderData();
    }

    /**
     * Fallback order is data thumbnail_tv, thumbnail, picture, then contentData thumbnail and
     * logo; an item with only a picture asset loads that picture, and with none an empty string
     * goes to ImageLoader.
     */
    public void renderData(){
        // Shows the holder again after setData hid it for non-channel items.
        holder.setHidden(NO);
        String poster = Tools.getAsset(data, "thumbnail_tv");
        if(poster == null){
            poster = Tools.getAsset(data, "thumbnail");
        }

        if(poster == null){
            poster = Tools.getAsset(data, "picture");
        }

        if (poster == null && contentData != null){
            poster = Tools.getAsset(contentData, "thumbnail");
            if(poster == null){
                poster = Tools.getAsset(contentData, "logo");
            }
        }

        if(poster == null){
            poster = "";
        }
        String finalPoster = poster;
        runOnUiThread(() -> {
            ImageLoader.load(finalPoster,  posterImage.getIcon(), false, ImageLoader.ImageType.LANDSCAPE);
        });

    }

    public void setData(JSONObject data){
        super.setData(data);
        this.data = data;
        // Cleared so content from an item previously bound to this cell cannot supply the poster.
        this.contentData = null;
        if(this.data.optString("newsType").equalsIgnoreCase(NewsType.TV_CHANNEL)){
            contentData = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(this.data.optString("contentId"));
            JSONHelper.put(this.data, "contentData", contentData);
            renderData();
        }else {
            holder.setHidden(YES);
            if(this.data.has("contentId")){
                String contentId = this.data.optString("contentId");
                // The cell renders at once from data alone, before any loaded content is
                // available.
                new ContentServiceLoader().loadContentWith(contentId, this);
                renderData();
            }else {
                renderData();
            }
        }

    }

    public void focusIn(KeyEvent keyEvent){
        super.focusIn(keyEvent);
        // The top view is cast to HomeView only when isHomeViewActive returns true.
        if(data != null && MyApplication.sharedInstance.isHomeViewActive()) {
            ((HomeView)MyApplication.sharedInstance.getTopView()).showContentDetails(YES, data);
            ((HomeView)MyApplication.sharedInstance.getTopView()).wrapDescription(YES);
        }

    }

    public boolean handleKeyboardEvent(KeyEvent keyEvent) {
        boolean isHandled = super.handleKeyboardEvent(keyEvent) ;
        int keyCode = keyEvent.getKeyCode();
        switch (keyCode) {

            // A center press logs the click with the top view's focused service and location, then
            // opens details and reports the key as handled whatever super returned; other keys
            // return super's result.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Utility.instance.logContentClicked(data, ((UniverseView) MyApplication.sharedInstance.getTopView()).getFocusedService(),((UniverseView) MyApplication.sharedInstance.getTopView()).firebaseLocation );
                MyApplication.sharedInstance.openContentDetails(data);
                isHandled = true;
                break;


        }

        return isHandled ;
    }
}
