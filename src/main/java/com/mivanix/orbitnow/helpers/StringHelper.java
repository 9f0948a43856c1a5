/*
 * Sets HTML-formatted text on a TextView; a null view is ignored and null text shows as empty.
 */
package com.mivanix.orbitnow.helpers;

import android.text.Html;
import android.widget.TextView;

public class StringHelper {

    public static void setFormattedHtmlText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }
}
