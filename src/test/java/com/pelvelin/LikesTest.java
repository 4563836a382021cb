/*
 * Tests the like-or-not screen, matches and the who-liked-me grid. Members are set up through API
 * actions before the UI logs in. Each one signs in, may upload a striped photo, likes the given
 * ids, reads its own id and signs out, so the likes already exist on the server. shown records the
 * screens the fragment mediator reports from the moment it is called, and image checks poll with
 * sleeps and idle because photos load asynchronously.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.galbeto.sdk.ui.fragment.BaseUserProfileFragment;
import com.galbeto.sdk.ui.fragment.LikeOrNotFragment;
import com.galbeto.sdk.ui.fragment.MatchesFragment;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;
import com.galbeto.sdk.ui.widget.FilteredUserPhotoSection;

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

    /** Registers a member (with one photo when asked) who likes the given members; returns its id. */
    private static String member(String name, String gender, boolean photo, String... likes) throws Exception {
        // The sought gender is the other one, so male members are shown female members and the
        // reverse.
        newMember(name, name + "@test.org", gender, gender.equals("male") ? "female" : "male", 30, "London");
        return signedIn(name, photo, likes);
    }

    /** Signs in as the member, adds a photo when asked and likes the given members; returns its id. */
    private static String signedIn(String name, boolean photo, String... likes) throws Exception {
        new LoginAction(name + "@test.org", PASSWORD).execute();
        if (photo) {
            File file = File.createTempFile(name, ".png");
            FileOutputStream out = new FileOutputStream(file);
            int[] stripes = new int[40 * 40];
            for (int i = 0; i < stripes.length; i++) {
                // 40 by 40 is 1600 pixels: even indexes are red and odd ones blue. Because 40 is
                // even, every row starts red, so pixel (0,0) is red and (1,0) is blue.
                stripes[i] = i % 2 == 0 ? Color.RED : Color.BLUE;
            }
            Bitmap.createBitmap(stripes, 40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            new UploadPhotoAction(Uri.fromFile(file).toString()).execute();
        }
        for (String id : likes) {
            new AddUserLikeAction(id).execute();
        }
        // The member's own profile is fetched before logout; its id is read from this response
        // afterwards.
        ProfileAction profile = new ProfileAction(null);
        profile.execute();
        new LogoutAction().execute();
        return profile.getResponse().getData().getId();
    }

    /** The screens the app shows from now on. */
    private List<BaseFragment> shown() {
        final List<BaseFragment> shown = new ArrayList<BaseFragment>();
        // The listener stays registered and keeps adding, so the list fills as screens change
        // after this call; call it right before the action whose screen is checked.
        app().getFragmentMediator().addFragmentChangeListener(new FragmentMediator.FragmentChangeListener() {
            @Override
            public void onFragmentChanged(BaseFragment fragment) {
                shown.add(fragment);
            }
        });
        return shown;
    }

    /** The member whose profile the first shown screen opened. */
    private static String profileOf(List<BaseFragment> shown) {
        assertTrue(String.valueOf(shown), shown.get(0) instanceof BaseUserProfileFragment);
        // The profile fragment's arguments hold the member under the class name of the model User.
        return shown.get(0).getArguments().<com.galbeto.sdk.model.User>getParcelable(
                com.galbeto.sdk.model.User.class.getName()).getId();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is checked first, then each child in order; returns the
        // first match, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        String me = member("pete_l", "male", true);
        String ann = member("ann_l", "female", true, me);
        member("bea_l", "female", true, me);
        member("cat_l", "female", false, me);
        logIn("pete_l@test.org");
        openMenu(LeftMenuItemType.LIKE_OR_NOT);
        assertTrue(String.valueOf(content()), content() instanceof LikeOrNotFragment);
        assertEquals("1/1", ((TextView) view(R.id.photos_counter)).getText().toString());
        List<BaseFragment> shown = shown();
        click(R.id.like_or_not_button_profile);
        // The profile opened is ann's, the first member in the queue.
        assertEquals(ann, profileOf(shown));
        activity.onBackPressed();
        settle();
        assertTrue(String.valueOf(content()), content() instanceof LikeOrNotFragment);

        click(R.id.like_or_not_button_like);
        click(R.id.like_or_not_button_skip);
        // After liking ann and skipping bea, the queue is empty: cat, who has no photo, is not
        // offered.
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        MatchesAction matches = new MatchesAction();
        matches.execute();
        // Only ann is a match, since pete liked her and she liked him; bea was skipped.
        assertEquals(List.of("ann_l"), names(matches.getResponse().getData()));
    }

    @Test
    public void likeOrNotLoadsMoreAtTheEnd() throws Exception {
        String me = member("pete_o", "male", true);
        List<String> girls = new ArrayList<String>();
        for (int i = 0; i < 23; i++) {
            girls.add("girl" + i + "_o");
            member(girls.get(i), "female", true, me);
        }
        logIn("pete_o@test.org");
        openMenu(LeftMenuItemType.LIKE_OR_NOT);
        for (int i = 0; i < 23; i++) {
            assertEquals(View.GONE, view(R.id.empty_view).getVisibility());
            // The one-click offer comes with the 17th member.
            assertEquals(i >= 16, activity.getSupportFragmentManager().findFragmentByTag("OneClickDialog_VIEW_PROFILE") != null);
            click(R.id.like_or_not_button_like);
        }
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        MatchesAction matches = new MatchesAction();
        matches.execute();
        // Liked in the order shown: each member once, in turn.
        assertEquals(girls, names(matches.getResponse().getData()));
    }

    @Test
    public void matches() throws Exception {
        String ann = member("ann_m", "female", true);
        // Pete likes ann, and ann then likes pete back through signedIn without a new photo, which
        // makes them a match; bea likes pete only.
        String me = member("pete_m", "male", true, ann);
        signedIn("ann_m", false, me);
        member("bea_m", "female", true, me);
        logIn("pete_m@test.org");
        openMenu(LeftMenuItemType.MATCHES);
        assertTrue(String.valueOf(content()), content() instanceof MatchesFragment);
        openMenu(LeftMenuItemType.FAVORITES);
        openMenu(LeftMenuItemType.MATCHES);
        ListView list = findList(view(R.id.pager));
        // One row: ann, the only mutual like.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ann_m", ((TextView) row.findViewById(R.id.matches_screenname)).getText().toString());
        List<BaseFragment> shown = shown();
        list.performItemClick(row, 0, 0);
        idle();
        assertEquals(ann, profileOf(shown));
    }

    @Test
    public void whoLikedMeUnpaid() throws Exception {
        String cid = member("cid_w", "female", true);
        // Pete likes cid, but she does not like him back; ann and bea like pete.
        String me = member("pete_w", "male", true, cid);
        member("ann_w", "female", true, me);
        member("bea_w", "female", true, me);
        logIn("pete_w@test.org");
        openMenu(LeftMenuItemType.MATCHES);
        // The tab title counts the two members who liked pete.
        withText("who liked me (2)");
        assertEquals(View.VISIBLE, view(R.id.banner).getVisibility());
        GridView grid = find(view(R.id.pager), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        FilteredUserPhotoSection photo = (FilteredUserPhotoSection) grid.getChildAt(0).findViewById(R.id.grid_item_user_photo);
        ImageView image = photo.getImageView();
        // Polls up to 100 times 50 ms, about 5 seconds, running main looper tasks in between,
        // until a bitmap is shown.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The uploaded stripes differ at (0,0) and (1,0), so equal pixels mean the grid shows a
        // filtered picture, not the photo itself.
        assertEquals(shown.getPixel(0, 0), shown.getPixel(1, 0));
        click(R.id.upgrade_button);
        assertTrue(String.valueOf(content()), content() instanceof PaymentFragmentWeb);
    }

    /** The picture the image view shows, or null. */
    private static Bitmap shown(ImageView image) {
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** A grid cell the grid binds to another member no longer shows the former member's mosaic. */
    @Test
    public void whoLikedMeCellRebound() throws Exception {
        String me = member("pete_y", "male", true);
        String ann = member("ann_y", "female", true, me);
        member("cat_y", "female", false, me);
        logIn("pete_y@test.org");
        openMenu(LeftMenuItemType.MATCHES);
        GridView grid = find(view(R.id.pager), GridView.class);
        // The grid's order of ann and cat is not fixed, so ann's position is found by id; cat is
        // at the other of the two positions.
        int annAt = ann.equals(((com.galbeto.sdk.model.User) grid.getAdapter().getItem(0)).getId()) ? 0 : 1;
        View cell = grid.getChildAt(annAt);
        ImageView image = ((FilteredUserPhotoSection) cell.findViewById(R.id.grid_item_user_photo)).getImageView();
        for (int i = 0; i < 100 && shown(image) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(shown(image));
        // Cat has no photo: the cell shows nothing once the grid gives it to her.
        grid.getAdapter().getView(1 - annAt, cell, grid);
        idle();
        assertNull(shown(image));
        // Given back to Ann, and to Cat again as soon as Ann's photo is in: Ann's mosaic, made
        // after that, does not come.
        grid.getAdapter().getView(annAt, cell, grid);
        // Runs one main looper task at a time, up to 500 times, and stops as soon as ann's bitmap
        // is in. This way the cell is given to cat before any later tasks run.
        for (int i = 0; i < 500 && !(image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        grid.getAdapter().getView(1 - annAt, cell, grid);
        // Waits about a second, 20 times 50 ms, so any late work for ann has time to reach the
        // cell.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNull(shown(image));
    }
}
