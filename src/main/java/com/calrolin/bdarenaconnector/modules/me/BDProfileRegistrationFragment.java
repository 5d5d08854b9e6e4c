/*
 * Builds and runs a registration form for a new player profile: email, nickname, password entered
 * twice, gender, birth year and an optional photo. onCreateView looks up every view and string by
 * name through getIdentifier, styles them from BDArenaUISettings, restores choices kept in fields,
 * and wires the host console activity's left and right buttons to cancel and save. Gender and
 * birth year come back from BDListDialog through onItemSelected, the birth year in two steps:
 * first a range, then a year. Save runs validateField, shows the activity's shared progress dialog
 * and asks the connector to register the profile. The inner Observer gets the result and either
 * leaves the screen or shows an error alert, and the retained instance keeps its fields across
 * view rebuilds until onDestroy unregisters that observer.
 */
package com.calrolin.bdarenaconnector.modules.me;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaSettings;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleActivity;
import com.calrolin.bdarenaconnector.ui.BDCircleImageView;
import com.calrolin.bdarenaconnector.ui.dialog.BDListDialog;
import com.calrolin.bdarenaconnector.ui.dialog.BDListDialog.BDListDialogListener;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.util.ArrayList;

/**
 * Listens for clicks on its own photo container and its gender and age buttons, and for picks in
 * the list dialogs it opens. The host activity must be a BDArenaConsoleActivity, since the
 * handlers cast getActivity() to it.
 */
public class BDProfileRegistrationFragment extends Fragment implements OnClickListener, BDListDialogListener {

    /**
     * Created once with the fragment. This same instance is registered in onCreateView and later
     * passed to unregisterEventsObserver in onDestroy.
     */
    private BDArenaConnectorAdapter observer = new Observer();
    private EditText emailEditText;
    private EditText nicknameEditText;
    private EditText passwordEditText;
    private EditText retypePasswordEditText;
    private TextView registerPolicyText;
    private Button genderButton, ageButton;
    private RelativeLayout photoContainer;
    private BDCircleImageView photoImage;

    //Utils
    private byte[] lastBytesSaved = null;
    /**
     * Holds the chosen birth year, not a full date. Zero means none has been picked yet: the age
     * button then shows the bare label and validateField rejects the form.
     */
    private int dateOfBirth = 0;
    /**
     * Null until the gender dialog returns. validateField refuses to save while it is null, and
     * the boxed value is passed to the registration call.
     */
    private Boolean isMale = null;
    /**
     * Stops the observer being registered again each time onCreateView rebuilds the view of this
     * retained instance. It is set to false once and never set back to true.
     */
    private Boolean canRegisterObserver = true;
    /**
     * True from a save request until either Observer callback runs. While it is true, a rebuilt
     * view reopens the progress dialog.
     */
    private Boolean saveInProgress = false;

    //Connector
    private BDArenaConnector connector = BDArenaConnector.getInstance();

