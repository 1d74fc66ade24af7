/*
 * Builds the view options settings page: a cellular video quality radio group and up to three
 * on/off toggles, each bound to a persistent Settings2 key. onCreateView styles the views, reads
 * the stored values into the fields, hides whatever the config properties switch off and registers
 * this fragment as listener. onCheckedChanged and onClick then write each change straight back to
 * Settings2. The boolean fields mirror the stored toggles, so onClick can flip a value without
 * reading it back.
 */
package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.QualityLevel;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.vini.R;

public class SettingsViewOptionsFragment extends TwinTVBaseFragment implements View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Kept so that onClick can look up the toggle buttons after onCreateView has run.
     */
    View rootView;
    /**
     * Mirror of the "nowline" setting, which defaults to true.
     */
    boolean nowLineEnabled;
    boolean imagesEnabled;
    /**
     * Mirror of the "bitrate" setting, the only toggle that defaults to false.
     */
    boolean bitrateEnabled;
    /**
     * Read from "cellular" with none as default; its ordinal picks which radio button starts
     * checked.
     */
    QualityLevel cellularQuality;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.settings_fragment_viewoptions, container, false);

        final TextView pagetext1 = (TextView) rootView.findViewById(R.id.page_text1);
        final TextView radiobutton1 = (TextView) rootView.findViewById(R.id.radiobutton1);
        final TextView radiobutton2 = (TextView) rootView.findViewById(R.id.radiobutton2);
        final TextView radiobutton3 = (TextView) rootView.findViewById(R.id.radiobutton3);
        final TextView radiobutton4 = (TextView) rootView.findViewById(R.id.radiobutton4);
        final TextView pageText2 = (TextView) rootView.findViewById(R.id.page_text2);
        final TextView pageOption1 = (TextView) rootView.findViewById(R.id.page_option1);
        final TextView pageOption2 = (TextView) rootView.findViewById(R.id.page_option2);
        final TextView pageOption3 = (TextView) rootView.findViewById(R.id.page_option3);

        // Radio and option labels take the start gravity from RtlUtils plus vertical centering,
        // while the two section headings are centered.
        radiobutton1.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
        radiobutton2.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
        radiobutton3.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
        radiobutton4.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
        pageOption1.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
        pageOption2.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
        pageOption3.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
        pagetext1.setGravity(Gravity.CENTER);
        pageText2.setGravity(Gravity.CENTER);

        // There are two styling paths: plain Android text styles, or IxletecStyler selectors when
        // it is enabled.
        if (!IxletecStyler.enabled) {
            pagetext1.setTextAppearance(getActivity(), R.style.page_settings_text);
            radiobutton1.setTextAppearance(getActivity(), R.style.s12_normal_black);
            radiobutton2.setTextAppearance(getActivity(), R.style.s12_normal_black);
            radiobutton3.setTextAppearance(getActivity(), R.style.s12_normal_black);
            radiobutton4.setTextAppearance(getActivity(), R.style.s12_normal_black);
            pageText2.setTextAppearance(getActivity(), R.style.page_settings_text);
            pageOption1.setTextAppearance(getActivity(), R.style.s12_normal_black);
            pageOption2.setTextAppearance(getActivity(), R.style.s12_normal_black);
            pageOption3.setTextAppearance(getActivity(), R.style.s12_normal_black);
            ((RadioGroup) rootView.findViewById(R.id.radiogroup)).setGravity(Gravity.CENTER);
        } else {
            // This TextView is never added to the layout; it is only styled as a "toggleContainer"
            // view and then passed as the last argument when styling every radio and option label.
            final TextView v = new TextView(getActivity());
            IxletecStyler.applyStyle(v, "view", "toggleContainer", null, null);
            IxletecStyler.applyStyle(pagetext1, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(radiobutton1, "label", null, "radio", v);
            IxletecStyler.applyStyle(radiobutton2, "label", null, "radio", v);
            IxletecStyler.applyStyle(radiobutton3, "label", null, "radio", v);
            IxletecStyler.applyStyle(radiobutton4, "label", null, "radio", v);
            IxletecStyler.applyStyle(pageText2, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(pageOption1, "label", null, "option", v);
            IxletecStyler.applyStyle(pageOption2, "label", null, "option", v);
            IxletecStyler.applyStyle(pageOption3, "label", null, "option", v);
        }

        // On tablets the title view belongs to the activity's layout rather than this fragment, so
        // it is looked up there and may be absent.
        if (DisplayUtils.isTablet()) {
            final TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
            if (pageTitle != null) {
                pageTitle.setText(Application.getString(UiString.settingsOptionsTitle));
            }
        }

        // Values are stored as strings, and Boolean.parseBoolean gives true only for "true"
        // ignoring case; for example, a stored "yes" reads as false.
        nowLineEnabled = Boolean.parseBoolean(Settings2.getPersistent("nowline", "true"));
        imagesEnabled = Boolean.parseBoolean(Settings2.getPersistent("images", "true"));
        bitrateEnabled = Boolean.parseBoolean(Settings2.getPersistent("bitrate", "false"));
        // valueOf throws IllegalArgumentException if the stored string is not exactly a
        // QualityLevel constant name.
        cellularQuality = QualityLevel.valueOf(Settings2.getPersistent("cellular", QualityLevel.none.toString()));

        // Each show flag stays true when its config property is absent and is true otherwise only
        // on an exact "true"; for example, "TRUE" hides that section.
        boolean qualityOptsShow = true;
        if (IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-bitrate-quality") != null) {
            qualityOptsShow = IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-bitrate-quality").equals("true");
        }
        boolean bitrateShow = true;
        if (IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-display-bitrate") != null) {
            bitrateShow = IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-display-bitrate").equals("true");
        }
        boolean imagesShow = true;
        if (IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-epg-images") != null) {
            imagesShow = IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-epg-images").equals("true");
        }
        boolean nowlineShow = true;
        if (IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-now-line") != null) {
            nowlineShow = IxletecStyler.getConfigProperty(AndroidUtility.getAppContext(), "options-show-now-line").equals("true");
        }
        final TextView pagetext = (TextView) rootView.findViewById(R.id.page_text1);
        final TextView pagetext2 = (TextView) rootView.findViewById(R.id.page_text2);
        final RadioGroup radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        final RadioButton radiobutton1Other = (RadioButton) rootView.findViewById(R.id.radiobutton1);
        final RadioButton radiobutton2Other = (RadioButton) rootView.findViewById(R.id.radiobutton2);
        final RadioButton radiobutton3Other = (RadioButton) rootView.findViewById(R.id.radiobutton3);
        final RadioButton radiobutton4Other = (RadioButton) rootView.findViewById(R.id.radiobutton4);
        final TextView option1 = (TextView) rootView.findViewById(R.id.page_option1);
        final TextView option2 = (TextView) rootView.findViewById(R.id.page_option2);
        final TextView option3 = (TextView) rootView.findViewById(R.id.page_option3);
        final ImageView button1 = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
        final ImageView button2 = (ImageView) rootView.findViewById(R.id.page_optionbutton2);
        final ImageView button3 = (ImageView) rootView.findViewById(R.id.page_optionbutton3);

        // The quality section is hidden when the config disallows mobile playback or the quality
        // option is off, and then no radio button is checked.
        if (!Settings2.getConfig("fbgb.contentPlaybackMobileAllowed", "true").equals("true") || !qualityOptsShow) {
            pagetext.setVisibility(View.GONE);
            radiogroup.setVisibility(View.GONE);
        } else {
            pagetext.setText(Application.getString(UiString.settingsOptsVideoQDlgTitle));
            radiobutton1Other.setText(Application.getString(UiString.settingsOptsNoVideo));
            radiobutton2Other.setText(Application.getString(UiString.settingsOptsLowQVideo));
            radiobutton3Other.setText(Application.getString(UiString.settingsOptsMedQVideo));
            radiobutton4Other.setText(Application.getString(UiString.settingsOptsHighQVideo));
            // radio buttons are in the order of the quality levels
            radiogroup.check((new int[]{R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3,
                    R.id.radiobutton4})[cellularQuality.ordinal()]);
        }

        // The view options heading is hidden only when all three toggles are hidden.
        if (!bitrateShow && !imagesShow && !nowlineShow) {
            pagetext2.setVisibility(View.GONE);
        } else {
            pagetext2.setText(Application.getString(UiString.settingsOptsViewOpsDlgTitle));
        }

        // Each toggle row is the label's parent LinearLayout, so hiding it removes the label and
        // its button together.
        if (!nowlineShow) {
            ((LinearLayout) option1.getParent()).setVisibility(View.GONE);
        } else {
            option1.setText(Application.getString(UiString.settingsOptsShowNowLine));
            button1.setBackgroundResource(nowLineEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
            button1.setOnClickListener(this);
            // With the other two rows hidden, this row stands alone and takes the single-row
            // background; otherwise it keeps the one from the layout.
            if (!imagesShow && !bitrateShow) {
                ((LinearLayout) option1.getParent()).setBackgroundResource(R.drawable.form_settings_single_bg_sel);
            }
        }

        // The middle row's background depends on its neighbours: with only images shown it is
        // single, with the now line hidden it is top, and with bitrate hidden it is bottom.
        if (!imagesShow) {
            ((LinearLayout) option2.getParent()).setVisibility(View.GONE);
        } else {
            option2.setText(Application.getString(UiString.settingsOptsShowImages));
            button2.setBackgroundResource(imagesEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
            button2.setOnClickListener(this);
            if (!nowlineShow && !bitrateShow) {
                ((LinearLayout) option2.getParent()).setBackgroundResource(R.drawable.form_settings_single_bg_sel);
            } else if (!nowlineShow) {
                ((LinearLayout) option2.getParent()).setBackgroundResource(R.drawable.form_settings_top_bg_sel);
            } else if (!bitrateShow) {
                ((LinearLayout) option2.getParent()).setBackgroundResource(R.drawable.form_settings_bottom_bg_sel);
            }
        }

        if (!bitrateShow) {
            ((LinearLayout) option3.getParent()).setVisibility(View.GONE);
        } else {
            option3.setText(Application.getString(UiString.settingsOptsShowBitRate));
            button3.setBackgroundResource(bitrateEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
            button3.setOnClickListener(this);
            // Like the now line row, the bitrate row changes background only when it is the sole
            // visible row.
            if (!nowlineShow && !imagesShow) {
                ((LinearLayout) option3.getParent()).setBackgroundResource(R.drawable.form_settings_single_bg_sel);
            }
        }

        // The listener is registered after the initial check, so restoring the stored quality does
        // not write it back.
        radiogroup.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Each radio id maps to the matching QualityLevel name stored under "cellular", the same
        // key read in onCreateView; for example, radiobutton3 stores medium.
        switch (checkedId) {
            case R.id.radiobutton1:
                Settings2.setPersistent("cellular", QualityLevel.none.toString());
                break;
            case R.id.radiobutton2:
                Settings2.setPersistent("cellular", QualityLevel.low.toString());
                break;
            case R.id.radiobutton3:
                Settings2.setPersistent("cellular", QualityLevel.medium.toString());
                break;
            case R.id.radiobutton4:
                Settings2.setPersistent("cellular", QualityLevel.high.toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons are looked up through rootView on each click, which relies on onCreateView
        // having set it.
        final ImageView button1 = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
        final ImageView button2 = (ImageView) rootView.findViewById(R.id.page_optionbutton2);
        final ImageView button3 = (ImageView) rootView.findViewById(R.id.page_optionbutton3);

        switch (v.getId()) {
            case R.id.page_optionbutton1:
                // Each case flips its field, stores it as "true" or "false" and swaps the
                // drawable; for example, nowLineEnabled going from true to false stores "false"
                // and shows bttn_on_off_off.
                nowLineEnabled = !nowLineEnabled;
                Settings2.setPersistent("nowline", "" + nowLineEnabled);
                button1.setBackgroundResource(nowLineEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
                break;
            case R.id.page_optionbutton2:
                imagesEnabled = !imagesEnabled;
                Settings2.setPersistent("images", "" + imagesEnabled);
                button2.setBackgroundResource(imagesEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
                break;
            case R.id.page_optionbutton3:
                bitrateEnabled = !bitrateEnabled;
                Settings2.setPersistent("bitrate", "" + bitrateEnabled);
                button3.setBackgroundResource(bitrateEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
                break;
            default:
                break;
        }
    }

    @Override
    final ContentCatalog getAnalyticsScreen() {
        // Names this page for the analytics screen events logged by the base fragment.
        return new ContentCatalog(null, "SettingsViewOptions", null);
    }
}
