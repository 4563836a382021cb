/*
 * Robolectric tests of a member's own profile: editing a text row and a date row, choosing a
 * listed property that another member then sees, and uploading, promoting and removing photos.
 * Rows are found by their title text, opened by a list click and then their edit button, and
 * dialogs are looked up by fragment tag. Gallery picks are answered by registering a generated PNG
 * with the shadow content resolver and returning its Uri as the activity result. The header photo
 * check polls, sleeping and idling in turn, until a bitmap of the wanted width is shown.
 */
package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.fragment.OwnPhotosPagerFragment;
import com.galbeto.sdk.ui.fragment.OwnProfileFragment;
import com.galbeto.sdk.ui.fragment.OwnProfilePhotosFragment;
import com.galbeto.sdk.ui.fragment.UserProfileFragment;
import com.galbeto.sdk.ui.widget.EditableProfileItem;
import com.galbeto.sdk.ui.widget.UserRoundedPhoto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

public class OwnProfileTest extends AppTestCase {

    /** The profile row of this title, opened for editing as a member slides it open. */
    private EditableProfileItem openRow(String title) {
        View view = withText(title);
        // The title text is climbed up to its EditableProfileItem; if the text is not inside such
        // a row the loop runs out of parents and fails.
        while (!(view instanceof EditableProfileItem)) {
            view = (View) view.getParent();
        }
        ListView list = findList(content().getView());
        int position = list.getPositionForView(view);
        // The row is first clicked in the list, which slides it open, and only then is its edit
        // button pressed.
        list.performItemClick(view, position, position);
        settle();
        click(view.findViewById(R.id.editable_item_button_edit));
        return (EditableProfileItem) view;
    }