    /**
     * Every lookup uses the host package name, so the layout, ids, strings and dimensions must
     * exist under these exact names there. The view is rebuilt from the retained fields
     * lastBytesSaved, dateOfBirth and isMale, so choices made before a rebuild still show.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resID = getResources().getIdentifier("bdarenaconnector_me_registrationform_layout", "layout", getActivity().getPackageName());
        View rootView = inflater.inflate(resID, container, false);

        //Title
        try {
            // Any exception while styling the two title views is caught and ignored, so the rest
            // of the form is still built.
            resID = getResources().getIdentifier("nameTextView", "id", getActivity().getPackageName());
            TextView nameTextView = (TextView) rootView.findViewById(resID);
            nameTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
            nameTextView.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));

            resID = getResources().getIdentifier("infoTextView", "id", getActivity().getPackageName());
            TextView infoTextView = (TextView) rootView.findViewById(resID);
            infoTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
            infoTextView.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));
        } catch (Exception e) {

        }
        //Photo
        resID = getResources().getIdentifier("photoContainer", "id", getActivity().getPackageName());
        // The click that starts image selection goes to the photo container, not to the image view
        // inside it.
        photoContainer = (RelativeLayout) rootView.findViewById(resID);
        photoContainer.setOnClickListener(this);

        resID = getResources().getIdentifier("photoImage", "id", getActivity().getPackageName());
        photoImage = (BDCircleImageView) rootView.findViewById(resID);
        photoImage.setCircleColor(getResources().getColor(BDArenaUISettings.getAvatarImageBorderColorResource()));
        photoImage.setRingSize(3);
        photoImage.enableChange();

        // The player data is read here only for its avatar thumbnail, and only when the local
        // player is registered.
        BDArenaPlayerData data = connector.getLocalPlayerData();

        // There are three photo states. Null means no photo was picked here, so the registered
        // player's thumbnail or the default avatar is shown. An empty array means the photo was
        // cleared. Any other array holds picked image bytes, which are decoded back into a bitmap.
        if (lastBytesSaved == null) {
            if (connector.isLocalPlayerRegistered()) {
                // An empty thumbnail URL falls through to the default avatar.
                if (data.getAvatarImageThumb().length() > 0) {
                    photoImage.setImageUrl(data.getAvatarImageThumb(),
                            (int) BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_width", "dimen", getActivity().getPackageName())), getActivity()), (int) BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_height", "dimen", getActivity().getPackageName())), getActivity()));
                } else {
                    // A configured default of -1 means none is set, so the bundled drawable
                    // bdarenaconnector_profile_image_default is used instead. The same fallback
                    // appears in setLastBytesSaved.
                    if (BDArenaUISettings.getDefaultAvatarImageResource() != -1)
                        resID = BDArenaUISettings.getDefaultAvatarImageResource();
                    else
                        resID = getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getActivity().getPackageName());

                    photoImage.setDefaultImage(resID);
                }
            } else {
                if (BDArenaUISettings.getDefaultAvatarImageResource() != -1)
                    resID = BDArenaUISettings.getDefaultAvatarImageResource();
                else
                    resID = getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getActivity().getPackageName());

                photoImage.setDefaultImage(resID);
            }
        } else if (lastBytesSaved.length == 0) {
            // A cleared photo (zero-length bytes) shows the default avatar again.
            setLastBytesSaved(lastBytesSaved);
        } else {
            int width = (int) getResources().getDimension(getResources().getIdentifier("photo_width", "dimen", getActivity().getPackageName()));
            int height = (int) getResources().getDimension(getResources().getIdentifier("photo_height", "dimen", getActivity().getPackageName()));
            // The decoded bitmap is shown at the photo_width by photo_height size read just above.
            photoImage.setImageFromPath(BitmapFactory.decodeByteArray(lastBytesSaved, 0, lastBytesSaved.length), width, height);
        }

        //Email
        resID = getResources().getIdentifier("emailEditText", "id", getActivity().getPackageName());
        // Each text field's background must be a GradientDrawable, because it is cast in order to
        // recolor its stroke. The stroke is a 1 dp border in the configured border color.
        emailEditText = (EditText) rootView.findViewById(resID);
        emailEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
        emailEditText.setTextColor(getResources().getColor(BDArenaUISettings.getTextFieldFontColorResource()));
        ((GradientDrawable) emailEditText.getBackground()).setStroke((int) BDUtils.convertDpToPixel(1, getActivity()), getResources().getColor(BDArenaUISettings.getTextFieldBorderColorResource()));

        //Nickname
        resID = getResources().getIdentifier("nicknameEditText", "id", getActivity().getPackageName());
        nicknameEditText = (EditText) rootView.findViewById(resID);
        nicknameEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
        nicknameEditText.setTextColor(getResources().getColor(BDArenaUISettings.getTextFieldFontColorResource()));
        ((GradientDrawable) nicknameEditText.getBackground()).setStroke((int) BDUtils.convertDpToPixel(1, getActivity()), getResources().getColor(BDArenaUISettings.getTextFieldBorderColorResource()));

        //Password
        resID = getResources().getIdentifier("passwordEditText", "id", getActivity().getPackageName());
        passwordEditText = (EditText) rootView.findViewById(resID);
        passwordEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
        passwordEditText.setTextColor(getResources().getColor(BDArenaUISettings.getTextFieldFontColorResource()));
        ((GradientDrawable) passwordEditText.getBackground()).setStroke((int) BDUtils.convertDpToPixel(1, getActivity()), getResources().getColor(BDArenaUISettings.getTextFieldBorderColorResource()));

        //Retype password
        resID = getResources().getIdentifier("retypePasswordEditText", "id", getActivity().getPackageName());
        retypePasswordEditText = (EditText) rootView.findViewById(resID);
        retypePasswordEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
        retypePasswordEditText.setTextColor(getResources().getColor(BDArenaUISettings.getTextFieldFontColorResource()));
        ((GradientDrawable) retypePasswordEditText.getBackground()).setStroke((int) BDUtils.convertDpToPixel(1, getActivity()), getResources().getColor(BDArenaUISettings.getTextFieldBorderColorResource()));

        //Age
        resID = getResources().getIdentifier("ageButton", "id", getActivity().getPackageName());
        ageButton = (Button) rootView.findViewById(resID);
        ageButton.setTypeface(BDArenaUISettings.getBoldTypeface());
        ageButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
        ageButton.setOnClickListener(this);

        // Example: if BDUtils.getYear() returns Y and the stored birth year is Y-20, the button
        // reads the age label followed by ": 20".
        if (dateOfBirth == 0)
            ageButton.setText(getString(getResources().getIdentifier("age", "string", getActivity().getPackageName())));
        else {
            int age = BDUtils.getYear() - dateOfBirth;
            ageButton.setText(getString(getResources().getIdentifier("age", "string", getActivity().getPackageName())) + ": " + age);
        }

        // A configured age button resource of -1 means none is set. In that case the default
        // background must be a LayerDrawable whose first layer is a GradientDrawable, and that
        // layer takes the button color.
        if (BDArenaUISettings.getAgeButtonResource() != -1)
            ageButton.setBackgroundResource(BDArenaUISettings.getAgeButtonResource());
        else
            ((GradientDrawable) ((LayerDrawable) ageButton.getBackground()).getDrawable(0)).setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));

        //Gender
        resID = getResources().getIdentifier("genderButton", "id", getActivity().getPackageName());
        genderButton = (Button) rootView.findViewById(resID);
        genderButton.setTypeface(BDArenaUISettings.getBoldTypeface());
        genderButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
        genderButton.setOnClickListener(this);

        // A null value shows the undefined label. Otherwise the male or female string is shown,
        // passed to setText as a resource id.
        if (isMale == null)
            genderButton.setText(getString(getResources().getIdentifier("gender_undefined", "string", getActivity().getPackageName())));
        else {
            if (isMale)
                genderButton.setText(getResources().getIdentifier("gender_male", "string", getActivity().getPackageName()));
            else
                genderButton.setText(getResources().getIdentifier("gender_female", "string", getActivity().getPackageName()));
        }

        //Register policy
        resID = getResources().getIdentifier("register_policy_text", "id", getActivity().getPackageName());
        registerPolicyText = (TextView) rootView.findViewById(resID);
        registerPolicyText.setTypeface(BDArenaUISettings.getNormalTypeface());

        int privacyColor = getResources().getColor(BDArenaUISettings.getPrivacyPolicyTextColorResource());
        registerPolicyText.setTextColor(privacyColor);
        int r = Color.red(privacyColor);
        int g = Color.green(privacyColor);
        int b = Color.blue(privacyColor);
        // Each channel is scaled to 70% and truncated, for example 200 becomes 140 and 255 becomes
        // 178. This gives a darker shade of the policy text color for the highlighted parts, at
        // full opacity.
        int darkerColor = Color.rgb((int) (r * 0.7f), (int) (g * 0.7f), (int) (b * 0.7f));

        SpannableString policySpan = new SpannableString(getString(getResources().getIdentifier("privacy_text", "string", getActivity().getPackageName())));
        // The highlights are fixed character offsets into the privacy_text string: one pair for
        // "en" and one pair for every other language. They must match the wording of each
        // translation and stay within its length, because setSpan rejects ranges past the end.
        if (getString(getResources().getIdentifier("language", "string", getActivity().getPackageName())).equalsIgnoreCase("en")) {
            policySpan.setSpan(new ForegroundColorSpan(darkerColor), 46, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policySpan.setSpan(new ForegroundColorSpan(darkerColor), 68, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            policySpan.setSpan(new ForegroundColorSpan(darkerColor), 26, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policySpan.setSpan(new ForegroundColorSpan(darkerColor), 48, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        registerPolicyText.setText(policySpan);

        registerPolicyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy URL is chosen by the same language string and opened by whatever app
                // handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BDArenaSettings.getPrivacyURL(getString(getResources().getIdentifier("language", "string", getActivity().getPackageName())))));
                startActivity(browserIntent);
            }
        });

        if (BDArenaUISettings.getGenderButtonResource() != -1)
            genderButton.setBackgroundResource(BDArenaUISettings.getGenderButtonResource());
        else
            ((GradientDrawable) ((LayerDrawable) genderButton.getBackground()).getDrawable(0)).setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));

        // The fields are made fully transparent at once and then faded in over 750 ms. fillAfter
        // keeps the final alpha after each animation ends.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        emailEditText.startAnimation(animation);
        nicknameEditText.startAnimation(animation);
        passwordEditText.startAnimation(animation);
        retypePasswordEditText.startAnimation(animation);
        genderButton.startAnimation(animation);
        ageButton.startAnimation(animation);
        registerPolicyText.startAnimation(animation);

        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(750);
        animation.setFillAfter(true);
        emailEditText.startAnimation(animation);
        nicknameEditText.startAnimation(animation);
        passwordEditText.startAnimation(animation);
        retypePasswordEditText.startAnimation(animation);
        genderButton.startAnimation(animation);
        ageButton.startAnimation(animation);
        registerPolicyText.startAnimation(animation);

        ((BDArenaConsoleActivity) getActivity()).getLeftBTN().setVisibility(View.VISIBLE);
        ((BDArenaConsoleActivity) getActivity()).getLeftBTN().setText(getResources().getIdentifier("cancel", "string", getActivity().getPackageName()));
        ((BDArenaConsoleActivity) getActivity()).getLeftBTN().setTypeface(BDArenaUISettings.getNormalTypeface());
        ((BDArenaConsoleActivity) getActivity()).getLeftBTN().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes back through the activity's back handling and leaves the form
                // without saving.
                getActivity().onBackPressed();
            }
        });

        ((BDArenaConsoleActivity) getActivity()).getRightBTN().setVisibility(View.VISIBLE);
        ((BDArenaConsoleActivity) getActivity()).getRightBTN().setText(getResources().getIdentifier("save", "string", getActivity().getPackageName()));
        ((BDArenaConsoleActivity) getActivity()).getRightBTN().setTypeface(BDArenaUISettings.getNormalTypeface());
        ((BDArenaConsoleActivity) getActivity()).getRightBTN().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at the moment of the click. Nothing is sent unless every
                // check in validateField passes.
                if (validateField(emailEditText.getText().toString(), nicknameEditText.getText().toString(), passwordEditText.getText().toString(), retypePasswordEditText.getText().toString(), isMale, dateOfBirth)) {
                    // The flag is set before the request, so a view rebuilt while the request runs
                    // reshows the progress dialog. Only the Observer callbacks clear it.
                    saveInProgress = true;

                    BDArenaConsoleActivity.progressDialog.show();
                    // lastBytesSaved is sent as it stands: null when no photo was chosen, an empty
                    // array after a clear, or the picked image bytes.
                    BDArenaConnector.getInstance().registerLocalPlayerProfileWithEmail(emailEditText.getText().toString(), nicknameEditText.getText().toString(), passwordEditText.getText().toString(), dateOfBirth, isMale, lastBytesSaved);
                }
            }
        });

        // Example: when the activity is re-created, onCreateView runs again on this retained
        // fragment. The flag is already false, so the same observer is not registered a second
        // time.
        if (canRegisterObserver) {
            BDArenaConnector.getInstance().registerEventsObserver(observer);
            canRegisterObserver = false;
        }

        if (saveInProgress)
            BDArenaConsoleActivity.progressDialog.show();

        // Retaining the instance keeps lastBytesSaved, dateOfBirth, isMale, saveInProgress and the
        // registration flag when the activity is re-created. The view setup above depends on those
        // fields.
        this.setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The left and right buttons belong to the activity, so here they are hidden, blanked and
        // given empty listeners. This removes the handlers that call back into this fragment.
        super.onDestroy();
        ((BDArenaConsoleActivity) getActivity()).getLeftBTN().setVisibility(View.INVISIBLE);
        ((BDArenaConsoleActivity) getActivity()).getLeftBTN().setText("");
        ((BDArenaConsoleActivity) getActivity()).getLeftBTN().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        ((BDArenaConsoleActivity) getActivity()).getRightBTN().setVisibility(View.INVISIBLE);
        ((BDArenaConsoleActivity) getActivity()).getRightBTN().setText("");
        ((BDArenaConsoleActivity) getActivity()).getRightBTN().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Pairs with the one-time registration in onCreateView.
        BDArenaConnector.getInstance().unregisterEventsObserver(observer);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields. A click on the photo hands
        // image selection to the activity.
        if (v == photoContainer)
            ((BDArenaConsoleActivity) getActivity()).chooseImage();
        else if (v == genderButton) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(getString(getResources().getIdentifier("gender_male", "string", getActivity().getPackageName())));
            list.add(getString(getResources().getIdentifier("gender_female", "string", getActivity().getPackageName())));

            // The tag tells onItemSelected how to treat the picked item. The gender dialog lists
            // male first, then female.
            BDListDialog.newInstance(this, list).show(getChildFragmentManager(), "DIALOG_GENDER");
        } else if (v == ageButton) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(getString(getResources().getIdentifier("age_range_15_", "string", getActivity().getPackageName())));
            list.add(getString(getResources().getIdentifier("age_range_15_34", "string", getActivity().getPackageName())));
            list.add(getString(getResources().getIdentifier("age_range_35_54", "string", getActivity().getPackageName())));
            list.add(getString(getResources().getIdentifier("age_range_55_", "string", getActivity().getPackageName())));

            // Age is picked in two steps: this dialog lists four ranges, and onItemSelected
            // answers with a second dialog listing the birth years in the chosen range.
            BDListDialog.newInstance(this, list).show(getChildFragmentManager(), "DIALOG_AGE_RANGE");
        }
    }

    /**
     * Items are compared with freshly loaded strings, so the labels put into each dialog must
     * match the strings checked here. A range item that matches no label opens an empty year list,
     * and unknown tags are ignored.
     */
    public void onItemSelected(String tag, String item) {
        if (tag.equals("DIALOG_GENDER")) {
            // Any item other than the female label counts as male.
            if (item.equals(getString(getResources().getIdentifier("gender_female", "string", getActivity().getPackageName()))))
                isMale = false;
            else
                isMale = true;

            genderButton.setText(item);
        } else if (tag.equals("DIALOG_AGE_RANGE")) {
            ArrayList<String> list = new ArrayList<String>();
            if (item.equals(getString(getResources().getIdentifier("age_range_15_", "string", getActivity().getPackageName())))) {
                // With Y from BDUtils.getYear(), this lists Y-6 down to Y-14, which is nine years,
                // because the loop stops before Y-15.
                for (int i = BDUtils.getYear() - 6; i > BDUtils.getYear() - 15; i--)
                    list.add(i + "");
            } else if (item.equals(getString(getResources().getIdentifier("age_range_15_34", "string", getActivity().getPackageName())))) {
                // Lists Y-15 down to Y-34 inclusive, twenty years, because the bound subtracts one
                // more.
                for (int i = BDUtils.getYear() - 15; i > BDUtils.getYear() - 34 - 1; i--)
                    list.add(i + "");
            } else if (item.equals(getString(getResources().getIdentifier("age_range_35_54", "string", getActivity().getPackageName())))) {
                // The 35-54 range lists birth years from (year - 35) down to (year - 54)
                // inclusive, after the 15-34 list's last year.
                for (int i = BDUtils.getYear() - 35; i > BDUtils.getYear() - 54 - 1; i--)
                    list.add(i + "");
            } else if (item.equals(getString(getResources().getIdentifier("age_range_55_", "string", getActivity().getPackageName())))) {
                // The 55+ range stops before (year - 99), giving birth years from (year - 55) down
                // to (year - 98).
                for (int i = BDUtils.getYear() - 55; i > BDUtils.getYear() - 99; i--)
                    list.add(i + "");
            }

            BDListDialog.newInstance(this, list).show(getChildFragmentManager(), "DIALOG_AGE");
        } else if (tag.equals("DIALOG_AGE")) {
            // The item is one of the year strings built above, so it parses as an int. The shown
            // age is Y minus that year; for example, Y-40 gives 40.
            dateOfBirth = Integer.valueOf(item);
            int age = BDUtils.getYear() - dateOfBirth;

            ageButton.setText(getString(getResources().getIdentifier("age", "string", getActivity().getPackageName())) + ": " + age);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported, as a single alert. It
     * returns true only when no check failed, and the other checks run only once the email is
     * non-empty and passes BDUtils.isEmailValid.
     */
    public boolean validateField(String email, String nickname, String password, String retypepassword, Boolean isMale, int dateOfBirth) {
        boolean isValid = true;

        if (email.length() == 0 || !BDUtils.isEmailValid(email)) {
            ((BDArenaConsoleActivity) getActivity()).showAlertDialog(getString(getResources().getIdentifier("invalid_information", "string", getActivity().getPackageName())), getString(getResources().getIdentifier("email_invalid", "string", getActivity().getPackageName())));
            isValid = false;
        } else {
            // After a valid email, the checks are: nickname not empty, password not empty and at
            // least six characters, retype exactly equal, gender chosen, and birth year above
            // zero. The mismatch alert has a title and an empty message.
            if (nickname.length() == 0) {
                ((BDArenaConsoleActivity) getActivity()).showAlertDialog(getString(getResources().getIdentifier("invalid_information", "string", getActivity().getPackageName())), getString(getResources().getIdentifier("nickname_missing", "string", getActivity().getPackageName())));
                isValid = false;
            } else if (password.length() == 0) {
                ((BDArenaConsoleActivity) getActivity()).showAlertDialog(getString(getResources().getIdentifier("invalid_information", "string", getActivity().getPackageName())), getString(getResources().getIdentifier("password_missing", "string", getActivity().getPackageName())));
                isValid = false;
            } else if (password.length() < 6) {
                ((BDArenaConsoleActivity) getActivity()).showAlertDialog(getString(getResources().getIdentifier("password_too_short_title", "string", getActivity().getPackageName())), getString(getResources().getIdentifier("password_too_short_message", "string", getActivity().getPackageName())));
                isValid = false;
            } else if (!password.equals(retypepassword)) {
                ((BDArenaConsoleActivity) getActivity()).showAlertDialog(getString(getResources().getIdentifier("password_match", "string", getActivity().getPackageName())), "");
                isValid = false;
            } else if (isMale == null) {
                ((BDArenaConsoleActivity) getActivity()).showAlertDialog(getString(getResources().getIdentifier("invalid_information", "string", getActivity().getPackageName())), getString(getResources().getIdentifier("select_gender", "string", getActivity().getPackageName())));
                isValid = false;
            } else if (dateOfBirth <= 0) {
                ((BDArenaConsoleActivity) getActivity()).showAlertDialog(getString(getResources().getIdentifier("invalid_information", "string", getActivity().getPackageName())), getString(getResources().getIdentifier("select_age", "string", getActivity().getPackageName())));
                isValid = false;
            }
        }

        return isValid;
    }

    public BDCircleImageView getPhotoImage() {
        // Null until onCreateView has run.
        return photoImage;
    }

    public byte[] getLastBytesSaved() {
        return lastBytesSaved;
    }

    /**
     * An empty array clears the photo and shows the default avatar, chosen with the same -1
     * fallback as onCreateView. That path uses photoImage and getActivity(), so it needs the view
     * to exist. Null and non-empty arrays are only stored, and the image view is left as it is.
     */
    public void setLastBytesSaved(byte[] lastBytesSaved) {
        if (lastBytesSaved != null && lastBytesSaved.length == 0) {
            int resID;

            if (BDArenaUISettings.getDefaultAvatarImageResource() != -1)
                resID = BDArenaUISettings.getDefaultAvatarImageResource();
            else
                resID = getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getActivity().getPackageName());

            photoImage.setDefaultImage(resID);
        }

        // The array is kept by reference and later sent as the photo in the registration request.
        this.lastBytesSaved = lastBytesSaved;
    }

    /**
     * Overrides only the two registration callbacks of the adapter. Both clear saveInProgress and
     * dismiss the shared progress dialog first, so a later view rebuild does not reopen it.
     */
    private class Observer extends BDArenaConnectorAdapter {
        public void arenaConnectorRegisterProfileSuccessForLocalPlayerWithData(BDArenaPlayerData localPlayerData) {
            saveInProgress = false;
            BDArenaConsoleActivity.progressDialog.dismiss();
            // On success the fragment is left through the activity's back handling.
            getActivity().onBackPressed();
        }

        public void arenaConnectorRegisterProfileFailedForLocalPlayerWithError(BDArenaError error) {
            int code = error.getCode();
            String title, message;
            saveInProgress = false;
            BDArenaConsoleActivity.progressDialog.dismiss();

            // Codes 400 to 404 and -1009 each pick their own message string. Any other code gets
            // the internal error message, and every failure uses the same alert title.
            switch (code) {
                case 400:
                    message = getString(getResources().getIdentifier("error_description_missing_parameters_in_request", "string", getActivity().getPackageName()));
                    break;
                case 401:
                    message = getString(getResources().getIdentifier("error_description_player_not_found", "string", getActivity().getPackageName()));
                    break;
                case 402:
                    message = getString(getResources().getIdentifier("error_description_player_already_registered", "string", getActivity().getPackageName()));
                    break;
                case 403:
                    message = getString(getResources().getIdentifier("error_description_nickname_already_in_use", "string", getActivity().getPackageName()));
                    break;
                case 404:
                    message = getString(getResources().getIdentifier("error_description_email_already_in_use", "string", getActivity().getPackageName()));
                    break;
                case -1009:
                    message = getString(getResources().getIdentifier("error_description_connection_error", "string", getActivity().getPackageName()));
                    break;
                default:
                    message = getString(getResources().getIdentifier("error_description_internal", "string", getActivity().getPackageName()));
                    break;
            }

            title = getString(getResources().getIdentifier("alert_register_error_title", "string", getActivity().getPackageName()));

            ((BDArenaConsoleActivity) getActivity()).showAlertDialog(title, message);
        }

    }

}
