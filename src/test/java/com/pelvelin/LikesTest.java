package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.LikeOrNotFragment;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.data.User;

public class LikesTest extends AppTestCase {

    /** Registers a member with one photo (when asked) who likes the given members; returns its id. */
    private static String member(String name, String gender, String lookingFor, boolean photo, String... likes)
            throws Exception {
        newMember(name, name + "@test.org", gender, lookingFor, 30, "London");
        new LoginAction(name + "@test.org", PASSWORD).execute();
        if (photo) {
            File file = File.createTempFile(name, ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            new UploadPhotoAction(Uri.fromFile(file).toString()).execute();
        }
        for (String id : likes) {
            new AddUserLikeAction(id).execute();
        }
        ProfileAction profile = new ProfileAction(null);
        profile.execute();
        new LogoutAction().execute();
        return profile.getResponse().getData().getId();
    }

    private static List<String> names(List<? extends User> users) {
        List<String> names = new ArrayList<String>();
        for (User user : users) {
            names.add(user.getLogin());
        }
        return names;
    }

    @Test
    public void likeOrNot() throws Exception {
        String me = member("pete_l", "male", "female", true);
        member("ann_l", "female", "male", true, me);
        member("bea_l", "female", "male", true, me);
        member("cat_l", "female", "male", false, me);
        logIn("pete_l@test.org");
        openMenu(LeftMenuItemType.LIKE_OR_NOT);
        assertTrue(String.valueOf(content()), content() instanceof LikeOrNotFragment);
        assertEquals("1/1", ((android.widget.TextView) view(R.id.photos_counter)).getText().toString());

        click(R.id.like_or_not_button_like);
        click(R.id.like_or_not_button_skip);
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        MatchesAction matches = new MatchesAction();
        matches.execute();
        assertEquals(List.of("ann_l"), names(matches.getResponse().getData()));
    }
}
