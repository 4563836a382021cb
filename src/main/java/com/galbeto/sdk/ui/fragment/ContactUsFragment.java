/*
 * Shows a feedback form in which the user picks a section and subject from server-provided
 * categories and sends a message. On start it hides the bottom menu, registers for
 * ContactUsGetAction and ContactUsSendAction results, requests the categories and shows a progress
 * indicator that disables the UI. When the categories arrive, it builds parallel title lists and
 * binds the spinners; picking a section swaps the list in the subject spinner. Sending maps the
 * selected titles back to category and subject keys and submits the message. A SEND status shows a
 * toast, clears the text and navigates home, and onDetach shows the bottom menu again.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.TrackingGTMManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.ContactUsGetAction;
import tn.phoenix.api.actions.ContactUsSendAction;
import tn.phoenix.api.data.ContactUsCategoryData;
import tn.phoenix.api.data.ContactUsData;
import tn.phoenix.api.data.ContactUsSendStatus;
import tn.phoenix.api.data.ContactUsSubjectData;

public class ContactUsFragment extends BaseContentFragment {
    public static final String TAG = ContactUsFragment.class.getSimpleName();

    private Spinner section;
    private Spinner subject;
    private EditText feedBackText;
    private Button feedSendButton;

    private TrackingGTMManager analyticsManager;
    private NetworkManager networkManager;

    /**
     * The last loaded response; the keys of its category and subject maps are the ids sent back
     * with a message.
     */
    private ContactUsData contactUsData;
    /**
     * Category titles in the map's iteration order; index i of subjects holds the subject titles
     * of section i.
     */
    private List<String> sections;
    private List<List<String>> subjects;

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        analyticsManager = getApplication().getGoogleAnalyticsManager();
        networkManager = getApplication().getNetworkManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_navigation_feedback);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    @SuppressWarnings("unused")
    private void onServerAction(ContactUsGetAction action) {
        // Progress is hidden for both outcomes before the result is examined.
        setInProgress(false);

        if (action.isSuccess()) {
            contactUsData = action.getResponse().getData();
            // The title lists must exist before initUI, which hands them to the spinner adapters.
            initStringResources();
            initUI();
        } else {
            getApplication().getDialogHelper().showDefaultError();
        }
    }

    @SuppressWarnings("unused")
    private void onServerAction(ContactUsSendAction action) {
        setInProgress(false);

        // Success needs both a successful action and the SEND status; any other outcome shows the
        // default error dialog.
        if (action.isSuccess() && action.getResponse().getData().getStatus() == ContactUsSendStatus.Status.SEND) {
            Toast.makeText(getActivity(), R.string.settings_contact_us_send_success, Toast.LENGTH_SHORT).show();
            clear();
            getApplication().getFragmentMediator().showHome();

        } else {
            getApplication().getDialogHelper().showDefaultError();
        }
    }

    private void clear() {
        feedBackText.setText("");
    }

    /**
     * true shows progress with the UI disabled; false hides it.
     */
    private void setInProgress(boolean isInProgress) {
        BusEventChangeProgressVisibility event;
        if (isInProgress) {
            event = BusEventChangeProgressVisibility.getEventShowProgressDisabledUI();
        } else {
            event = BusEventChangeProgressVisibility.getEventHideProgress();
        }
        getApplication().getEventBus().post(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        analyticsManager.trackPageView(TrackingGTMManager.Pages.FEEDBACK_PAGE);
        getFragmentMediator().hideBottomMenu();
        networkManager.registerServerAction(this, ContactUsGetAction.class, ContactUsSendAction.class);
        // Categories are requested on every start, so coming back to the fragment reloads and
        // rebinds the spinners.
        networkManager.executePhoenixAction(new ContactUsGetAction());
        setInProgress(true);
    }

    @Override
    public void onStop() {
        // Unregistered here and again in onDetach.
        networkManager.unregisterServerActions(this);
        super.onStop();
    }

    protected void initUI() {
        section = (Spinner) getView().findViewById(R.id.contact_us_section);
        section.setPrompt(getString(R.string.settings_contact_us_section_prompt));
        section.setOnItemSelectedListener(sectionSelectedListener);

        ArrayAdapter<String> sectionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sections);
        sectionAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down);
        section.setAdapter(sectionAdapter);

        subject = (Spinner) getView().findViewById(R.id.contact_us_subject);
        subject.setPrompt(getString(R.string.settings_contact_us_subject_prompt));

        feedBackText = (EditText) getView().findViewById(R.id.contact_us_edit_block);
        feedSendButton = (Button) getView().findViewById(R.id.send_feedback);
        feedSendButton.setOnClickListener(sendClickListener);

        // Runs after the section adapter is set, because setSelection indexes into it.
        trySelectCategoryItem();

        section.setClickable(true);
        subject.setClickable(true);
    }

    private void trySelectCategoryItem() {
        // Preselects the category whose id the server marked as selected by finding its title's
        // position in sections; position 0 is left alone as it is the spinner's initial item.
        if(contactUsData.getSelectedCategoryId() != null) {
            ContactUsCategoryData category = contactUsData.getCategories().get(contactUsData.getSelectedCategoryId());

            if(category != null) {
                int index = sections.indexOf(category.getTitle());
                if(index != 0) {
                    section.setSelection(index);
                }
            }
        }
    }

    private void initStringResources() {
        sections = new ArrayList<>();
        subjects = new ArrayList<>();

        // Example: categories A with subjects x and y, and B with none, give sections [A, B] and
        // subjects [[x, y], []].
        for (ContactUsCategoryData category : contactUsData.getCategories().values()) {
            sections.add(category.getTitle());
            List<String> subjectsList = new ArrayList<>();
            if (category.getSubjects() != null && category.getSubjects().size() > 0) {
                for (ContactUsSubjectData subject : category.getSubjects().values()) {
                    subjectsList.add(subject.getTitle());
                }
            }
            // keeps subjects aligned with sections by position
            subjects.add(subjectsList);
        }
    }

    @Override
    public String getTagForFragment() {
        return TAG;
    }

    @Override
    public void onDetach() {
        // onDetach also shows the bottom menu that onStart hid.
        networkManager.unregisterServerActions(this);
        super.onDetach();
        getFragmentMediator().showBottomMenu();
    }

    private AdapterView.OnItemSelectedListener sectionSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            analyticsManager.trackEvent(TrackingGTMManager.Category.FEEDBACK, TrackingGTMManager.Action.SELECT, TrackingGTMManager.Label.CONTACT_US_ITEM);
            // Continuing the example, picking B at position 1 finds an empty list and hides the
            // subject spinner. The bounds check covers positions with no matching entry.
            if (position <= subjects.size() - 1 && subjects.get(position).size() > 0) {
                subject.setVisibility(View.VISIBLE);
                ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subjects.get(position));
                subjectAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down);
                subject.setAdapter(subjectAdapter);

            } else {
                subject.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String message = feedBackText.getText().toString();
            // An empty message sends nothing and only shows a toast.
            if (!TextUtils.isEmpty(message)) {
                analyticsManager.trackEvent(TrackingGTMManager.Category.FEEDBACK, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.CONTACT_US_ITEM);
                // Titles are mapped back to keys by string equality, so with duplicate titles the
                // first match in map order wins.
                String sectionVal = section.getSelectedItem().toString();
                Object selectedSubject = subject.getSelectedItem();
                // A hidden or unbound subject spinner has no selected item; subjectId then keeps
                // its initial value because no subject matches.
                String subjectVal = selectedSubject != null ? selectedSubject.toString() : "";
                String categoryId = "";
                String subjectId = "";

                findSubject:
                for (Map.Entry<String, ContactUsCategoryData> categoryEntry : contactUsData.getCategories().entrySet()) {
                    if (categoryEntry.getValue().getTitle().equals(sectionVal)) {
                        categoryId = categoryEntry.getKey();
                        if (categoryEntry.getValue().getSubjects() != null) {
                            for (Map.Entry<String, ContactUsSubjectData> subjectEntry : categoryEntry.getValue().getSubjects().entrySet()) {
                                if (subjectEntry.getValue().getTitle().equals(subjectVal)) {
                                    subjectId = subjectEntry.getKey();
                                    break findSubject;
                                }
                            }
                        }
                        // The search stops at the first category whose title matches, whether or
                        // not a subject matched.
                        break findSubject;
                    }
                }

                networkManager.executePhoenixAction(new ContactUsSendAction(categoryId, subjectId, message));
                setInProgress(true);
            } else {
                Toast.makeText(getActivity(), R.string.settings_contact_us_empty_body, Toast.LENGTH_LONG).show();
            }
        }
    };
}
