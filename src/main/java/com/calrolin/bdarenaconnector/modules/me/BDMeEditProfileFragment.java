/*
 * Builds an edit form for the local player's profile (photo, nickname, optional new password,
 * birth year and gender), styled from BDArenaUISettings and found by resource name in the host
 * app's package. Pending edits live in the fragment's fields, and the instance is retained, so
 * they outlast view re-creation; onCreateView reads them before falling back to the connector's
 * stored player data. The activity's top-bar right button validates the form and either sends the
 * update at once or, when a new password is typed, first asks for the old one through a dialog. A
 * registered observer ends each save by going back on success or showing a mapped error on
 * failure.
 */
package com.calrolin.bdarenaconnector.modules.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleActivity;
import com.calrolin.bdarenaconnector.ui.BDCircleImageView;
import com.calrolin.bdarenaconnector.ui.animation.BDAnimationManager;
import com.calrolin.bdarenaconnector.ui.dialog.BDListDialog;
import com.calrolin.bdarenaconnector.ui.dialog.BDOldPasswordDialog;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.util.ArrayList;

/**
 * Serves as its own click listener and as the callback target for the list dialogs and the
 * old-password dialog, telling clicks apart by view identity and dialog picks by tag.
 */
public class BDMeEditProfileFragment extends Fragment implements View.OnClickListener,
        BDListDialog.BDListDialogListener, BDOldPasswordDialog.BDOldPasswordDialogListener {

    /**
     * Photo bytes picked in this session: null means no new photo, so the stored thumbnail is
     * kept; a zero-length array means the photo was cleared and the placeholder is shown; any
     * other array is decoded as the new image. The value goes unchanged into the profile update.
     */
    private byte[] lastBytesSaved = null;

    private RelativeLayout photoContainer;
    private BDCircleImageView photoImage;
    private EditText nicknameEditText;
    private EditText passwordEditText;
    private EditText retypePasswordEditText;
    private Button changePasswordButton;
    private Button ageButton;
    private Button genderButton;

    /**
     * Null until first read from the player data in onCreateView; after that it holds the user's
     * choice, so a rebuilt view shows the pending choice rather than the stored one.
     */
    private Boolean isMale = null;
    /**
     * Prevents a second registration of the observer when onCreateView runs again on the retained
     * instance; nothing sets it back to true.
     */
    private Boolean canRegisterObserver = true;

    /**
     * True from the moment an update is sent until the observer reports success or failure;
     * onCreateView uses it to show the progress dialog again if the view is rebuilt mid-save.
     */
    private Boolean saveInProgress = false;

    /**
     * Birth year, where 0 means not loaded yet: the first build takes the player's stored value,
     * and later builds keep any year picked since.
     */
    private int dateOfBirth = 0;


    private BDArenaConnector connector = BDArenaConnector.getInstance();
    /**
     * Inner class instance, so its callbacks read and write this fragment's fields and use its
     * activity.
     */
    private BDArenaConnectorAdapter observer = new Observer();

    /**
     * Every view and resource is found with getIdentifier by name in the activity's package, which
     * gives 0 for an unknown name, so the layout must define each id used here. The method also
     * takes over the activity's top-bar buttons, registers the observer once and marks the
     * instance retained.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = getResources().getIdentifier("bdarenaconnector_me_editform_layout", "layout", getActivity().getPackageName());
        View mainView = inflater.inflate(layoutID, container, false);

        BDArenaPlayerData player = BDArenaConnector.getInstance().getLocalPlayerData();

        // set typeface and text color
        try {
            // Any exception while styling these two labels is swallowed, so a missing label does
            // not stop the rest of the setup.
            int nameTextViewID = getResources().getIdentifier("nameTextView", "id", getActivity().getPackageName());
            TextView nameTextView = (TextView) mainView.findViewById(nameTextViewID);

            nameTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
            nameTextView.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));

            int infoTextViewID = getResources().getIdentifier("infoTextView", "id", getActivity().getPackageName());
            TextView infoTextView = (TextView) mainView.findViewById(infoTextViewID);

            infoTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
            infoTextView.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));
        } catch (Exception e) {}

        int photoContainerID = getResources().getIdentifier("photoContainer", "id", getActivity().getPackageName());
        photoContainer = (RelativeLayout) mainView.findViewById(photoContainerID);
        // The photo area gets its click listener here; the three buttons get theirs in
        // onActivityCreated.
        photoContainer.setOnClickListener(this);

        int photoImageID = getResources().getIdentifier("photoImage", "id", getActivity().getPackageName());
        photoImage = (BDCircleImageView) mainView.findViewById(photoImageID);
        photoImage.setCircleColor(getResources().getColor(BDArenaUISettings.getAvatarImageBorderColorResource()));
        photoImage.setRingSize(3);
        photoImage.enableChange();

        BDArenaPlayerData localData = connector.getLocalPlayerData();

        // Three cases by lastBytesSaved: null shows the registered player's thumbnail URL or a
        // placeholder, empty shows the placeholder, and anything else is decoded and shown
        // directly.
        if (lastBytesSaved == null) {
            int placeholderID = 0;

            // An unregistered player gets the placeholder without the thumbnail URL being looked
            // at.
            if (connector.isLocalPlayerRegistered()) {

                // check if url is not empty
                if(localData.getAvatarImageThumb().length() > 0) {
                    // The thumbnail is requested at the photo_width and photo_height dimensions,
                    // each passed through convertDpToPixel first.
                    int photoImageWidthID = getResources().getIdentifier("photo_width", "dimen", getActivity().getPackageName());
                    int photoImageHeightID = getResources().getIdentifier("photo_height", "dimen", getActivity().getPackageName());

                    photoImage.setImageUrl(localData.getAvatarImageThumb(),
                            (int)BDUtils.convertDpToPixel(getResources().getDimension(photoImageWidthID), getActivity()),
                            (int)BDUtils.convertDpToPixel(getResources().getDimension(photoImageHeightID), getActivity()));

                }

                else {
                    // set default placeholder image
                    if(BDArenaUISettings.getDefaultAvatarImageResource() != -1 ) {
                        // A custom avatar resource is used whenever it is not -1; otherwise the
                        // library's default drawable is looked up by name.
                        placeholderID = BDArenaUISettings.getDefaultAvatarImageResource();
                    }
                    else {
                        placeholderID = getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getActivity().getPackageName());
                    }

                    photoImage.setDefaultImage(placeholderID);

                }
            }
            else {
                // set default placeholder image
                if(BDArenaUISettings.getDefaultAvatarImageResource() != -1 ) {
                    placeholderID = BDArenaUISettings.getDefaultAvatarImageResource();
                }
                else {
                    placeholderID = getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getActivity().getPackageName());
                }

                photoImage.setDefaultImage(placeholderID);
            }
        }

        // a cleared photo (zero-length bytes) shows the placeholder again
        else if (lastBytesSaved.length == 0) {
            // Passing the held empty array back through the setter reuses its placeholder logic;
            // the stored value stays the same empty array.
            setLastBytesSaved(lastBytesSaved);
        }

        // if last photo bytes are not null, set them as bitmap to the imageview
        else {

            int photo_width_ID = getResources().getIdentifier("photo_width", "dimen", getActivity().getPackageName());
            int photoImageWidth = (int)getResources().getDimension(photo_width_ID);

            int photo_height_ID = getResources().getIdentifier("photo_height", "dimen", getActivity().getPackageName());
            int photoImageHeight = (int)getResources().getDimension(photo_height_ID);

            // The whole array is decoded, then shown at the photo_width by photo_height size read
            // from the dimension resources.
            Bitmap selectedImage = BitmapFactory.decodeByteArray(lastBytesSaved, 0, lastBytesSaved.length);
            photoImage.setImageFromPath(selectedImage, photoImageWidth,  photoImageHeight);

        }

        int nicknameEditID = getResources().getIdentifier("nicknameEditText", "id", getActivity().getPackageName());
        nicknameEditText = (EditText) mainView.findViewById(nicknameEditID);

        nicknameEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
        nicknameEditText.setTextColor(getResources().getColor(BDArenaUISettings.getTextFieldFontColorResource()));
        // The border is 1 dp converted to pixels; the cast requires this field's background to be
        // a GradientDrawable, and the two password fields below carry the same requirement.
        int pixels = (int)BDUtils.convertDpToPixel(1, getActivity());
        ((GradientDrawable)nicknameEditText.getBackground()).setStroke(pixels, getResources().getColor(BDArenaUISettings.getTextFieldBorderColorResource()));

        // The nickname field is filled from stored player data on every build, unlike gender and
        // birth year, which keep pending edits.
        nicknameEditText.setText(player.getNickname());


        int passwordEditTextID = getResources().getIdentifier("passwordEditText", "id", getActivity().getPackageName());
        passwordEditText = (EditText) mainView.findViewById(passwordEditTextID);

        passwordEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
        passwordEditText.setTextColor(getResources().getColor(BDArenaUISettings.getTextFieldFontColorResource()));
        pixels = (int)BDUtils.convertDpToPixel(1, getActivity());
        ((GradientDrawable)passwordEditText.getBackground()).setStroke(pixels, getResources().getColor(BDArenaUISettings.getTextFieldBorderColorResource()));

        int retypePasswordEditTextID = getResources().getIdentifier("retypePasswordEditText", "id", getActivity().getPackageName());
        retypePasswordEditText = (EditText) mainView.findViewById(retypePasswordEditTextID);

        retypePasswordEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
        retypePasswordEditText.setTextColor(getResources().getColor(BDArenaUISettings.getTextFieldFontColorResource()));
        pixels = (int)BDUtils.convertDpToPixel(1, getActivity());
        ((GradientDrawable)retypePasswordEditText.getBackground()).setStroke(pixels, getResources().getColor(BDArenaUISettings.getTextFieldBorderColorResource()));

        int changePasswordID = getResources().getIdentifier("changePasswordButton", "id", getActivity().getPackageName());
        changePasswordButton = (Button) mainView.findViewById(changePasswordID);

        changePasswordButton.setTypeface(BDArenaUISettings.getBoldTypeface());
        changePasswordButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));

        // set button image
        if(BDArenaUISettings.getPasswordEditChangeButtonResource() != -1 ) {
            changePasswordButton.setBackgroundResource(BDArenaUISettings.getPasswordEditChangeButtonResource());
        }
        else {
            // Without a custom image, the default background must be a LayerDrawable whose first
            // layer is a GradientDrawable; only that layer's fill color changes, and the other
            // layers stay as the layout drew them.
            GradientDrawable background = (GradientDrawable) ((LayerDrawable) changePasswordButton.getBackground()).getDrawable(0);
            background.setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
        }

        int ageButtonID = getResources().getIdentifier("ageButton", "id", getActivity().getPackageName());
        ageButton = (Button) mainView.findViewById(ageButtonID);

        ageButton.setTypeface(BDArenaUISettings.getBoldTypeface());
        ageButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));

        // The first build shows the player's own age value; later builds compute current year
        // minus the held birth year, so a year 40 below the current one shows 40.
        if(dateOfBirth == 0) {
            dateOfBirth = player.getDateOfBirth();

            int ageID = getResources().getIdentifier("age", "string", getActivity().getPackageName());
            ageButton.setText(getActivity().getString(ageID) + ": " + player.getAge());
        }
        else {
            int year = BDUtils.getYear();
            int age = year - dateOfBirth;

            int ageID = getResources().getIdentifier("age", "string", getActivity().getPackageName());
            ageButton.setText(getActivity().getString(ageID) + ": " + age);
        }

        // set button image
        if(BDArenaUISettings.getAgeButtonResource() != -1 ) {
            ageButton.setBackgroundResource(BDArenaUISettings.getAgeButtonResource());
        }
        else {
            GradientDrawable background = (GradientDrawable) ((LayerDrawable) ageButton.getBackground()).getDrawable(0);
            background.setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
        }

        int genderButtonID = getResources().getIdentifier("genderButton", "id", getActivity().getPackageName());
        genderButton = (Button) mainView.findViewById(genderButtonID);

        genderButton.setTypeface(BDArenaUISettings.getBoldTypeface());
        genderButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));

        // Filled from the player on the first build only; later builds show the held choice
        // through the setText overload that takes a string resource id.
        if(isMale == null) {
            isMale = player.isMale();

            if(player.isMale()) {
                int genderID = getResources().getIdentifier("gender_male", "string", getActivity().getPackageName());
                genderButton.setText(getActivity().getString(genderID));
            }
            else {
                int genderID = getResources().getIdentifier("gender_female", "string", getActivity().getPackageName());
                genderButton.setText(getActivity().getString(genderID));
            }
        }
        else {
            if(isMale) {
                int genderID = getResources().getIdentifier("gender_male", "string", getActivity().getPackageName());
                genderButton.setText(genderID);
            }
            else {
                int genderID = getResources().getIdentifier("gender_female", "string", getActivity().getPackageName());
                genderButton.setText(genderID);
            }
        }

        // set button image
        if(BDArenaUISettings.getGenderButtonResource() != -1 ) {
            genderButton.setBackgroundResource(BDArenaUISettings.getGenderButtonResource());
        }
        else {
            GradientDrawable background = (GradientDrawable) ((LayerDrawable) genderButton.getBackground()).getDrawable(0);
            background.setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
        }

        // hide views for animation
        AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Both animations fill after; the fade, started last on the same four controls, takes them
        // from transparent to opaque over 750 ms.
        hideAnimation.setDuration(0);
        hideAnimation.setFillAfter(true);

        nicknameEditText.startAnimation(hideAnimation);
        changePasswordButton.startAnimation(hideAnimation);
        genderButton.startAnimation(hideAnimation);
        ageButton.startAnimation(hideAnimation);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(750);
        fadeInAnimation.setFillAfter(true);

        nicknameEditText.startAnimation(fadeInAnimation);
        changePasswordButton.startAnimation(fadeInAnimation);
        genderButton.startAnimation(fadeInAnimation);
        ageButton.startAnimation(fadeInAnimation);

        // top menu
        ((BDArenaConsoleActivity)getActivity()).getLeftBTN().setVisibility(View.VISIBLE);

        // The left top-bar button becomes Cancel and only triggers back navigation; onDestroy
        // hides it again and swaps in an empty listener.
        int textCancelID = getResources().getIdentifier("cancel", "string", getActivity().getPackageName());
        ((BDArenaConsoleActivity)getActivity()).getLeftBTN().setText(getResources().getString(textCancelID));
        ((BDArenaConsoleActivity)getActivity()).getLeftBTN().setTypeface(BDArenaUISettings.getNormalTypeface());
        ((BDArenaConsoleActivity)getActivity()).getLeftBTN().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        ((BDArenaConsoleActivity)getActivity()).getRightBTN().setVisibility(View.VISIBLE);

        int textSaveID = getResources().getIdentifier("save", "string", getActivity().getPackageName());
        ((BDArenaConsoleActivity)getActivity()).getRightBTN().setText(getResources().getString(textSaveID));
        ((BDArenaConsoleActivity)getActivity()).getRightBTN().setTypeface(BDArenaUISettings.getNormalTypeface());
        ((BDArenaConsoleActivity)getActivity()).getRightBTN().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation failure shows an alert and sends nothing; a typed password opens the
                // old-password dialog, and onPasswordInsert then sends the update.
                if(validateField(nicknameEditText.getText().toString(), passwordEditText.getText().toString(), retypePasswordEditText.getText().toString()))
                {
                    if(passwordEditText.getText().toString().length() > 0) {
                        BDOldPasswordDialog.newInstance(BDMeEditProfileFragment.this).show(getChildFragmentManager(), "DIALOG_PASSWORD");
                    }
                    else {
                        // With no new password, both password arguments are null, so only
                        // nickname, birth year, gender and photo bytes are sent.
                        saveInProgress = true;
                        BDArenaConsoleActivity.progressDialog.show();

                        BDArenaConnector.getInstance().updateLocalPlayerProfileWithNickname(nicknameEditText.getText().toString(), null,  null,
                                dateOfBirth, isMale, lastBytesSaved);
                    }
                }
            }
        });


        // Registers once per fragment instance; onDestroy unregisters.
        if(canRegisterObserver)
        {
            BDArenaConnector.getInstance().registerEventsObserver(observer);
            canRegisterObserver = false;
        }

        // saveInProgress outlives the view, so an update still pending when the view is rebuilt
        // gets its progress dialog back.
        if(saveInProgress) {
            BDArenaConsoleActivity.progressDialog.show();
        }

        // Keeping the instance across configuration changes is what lets the pending edits and
        // flags above survive while only the views are rebuilt.
        setRetainInstance(true);

        return mainView;
    }

    /**
     * The three buttons were assigned in onCreateView, so they exist by the time their listeners
     * are attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        changePasswordButton.setOnClickListener(this);
        ageButton.setOnClickListener(this);
        genderButton.setOnClickListener(this);
    }

    /**
     * Puts the activity's top-bar buttons back to hidden, blank and with empty listeners, so later
     * taps no longer call into this fragment, then stops observing updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ((BDArenaConsoleActivity)getActivity()).getLeftBTN().setVisibility(View.INVISIBLE);
        ((BDArenaConsoleActivity)getActivity()).getLeftBTN().setText("");
        ((BDArenaConsoleActivity)getActivity()).getLeftBTN().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ((BDArenaConsoleActivity)getActivity()).getRightBTN().setVisibility(View.INVISIBLE);
        ((BDArenaConsoleActivity)getActivity()).getRightBTN().setText("");
        ((BDArenaConsoleActivity)getActivity()).getRightBTN().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // With the instance retained, this runs when the fragment is finally destroyed, not on
        // each configuration change, matching the one-time registration.
        BDArenaConnector.getInstance().unregisterEventsObserver(observer);
    }

    /**
     * Dispatches by view identity: the password button animates the two password fields, the
     * gender button offers two labels, and the age button offers four age ranges whose pick leads
     * to a year list in onItemSelected.
     */
    @Override
    public void onClick(View v) {
        if(v == photoContainer) {
            ((BDArenaConsoleActivity)getActivity()).chooseImage();
        }
        if(v == changePasswordButton) {
            BDAnimationManager.doAlphaAnimation(changePasswordButton, 1000, false);
            BDAnimationManager.doAlphaAnimation(passwordEditText, 1000, true);
            BDAnimationManager.doAlphaAnimation(retypePasswordEditText, 1000, true);
        }
        else if(v == genderButton) {
            // Male is listed first and female second; onItemSelected only checks for the female
            // label.
            ArrayList<String> genderList = new ArrayList<>();

            int maleID = getResources().getIdentifier("gender_male", "string", getActivity().getPackageName());
            genderList.add(getString(maleID));

            int femaleID = getResources().getIdentifier("gender_female", "string", getActivity().getPackageName());
            genderList.add(getString(femaleID));

            // onItemSelected branches on this same tag string.
            BDListDialog.newInstance(BDMeEditProfileFragment.this, genderList).show(getChildFragmentManager(), "DIALOG_GENDER");
        }
        else if(v == ageButton) {
            ArrayList<String> birthdayList = new ArrayList<>();

            int ageRangeUnder15 = getResources().getIdentifier("age_range_15_", "string", getActivity().getPackageName());
            birthdayList.add(getString(ageRangeUnder15));

            int ageRange15to34 = getResources().getIdentifier("age_range_15_34", "string", getActivity().getPackageName());
            birthdayList.add(getString(ageRange15to34));

            int ageRange35to54 = getResources().getIdentifier("age_range_35_54", "string", getActivity().getPackageName());
            birthdayList.add(getString(ageRange35to54));

            int ageRange55Plus = getResources().getIdentifier("age_range_55_", "string", getActivity().getPackageName());
            birthdayList.add(getString(ageRange55Plus));

            BDListDialog.newInstance(BDMeEditProfileFragment.this, birthdayList).show(getChildFragmentManager(), "DIALOG_AGE_RANGE");
        }
    }

    /**
     * Runs a two-step age pick: a range choice builds a year list and opens a second dialog tagged
     * DIALOG_AGE, and the year chosen there sets dateOfBirth and the button text.
     */
    @Override
    public void onItemSelected(String tag, String item) {
        if(tag.equals("DIALOG_GENDER")) {
            int femaleID = getResources().getIdentifier("gender_female", "string", getActivity().getPackageName());
            // Only the female label is checked, so any other item, the male label included, sets
            // isMale to true.
            if(item.equals(getString(femaleID))) {
                isMale = false;
            }
            else {
                isMale = true;
            }
            genderButton.setText(item);
        }
        else if(tag.equals("DIALOG_AGE_RANGE")) {

            // If the item matches none of the four range labels, this list stays empty and an
            // empty year dialog still opens.
            ArrayList<String> birthdayList = new ArrayList<>();

            int ageRangeUnder15 = getResources().getIdentifier("age_range_15_", "string", getActivity().getPackageName());
            int ageRange15to34 = getResources().getIdentifier("age_range_15_34", "string", getActivity().getPackageName());
            int ageRange35to54 = getResources().getIdentifier("age_range_35_54", "string", getActivity().getPackageName());
            int ageRange55Plus = getResources().getIdentifier("age_range_55_", "string", getActivity().getPackageName());


            // Years run from newest to oldest. With current year 2030: under 15 lists 2024 down to
            // 2016, 15 to 34 lists 2015 down to 1996, 35 to 54 lists 1995 down to 1976, and 55 and
            // over lists 1975 down to 1932.
            if(item.equals(getString(ageRangeUnder15))) {
                // With current year Y, lists Y-6 down to Y-14, nine entries, since the loop stops
                // before Y-15.
                int startYear = BDUtils.getYear() - 6;
                for(int i = startYear; i > BDUtils.getYear() - 15; i--) {
                    birthdayList.add(i + "");
                }
            }
            else if(item.equals(getString(ageRange15to34))) {
                // Lists Y-15 down to Y-34, 20 entries; the extra -1 makes Y-34 inclusive.
                int startYear = BDUtils.getYear() - 15;
                for(int i = startYear; i > BDUtils.getYear() - 34 - 1; i--) {
                    birthdayList.add(i + "");
                }
            }
            else if(item.equals(getString(ageRange35to54))) {
                // Lists Y-35 down to Y-54, 20 entries, by the same inclusive bound.
                int startYear = BDUtils.getYear() - 35;
                for(int i = startYear; i > BDUtils.getYear() - 54 - 1; i--) {
                    birthdayList.add(i + "");
                }
            }
            else if(item.equals(getString(ageRange55Plus))) {
                int startYear = BDUtils.getYear() - 55;
                // Lists Y-55 down to Y-98, 44 entries, because the Y-99 bound is exclusive.
                for(int i = startYear; i > BDUtils.getYear() - 99; i--) {
                    birthdayList.add(i + "");
                }
            }

            // This fragment is again the listener, so the year pick comes back here under
            // DIALOG_AGE.
            BDListDialog.newInstance(this, birthdayList).show(this.getChildFragmentManager(), "DIALOG_AGE");
        }
        else if(tag.equals("DIALOG_AGE")) {
            // The item is one of the year strings built above, so it parses as an int; age is then
            // current year minus it, as in onCreateView.
            dateOfBirth = Integer.valueOf(item);

            // calculate age
            int year = BDUtils.getYear();
            int age = year - dateOfBirth;

            int ageID = getResources().getIdentifier("age", "string", getActivity().getPackageName());
            ageButton.setText(getActivity().getString(ageID) + ": " + age);
        }
    }

    /**
     * Returns false and shows an alert for the rule broken: with a password typed, it must equal
     * the retype field and the nickname is not checked; with no password, the nickname must be
     * non-empty.
     */
    public boolean validateField(String nickname, String password, String retypePassword) {
        boolean isValidated = true;

        if(password.length() > 0) {
            if (!password.equals(retypePassword)) {
                isValidated = false;

                int titleID = getResources().getIdentifier("invalid_information", "string", getActivity().getPackageName());
                String title = getActivity().getString(titleID);

                int messageID = getResources().getIdentifier("password_match", "string", getActivity().getPackageName());
                String message = getActivity().getString(messageID);

                ((BDArenaConsoleActivity)getActivity()).showAlertDialog(title, message);
            }
        }
        else if(nickname.length() <= 0) {
            isValidated = false;

            int titleID = getResources().getIdentifier("invalid_information", "string", getActivity().getPackageName());
            String title = getActivity().getString(titleID);

            int messageID = getResources().getIdentifier("nickname_missing", "string", getActivity().getPackageName());
            String message = getActivity().getString(messageID);

            ((BDArenaConsoleActivity)getActivity()).showAlertDialog(title, message);
        }

        return isValidated;
    }

    /**
     * Called after the old password is entered; saveInProgress is set as on the other save path.
     */
    @Override
    public void onPasswordInsert(String oldPassword) {

        // Same save as the direct path plus the new and old passwords; the flag and progress
        // dialog are set before the call, so a result delivered during the call is not overwritten
        // by them.
        saveInProgress = true;
        BDArenaConsoleActivity.progressDialog.show();

        BDArenaConnector.getInstance().updateLocalPlayerProfileWithNickname(nicknameEditText.getText().toString(), passwordEditText.getText().toString(), oldPassword,
                dateOfBirth, isMale, lastBytesSaved);
    }

    /**
     * Returns the circle image view built in onCreateView; it is null before the first build.
     */
    public BDCircleImageView getPhotoImage() {
        return photoImage;
    }

    /**
     * Returns the held array itself, null or empty included.
     */
    public byte[] getLastBytesSaved() {
        return lastBytesSaved;
    }

    /**
     * For an empty array, shows the placeholder; for null or a non-empty array, only stores the
     * value and leaves the current image as is. The reference is stored as given, and photoImage
     * must already exist when the array is empty.
     */
    public void setLastBytesSaved(byte[] lastBytesSaved) {

        if(lastBytesSaved != null && lastBytesSaved.length == 0) {
            int placeholderID = 0;

            // set default placeholder image
            if(BDArenaUISettings.getDefaultAvatarImageResource() != -1 ) {
                placeholderID = BDArenaUISettings.getDefaultAvatarImageResource();
            }
            else {
                placeholderID = getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getActivity().getPackageName());
            }

            photoImage.setDefaultImage(placeholderID);
        }

        this.lastBytesSaved = lastBytesSaved;
    }

    /**
     * Both callbacks first clear saveInProgress and dismiss the shared progress dialog, so the
     * form can be saved again.
     */
    private class Observer extends BDArenaConnectorAdapter {
        @Override
        public void arenaConnectorUpdateProfileSuccessForLocalPlayerWithData(BDArenaPlayerData player) {

            saveInProgress = false;

            BDArenaConsoleActivity.progressDialog.dismiss();
            // Success leaves the form through the activity's back handling.
            getActivity().onBackPressed();
        }

        @Override
        public void arenaConnectorUpdateProfileFailedForLocalPlayerWithError(BDArenaError error) {

            saveInProgress = false;

            BDArenaConsoleActivity.progressDialog.dismiss();

            String message;

            // Each known code selects the string resource named for it; any other code gets the
            // generic internal-error text, and the message is shown under the update-error title.
            switch(error.getCode()){

                case -1009:
                    int noInternetErrorMessageID = getResources().getIdentifier("error_description_connection_error", "string", getActivity().getPackageName());
                    message = getString(noInternetErrorMessageID);
                break;

                case 400:
                    int missingParameterErrorMessageID = getResources().getIdentifier("error_description_missing_parameters_in_request", "string", getActivity().getPackageName());
                    message = getString(missingParameterErrorMessageID);
                break;

                case 401:
                    int playerNotFoundErrorMessageID = getResources().getIdentifier("error_description_player_not_found", "string", getActivity().getPackageName());
                    message = getString(playerNotFoundErrorMessageID);
                break;

                case 402:
                    int playerAlreadyRegisteredErrorMessageID = getResources().getIdentifier("error_description_player_already_registered", "string", getActivity().getPackageName());
                    message = getString(playerAlreadyRegisteredErrorMessageID);
                break;

                case 403:
                    int nicknameInUseErrorMessageID = getResources().getIdentifier("error_description_nickname_already_in_use", "string", getActivity().getPackageName());
                    message = getString(nicknameInUseErrorMessageID);
                break;

                case 404:
                    int emailInUseErrorMessageID = getResources().getIdentifier("error_description_email_already_in_use", "string", getActivity().getPackageName());
                    message = getString(emailInUseErrorMessageID);
                break;

                case 405:
                    int missingOldPasswordErrorMessageID = getResources().getIdentifier("error_description_old_password_missing", "string", getActivity().getPackageName());
                    message = getString(missingOldPasswordErrorMessageID);
                break;

                case 406:
                    int wrongOldPasswordErrorMessageID = getResources().getIdentifier("error_description_old_password_wrong", "string", getActivity().getPackageName());
                    message = getString(wrongOldPasswordErrorMessageID);
                break;

                case 411:
                    int playerNotRegisteredYetErrorMessageID = getResources().getIdentifier("error_description_player_not_registered_yet", "string", getActivity().getPackageName());
                    message = getString(playerNotRegisteredYetErrorMessageID);
                break;

                default:
                    int internalErrorMessageID = getResources().getIdentifier("error_description_internal", "string", getActivity().getPackageName());
                    message = getString(internalErrorMessageID);
                break;

            }

            int updateErrorTitleID = getResources().getIdentifier("alert_update_error_title", "string", getActivity().getPackageName());
            String title = getString(updateErrorTitleID);

            ((BDArenaConsoleActivity)getActivity()).showAlertDialog(title, message);
        }
    }
}
