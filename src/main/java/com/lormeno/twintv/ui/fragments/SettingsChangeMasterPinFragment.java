/*
 * Builds the master PIN settings page: two masked PIN fields and an OK button. When the profile's
 * age rating settings have more than one filter, it also shows a radio group of age thresholds
 * with the household's current threshold preselected. OK checks locally that the first PIN has
 * exactly four characters and that both entries match. On failure it shows a toast from a
 * configured system message or a fallback UI string; on success it hands the PIN and both fields
 * to a ChangeMasterPinTask. Changing the checked radio button runs an AgeThresholdTask with the
 * checked child's index, and onPause hides the soft keyboard.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.Resource;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWRadioButton;
import com.lormeno.twintv.vini.R;

import java.util.List;

public class SettingsChangeMasterPinFragment extends TwinTVBaseFragment implements OnClickListener, OnCheckedChangeListener {

	View rootView;
	/**
	 * This field is set only when there are more than one age filters. It stays null otherwise,
	 * and then no checked-change listener is attached.
	 */
	RadioGroup ageRatingGroup;
	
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
		rootView = inflater.inflate(R.layout.settings_fragment_changemasterpin, container, false);
		
		TextView text = (TextView)rootView.findViewById(R.id.page_text);
		EditText edit1 = (EditText)rootView.findViewById(R.id.page_edit1);
		EditText edit2 = (EditText)rootView.findViewById(R.id.page_edit2);
		TextView text3 = (TextView)rootView.findViewById(R.id.page_help);
		Button btnOk = (Button)rootView.findViewById(R.id.page_ok);
		TextView status = (TextView)rootView.findViewById(R.id.page_text2);

		if(text != null){
			text.setGravity(Gravity.CENTER);
		}
		
		if(status != null){
			status.setGravity(Gravity.CENTER);
		}
		
		// Each PIN field is kept to one line and truncated at the end, aligned left and vertically
		// centered.
		edit1.setSingleLine(true);
		edit1.setEllipsize(TruncateAt.END);
		edit1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		edit2.setSingleLine(true);
		edit2.setEllipsize(TruncateAt.END);
		edit2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		text3.setGravity(Gravity.CENTER);

		
		// In this branch text and status are styled without the null checks used above, so the
		// layout must contain both views.
		if(!IxletecStyler.enabled){
	
			text.setTextAppearance(getActivity(), R.style.page_settings_text);
			status.setTextAppearance(getActivity(), R.style.page_settings_text);
			edit1.setTextAppearance(getActivity(), R.style.edit_item);
			edit2.setTextAppearance(getActivity(), R.style.edit_item);
			text3.setTextAppearance(getActivity(), R.style.s12_bold_white_shadow_black);
			btnOk.setTextAppearance(getActivity(), R.style.btn_sys);
		}else{
			IxletecStyler.applyStyle(text, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(status, "label", null, "subtitle", null);
			IxletecStyler.applyStyle(edit1, "text-field", null, "enterPincode", null);
			IxletecStyler.applyStyle(edit2, "text-field", null, "reenterPincode", null);
			IxletecStyler.applyStyle(text3, "label", null, "description", null);
			IxletecStyler.applyStyle(btnOk, "button", null, "ok", null);
		}
		
		if(DisplayUtils.isTablet()){
			TextView titleTextView = (TextView)getActivity().findViewById(R.id.page_title);
			if(titleTextView != null){
				titleTextView.setText(Application.getString(UiString.settingsMasterpinTitle));
			}
		}
		
		// These lookups use the same ids as above and return the same views.
		Button btnOk1 = (Button)rootView.findViewById(R.id.page_ok);
		TextView txtDlgTitle = (TextView)rootView.findViewById(R.id.page_text);
		TextView txtHelp = (TextView)rootView.findViewById(R.id.page_help);
		EditText edPin = (EditText)rootView.findViewById(R.id.page_edit1);
		EditText edPin2 = (EditText)rootView.findViewById(R.id.page_edit2);
		
		
		btnOk1.setText(Application.getString(UiString.genOk));
		txtDlgTitle.setText(Application.getString(UiString.settingsMasterpinDlgTitle));
		txtHelp.setText(Application.getString(UiString.masterPinHelp));
		// Both fields mask their input as password dots.
		edPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edPin2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edPin.setHint(Application.getString(UiString.settingsMasterpinHintNewOne));
		edPin2.setHint(Application.getString(UiString.settingsMasterpinHintNewTwo));
		
		btnOk1.requestFocus();
		btnOk1.setOnClickListener(this);
		
		
		// draw age blocking list.
		TextView txtAgeRating = (TextView)rootView.findViewById(R.id.page_text2);
		RelativeLayout agesContainer = (RelativeLayout)rootView.findViewById(R.id.page_ages);
		if(SessionData.getInstance().getProfile().getAgeRatingSettings() != null){
			txtAgeRating.setText(SessionData.getInstance().getProfile().getAgeRatingSettings().getTitle());
        	List<Resource> ages = SessionData.getInstance().getProfile().getAgeRatingSettings().getFilters();

        	// A single filter offers no choice, so the age container is only made visible when
        	// there are two or more.
        	if(ages != null && ages.size() > 1){
        		agesContainer.setVisibility(View.VISIBLE);
				ageRatingGroup = (RadioGroup)rootView.findViewById(R.id.page_ageRating);
				if(ageRatingGroup != null){
					for (int idx = 0; idx < ages.size(); idx++) {
						Drawable ageDrawable;
						// The background is chosen by index. With two filters, index 0 gets the
						// top background and index 1 the bottom one, so the mid background is
						// never used.
						if(idx == 0){
						    ageDrawable = getResources().getDrawable(R.drawable.form_top_bg_sel);
						}else if(idx == ages.size()-1 ){
						    ageDrawable = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
						}else{
						    ageDrawable = getResources().getDrawable(R.drawable.form_mid_bg_sel);
						}

						ZWRadioButton ageButton = new ZWRadioButton(getActivity());
                        ageButton.setGravity(RtlUtils.getStartGravity() | Gravity.CENTER_VERTICAL);
		        		if(!IxletecStyler.enabled){
	        				// In the fixed-style branch the radio group itself is also centered.
	        				RadioGroup ageRatingGroup = (RadioGroup)rootView.findViewById(R.id.page_ageRating);
	        				ageRatingGroup.setGravity(Gravity.CENTER);
        					ageButton.setTextAppearance(getActivity(), R.style.s12_normal_black);
        				}else{
        					// A temporary TextView styled as "choiceContainer" is passed to
        					// applyStyle as the reference for the button's style. It is never
        					// added to the layout.
        					TextView ixletecDummyForAges = new TextView(getActivity());
        					IxletecStyler.applyStyle(ixletecDummyForAges, null, "choiceContainer", null, null);
        					IxletecStyler.applyStyle(ageButton, "button", null, null, ixletecDummyForAges);
		        		}
						ageButton.setText(ages.get(idx).getName());
				        ageButton.setBackgroundDrawable(ageDrawable);
				        // The standard radio circle is hidden, and btn_radio is drawn as the
				        // right-hand compound drawable instead.
				        ageButton.setButtonDrawable(android.R.color.transparent);
				        ageButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_radio), null);
                        // 20dp padding is applied on both sides, mirrored for right-to-left
                        // layouts.
                        RtlUtils.setMirroredPadding(ageButton, DisplayUtils.dpToPx(20), 0, DisplayUtils.dpToPx(20), 0);
						ageButton.setOnClickListener(new MasterPinRadioListener(this));
						ageRatingGroup.addView(ageButton);
					}
					
					// select current age
					if(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold() != null){
						int currentAge = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDuration();
						for (int idx=0; idx< ages.size(); idx++) {
							if(ages.get(idx).getUrl().equals(String.valueOf(currentAge))){
								ageRatingGroup.check(ageRatingGroup.getChildAt(idx).getId());
							}
						}
					}
				}
			}
			// The listener is attached only after the initial check, so the preselection does not
			// start an AgeThresholdTask.
			if(ageRatingGroup != null){
				ageRatingGroup.setOnCheckedChangeListener(this);
			}
		}
		
		
		return rootView;
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.page_ok) {
			EditText edPin1 = (EditText)rootView.findViewById(R.id.page_edit1);
			EditText edPin2 = (EditText)rootView.findViewById(R.id.page_edit2);
			String masterpin = edPin1.getText().toString();
			String masterpin2 = edPin2.getText().toString();
			
			// validate masterpins
			if((masterpin == null) || (masterpin.length() != 4)){
				// The first PIN must be exactly 4 characters, so "123" and "12345" are both
				// rejected here. Because length is checked first, the mismatch message only
				// appears when the first PIN is 4 characters long.
				SystemMessage msg = SessionData.getInstance().getProfile().getSystemMessageStrict(NoticeMessage.NM_masterpinLengthWrong);
				// When no system message is configured, the localized fallback string is shown
				// instead.
				Toast.makeText(getActivity(), msg == null ? Application.getString(UiString.settingsMasterpinErrLength) : msg.getBody(), Toast.LENGTH_SHORT).show();
			}else if(!masterpin.equals(masterpin2)){
				SystemMessage msg = SessionData.getInstance().getProfile().getSystemMessageStrict(NoticeMessage.NM_masterpinNoMatch);
				Toast.makeText(getActivity(), msg == null ? Application.getString(UiString.settingsMasterpinErrNomatch) : msg.getBody(), Toast.LENGTH_SHORT).show();
			}else{
				// The task receives both fields as well as the PIN value, and is started with an
				// empty argument array.
				ChangeMasterPinTask changeMasterTask = new ChangeMasterPinTask(this, masterpin, edPin1, edPin2);
				changeMasterTask.execute(new String[]{});
			}
		} 
	}
	
	@Override
	public void onPause(){
		// The keyboard is hidden using the first PIN field's window token before the fragment
		// pauses.
		InputMethodManager mgr = (InputMethodManager) AndroidUtility.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);           
		mgr.hideSoftInputFromWindow(((EditText)rootView.findViewById(R.id.page_edit1)).getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void onCheckedChanged(RadioGroup view, int selected) {
		// idx is the checked button's position among the group's children, and matches the order
		// in which the filters were added.
		int idx = view.indexOfChild(view.findViewById(selected));
		AgeThresholdTask ageThresholdTask = new AgeThresholdTask(this, idx);
		ageThresholdTask.execute(new String[]{});
	}
	
	@Override
	ContentCatalog getAnalyticsScreen() {
		// The analytics screen is identified only by the name "SettingsChangeMasterPin".
		return new ContentCatalog(null, "SettingsChangeMasterPin",null);
	}
}
