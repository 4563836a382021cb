package com.pelvelin;

import static com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.events.BusEventSetActionBarCounter;
import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.model.SlideMenuItem;
import com.galbeto.sdk.ui.fragment.ContactUsFragment;
import com.galbeto.sdk.ui.fragment.child.SettingsListFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SendMailAction;

public class LeftMenuTest extends AppTestCase {

    /** Signs in on the stand-in server as another device would, runs the actions and signs out. */
    static String asMember(String email, tn.phoenix.api.actions.ServerAction... actions) throws Exception {
        new LoginAction(email, PASSWORD).execute();
        ProfileAction own = new ProfileAction(null);
        own.execute();
        for (tn.phoenix.api.actions.ServerAction action : actions) {
            action.execute();
            assertTrue(String.valueOf(action.getResponse()), action.isSuccess());
        }
        new LogoutAction().execute();
        return own.getResponse().getData().getId();
    }

    /**
     * AppTestCase drops the singletons after Robolectric has built the application, so the
     * managers that onCreate built listen on the dropped NetworkManager and EventBus: build them
     * again, as a new process would.
     */
    @org.junit.Before
    public void newProcessManagers() {
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
    }

    private ListView menu() {
        return findList(view(R.id.left_menu_drawer));
    }

    private List<LeftMenuItemType> types() {
        List<LeftMenuItemType> types = new ArrayList<LeftMenuItemType>();
        for (int i = 0; i < menu().getAdapter().getCount(); i++) {
            types.add(((SlideMenuItem) menu().getAdapter().getItem(i)).getType());
        }
        return types;
    }

    @Test
    public void drawerListsOpensAndMarksScreensWithCounters() throws Exception {
        newMember("lena_m", "lena@test.org", "female", "male", 28, "London");
        newMember("max_p", "max@test.org", "male", "female", 31, "London");
        String lena = asMember("lena@test.org");
        asMember("max@test.org", new SendMailAction(lena, "hi", "Hello Lena"));

        start();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
        logIn("lena@test.org");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
        activity.openLeftMenu();
        settle();
        assertEquals(Arrays.asList(SEARCH, NEAR_ME, COMMUNICATIONS, ACTIVITIES, MATCHES, LIKE_OR_NOT, FAVORITES,
                PROFILE, SETTINGS, FEEDBACK), types());
        assertEquals("lena_m", ((TextView) view(R.id.side_menu_header_name)).getText().toString());
        assertEquals(0, menu().getCheckedItemPosition());
        View mailRow = menu().getAdapter().getView(2, null, menu());
        assertEquals("1", ((TextView) mailRow.findViewById(R.id.menu_item_counter)).getText().toString());
        assertTrue(app().getEventBus().getStickyEvent(BusEventSetActionBarCounter.class) != null);

        openMenu(SETTINGS);
        assertTrue(String.valueOf(content()), content() instanceof SettingsListFragment);
        assertEquals(8, menu().getCheckedItemPosition());
        openMenu(FEEDBACK);
        assertTrue(String.valueOf(content()), content() instanceof ContactUsFragment);
        assertEquals(9, menu().getCheckedItemPosition());
    }
}
