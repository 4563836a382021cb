/*
 * Click handler that opens an editing dialog for one profile property and then records an
 * analytics click event. The constructor fixes the property and whether the dialog allows several
 * choices. onClick builds the dialog in the matching mode, shows it through the application's
 * dialog helper, then tracks the click. Only the property types listed in the switch produce a
 * tracked event.
 */
package com.galbeto.sdk.listener;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.TrackingGTMManager.Category;
import com.galbeto.sdk.manager.TrackingGTMManager.Label;
import com.galbeto.sdk.model.GeneralProfileProperty;
import com.galbeto.sdk.ui.dialog.ProfilePropertiesDialog;

public class PropertyOnClickListener implements OnClickListener {
    private GeneralProfileProperty property;
    private boolean isMultiplyChoice;
    private DatingApplication application;

    public PropertyOnClickListener(Context context, GeneralProfileProperty property,
                                   boolean multiplyChoice) {
        this.property = property;
        isMultiplyChoice = multiplyChoice;
        // The application context is cast to DatingApplication, so a context whose application is
        // of another type fails here with a ClassCastException.
        application = (DatingApplication) context.getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        ProfilePropertiesDialog dialog;
        // Multiple-choice properties get the MULTIPLE_EXTENDED mode; single-choice ones use the
        // factory overload that takes no choice mode.
        if (isMultiplyChoice) {
            dialog = ProfilePropertiesDialog
                    .newInstance(property,
                            ProfilePropertiesDialog.ChoiceMode.MULTIPLE_EXTENDED, 0);

        } else {
            dialog = ProfilePropertiesDialog.newInstance(property, 0);
        }
        application.getDialogHelper().showDialog(dialog, null);

        // Tracking runs as soon as the dialog is shown, so the event is sent on each click of a
        // mapped type, whatever the user then picks.
        trackPropertyAction();
    }

    /**
     * Maps the property type to an analytics label; for example ABOUT_SMOKER gives SMOKE_BUTTON,
     * and a type not listed leaves the label null.
     */
    private void trackPropertyAction() {
        Label aboutActionLabel = null;
        switch (property.getType()) {
            case ABOUT_HEIGHT:
                aboutActionLabel = Label.HEIGHT_BUTTON;
                break;
            case ABOUT_BUILD:
                aboutActionLabel = Label.BODY_BUTTON;
                break;
            case ABOUT_FAMILY_STATUS:
                aboutActionLabel = Label.MATERIAL_STATUS_BUTTON;
                break;
            case ABOUT_SMOKER:
                aboutActionLabel = Label.SMOKE_BUTTON;
                break;
            case ABOUT_DRINK:
                aboutActionLabel = Label.DRINK_BUTTON;
                break;
            case ABOUT_CHILDREN:
                aboutActionLabel = Label.CHILDREN_BUTTON;
                break;
            case ABOUT_LOOKING_FOR:
                aboutActionLabel = Label.LOOKING_FOR_BUTTON;
                break;
        }
        // Unlisted types skip tracking instead of sending a null label.
        if (null != aboutActionLabel) {
            application.getGoogleAnalyticsManager().trackEvent(Category.SELF_PROFILE, TrackingGTMManager.Action.CLICK,
                    aboutActionLabel);
        }
    }
}
