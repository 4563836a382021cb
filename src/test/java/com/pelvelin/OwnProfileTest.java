package com.pelvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.manager.BaseLeftMenuManager.LeftMenuItemType;
import com.galbeto.sdk.ui.fragment.OwnPhotosPagerFragment;
import com.galbeto.sdk.ui.fragment.OwnProfileFragment;
import com.galbeto.sdk.ui.fragment.OwnProfilePhotosFragment;
import com.galbeto.sdk.ui.widget.EditableProfileItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class OwnProfileTest extends AppTestCase {

    /** The profile row of this title, opened for editing as a member slides it open. */
    private EditableProfileItem openRow(String title) {
        View view = withText(title);
        while (!(view instanceof EditableProfileItem)) {
            view = (View) view.getParent();
        }
        ListView list = findList(content().getView());
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, position);
        settle();
        click(view.findViewById(R.id.editable_item_button_edit));
        return (EditableProfileItem) view;
    }

    private String value(EditableProfileItem row) {
        return ((TextView) row.findViewById(R.id.editable_item_value)).getText().toString();
    }

    private AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null || fragment.getDialog() == null) {
            throw new AssertionError("no dialog " + tag);
        }
        return (AlertDialog) fragment.getDialog();
    }

    private static <T extends View> T find(View root, Class<T> type) {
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
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        pickBirthday(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10);
        assertEquals("This birth date is not allowed.", ShadowToast.getTextOfLatestToast());
        pickBirthday(1990);

        openMenu(LeftMenuItemType.SEARCH);
        assertEquals("Loves hiking", app().getUserManager().getCurrentUser().getVCard().getDescription());
        openMenu(LeftMenuItemType.PROFILE);
        withText("Loves hiking");
        java.util.Calendar birthday = java.util.Calendar.getInstance();
        birthday.clear();
        birthday.set(1990, 4, 10);
        withText(android.text.format.DateFormat.getMediumDateFormat(activity).format(birthday.getTime()));
    }

    /** A picture the gallery offers under a content Uri. */
    private Uri galleryPhoto(String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final byte[] bytes = out.toByteArray();
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private void uploadFromGallery(Uri photo) {
        click(R.id.photo_upload_pick);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
    }

    @Test
    public void uploadSetMainAndRemovePhotos() throws Exception {
        newMember("pete_r", "pete@test.org", "male", "female", 33, "London");
        logIn("pete@test.org");
        openMenu(LeftMenuItemType.PROFILE);
        click(withText("Photos"));
        assertTrue(String.valueOf(content()), content() instanceof OwnProfilePhotosFragment);
        uploadFromGallery(galleryPhoto("1", 0xFFFF0000));
        uploadFromGallery(galleryPhoto("2", 0xFF00FF00));
        OwnProfilePhotosFragment photos = (OwnProfilePhotosFragment) content();
        assertEquals(2, photos.getPhotosGridView().getAdapter().getCount());

        android.widget.GridView grid = photos.getPhotosGridView();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertTrue(String.valueOf(content()), content() instanceof OwnPhotosPagerFragment);
        click(withText("Set as main"));
        assertEquals("Photo set as main", ShadowToast.getTextOfLatestToast());

        click(withText("Remove"));
        dialog("remove_photo_confirm_dialog_tag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, app().getUserManager().getCurrentUser().getPhotoEntries().size());
    }
}