    private AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with an AssertionError naming the tag when nothing is shown under it or the
        // fragment has no dialog; the result is cast to AlertDialog.
        if (fragment == null || fragment.getDialog() == null) {
            throw new AssertionError("no dialog " + tag);
        }
        return (AlertDialog) fragment.getDialog();
    }

    /** The first text view whose text contains this. */
    private static View find(View root, String text) {
        // Matching uses contains, so "Height: " finds "Height: 170-180 cm"; the search is
        // depth-first and the first match wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        // The loop condition checks for a ViewGroup, so a plain view ends the search at once and
        // returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first as well; the root itself is returned if it already has the type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pickBirthday(int year) {
        openRow("Birth date");
        AlertDialog picker = dialog("DatePickerDialog");
        // DatePicker months count from zero, so 4 with day 10 is 10 May of the given year.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editOwnProfile() throws Exception {
        newMember("olga_p", "olga@test.org", "female", "male", 28, "London");
        logIn("olga@test.org");
        openMenu(LeftMenuItemType.PROFILE);
        assertTrue(String.valueOf(content()), content() instanceof OwnProfileFragment);

        EditableProfileItem about = openRow("About me");
        TextView input = about.findViewById(R.id.editable_item_edit_value);
        input.setText("Loves hiking");
        // The Done editor action commits the typed text; no save button is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        // A year ten years back makes the member about ten, which is refused with a toast; 1990 is
        // then accepted.
        pickBirthday(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10);
        assertEquals("This birth date is not allowed.", ShadowToast.getTextOfLatestToast());
        pickBirthday(1990);

        openMenu(LeftMenuItemType.SEARCH);
        // The description is checked on the current user after leaving the profile, then both
        // values again on a newly opened profile.
        assertEquals("Loves hiking", app().getUserManager().getCurrentUser().getVCard().getDescription());
        openMenu(LeftMenuItemType.PROFILE);
        withText("Loves hiking");
        java.util.Calendar birthday = java.util.Calendar.getInstance();
        // clear() resets every field first, so the Calendar holds exactly 10 May 1990 at midnight,
        // which the activity's medium date format turns into the shown text.
        birthday.clear();
        birthday.set(1990, 4, 10);
        withText(android.text.format.DateFormat.getMediumDateFormat(activity).format(birthday.getTime()));
    }

    @Test
    public void propertyChoiceIsKeptAndShownToOthers() throws Exception {
        newMember("anna_p", "anna@test.org", "female", "male", 27, "London");
        newMember("kevin_t", "kevin@test.org", "male", "female", 30, "London");
        logIn("kevin@test.org");
        openMenu(LeftMenuItemType.PROFILE);
        EditableProfileItem height = openRow("Height");
        idle();
        // openRow on Height shows a list dialog; its third item, index 2, is "170-180 cm".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("170-180 cm", ((TextView) height.findViewById(R.id.editable_item_value)).getText().toString());
        openMenu(LeftMenuItemType.SEARCH);
        openMenu(LeftMenuItemType.PROFILE);
        withText("170-180 cm");

        // Anna sees it on Kevin's profile.
        openMenu(LeftMenuItemType.SETTINGS);
        ListView list = findList(content().getView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The settings rows are scanned for the adapter item equal to "Log out", and clicking
            // it signs Kevin out so that Anna can log in.
            if ("Log out".equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
        logIn("anna@test.org");
        list = findList(content().getView());
        // Anna's search list is moved to its last row so that Kevin's row, titled with name and
        // age, is laid out for withText.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        click(withText("kevin_t, 30"));
        settle();
        assertTrue(String.valueOf(content()), content() instanceof UserProfileFragment);
        // The profile shows a line beginning "Height: ", found by contains, which must carry
        // Kevin's choice.
        assertTrue(((TextView) find(content().getView(), "Height: ")).getText().toString().contains("Height: 170-180 cm"));
    }

    /** A picture of this size that the gallery offers under a content Uri. */
    private Uri galleryPhoto(String name, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes a size-by-size RGB PNG, all black since the buffer starts zeroed.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        final byte[] bytes = out.toByteArray();
        // The name becomes the last path segment, so each upload gets its own Uri.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // The bytes are kept, and each read of the Uri gets a fresh stream over them, so the image
        // can be opened more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private void uploadFromGallery(Uri photo) {
        click(R.id.photo_upload_pick);
        // The pick button must start a GET_CONTENT intent for a result; the shadow then answers
        // that same intent with RESULT_OK and the photo Uri as data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
    }

    /** The width of the left-menu header photo, once it has loaded one of this width. */
    private int headerPhotoWidth(int expected) throws Exception {
        ImageView image = ((UserRoundedPhoto) view(R.id.side_menu_header_user_photo)).getImageView();
        int width = 0;
        // Up to 250 polls, 20 ms apart (about 5 s), until the header drawable is a bitmap of the
        // expected width; the last width seen is returned, or 0 when no bitmap appeared, so the
        // caller's assertEquals shows what was actually loaded.
        for (int i = 0; i < 250 && width != expected; i++) {
            Thread.sleep(20);
            idle();
            if (image.getDrawable() instanceof BitmapDrawable) {
                width = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
            }
        }
        return width;
    }

    @Test
    public void uploadSetMainAndRemovePhotos() throws Exception {
        newMember("pete_r", "pete@test.org", "male", "female", 33, "London");
        logIn("pete@test.org");
        openMenu(LeftMenuItemType.PROFILE);
        click(withText("Photos"));
        assertTrue(String.valueOf(content()), content() instanceof OwnProfilePhotosFragment);
        uploadFromGallery(galleryPhoto("1", 20));
        uploadFromGallery(galleryPhoto("2", 30));
        OwnProfilePhotosFragment photos = (OwnProfilePhotosFragment) content();
        // Both uploads are listed, while the header still shows the first, 20-pixel photo.
        assertEquals(2, photos.getPhotosGridView().getAdapter().getCount());
        assertEquals(20, headerPhotoWidth(20));

        android.widget.GridView grid = photos.getPhotosGridView();
        // Cell 1 is opened in the pager; after "Set as main" the header shows width 30, the second
        // upload.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertTrue(String.valueOf(content()), content() instanceof OwnPhotosPagerFragment);
        click(withText("Set as main"));
        assertEquals("Photo set as main", ShadowToast.getTextOfLatestToast());
        assertEquals(30, headerPhotoWidth(30));

        click(withText("Remove"));
        // Remove asks for confirmation in a dialog tagged remove_photo_confirm_dialog_tag, and its
        // positive button deletes the photo, leaving one entry.
        dialog("remove_photo_confirm_dialog_tag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, app().getUserManager().getCurrentUser().getPhotoEntries().size());
    }
}
