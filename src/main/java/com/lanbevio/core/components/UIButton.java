/*
 * Rounded-rectangle button that paints a full-size ImageView, placed beneath its existing
 * children, with GradientDrawable skins. init builds the normal and focus drawables and applies a
 * white-and-black default through setSkinColor. The later setSkin* and setRadius calls edit those
 * drawables and the inherited mLabel in place, so they need init to have run.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UIButton extends UISimpleButton {
	/**
	 * Drawable put on mBackground by init; it starts with a transparent fill, so only its 1dp
	 * stroke shows until setSkinBorderColor fills it.
	 */
	private GradientDrawable normalState;
	private GradientDrawable focusState;
	private int mColor;
	private int mColorDown;
	private final long mLastClickTime = 0;

	/**
	 * A normal button that always has a background
	 * @param context The activity/context for graphics and utilities
	 */
	public UIButton(Context context) {
		super(context);
	}
	
	
	/**
	 * Holds the skin drawable and fills this button; added at child index 0 so it draws under
	 * every child already present.
	 */
	private ImageView mBackground;
	
	/**
	 * Inner init for state set and components
	 */
	@Override
	protected UIComponent init(Context context) {
		super.init(context);
		
		mBackground = new ImageView(context);
		addView(mBackground,0);
		
		FrameLayout.LayoutParams background_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		mBackground.setLayoutParams(background_lp);
		
		//Default Theme
		normalState = new GradientDrawable();
		normalState.setShape(GradientDrawable.RECTANGLE);
		// Corners are 35dp here, converted with dpToPx, whereas setRadius takes a raw pixel value.
		normalState.setCornerRadius(dpToPx(35));
		normalState.setColor(Color.TRANSPARENT);
		mBackground.setImageDrawable(normalState);
		
		focusState = new GradientDrawable();
		focusState.setShape(GradientDrawable.RECTANGLE);
		focusState.setCornerRadius(dpToPx(35));
		mBackground.setImageDrawable(normalState);
		
		setSkinColor(Color.WHITE, Color.BLACK);
		layoutViews();
		
		return this;
	}
	@Override
	public void layoutViews(){
		
		FrameLayout.LayoutParams frame_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		frame_lp.gravity = Gravity.CENTER;
	}
	@Override
	public void setSkinTheme() {
		super.setSkinTheme();
	}

	@Override
	public void updateUI() {
		super.updateUI();
	}
	
	/**
	 * One colour drives both strokes, the focus fill and the label text, while normalState keeps
	 * its existing fill, transparent after init. E.g. setSkinColor(WHITE, BLACK) leaves mColor
	 * WHITE and mColorDown BLACK.
	 */
	public void setSkinColor(int normal, int pressed){
		
		normalState.setStroke(dpToPx(1), normal);
		focusState.setColor(normal);
		focusState.setStroke(dpToPx(1), normal);
		mLabel.setTextColor(normal);
		mColorDown = pressed;
		mColor = normal;
	}
	
	public void setSkinBorderColor(int background, int backgroundPressed, int borderPressed,int text){
		
		normalState.setColor(background);
		normalState.setStroke(dpToPx(1), borderPressed);
		focusState.setColor(backgroundPressed);
		focusState.setStroke(dpToPx(1), borderPressed);
		mLabel.setTextColor(text);
		mColorDown = background;
		mColor = text;
	}
	
	/**
	 * Gives each state its own fill and outline; inverse only ends up in mColorDown.
	 */
	public void setSkinBorderColor(int background, int backgroundPressed, int border, int borderPressed,int text,int inverse){
		
		normalState.setColor(background);
		normalState.setStroke(dpToPx(1), border);
		focusState.setColor(backgroundPressed);
		focusState.setStroke(dpToPx(1), borderPressed);
		mLabel.setTextColor(text);
		mColorDown = inverse;
		mColor = text;
	}
	
	public void applyFont(int typeface, int size, int color){
		applyFont(mLabel.getLabel(),typeface,size,color);
		
	}
	
	/**
	 * Only records the colours; the label's text colour is not changed here.
	 */
	public void setTextSkinColor(int colorNormal, int colorDown){
		mColor = colorNormal;
		mColorDown = colorDown;
	}
	/**
	 * Applies the same raw pixel radius to both states, with no dp conversion.
	 */
	public void setRadius(int radius){
		normalState.setCornerRadius(radius);
		focusState.setCornerRadius(radius);
	}
}
