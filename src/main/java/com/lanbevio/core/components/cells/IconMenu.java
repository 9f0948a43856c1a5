/*
 * Draws the header's icon menu: search, messages (with a red indicator) and settings buttons side
 * by side in a horizontal row. Left and right navigation is chained search, messages, settings,
 * and entering the menu always focuses search. DPAD_CENTER hides the header, stores a page
 * descriptor whose id names the button and dispatches OPEN_UNIVERSE. It then marks only that
 * button as selected. A guest pressing messages gets the login popup instead, and the selection is
 * left unchanged.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIIconButton;
import com.lanbevio.core.components.UIIconButtonIndicator;

import org.json.JSONObject;

public class IconMenu extends UIComponent {

    LinearLayout container;
    public UIIconButtonIndicator messages;
    UIIconButton settings;
    UIIconButton search;

    public IconMenu(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        // Raw 350x60 frame without dpToPx; each button gets 350/3 = 116 wide by integer division
        // and 56 high.
        setFrameEx(0, 0, 350, 60);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addSubView(container);


        // Adding order fixes the left-to-right order search, messages, settings, which the
        // neighbor chain below repeats.
        search = new UIIconButton(context);
        container.addView(search);

        messages = new UIIconButtonIndicator(context);
        container.addView(messages);

        settings = new UIIconButton(context);
        container.addView(settings);


        LinearLayout.LayoutParams messagesParams = new LinearLayout.LayoutParams(getFrameWidth() / 3, 56);
        messages.setLayoutParams(messagesParams);
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(getFrameWidth() / 3, 56);
        search.setLayoutParams(searchParams);
        LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams(getFrameWidth() / 3, 56);
        settings.setLayoutParams(settingsParams);

        // A 12x12 badge at x 52 on the top edge of the messages button.
        messages.redIndicator.setFrameEx(52, 0, 12, 12);

        search.setSkin(R.drawable.menu_search);
        messages.setSkin(R.drawable.menu_message);
        settings.setSkin(R.drawable.menu_profile);

        // Each end has a neighbor on one side only, so navigation stops at search and at settings.
        search.defineNeighbors(null, messages, null, null);
        messages.defineNeighbors(search, settings, null, null);
        settings.defineNeighbors(messages, null, null, null);

        // Set to -1 in RTL and 1 otherwise.
        search.setScaleX(MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f);
        settings.setScaleX(MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f);
        messages.setScaleX(MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f);

        return this;
    }

    /**
     * Clears all three selection marks, for callers leaving the pages these buttons open.
     */
    public void resetSelected() {
        search.setSelected(false);
        messages.setSelected(false);
        settings.setSelected(false);
    }


    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);

        // Focus always enters at search, not at the button last used.
        setFocusedComponentWith(search);
    }

    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);
        // Clears the inner focus so no button stays highlighted after leaving the menu.
        setFocusedComponentWith(null);
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent event) {
        boolean handled = super.handleKeyboardEvent(event);

        // Once DPAD_CENTER is pressed the event counts as handled, even when no button matches.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            JSONObject pageInfo = new JSONObject();
            if (focusedComponent.equals(settings)) {
                MyApplication.sharedInstance.hideHeader();
                JSONHelper.put(pageInfo, "id", "settings");
                Utility.instance.setDetailsData(pageInfo);
                Utility.instance.dispatchEventName("OPEN_UNIVERSE");
                search.setSelected(false);
                messages.setSelected(false);
                settings.setSelected(true);
            } else if (focusedComponent.equals(messages)) {
                MyApplication.sharedInstance.hideHeader();
                // Guests get the login popup; the header is already hidden and the selection marks
                // stay as they were.
                if (BackendProxy.getInstance().mContentManager.checkIfGuestBool()) {

                    Utility.instance.dispatchEventName("OPEN_LOGIN_POPUP");
                    return true;
                }
                JSONHelper.put(pageInfo, "id", "messages");

                Utility.instance.setDetailsData(pageInfo);
                Utility.instance.dispatchEventName("OPEN_UNIVERSE");
                search.setSelected(false);
                messages.setSelected(true);
                settings.setSelected(false);
            } else if (focusedComponent.equals(search)) {

                JSONHelper.put(pageInfo, "id", "search");
                Utility.instance.setDetailsData(pageInfo);
                Utility.instance.dispatchEventName("OPEN_UNIVERSE");
                search.setSelected(true);
                messages.setSelected(false);
                settings.setSelected(false);
                MyApplication.sharedInstance.hideHeader();
            }
            return true;
        }
        return handled;
    }

    public void updateTheme() {

    }
}
