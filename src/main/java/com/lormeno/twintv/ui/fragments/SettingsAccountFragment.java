/*
 * Shows the account settings page in one of two modes, chosen from the household of the first
 * registered household manager. A guest household, meaning one with a restricted community, gets a
 * login button. When the session has more than one active community, the guest also gets a list of
 * tappable community rows with the household's own community preselected. A regular household sees
 * its description, a logout button and, when it is locked, a trial expiry line. In onClick, OK
 * starts an AccountResetTask, and the switch button passes the selected row's URL prefix and
 * suffix to a LoginTask. Static helpers that take the fragment restart the app from Splash, show a
 * wrong-network logout confirmation, or log out directly.
 */
package com.lormeno.twintv.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SettingsAccountFragment extends TwinTVBaseFragment implements OnClickListener {

	View rootView;
	/**
	 * These two fields are set only in guest mode with more than one community. The switch branch
	 * of onClick relies on row idx in communityContainer matching entry idx in communities.
	 */
	LinearLayout communityContainer;
	List<ProgramInfo> communities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		rootView = inflater.inflate(R.layout.settings_fragment_account, container, false);
		
		TextView text = (TextView)rootView.findViewById(R.id.page_text);
		TextView text2 = (TextView)rootView.findViewById(R.id.page_text2);

		final TextView txtAccount = (TextView)rootView.findViewById(R.id.page_account);
		Button btnOk = (Button)rootView.findViewById(R.id.page_ok);
		Button btnSwitchComm = (Button)rootView.findViewById(R.id.page_switch_community);
		LinearLayout communitiesContainer = (LinearLayout)rootView.findViewById(R.id.page_communities);
		
		
		if(text != null){
			text.setGravity(Gravity.CENTER);
		}
		
		if(text2 != null){
			text2.setGravity(Gravity.CENTER);
		}
		
		// In this branch text and text2 are styled without the null checks used above, so the
		// layout must contain both views.
		if(!IxletecStyler.enabled){
			text.setTextAppearance(getActivity(), R.style.page_settings_text);
			text2.setTextAppearance(getActivity(), R.style.page_settings_text);
			txtAccount.setTextAppearance(getActivity(), R.style.page_settings_text_color);
			btnOk.setTextAppearance(getActivity(), R.style.btn_sys);
			btnSwitchComm.setTextAppearance(getActivity(), R.style.btn_sys);
		}else{
			IxletecStyler.applyStyle(text, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(text2, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(txtAccount, "label", null, "account", null);
			IxletecStyler.applyStyle(btnOk, "button", null, "ok", null);
			IxletecStyler.applyStyle(btnSwitchComm, "button", null, "ok", null);
			if(communitiesContainer != null){
				IxletecStyler.applyStyle(communitiesContainer, "view", "choiceContainer", null, null);
			}
		}
		
		if(DisplayUtils.isTablet()){
			TextView titleTextView = (TextView)getActivity().findViewById(R.id.page_title);
			if(titleTextView != null){
				titleTextView.setText(Application.getString(UiString.settingsAccountTitle));
			}
		}
		
		// These lookups use the same ids as above and return the same views.
		Button btnOk1 = (Button)rootView.findViewById(R.id.page_ok);
		TextView txtText = (TextView)rootView.findViewById(R.id.page_text);
		TextView txtAccount1 = (TextView)rootView.findViewById(R.id.page_account);
		TextView txtTrialmode = (TextView)rootView.findViewById(R.id.page_trialmode);
			
		btnOk1.setOnClickListener(this);
		
		// Only the first registered household manager is consulted for the rest of this method.
		HouseholdManager manager = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
		String accString = manager.getHousehold().getDescription();
		
		// A null household counts as not a guest.
		boolean isGuest = manager.getHousehold() != null && manager.getHousehold().hasRestrictedCommunity();
		if(isGuest){
			txtAccount1.setVisibility(View.GONE);
			txtText.setText(Application.getString(UiString.settingsAccountDlgGuest));
			btnOk1.setText(Application.getString(UiString.loginLogin));
			
			Button btnSwitchComm1 = (Button)rootView.findViewById(R.id.page_switch_community);
			btnSwitchComm1.setOnClickListener(this);
			TextView txtText21 = (TextView)rootView.findViewById(R.id.page_text2);
			RelativeLayout communitiesContainer1 = (RelativeLayout)rootView.findViewById(R.id.page_guestcommunities);
			
			btnSwitchComm1.setText(Application.getString(UiString.genOk));
			txtText21.setText(Application.getString(UiString.loginGuestSelectComm));
			
			communities = SessionData.getInstance().getActiveItems();
			// Rows are built only when there is a real choice. With zero or one active community
			// the whole guest community block is hidden.
			if(communities.size() > 1){
				communitiesContainer1.setVisibility(View.VISIBLE);
				communityContainer = (LinearLayout)rootView.findViewById(R.id.page_communities);
		        for(ProgramInfo community : communities){
		        	Drawable drawable;
					// The background is chosen by position. For three communities, positions 0, 1
					// and 2 get the top, mid and bottom backgrounds; for two, only top and bottom
					// are used.
					if(communities.indexOf(community) == 0){
						drawable = getResources().getDrawable(R.drawable.form_top_bg_sel);
					}else if(communities.indexOf(community) == communities.size()-1){
						drawable = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
					}else{
						drawable = getResources().getDrawable(R.drawable.form_mid_bg_sel);
					}
					
					TextView communityButton = new ZWTextView(AndroidUtility.getCurrentActivity());
					if(!IxletecStyler.enabled){
						communityButton.setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.btn_language);
					}else{
						IxletecStyler.applyStyle(communityButton, "button", null, null, communityContainer);
					}
					
					if(DisplayUtils.isTablet()){
						RtlUtils.setMirroredPadding(communityButton, DisplayUtils.dpToPx(20), 0, 0, 0);
					}else{
						communityButton.setGravity(Gravity.CENTER);
					}
					
		        	communityButton.setText(community.getAliasOrName());
		        	
		        	communityButton.setBackgroundDrawable(drawable);
		        	RtlUtils.setMirroredPadding(communityButton, DisplayUtils.dpToPx(20), 0, 0, 0);
		            // Each row gets its own LanguageButtonListener bound to this fragment.
		            communityButton.setOnClickListener(new LanguageButtonListener(this));
		        	communityContainer.addView(communityButton);
		        }
		        
		        // select own community
		        int index = communities.indexOf(manager.getHousehold().getCommunities().get(0));
		        // indexOf returns -1 when the household's first community is not in the active
		        // list. Math.max clamps that to 0, so the first row is selected instead.
		        index = Math.max(index, 0);
		        // This selected state is what onClick later scans to find the chosen community.
		        communityContainer.getChildAt(index).setSelected(true);

		        if(!IxletecStyler.enabled){
		        	((TextView) communityContainer.getChildAt(index)).setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.btn_language_selected);
				}
			}else{
				communitiesContainer1.setVisibility(View.GONE);
			}
		}else{
			// Regular (non-guest) mode: the household description is shown and OK acts as logout.
			txtText.setText(Application.getString(UiString.settingsAccountDlgTitle));
			txtAccount1.setText(accString);
			
			btnOk1.setText(Application.getString(UiString.settingsAccountLogout));
			
			// TRIAL MODE
			if(manager.getHousehold().isLocked()){
				// The value is treated as seconds since the epoch and multiplied by 1000 to get
				// the milliseconds Date expects.
				long validUntil = manager.getHousehold().getEpisode();
				// The placeholder $HOUSEHOLD.VALIDUNTIL$ is replaced with the date in dd/MM/yyyy,
				// HH:mm form, using the device's default time zone. For example, 86400 seconds
				// renders as 02/01/1970, 00:00 in UTC. If the trial string is not configured,
				// empty text is shown.
				String trialInfo = Application.getString(UiString.loginTrialInfo) != null ? Application.getString(UiString.loginTrialInfo).replace("$HOUSEHOLD.VALIDUNTIL$", new SimpleDateFormat("dd/MM/yyyy, HH:mm").format(new Date ((long) (validUntil * 1000)))) : "";
				txtTrialmode.setText(trialInfo);
				txtTrialmode.setVisibility(View.VISIBLE);
			}
		}
		
		return rootView;
	}

	@Override
	public void onClick(View view) {
		// user clicked OK/logout
		if (view.getId()==R.id.page_ok) {
			// The OK button, whether it is labelled login or logout, starts a reset without the
			// reload flag.
			reloadAccount(false);
		// user clicked 'switch community'
		} else if(view.getId()==R.id.page_switch_community) {
			String[] credentials = null;
			// find selected community button
			for(int idx=0; idx<communityContainer.getChildCount() && credentials == null; idx++){
				if(communityContainer.getChildAt(idx).isSelected()){
					credentials = new String[2];
					// The row index is reused as the list index, which holds because the rows were
					// added in list order.
					credentials[0] = communities.get(idx).getUrlPrefix();
					credentials[1] = communities.get(idx).getUrlSuffix();
				}
			}
			LoginTask loginTask = new LoginTask(this);
			loginTask.execute(credentials);
		}
	}
	
	/**
	 * The reload flag is passed on to AccountResetTask, which is executed with a single
	 * empty-string argument.
	 */
	final void reloadAccount(boolean reload) {
		AccountResetTask accountResetTask = new AccountResetTask(this, reload);
		accountResetTask.execute("");
	}

	// restarts the application from the splash screen
	static void restartApplication(SettingsAccountFragment fragment) {
		// Both static Splash flags are set before the Splash activity is started.
		Splash.logoutPending = true;
		Splash.loginSkipped = true;
		Intent intent = new Intent(fragment.getActivity(), Splash.class);
		// Two broadcasts are sent from the current activity before the new activity starts.
		TwinTVBaseActivity.sendActivityCreated(fragment.getActivity());
		AbstractSettingsActivity.sendWildcardBroadcast(fragment.getActivity());
		fragment.startActivity(intent);
	}

	// asks for confirmation when logging out on the wrong network, logs out directly if no message is configured
	static void showWrongNetworkLogoutDialog(SettingsAccountFragment fragment) {
		// When no message is configured for this notice, the lookup result is null and the user is
		// logged out without any dialog.
		SystemMessage msg = SessionData.getInstance().getProfile().getSystemMessageStrict(NoticeMessage.NM_logoutWrongNetwork);
		if(msg != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
			builder.setMessage(msg.getBody());
			builder.setCancelable(true);
			// Only the positive button continues the logout, through ConfirmResetListener; the
			// negative button goes to DismissListener.
			builder.setPositiveButton(Application.getString(UiString.settingsAccountLogout), new ConfirmResetListener(fragment));
			if(msg.getHelpButton() != null){
				// The neutral button is labelled with the help item's code and has a null
				// listener, so pressing it only closes the dialog.
				builder.setNeutralButton(msg.getHelpButton().getCode(), null);
			}
			builder.setNegativeButton(Application.getString(UiString.genCancel), new DismissListener(fragment));
			PopupDialog dialog = new PopupDialog(builder.create());
			dialog.setTitle(msg.getTitle());
			dialog.setDefaultIcon();
			dialog.setHelpItem(msg.getHelpButton());
			// The second argument tells the popup whether a help item is present.
			dialog.show(true, msg.getHelpButton() != null);
		}else{
			fragment.reloadAccount(true);
		}
	}

	static void confirmLogout(SettingsAccountFragment fragment) {
		// Unlike the OK button path, this always passes true as the reload flag.
		fragment.reloadAccount(true);
	}
	
	@Override
	ContentCatalog getAnalyticsScreen() {
		return new ContentCatalog(null, "SettingsAccount",null);
	}

}
