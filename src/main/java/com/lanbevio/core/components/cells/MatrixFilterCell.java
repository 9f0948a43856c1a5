/*
 * Draws a rounded filter chip: an image view holding a centred label, with 15dp side padding and a
 * 20dp radius. setData chooses a title, and focus and selection changes repaint the background.
 * The background puts focus first, then selection, then transparent. recycle clears the text and
 * detaches the chip.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.model.ContentModel;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;

import org.json.JSONObject;

public class MatrixFilterCell extends UIImageView {
    UILabel text;

    public MatrixFilterCell(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        reuseIdentifier = "MatrixFilterCell";

        text = new UILabel(context);
        addView(text);

        text.setFont(15, "#fafafa", "center");
        // WRAP_CONTENT, so the label sizes to its text and stays centred.
        text.setFrame(0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Padding of 15dp left and right and 3dp top and bottom around the label sets the chip's
        // size.
        setPadding(dpToPx(15), dpToPx(3), dpToPx(15), dpToPx(3));
        setBorderRadius(dpToPx(20));

        return this;
    }


    public void setupViewStyle() {
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        this.data = data;
        // The title defaults to categoryName. When "localization" exists the localized "name" is
        // used, and if that is empty it falls back to categoryName. The first letter is then
        // capitalized, so {"categoryName":"sports"} shows "Sports".
        String title = this.data.optString("categoryName");

        if (this.data.has("localization")) {
            title = Tools.get(this.data, "name", "");
        }
        if (Tools.isNullOrEmpty(title)) {
            title = this.data.optString("categoryName");
        }
        title = ContentModel.capitalizeFirstLetter(title);
        text.setText(title);

    }


    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);
        setRelevantBackground();

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Stored before the repaint because setRelevantBackground reads selected.
        this.selected = selected;
        setRelevantBackground();
    }

    /**
     * Focused draws a top-to-bottom gradient from #6AB6FF to #3379D9. Selected draws a #3379d9
     * border with a 20dp radius, and otherwise the background is transparent. The work runs
     * through runOnUiThread.
     */
    public void setRelevantBackground() {
        runOnUiThread(() -> {
            if (focused) {
                int gradentColors[] = {Tools.parseColor("#6AB6FF", true), Tools.parseColor("#3379D9", true)};
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, gradentColors);
                setBackground(gd);
            } else if (selected) {
                setBorderRadius(dpToPx(1), Tools.parseColor("#3379d9"), dpToPx(20),0);
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }
        });

    }

    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);
        setRelevantBackground();
    }


    @Override
    public void recycle() {
        super.recycle();
        // Clearing the text and detaching run together on the UI thread after the base recycle.
        runOnUiThread(() -> {
            text.setText("");
            removeFromParent();
        });
    }


}
