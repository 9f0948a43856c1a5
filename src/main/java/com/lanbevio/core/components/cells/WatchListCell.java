/*
 * Watch-list tile that adds a bottom-centred title, reminder and record badges, a channel logo and
 * an expiry badge to the parent content cell. setPostData takes the new item, resolves its channel
 * logo through the channel manager and calls setIcons. renderData compares the item's end time
 * with the server time to fill the expiry badge, and arrange places the badges by the cell width.
 * updateBootSection calls setIcons again when the reminders or recordings list changes.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.CustomDateFormatter;
import com.mivanix.orbitnow.model.ContentType;
import com.mivanix.orbitnow.model.Model;
import com.lanbevio.core.components.BgIcon;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;
import com.ixnenex.network.ImageLoader;

import java.util.Date;

import org.json.JSONObject;

public class WatchListCell extends UniverseContentCell {
    protected BgIcon recordIcon;
    protected BgIcon reminderIcon;
    protected UIComponent validUntil;
    protected UIComponent validUntilBackground;
    UILabel validUntilLabel;
    UIImageView channelLogo;

    public WatchListCell(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context){
        super.init(context);
        this.recycleId = "WatchListCell";
        // The title built by the parent's init is moved into holder and pinned to its bottom
        // centre.
        this.holder.addSubView(this.title);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        this.title.setLayoutParams(titleParams);
        this.recordIcon = new BgIcon(context);
        this.imageHolder.addView(this.recordIcon);
        this.recordIcon.setBackgroundSize("contain");
        this.recordIcon.setHidden(YES);

        this.reminderIcon = new BgIcon(context);
        this.imageHolder.addSubView(this.reminderIcon);
        this.reminderIcon.setImageResource(R.drawable.action_reminder_32);
        this.reminderIcon.setBackgroundSize("contain");
        this.reminderIcon.showBackground(YES);
        this.reminderIcon.setHidden(YES);

        // A 60x36dp logo in the overlay, 5dp above the bottom edge; it stays hidden until
        // setPostData finds a channel.
        this.channelLogo = new UIImageView(context);
        this.imageHolderOverlay.addSubView(this.channelLogo);
        FrameLayout.LayoutParams channelLogoParams = new FrameLayout.LayoutParams(dpToPx(60), dpToPx(36));
        channelLogoParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        channelLogoParams.setMargins(0,0,0,dpToPx(5));
        this.channelLogo.setLayoutParams(channelLogoParams);

        // Expiry badge in the top end corner: a 70% opaque rounded background under a
        // right-aligned white label with 10dp/5dp padding, hidden until renderData finds the item
        // inside the window.
        this.validUntil = new UIComponent(context);
        this.imageHolder.addSubView(this.validUntil);
        FrameLayout.LayoutParams validUntilParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        validUntilParams.gravity = Gravity.TOP | Gravity.END;
        this.validUntil.setLayoutParams(validUntilParams);
        this.validUntil.setHidden(YES);

        this.validUntilBackground = new UIComponent(context);
        this.validUntil.addSubView(this.validUntilBackground);
        this.validUntilBackground.setAlpha(0.7f);
        this.validUntilBackground.setBorderRadius(0, Tools.parseColor("#393d43"), dpToPx(5), Tools.parseColor("#393d43"));
        this.validUntil.setHidden(true);

        this.validUntilLabel = new UILabel(context);
        this.validUntil.addSubView(this.validUntilLabel);
        this.validUntilLabel.setFont(12, "#ffffff", "right");
        validUntilLabel.setPadding(dpToPx(10),dpToPx(5),dpToPx(10),dpToPx(5));

        return this;
    }

    /**
     * Updates to other sections are ignored because they do not change the badges; section must be
     * non-null, since it is dereferenced directly.
     */
    public void updateBootSection(String section){
        if(section.equalsIgnoreCase("reminders") || section.equalsIgnoreCase("recordings")) {
            this.setIcons();
        }
    }
    @Override
    public void setPostData(JSONObject postData){
        super.setPostData(postData);


        // The previous logo is unloaded and hidden first, so a recycled cell does not keep the
        // last item's channel; the unload and the later image load are posted to the UI thread.
        runOnUiThread(()->{this.channelLogo.unload();});
        this.channelLogo.setHidden(YES);
        if (this.data != null) {
            if (this.data.has("channelId")) {
                // Looks the channel up by channelId and, if that misses, by epgChannelId; with no
                // match the logo stays hidden.
                JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(data.optString("channelId"));
                if(channel == null) {
                    channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelByEPGId(data.optString("epgChannelId"));
                }
                if (channel != null) {
                    this.channelLogo.setHidden(NO);
                    String logoUrl = channel.optString("logo");
                    if (logoUrl != null) {
                        runOnUiThread(()->{ImageLoader.load(logoUrl, channelLogo.getIcon(), true, ImageLoader.ImageType.LANDSCAPE);});
                    }
                }
            }
            this.setIcons();
        }
    }

    @Override
    public void recycle(){
        super.recycle();
        // Clears the expiry text so a reused cell shows no stale label before renderData runs
        // again.
        this.validUntilLabel.setText("");
    }

    @Override
    public void arrange(){
        super.arrange();
        int width = this.cellWidth;

        // The reminder badge is a 25dp square, 4dp from the top and 10dp in from the right edge;
        // for example, a 300px cell at 1x density puts it at x = 300 - 25 - 10 = 265.
        this.reminderIcon.setFrameEx(width - dpToPx(25) - dpToPx(10), dpToPx(4), dpToPx(25), dpToPx(25));
        // With no reminder, the record badge takes the reminder's slot; otherwise its left edge
        // comes from getFrameLeft on the reminder's frame with a -30dp offset. arrange reads the
        // reminder's visibility, so it must run after setIcons for the badges to line up.
        this.recordIcon.setFrameEx((!this.reminderIcon.isHidden()) ? this.reminderIcon.getFrameLeft(-dpToPx(30)) : width - dpToPx(25) - dpToPx(10), dpToPx(4), dpToPx(25), dpToPx(25));


    }
    @Override
    public void renderData(Date serverTime){
        super.renderData(serverTime);
        if (this.data != null) {
            // The badge is hidden up front and shown again only when the item ended inside the
            // window, so other content types show nothing.
            validUntil.setHidden(YES);
            String contentType = this.data.optString("contentType");
            Date endTs = Tools.getEndTime(this.data);

            // program
            if (contentType.equalsIgnoreCase(ContentType.PROGRAM) && endTs!= null && endTs.getTime() < serverTime.getTime()) {
                // diffTime is how long ago the program ended; the badge shows only while that is
                // above zero and below Model.lowerCatchupBound.
                Date relativEndTime = Tools.getEndTime(this.data);
                long diffTime = serverTime.getTime() - relativEndTime.getTime();
                if (diffTime > 0 && diffTime < Model.lowerCatchupBound) {
                    validUntil.setHidden(NO);
                    // Past Model.upperCatchupBound, the label counts down to the moment
                    // lowerCatchupBound after the end; before that, it shows that moment as an "M
                    // d" date. diffMin is truncated to whole minutes and, above 60, shown as hours
                    // rounded up; for example, 150 minutes gives ceil(150 / 60.0) = 3 hours, while
                    // exactly 60 stays 60 minutes.
                    if(diffTime > Model.upperCatchupBound){

                        long diffMin = (Model.lowerCatchupBound - diffTime) / (1000 * 60);
                        if (diffMin > 60 ) {
                                long diffHours = (long) Math.ceil(diffMin / 60.0);
                                this.validUntilLabel.setText(localize("expires_in") + " " + diffHours + localize("hours"));
                            }
                            else{
                                long diffM = (long)Math.ceil(diffMin);
                                this.validUntilLabel.setText(localize("expires_in") + " " + diffM + localize("minutes"));
                            }
                    }
                    else{
                        Date date = new Date(relativEndTime.getTime() + Model.lowerCatchupBound);
                        this.validUntilLabel.setText(localize("valid_until") + " "+ CustomDateFormatter.formatDate(date, "M d"));
                    }
                }
                else{
                    validUntil.setHidden(YES);
                }
            }
                // vod
                if (contentType.equalsIgnoreCase(ContentType.VOD) && endTs!= null) {
                    // Same window and label rules as programs, using endTs directly; outside the
                    // window the badge stays hidden from the reset above.
                    long diffTime = serverTime.getTime() - endTs.getTime();
                    if (diffTime > 0 && diffTime < Model.lowerCatchupBound) {
                        this.validUntil.setHidden(NO);

                        if(diffTime > Model.upperCatchupBound){
                            long diffMin = (Model.lowerCatchupBound - diffTime) / (1000 * 60);
                            if (diffMin > 60 ) {
                                long diffHours = (long) Math.ceil(diffMin / 60.0);
                                this.validUntilLabel.setText(localize("expires_in") + " " + diffHours + localize("hours"));
                            }
                            else{
                                long diffM = (long)Math.ceil(diffMin);
                                this.validUntilLabel.setText(localize("expires_in") + " " + diffM + localize("minutes"));
                            }
                        }
                        else{
                            Date date = new Date(endTs.getTime() + Model.lowerCatchupBound);
                            this.validUntilLabel.setText(localize("valid_until") + " "+ CustomDateFormatter.formatDate(date, "M d"));
                        }
                    }
                }
            }


    }
    /**
     * Both badges are hidden, then only a program item can show them: the reminder badge when the
     * reminder manager has an entry for the item's id, the record badge when the PVR manager
     * reports the item scheduled or recorded.
     */
    public void setIcons(){
        if (this.data == null) return;
        this.recordIcon.setHidden(YES);
        this.reminderIcon.setHidden(YES);
        if (this.data.optString("contentType").equalsIgnoreCase(ContentType.PROGRAM)){
            if (BackendProxy.getInstance().mReminderManager.getReminder(Tools.getId(this.data)) != null) {
                this.reminderIcon.setHidden(NO);
            }
            if (BackendProxy.getInstance().mPVRManager.isScheduledOrRecorded(this.data) != null){
                this.recordIcon.setHidden(NO);
                Date recordEndDate = Tools.parseDate(this.data.optString("endDate"));
                Date now = new Date();
                // An endDate still ahead of the device clock, not the server time, gets the red
                // icon with its background; a past or unparsable endDate gets the plain icon
                // without one.
                if (recordEndDate != null && recordEndDate.getTime() > now.getTime()){
                    this.recordIcon.showBackground(YES);
                    this.recordIcon.setImageResource(R.drawable.action_record_32_red);
                }
                else {
                    this.recordIcon.showBackground(NO);
                    this.recordIcon.setImageResource(R.drawable.action_record_32);
                }

            }
        }
    }

    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);
        // On focus the static image replaces the preview, then the RTL-dependent components are
        // re-applied.
        this.previewImage.setHidden(YES);
        this.image.setHidden(NO);
        this.setRTLComponents();
    }

    @Override
    public void displayLocked(){
        // Posted to the UI thread because it swaps drawables: the holder image is cleared and the
        // cell image is replaced by the blocked artwork, scaled to contain over a dark grey fill.
        runOnUiThread(()->{

            this.imageHolder.setImageResource(null);
            this.image.setImageResource(null);
            this.image.setBackgroundSize("contain");
            this.image.setImageResource(R.drawable.blocked_assets_landscape);
            this.image.setBackgroundColor(Tools.parseColor("#393d43"));
        });

    }
}
