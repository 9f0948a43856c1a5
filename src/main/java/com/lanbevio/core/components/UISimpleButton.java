/*
 * A focusable button made of a single label centred in a frame: text colour, gravity and margins
 * can be changed, and focus swaps the background between a top-to-bottom two-colour gradient and
 * transparent. init builds the label before calling the parent init. Every setter that casts the
 * label's layout params therefore relies on the FrameLayout params installed there. setText
 * updates both the parent's stored text and the label.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.Tools;

/**
 * @brief This class contains default implementation for any button
 * @see UIComponent
 */
public class UISimpleButton extends UIComponent {

	protected int			mMarginStart = 0;

	protected UILabel		mLabel;

	/**
	 * Gradient stops for the focused background: the top colour first, then the bottom colour.
	 */
	protected int[]	mFocusColors 		= new int[]{ Tools.parseColor("#6AB6FF", true), Tools.parseColor("#3379D9", true) };

	protected int			mFocusColor = Color.RED;

	/**
	 * Starts as white in init and is kept in step with the label by both setTextColor overloads.
	 */
	public	int				mTextColor;

	public interface	OnClickListener {
		void onClick(UIComponent cc);
	}

	public UISimpleButton(Context ctx) {
		super(ctx);
	}

	/**
	 * The label gets wrap-content FrameLayout params centred in the button; the gravity and margin
	 * setters later cast and edit these params.
	 */
	protected UIComponent init(Context context) {
		mTextColor = Color.WHITE;

		UILabel lbl = new UILabel(context);
		mLabel = lbl;
		addView(lbl);
		lbl.setTextColor(mTextColor);
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fp.gravity = Gravity.CENTER;
		lbl.setLayoutParams(fp);
		lbl.setText("");

		return super.init(context);
	}

	protected	void	setLabelMarginStart(int start) {
		mMarginStart = start;
	}

	/**
	 * Overwrites all four label margins and keeps only the right one, so a left margin set by
	 * setTextGravity(int, int) goes back to zero.
	 */
	protected void setMarginEnd(int pos) {
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)mLabel.getLayoutParams();
		fp.setMargins(0, 0, pos, 0);
		mLabel.setLayoutParams(fp);
	}

	public void	setTextColor(int color){
		mTextColor = color;
		mLabel.setTextColor(color);
	}

	/**
	 * If parsing throws, the exception is swallowed and the passed default becomes the colour.
	 */
	public	void	setTextColor(String color, int defaultColor){
		try {
			defaultColor	= Tools.parseColor(color);
		} catch (Exception ignore){}
		mTextColor = defaultColor;
		mLabel.setTextColor(defaultColor);
	}

	public	void	setTextGravity(int gravity) {
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mLabel.getLayoutParams();
		fp.gravity = gravity;
		mLabel.setLayoutParams(fp);
	}

	/**
	 * Sets gravity and a left margin together; the top, right and bottom margins are zeroed.
	 */
	public	void	setTextGravity(int gravity, int marginStart) {
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mLabel.getLayoutParams();
		fp.gravity = gravity;
		fp.setMargins(marginStart, 0, 0, 0);
		mLabel.setLayoutParams(fp);
	}

	/**
	 * Reads the text from the label's inner view, not the value stored by super.setText.
	 */
	public String getText() {
		return mLabel.getLabel().getText().toString();
	}

	public UILabel getLabel() {
		return mLabel;
	}

	public void setText(String text) {
		super.setText(text);
		mLabel.setText(text);
	}

	/**
	 * A null or empty string keeps defaultColor; unlike setTextColor(String, int), no exception
	 * from parsing is caught here.
	 */
	public	void	setFocusColor(String color,int defaultColor){
		mFocusColor = defaultColor;
		if ((color != null) && !color.isEmpty()) {
			mFocusColor = Tools.parseColor(color);
		}

	}

	@Override
	public void focusIn(KeyEvent event) {
		super.focusIn(event);
		// A new gradient is built from mFocusColors on every focus gain.
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, mFocusColors);
		setBackground(gd);
	}

	@Override
	public void focusOut(KeyEvent event) {
		super.focusOut(event);
		setBackgroundColor(Color.TRANSPARENT);
	}
}
