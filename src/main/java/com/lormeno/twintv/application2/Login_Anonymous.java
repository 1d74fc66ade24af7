/*
 * Lets a guest pick one of the session's active communities and log in to it. onCreate builds one
 * selectable text row per community, with top, middle or bottom backgrounds, and marks the first
 * row selected. Pressing OK starts a LoginAnonymousTask with the selected community's URL prefix
 * and suffix and disables the button. The screen ends through finishWithSuccess with RESULT_OK and
 * a LoginSucceeded extra, or with RESULT_CANCELED on back.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.util.Iterator;
import java.util.List;

public class Login_Anonymous extends TwinTVBaseActivity implements View.OnClickListener {

    /**
     * onClick maps a row's position to an entry in this list, so the rows that onCreate builds
     * from a second fetch must come in the same order.
     */
    List communities = SessionData.getInstance().getActiveItems();

    // Shows the response in a dialog, passing its action only when it has a target.
    static void showLoginResponse(SystemMessage response) {
        // The help button is passed, and the action offered, only when both the button and its URL
        // are present. Otherwise the dialog gets null.
        boolean hasAction = response.getDefaultHelpButton() != null && response.getDefaultHelpButton().getUrl() != null;
        new PopupDialog(AndroidUtility.getCurrentActivity(), response.getBody(), response.getTitle(),
                hasAction ? response.getDefaultHelpButton() : null, false).show(true, hasAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStyleSheet("css/screens/loginScreen.css");

        super.onCreate(savedInstanceState);

        if (AndroidUtility.isViewHandlerNotCreated()) {
            AndroidUtility.restartApplication();
            return;
        }

        setContentView(R.layout.login_anonymous);

        // styleViews already looks up the title and OK button, so the null checks below find them
        // set.
        styleViews();

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.page_text);
        }

        if (okButton == null) {
            okButton = (Button) findViewById(R.id.page_ok);
        }

        okButton.setOnClickListener(this);

        titleView.setText(Application.getString(UiString.loginGuestSelectComm));
        okButton.setText(Application.getString(UiString.loginLogin));

        if (communitiesContainer == null) {
            communitiesContainer = (LinearLayout) findViewById(R.id.page_communities);
        }

        List communities = SessionData.getInstance().getActiveItems();

        for (Iterator iterator = communities.iterator(); iterator.hasNext();) {
            ProgramInfo community = (ProgramInfo) iterator.next();

            Drawable communitiesContainerBg;
            // Backgrounds follow position: with 3 communities the rows get top, middle and bottom,
            // and a single community gets only the top one. indexOf returns the first match, so a
            // duplicate entry gets the background of its first occurrence.
            if (communities.indexOf(community) == 0) {
                communitiesContainerBg = getResources().getDrawable(R.drawable.form_top_bg_sel);
            } else if (communities.indexOf(community) == communities.size() - 1) {
                communitiesContainerBg = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
            } else {
                communitiesContainerBg = getResources().getDrawable(R.drawable.form_mid_bg_sel);
            }

            TextView communityView = new ZWTextView(this);

            // Without the styler a fixed text appearance is used; with it the row is styled as a
            // button inside the container.
            if (!IxletecStyler.enabled) {
                communityView.setTextAppearance(this, R.style.btn_language);
            } else {
                IxletecStyler.applyStyle(communityView, "button", null, null, communitiesContainer);
            }

            communityView.setText(community.getAliasOrName());
            communityView.setBackgroundDrawable(communitiesContainerBg);
            RtlUtils.setMirroredPadding(communityView, DisplayUtils.dpToPx(20), 0, 0, 0);

            // Each row gets its own listener bound to this activity.
            communityView.setOnClickListener(new LoginAnonymousLanguageClickListener(this));

            communitiesContainer.addView(communityView);
        }

        // The first row starts out selected. With no communities nothing is selected, and OK
        // starts no task.
        if (communitiesContainer.getChildCount() > 0) {
            communitiesContainer.getChildAt(0).setSelected(true);
            if (!IxletecStyler.enabled) {
                ((TextView) communitiesContainer.getChildAt(0)).setTextAppearance(this, R.style.btn_language_selected);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is shown on this screen.
        return false;
    }

    @Override
    public final BrowsePath getCurrentScreen() {
        // This screen has no browse path.
        return null;
    }

    @Override
    protected final void initContent() {
    }

    @Override
    protected final void updateFeatureViews() {
    }

    @Override
    public final void updateRemotePlay() {
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with an empty intent before the base class handles it.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    TextView titleView;
    Button okButton;
    LinearLayout communitiesContainer;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_ok) {
            // A task is started for each selected row, using that community's URL prefix and
            // suffix, and the OK button stops accepting clicks.
            for (int i = 0; i < communitiesContainer.getChildCount(); i++) {
                if (communitiesContainer.getChildAt(i).isSelected()) {
                    final String baseUrl = ((ProgramInfo) communities.get(i)).getUrlPrefix();
                    final String screenId = ((ProgramInfo) communities.get(i)).getUrlSuffix();
                    if (okButton != null)
                        okButton.setClickable(false);
                    LoginAnonymousTask loginTask = new LoginAnonymousTask(this);
                    loginTask.execute(new String[] { baseUrl, screenId });
                }
            }
        }
    }

    /**
     * Marks success with RESULT_OK and the LoginSucceeded extra set to true, then finishes.
     */
    final void finishWithSuccess() {
        final Intent intent = new Intent();

        intent.putExtra("com.lormeno.twintv.LoginSucceeded", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void styleViews() {
        super.styleViews();

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.page_text);
        }

        if (okButton == null) {
            okButton = (Button) findViewById(R.id.page_ok);
        }

        // This local shadows the field, so the container is styled even before onCreate assigns
        // the field.
        LinearLayout communitiesContainer = (LinearLayout) findViewById(R.id.page_communities);

        // Fixed text appearances are used unless the styler is enabled; the styler then also
        // styles the container.
        if (!IxletecStyler.enabled) {
            if (titleView != null) {
                titleView.setTextAppearance(this, R.style.form_title);
            }

            if (okButton != null) {
                okButton.setTextAppearance(this, R.style.btn_sys);
            }
        } else {
            if (titleView != null) {
                IxletecStyler.applyStyle(titleView, "label", null, null, null);
            }

            if (okButton != null) {
                IxletecStyler.applyStyle(okButton, "button", null, "ok", null);
            }

            // Layouts.
            if (communitiesContainer != null) {
                IxletecStyler.applyStyle(communitiesContainer, "view", "choiceContainer", null, null);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 ending with RESULT_OK finishes the screen with success; other
        // results are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finishWithSuccess();
            }
        }

    }

}
