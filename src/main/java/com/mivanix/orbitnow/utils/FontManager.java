/*
 * Maps integer font codes to typefaces loaded from the app's assets. The static block fills a
 * table of asset paths, one per code. loadFonts creates one Typeface for each path and then raises
 * the loaded flag. apply and getTypeFace look a code up in that table. loadFonts must run once
 * with a context before any lookup, because until then apply does nothing and getTypeFace returns
 * null. getArabicFontRelatedTo turns a code from the first group into a code from the last group,
 * which callers then pass back into the lookups.
 */
package com.mivanix.orbitnow.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class FontManager {

	/**
	 * Each constant is an index into both fontPath and fonts, so valid codes run from 0 to 29, and
	 * a new constant needs a path at the same index.
	 */
	public static final int POP_BLACK = 0;
	public static final int POP_BLACK_ITALIC = 1;

	public static final int POP_BOLD = 2;
	public static final int POP_BOLD_ITALIC = 3;

	public static final int POP_EXTRA_BOLD = 4;
	public static final int POP_EXTRA_BOLD_ITALIC = 5;

	public static final int POP_LIGHT = 6;
	public static final int POP_LIGHT_ITALIC = 7;

	public static final int POP_EXTRA_LIGHT = 8;
	public static final int POP_EXTRA_LIGHT_ITALIC = 9;

	public static final int POP_ITALIC = 10;

	public static final int POP_MEDIUM = 11;
	public static final int POP_MEDIUM_ITALIC = 12;

	public static final int POP_REGULAR = 13;

	public static final int POP_SEMI_BOLD = 14;
	public static final int POP_SEMI_BOLD_ITALIC = 15;

	public static final int POP_THIN = 16;
	public static final int POP_THIN_ITALIC = 17;

	public static final int QUICKSAND_BOLD = 18;
	public static final int QUICKSAND_LIGHT = 19;
	public static final int QUICKSAND_MEDIUM = 20;
	public static final int QUICKSAND_REGULAR = 21;
	public static final int QUICKSAND_SEMI_BOLD = 22;

	public static final int TAJAWAL_TEXT_BLACK = 23;
	public static final int TAJAWAL_TEXT_BOLD = 24;
	public static final int TAJAWAL_TEXT_EXTRA_BOLD = 25;
	public static final int TAJAWAL_TEXT_EXTRA_LIGHT = 26;
	public static final int TAJAWAL_TEXT_LIGHT = 27;
	public static final int TAJAWAL_TEXT_MEDIUM = 28;
	public static final int TAJAWAL_TEXT_REGULAR = 29;

	private static final int NUM_OF_CUSTOM_FONTS = 31;

	/**
	 * Stays false until loadFonts has finished its loop, so the lookups return early instead of
	 * reading a null array.
	 */
	private static boolean fontsLoaded = false;

	/**
	 * The array length, 30, decides how many typefaces loadFonts creates, and the code constants
	 * are the indexes into it.
	 */
	private static final String fontPath[] = new String[30];
	static {
		fontPath[0] = "fonts/English/Poppins/Poppins-Black.ttf";
		fontPath[1] = "fonts/English/Poppins/Poppins-BlackItalic.ttf";
		fontPath[2] = "fonts/English/Poppins/Poppins-Bold.ttf";
		fontPath[3] = "fonts/English/Poppins/Poppins-BoldItalic.ttf";
		fontPath[4] = "fonts/English/Poppins/Poppins-ExtraBold.ttf";
		fontPath[5] = "fonts/English/Poppins/Poppins-ExtraBoldItalic.ttf";
		fontPath[6] = "fonts/English/Poppins/Poppins-Light.ttf";
		fontPath[7] = "fonts/English/Poppins/Poppins-LightItalic.ttf";
		fontPath[8] = "fonts/English/Poppins/Poppins-ExtraLight.ttf";
		fontPath[9] = "fonts/English/Poppins/Poppins-ExtraLightItalic.ttf";
		fontPath[10] = "fonts/English/Poppins/Poppins-Italic.ttf";
		fontPath[11] = "fonts/English/Poppins/Poppins-Medium.ttf";
		fontPath[12] = "fonts/English/Poppins/Poppins-MediumItalic.ttf";
		fontPath[13] = "fonts/English/Poppins/Poppins-Regular.ttf";
		fontPath[14] = "fonts/English/Poppins/Poppins-SemiBold.ttf";
		fontPath[15] = "fonts/English/Poppins/Poppins-SemiBoldItalic.ttf";
		fontPath[16] = "fonts/English/Poppins/Poppins-Thin.ttf";
		fontPath[17] = "fonts/English/Poppins/Poppins-ThinItalic.ttf";

		fontPath[18] = "fonts/English/Quicksand/Quicksand-Bold.ttf";
		fontPath[19] = "fonts/English/Quicksand/Quicksand-Light.ttf";
		fontPath[20] = "fonts/English/Quicksand/Quicksand-Medium.ttf";
		fontPath[21] = "fonts/English/Quicksand/Quicksand-Regular.ttf";
		fontPath[22] = "fonts/English/Quicksand/Quicksand-SemiBold.ttf";

		fontPath[23] = "fonts/Arabic/Tajawal/Tajawal-Black.ttf";
		fontPath[24] = "fonts/Arabic/Tajawal/Tajawal-Bold.ttf";
		fontPath[25] = "fonts/Arabic/Tajawal/Tajawal-ExtraBold.ttf";
		fontPath[26] = "fonts/Arabic/Tajawal/Tajawal-ExtraLight.ttf";
		fontPath[27] = "fonts/Arabic/Tajawal/Tajawal-Light.ttf";
		fontPath[28] = "fonts/Arabic/Tajawal/Tajawal-Medium.ttf";
		fontPath[29] = "fonts/Arabic/Tajawal/Tajawal-Regular.ttf";

	}

	private static Typeface fonts[] = null;

	/**
	 * Before loadFonts this does nothing, and a code outside 0 to 29 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void apply(TextView txtV, int font) {
		if (!fontsLoaded) return;
		txtV.setTypeface(fonts[font]);
	}

	public static void apply(EditText etext, int font) {
		if (!fontsLoaded) return;
		etext.setTypeface(fonts[font]);
	}

	/**
	 * Every path is loaded up front. The flag is set only after the whole loop completes, so a
	 * failure partway through leaves the lookups disabled. Calling this again rebuilds the entire
	 * array.
	 */
	public static void loadFonts(Context context) {
		fonts = new Typeface[fontPath.length];
		for (int i = 0; i < fontPath.length; i++) {
			fonts[i] = Typeface.createFromAsset(context.getAssets(), fontPath[i]);
		}
		fontsLoaded = true;
	}

	/**
	 * Returns null before loadFonts has run, so callers must cope with having no typeface.
	 */
	public static Typeface getTypeFace(int font) {
		if (!fontsLoaded) return null;
		return fonts[font];
	}

	/**
	 * Only two codes have a specific match. POP_BOLD (2) gives TAJAWAL_TEXT_BOLD (24), and
	 * POP_SEMI_BOLD (14) gives TAJAWAL_TEXT_MEDIUM (28). Every other input, including codes that
	 * are not valid, falls through to TAJAWAL_TEXT_REGULAR (29).
	 */
	public static int getArabicFontRelatedTo(int englishFont) {
		switch (englishFont) {

			case POP_BOLD:
				return TAJAWAL_TEXT_BOLD;

			case POP_SEMI_BOLD:
				return TAJAWAL_TEXT_MEDIUM;

			default:
				return TAJAWAL_TEXT_REGULAR;

		}
	}

}
