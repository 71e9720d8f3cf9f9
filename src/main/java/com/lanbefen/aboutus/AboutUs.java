/*
 * Shows an about screen: once the layout is inflated, onViewCreated fills in the app version,
 * wires the contact, Facebook, Twitter, privacy and terms controls, reports an opening event
 * through AppController, and sets up the language label and radio buttons. The English-or-Hindi
 * choice is stored through Utility.isEnglishChoosen and setIsEnglishChoosen. Each label and policy
 * URL here reads that choice at the moment it is built. So a radio change saves the choice first,
 * then relabels this screen and asks MainActivity to update its title.
 */
package com.lanbefen.aboutus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrira.superrecharge.R;
import com.lanbefen.commonutilities.WebConstants;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.lanbefen.home.MainActivity;

public class AboutUs extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        return view;

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVersionNumber();
        addContactUs();
        addFbLikeBtnHandling();
        addTwitterLikeBtnHandling();
        addPrivacyPolicyBtnHandling();
        addTermsandCondtnBtnHandling();
        ((AppController) getActivity().getApplication()).sendGAEvent("OpenedAboutUs", "OAUS");
        updateLanguageSettings();
        // Runs last, and checks the radio buttons before attaching the listener, so setting the
        // initial state does not fire onCheckedChanged or rewrite the saved choice.
        addRadioButtonHandling();
    }

    /**
     * Prefers the installed Facebook app: getPackageInfo throws NameNotFoundException when that
     * package is missing, and the catch builds the same page as a web URL instead, so an intent is
     * returned either way.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        Intent intent = null;
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "100000000000001")); //Trys to make intent with faceboook app

        } catch (Exception e) {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-App/" + "100000000000001")); //catches and opens a url to the desired page

        }
        return intent;
    }

    private void addFbLikeBtnHandling() {
        ImageView btnObj = (ImageView) getActivity().findViewById(R.id.facebookBtn);
        btnObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((AppController) getActivity().getApplication()).sendGAEvent("OpenedFBLikeOnAboutUs", "OFBLOAUS");
                    Intent intent = getOpenFacebookIntent(getActivity());
                    startActivity(intent);
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Builds the page URL from BASEURL and the saved language, then hands it to ACTION_VIEW so
     * whatever app handles web links opens it. Example: with English chosen the privacy page is
     * BASEURL followed by /superrecharge/privacypolicy.html; with Hindi it is
     * privacypolicy-hindi.html.
     */
    private void openPrivacyOrTermsFragments(boolean isPrivacyPolicy) {
        String url;
        if (isPrivacyPolicy)
            url = WebConstants.BASEURL + "/superrecharge" + "/privacypolicy" + (Utility.isEnglishChoosen(getActivity()) ? "" : "-hindi") + ".html";
        else
            url = WebConstants.BASEURL + "/superrecharge" + "/termsandconditions" + (Utility.isEnglishChoosen(getActivity()) ? "" : "-hindi") + ".html";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void addPrivacyPolicyBtnHandling() {
        TextView btnObj = (TextView) getActivity().findViewById(R.id.privacyPolicy);
        // Only swaps in the Hindi label; the English text comes from the layout, and
        // changeAllAccordingToLanguage handles switching back.
        if (!Utility.isEnglishChoosen(getActivity()))
            btnObj.setText("गोपनीयता नीति");
        btnObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyOrTermsFragments(true);
            }
        });
    }

    private void addTermsandCondtnBtnHandling() {
        TextView btnObj = (TextView) getActivity().findViewById(R.id.tandCondtn);
        if (!Utility.isEnglishChoosen(getActivity()))
            btnObj.setText("नियम और शर्तें");
        btnObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyOrTermsFragments(false);
            }
        });
    }

    private void opentwitter() {
        try {
            ((AppController) getActivity().getApplication()).sendGAEvent("OpenedTWOnAboutUs", "OTWOAUS");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp"));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/exampleapp"))); //catches and opens a url to the desired page

        }
    }

    private void addTwitterLikeBtnHandling() {
        ImageView btnObj = (ImageView) getActivity().findViewById(R.id.twitterBtn);
        btnObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opentwitter();
            }
        });
    }

    private void addContactUs() {
        ImageView btnObj = (ImageView) getActivity().findViewById(R.id.contactUs);
        btnObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppController) getActivity().getApplication()).sendGAEvent("OpenedCAUSOnAboutUs", "OCAUSOAUS");
                Utility.openContactUs(getActivity());
            }
        });
    }

    private void updateVersionNumber() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Example: a versionName of 1.4 is shown as V 1.4.
            String version = ("V " + pInfo.versionName);

            TextView versionTextView = (TextView) getActivity().findViewById(R.id.versionNumber);
            versionTextView.setText(version);

        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, the version
            // label keeps its layout text.
            e.printStackTrace();
        }
    }

    private void updateLanguageSettings() {
        TextView chooseLanguageTextView = (TextView) getActivity().findViewById(R.id.chooseLanguage);
        chooseLanguageTextView.setText(Utility.isEnglishChoosen(getActivity())
                ? "Choose your language:" : "कृपया अपनी भाषा चुने");
    }

    /**
     * Sets the text for both languages, unlike the setup methods, because here the choice can move
     * back to English and any Hindi text set earlier must be replaced.
     */
    private void changeAllAccordingToLanguage() {
        updateLanguageSettings();
        TextView tAndC = (TextView) getActivity().findViewById(R.id.tandCondtn);
        if (!Utility.isEnglishChoosen(getActivity()))
            tAndC.setText("नियम और शर्तें");
        else
            tAndC.setText("Terms & Conditions");

        TextView pPolicy = (TextView) getActivity().findViewById(R.id.privacyPolicy);
        if (!Utility.isEnglishChoosen(getActivity()))
            pPolicy.setText("गोपनीयता नीति");
        else
            pPolicy.setText("Privacy Policy");
    }

    private void addRadioButtonHandling() {
        RadioGroup radioGroupObj = (RadioGroup) getActivity().findViewById(R.id.radioButtonForLanguage);
        RadioButton radioEnglishBtn = (RadioButton) getActivity().findViewById(R.id.radioEnglish);
        radioEnglishBtn.setChecked(Utility.isEnglishChoosen(getActivity()));
        RadioButton radioHindi = (RadioButton) getActivity().findViewById(R.id.radioHindi);
        radioHindi.setChecked(!Utility.isEnglishChoosen(getActivity()));
        radioGroupObj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the English button's state instead of checkedId, so any change stores true
                // exactly when English is checked and false when Hindi is.
                RadioButton radioenglish = (RadioButton) group.findViewById(R.id.radioEnglish);
                // Saves the choice before relabelling, because changeAllAccordingToLanguage and
                // the title update both read it back.
                Utility.setIsEnglishChoosen(getActivity(), radioenglish.isChecked());
                changeAllAccordingToLanguage();
                // The cast requires the fragment to be hosted by MainActivity; any other host
                // throws ClassCastException here.
                MainActivity mainActivityObj = (MainActivity) getActivity();
                mainActivityObj.changeTextOfTitle();
            }
        });
    }


}
