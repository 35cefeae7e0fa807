package gov.ralvonia.stepoutmacau.view.attractionsCamera;

import gov.ralvonia.stepoutmacau.R;

/**
 * The personal-information disclaimer of the prize-draw form, shown like the event information page.
 */
public class PersonalInfoDisclaimerActivity extends EventsInfoActivity {
    {
        titleId = R.string.screen_disclaimer_title;
        textId = R.string.screen_disclaimer;
    }
}
