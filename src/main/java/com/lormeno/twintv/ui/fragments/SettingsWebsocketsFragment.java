/*
 * Fills an edit field from the persistent Settings2 key "nodejsServer" and styles the page with
 * either plain Android text styles or IxletecStyler. Pressing OK starts a ServerIpTask that holds
 * this fragment. onPause hides the soft keyboard from the edit field before the fragment pauses.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

/**
 * Settings page that shows the stored websocket server address. Pressing OK hands the work to
 * ServerIpTask.
 */
public class SettingsWebsocketsFragment extends TwinTVBaseFragment implements View.OnClickListener {

    View rootView;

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

        // Kept so that onClick and onPause can find the edit field, which means both depend on
        // onCreateView having run.
        rootView = inflater.inflate(R.layout.settings_fragment_websockets, container, false);

        final TextView pagetext = (TextView) rootView.findViewById(R.id.page_text);
        final EditText editold = (EditText) rootView.findViewById(R.id.page_editold);
        final Button okbutton = (Button) rootView.findViewById(R.id.page_ok);

        if (pagetext != null) {
            pagetext.setGravity(Gravity.CENTER);
        }

        // A single line with end ellipsis keeps a long address on one line and cuts off its tail.
        editold.setSingleLine(true);
        editold.setEllipsize(TextUtils.TruncateAt.END);
        editold.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (!IxletecStyler.enabled) {
            pagetext.setTextAppearance(getActivity(), R.style.page_settings_text);
            okbutton.setTextAppearance(getActivity(), R.style.btn_sys);
        } else {
            IxletecStyler.applyStyle(pagetext, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(editold, "text-field", null, "serverIp", null);
            IxletecStyler.applyStyle(okbutton, "button", null, "ok", null);
        }

        // The title view belongs to the activity's layout, so it is set only when the activity has
        // one.
        final TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (pageTitle != null) {
            pageTitle.setText(Application.getString(UiString.settingsTitle) + ": Websockets");
        }

        final Button okButton = (Button) rootView.findViewById(R.id.page_ok);
        final TextView pageText = (TextView) rootView.findViewById(R.id.page_text);
        final EditText editOld = (EditText) rootView.findViewById(R.id.page_editold);

        // The edit field shows the stored server string, or the default passed to getPersistent,
        // and the hint below appears only if that text is empty.
        if (Settings2.getPersistent("nodejsServer", "192.168.1.1:3000") != null) {
            editOld.setText(Settings2.getPersistent("nodejsServer", "192.168.1.1:3000"));
        }

        okButton.setText(Application.getString(UiString.genOk));
        pageText.setText("Please enter the IP address of the server");
        editOld.setHint("192.168.1.x:port");

        okButton.requestFocus();
        okButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        final EditText editold = (EditText) rootView.findViewById(R.id.page_editold);
        final String ipValue = editold.getText().toString();
        // ServerIpTask receives this fragment and an empty argument array.
        new ServerIpTask(this).execute(new String[0]);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden with the edit field's window token, so it does not stay open
        // after the page pauses.
        final InputMethodManager imm = (InputMethodManager) AndroidUtility
                .getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
            ((EditText) rootView.findViewById(R.id.page_editold)).getWindowToken(), 0);
        super.onPause();
    }

    @Override
    final ContentCatalog getAnalyticsScreen() {
        // Names this page for the analytics screen events logged by the base fragment.
        return new ContentCatalog(null, "SettingsWebSockets", null);
    }
}
