/*
 * Image button whose icon sits inside a background view styled by a shared GradientDrawable, plus
 * a label created lazily on the first setText or setTitleLabel. displayGradient and setDisplay
 * restyle that drawable in place. The layoutLabelTo* methods rebuild FrameLayout params to put the
 * label beside, below or over the icon, and each lays out nothing while the label is null, so text
 * must be set first. Touch callbacks dim and restore icon and label.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UIImageButton extends UIComponent{
	
	/**
	 * Null until initLabel runs; showText, hideText, applyFont, setSingleLine and
	 * setDisabledAndNoIcon dereference it unchecked, so text must be set before calling them.
	 */
	protected UILabel mLabel;
	/**
	 * Child of mIconBackground rather than of this view, so its gravity and margins are relative
	 * to that background.
	 */
	protected ImageView mIcon;
	private UIImageView mIconBackground;
	protected int mNormalImage;
	protected int mFocusedImage;
	/**
	 * Set false in init and flipped only by enableTapListener; it is separate from the view's
	 * enabled state.
	 */
	public Boolean bDisabled ;
	private final long mLastClickTime = 0;
	private Rect mRect;
	public GradientDrawable mGradient;
	
	/**
	 * Image button with an optional label
	 * @param context The activity/context for graphics and utilities
	 */
	public UIImageButton(Context context) {
		super(context);
	}
	
	
	@Override
	protected UIComponent init(Context context) {
		super.init(context);
		bDisabled = false;
		
		mIconBackground = new UIImageView(context);
		
		addView(mIconBackground);
		
		mGradient = new GradientDrawable();
		mIconBackground.setBackground(mGradient);
		mIcon = new ImageView(mContext);
		mIconBackground.addView(mIcon);
		// The icon starts out filling its background view, centred; setDisplay and the
		// layoutLabelTo* methods later swap in new params.
		setImageSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		
		return this;
	}

	
	public void setImageSize(int width, int height, int gravity){
		
		FrameLayout.LayoutParams icon_lp = new FrameLayout.LayoutParams(width, height); 
		icon_lp.gravity = gravity;
		mIcon.setLayoutParams(icon_lp);

	}
	
	/**
	 * The normal image is shown immediately; the focused id is only stored.
	 */
	public void setStates(int normal, int focused){
		mNormalImage = normal;
		mFocusedImage = focused;
		mIcon.setImageResource(normal);
		
		
	}



	
	public void setTitleLabel(String val) {
		initLabel(val);
	}
	
	/**
	 * Creates and adds the label only on the first call; every call re-applies the font and sets
	 * the text. Kids mode passes 20 as the typeface argument instead of 13, both at size 16 in
	 * orbit_white.
	 */
	public void initLabel(String val){
		//Label
		if(mLabel == null){
			mLabel = new UILabel(getContext());
			addView(mLabel);
		}
		if(isKids()){
			applyFont(20,16, getColor("orbit_white"));
		}else{
			applyFont(13,16, getColor("orbit_white"));
		}
		mLabel.setText(val);
	}
	/**
	 * Once a label exists only its text changes, so the font set by initLabel or applyFont is
	 * kept.
	 */
	public void setText(String val) {
		
		if(mLabel!=null)
			mLabel.setText(val);
		else
		initLabel(val);
	}
	
	public void showText(){
		mLabel.show();

	}
	public void hideText(){
		mLabel.hide();
	}
	public void applyFont(int typeface, int size, int color){
		applyFont(mLabel.getLabel(),typeface,size,color);
		
	}
	
	/**
	 * Places the label to the left of the icon
	 * @param edgePaddingPlusWidth Padding + Icon width/height (square)
	 * @param icongap icongap to the right
	 */
	public void layoutLabelToLeft(int edgePaddingPlusWidth, int icongap){
		layoutLabelToLeft(edgePaddingPlusWidth,icongap,0);
	}
	
	public void layoutLabelToLeft(int edgePaddingPlusWidth, int icongap, int labelgap){
		layoutLabelToLeft(edgePaddingPlusWidth,icongap,labelgap,false);
	}
	
	/**
	 * The label sits labelgap from the start edge and the icon follows it. measure(0, 0) passes
	 * UNSPECIFIED specs, giving the label's natural width before any layout pass. E.g. labelgap 8,
	 * label width 60 and icongap 4 put the icon's start margin at 72.
	 */
	public void layoutLabelToLeft(int edgePaddingPlusWidth, int icongap, int labelgap,boolean rotateIcon){
		if(mLabel!=null){
			FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT); 

			
			label_lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			

			label_lp.setMarginStart(labelgap);
			label_lp.setMarginEnd(labelgap+icongap);
			
			
			mLabel.setLayoutParams(label_lp);
			mLabel.measure(0, 0);
			int labelWidth = mLabel.getMeasuredWidth();
			FrameLayout.LayoutParams icon_lp = new FrameLayout.LayoutParams(edgePaddingPlusWidth, edgePaddingPlusWidth); 
			icon_lp.setMarginStart(labelgap+labelWidth+icongap);
			icon_lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			mIcon.setLayoutParams(icon_lp);
			
			if(rotateIcon){
				mIcon.setScaleX(-1);
			}
		
		}
		
	}
	
	/**
	 * Places the label to the right of the icon
	 * @param edgePaddingPlusWidth Icon width/height (square)
	 * @param leftmargin margin before the icon
	 * @param endMargin gap between the icon and the label
	 */
	public void layoutLabelToRight(int edgePaddingPlusWidth, int leftmargin, int endMargin){
		// Ends up with rightmargin 0 and rotateIcon true, so this form mirrors the icon.
		layoutLabelToRight(edgePaddingPlusWidth,leftmargin, endMargin, 0);
	}
	
	public void layoutLabelToRight(int edgePaddingPlusWidth, int leftmargin, int endMargin, int rightmargin){
		layoutLabelToRight(edgePaddingPlusWidth,leftmargin, endMargin, rightmargin, true);
	}
	
	public void layoutLabelToRight(int edgePaddingPlusWidth, int leftmargin, int endMargin, boolean rotateIcon){
		layoutLabelToRight(edgePaddingPlusWidth,leftmargin, endMargin, 0, rotateIcon);
	}
	/**
	 * The icon sits leftmargin from the start edge and the label begins after the icon and the
	 * gap: leftmargin 10, icon 24 and endMargin 6 give the label a start margin of 40.
	 */
	public void layoutLabelToRight(int edgePaddingPlusWidth, int leftmargin, int endMargin, int rightmargin,boolean rotateIcon){
		if(mLabel!=null){
			FrameLayout.LayoutParams icon_lp = new FrameLayout.LayoutParams(edgePaddingPlusWidth, edgePaddingPlusWidth); 
			icon_lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;	
			icon_lp.setMarginStart(leftmargin);
			mIcon.setLayoutParams(icon_lp);
			
			if(rotateIcon){
				mIcon.setScaleX(-1);
			}
			
			FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT); 
			label_lp.setMarginStart(leftmargin+edgePaddingPlusWidth+endMargin);
			label_lp.setMarginEnd(rightmargin);
			label_lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			mLabel.setLayoutParams(label_lp);
			
		}
		
	}
	
	

	/**
	 * Places the label to the center of the icon
	 * @param widthplusMargin Icon width/height (square)
	 * @param iconMarginStart start margin of the icon
	 * @param top_padding top margin of the label
	 */
	public void layoutLabelToCenter(int widthplusMargin, int iconMarginStart,int top_padding){
		if(mIcon!=null&&mLabel!=null){
			
			FrameLayout.LayoutParams icon_lp = new FrameLayout.LayoutParams(widthplusMargin, widthplusMargin); 
			icon_lp.gravity = Gravity.CENTER;	
			icon_lp.setMarginStart(iconMarginStart);
			mIcon.setLayoutParams(icon_lp);
			
			FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
			label_lp.gravity = Gravity.CENTER;
			label_lp.topMargin = top_padding;
			mLabel.setLayoutParams(label_lp);
			mLabel.setTextGravity(Gravity.CENTER);
			
			
		}
		
	}

	/**
	 * This form mirrors the icon, while the three-int form does not.
	 */
	public void layoutLabelToBottom(int edgePaddingPlusWidth, int topMargin){
		layoutLabelToBottom(edgePaddingPlusWidth, topMargin,0, true);
	}
	
	public void layoutLabelToBottom(int edgePaddingPlusWidth, int topMargin,int icon_label_gap){
		layoutLabelToBottom(edgePaddingPlusWidth, topMargin,icon_label_gap, false);
	}
	
	
	
	/**
	 * Places the label to the bottom of the icon
	 * @param edgePaddingPlusWidth Icon width/height (square)
	 * @param topmargin top margin of the icon
	 * @param icon_label_gap gap between the icon and the label
	 */
	public void layoutLabelToBottom(int edgePaddingPlusWidth, int topmargin, int icon_label_gap,boolean rotateIcon){
		if(mLabel!=null){
			
			
			FrameLayout.LayoutParams icon_lp = new FrameLayout.LayoutParams(edgePaddingPlusWidth, edgePaddingPlusWidth); 
			icon_lp.topMargin =topmargin;
			icon_lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;	
			mIcon.setLayoutParams(icon_lp);
			if(rotateIcon){
				mIcon.setScaleX(-1);
			}
			
			FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT); 
			label_lp.topMargin = topmargin+edgePaddingPlusWidth+icon_label_gap;
			label_lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			mLabel.setLayoutParams(label_lp);
			
			
		}
	}
	/**
	 * Keeps the label's current params and overwrites only its end margin, using the icon's
	 * unconstrained measured width plus 2dp.
	 */
	public void keepLabelAwayFromIcon(){
		if(mLabel!=null&&mIcon!=null){
			
			mIcon.measure(0, 0);
			int iconWidth = mIcon.getMeasuredWidth();
			FrameLayout.LayoutParams label_lp = (FrameLayout.LayoutParams) mLabel.getLayoutParams();
			label_lp.setMarginEnd(iconWidth + dpToPx(2));
			mLabel.setLayoutParams(label_lp);
			
			
		}
	}
	/**
	 * Same stacking as the four-argument form, but the label gets a fixed labelWidth by
	 * labelHeight instead of wrap-content width and full height.
	 */
	public void layoutLabelToBottom(int edgePaddingPlusWidth, int topmargin, int icon_label_gap, int labelWidth, int labelHeight, boolean rotateIcon){
		if(mLabel!=null){
			
			
			FrameLayout.LayoutParams icon_lp = new FrameLayout.LayoutParams(edgePaddingPlusWidth, edgePaddingPlusWidth); 
			icon_lp.topMargin =topmargin;
			icon_lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;	
			mIcon.setLayoutParams(icon_lp);
			if(rotateIcon){
				mIcon.setScaleX(-1);
			}
			
			FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(labelWidth,labelHeight); 
			label_lp.topMargin = topmargin+edgePaddingPlusWidth+icon_label_gap;
			label_lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			mLabel.setLayoutParams(label_lp);
			
			
		}
	}

	/**
	 * The label fills this view minus the four margins, with its text vertically centred; the
	 * dark_grey_80 rounded background is set on this view even when there is no label.
	 */
	public void layoutLabelToCenterNoIcon(int topMargin, int bottomMargin, int left, int right){
		
		if(mLabel!=null){
			FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT); 

			
			label_lp.gravity = Gravity.CENTER;
			

			label_lp.setMarginStart(left);
			label_lp.setMarginEnd(right);
			label_lp.topMargin = topMargin;
			label_lp.bottomMargin = bottomMargin;
			mLabel.setLayoutParams(label_lp);
			mLabel.setTextGravity(Gravity.CENTER_VERTICAL);
			
			
		}
		
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(getColor("dark_grey_80"));
		gradientDrawable.setCornerRadius(dpToPx(20));
		setBackground(gradientDrawable); 
	}
	
	/**
	 * The start margin is the icon's current width plus start plus 16dp; getWidth is 0 until the
	 * icon has been laid out, so an early call yields only start + 16dp. Nothing changes without a
	 * label or existing params.
	 */
	public void setLabelLayoutParams(int top, int bottom,int start, int end){
		if(mLabel!=null){
			FrameLayout.LayoutParams label_lp = (FrameLayout.LayoutParams) mLabel.getLayoutParams();
			if (label_lp!=null){
				label_lp.setMargins(getIcon().getWidth()+start+dpToPx(16), top, end, bottom);
				mLabel.setLayoutParams(label_lp);
			}
		}
	}
	
	public void displayGradient(int color, int strokeColor, int strokeWidth,  int cornerRadius){
		mGradient.setColor(color);
		mGradient.setStroke(strokeWidth,strokeColor);
		mGradient.setCornerRadius(cornerRadius);
	}
	
	public void setDisplay(int backgroundSize,int iconSize, int gradient_color, int stroke_color, int strokeThickness){
		setDisplay(backgroundSize, iconSize, gradient_color, stroke_color, strokeThickness, Gravity.CENTER);
	}
	
	/**
	 * Corner radius (strokeThickness + backgroundSize) / 2 rounds the square background into a
	 * circle: size 40 and stroke 2 give 21. The background is placed in this view by position, and
	 * the icon is centred inside it at iconSize.
	 */
	public void setDisplay(int backgroundSize,int iconSize, int gradient_color, int stroke_color, int strokeThickness, int position){
		mGradient.setColor(gradient_color);
		mGradient.setStroke(strokeThickness, stroke_color);
		mGradient.setCornerRadius((strokeThickness+backgroundSize)/2f);
		FrameLayout.LayoutParams background_lc = new FrameLayout.LayoutParams(backgroundSize, backgroundSize);
		background_lc.gravity = position;
		mIconBackground.setLayoutParams(background_lc);
		
		
		FrameLayout.LayoutParams icon_lc = new FrameLayout.LayoutParams(iconSize, iconSize);
		icon_lc.gravity = Gravity.CENTER;
		mIcon.setLayoutParams(icon_lc);
	}
	
	public void setImageSkin(int color) {
		mIcon.setColorFilter(color);
		
	}
	
	public void setImageBackground(GradientDrawable gradientDrawable) {
		
		mIcon.setBackground(gradientDrawable);
	}
	
	public void setLabelBackground(GradientDrawable gradientDrawable) {
		if(mLabel!=null){
			mLabel.setBackground(gradientDrawable);
		}
	}
	
	/**
	 * Halves icon and label opacity while pressed; onTouchUp restores both to 1.
	 */
	protected void onTouchDown() {
		
		mIcon.setAlpha(.5f);
		if(mLabel!=null)
			mLabel.setAlpha(.5f);
		
	}
	
	protected void onTouchUp() {

		
		mIcon.setAlpha(1);
		if(mLabel!=null)
			mLabel.setAlpha(1);
	}
	
	
	public void setImageResource(int resID){
		mIcon.setImageResource(resID);
	}
	
	public void setImageDrawable(Drawable drawable){
		mIcon.setImageDrawable(drawable);
	}
	
	public ImageView getIcon() {
		
		return mIcon;
	}
	
	/**
	 * Hides the icon with GONE so it takes no space, disables this view, switches its width to
	 * wrap content and pads the label 17dp on each side. This view's layout params and the label
	 * must already exist.
	 */
	public void setDisabledAndNoIcon(){
		
		mIcon.setVisibility(GONE);
		
		this.setEnabled(false);
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		setLayoutParams(params);
		
		FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT); 
		label_lp.setMarginStart(dpToPx(17));
		label_lp.setMarginEnd(dpToPx(17));
		mLabel.setLayoutParams(label_lp);
		
		
	}
	/**
	 * Restores only icon visibility and the enabled flag; the width and label margins set by
	 * setDisabledAndNoIcon stay.
	 */
	public void setEnabledWithIcon(){
		
		mIcon.setVisibility(VISIBLE);
		this.setEnabled(true);
	}
	
	public UILabel getLabel() {
		return mLabel;
	}
	
	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}
	
	public boolean isIconVisible() {
		return mIcon.getVisibility() == VISIBLE;
	}
	
	
	public void enableTapListener(boolean enabled)
	{		
		bDisabled = !enabled;
	}
	
	public void setSingleLine(boolean singleLine) {
		mLabel.setSingleLine(singleLine);
		
	}

	
	
}
