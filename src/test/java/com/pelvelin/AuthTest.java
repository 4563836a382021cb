package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.fragment.FavoritesFragment;
import com.pelvelin.ui.fragment.SearchFragmentMain;

import org.junit.Test;

public class AuthTest extends AppTestCase {

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        logIn("kevin@test.org");
        assertTrue(app().getNetworkManager().isLoggedIn());
        assertTrue(String.valueOf(content()), content() instanceof SearchFragmentMain);
        assertEquals("kevin_t", app().getUserManager().getCurrentUser().getVCard().getScreenName());
        openMenu(LeftMenuItemType.FAVORITES);
        assertTrue(String.valueOf(content()), content() instanceof FavoritesFragment);
    }
}
