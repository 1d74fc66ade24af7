/*
 * Shows a four-digit PIN entry dialog and keeps its outcome in public fields. The constructor
 * inflates the layout and masks the four digit slots; onStart picks the stylesheet, styles the
 * views, sets localized texts and wires every button to onClick. Digit buttons append to pin up to
 * four characters, while Cancel and OK each register a UI trigger and dismiss. After dismissal,
 * pin holds the entered digits, cancelled tells Cancel or any dialog cancel apart from OK, and
 * backPressed marks a back press.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog2;
import com.lormeno.twintv.vini.R;

public final class PincodePopup extends PopupDialog2 implements View.OnClickListener {
    /**
     * Holds the entered digits, never more than four, and starts empty.
     */
    public String pin = "";
    public boolean backPressed = false;
    public boolean cancelled = false;
    /**
     * Four slots that each show one entered digit, masked by the password transformation set in
     * the constructor.
     */
    private TextView[] digitViews;
    
    public PincodePopup(Context context) {
        super(context);
        setPopupName("PincodePopup");
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        
        setContentView(R.layout.d_pincode_popup);
        
        digitViews = new ZWTextView[4];
        digitViews[0] = (TextView)findViewById(R.id.d_pincode_d1);
        digitViews[1] = (TextView)findViewById(R.id.d_pincode_d2);
        digitViews[2] = (TextView)findViewById(R.id.d_pincode_d3);
        digitViews[3] = (TextView)findViewById(R.id.d_pincode_d4);
        
        for(int i = 0; i < digitViews.length; i++) {
            // Each slot shows a mask character instead of the digit it holds.
            digitViews[i].setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    
    @Override
    protected final void onStart(){
        // The CSS name is set before super.onStart and applyPopoverStyles run, since
        // applyPopoverStyles loads the sheet named by cssName.
        setCssName("css/popups/pincodePopup.css");
        super.onStart();
        
        applyPopoverStyles();
        
        TextView cancel = (TextView) findViewById(R.id.d_pincode_cancel);
        TextView ok = (TextView) findViewById(R.id.d_pincode_ok);
        TextView title = (TextView) findViewById(R.id.d_pincode_title);
        TextView header = (TextView) findViewById(R.id.d_pincode_header);
        
        cancel.setText(Application.getString(UiString.genCancel));
        ok.setText(Application.getString(UiString.genOk));
        title.setText(Application.getString(UiString.popupPincodeTitle));
        // The header is hidden, so only the title, slots and buttons show.
        header.setVisibility(View.GONE);
        
        findViewById(R.id.d_pincode_0).setOnClickListener(this);
        findViewById(R.id.d_pincode_1).setOnClickListener(this);
        findViewById(R.id.d_pincode_2).setOnClickListener(this);
        findViewById(R.id.d_pincode_3).setOnClickListener(this);
        findViewById(R.id.d_pincode_4).setOnClickListener(this);
        findViewById(R.id.d_pincode_5).setOnClickListener(this);
        findViewById(R.id.d_pincode_6).setOnClickListener(this);
        findViewById(R.id.d_pincode_7).setOnClickListener(this);
        findViewById(R.id.d_pincode_8).setOnClickListener(this);
        findViewById(R.id.d_pincode_9).setOnClickListener(this);
        findViewById(R.id.d_pincode_cancel).setOnClickListener(this);
        findViewById(R.id.d_pincode_ok).setOnClickListener(this);
        // This listener marks the popup cancelled for cancellations that do not go through the
        // Cancel button.
        setOnCancelListener(new PincodeCancelListener(this));
    }
    
     @Override
    public final void show(){
        // The window is centred before showing; a BadTokenException, thrown when the window token
        // is no longer valid, is caught, so in that case the popup is simply not shown.
        try {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            getWindow().setAttributes(wmlp);
            super.show();
        } catch (WindowManager.BadTokenException e){
            
        }
    }
    
    @Override
    public final void onClick(View v) {
        new StringBuilder("PincodePopup.onClick ").append(v.getId());
        switch(v.getId()){
            case R.id.d_pincode_0:
                appendDigit('0');
                break;
            case R.id.d_pincode_1:
                appendDigit('1');
                break;
            case R.id.d_pincode_2:
                appendDigit('2');
                break;
            case R.id.d_pincode_3:
                appendDigit('3');
                break;
            case R.id.d_pincode_4:
                appendDigit('4');
                break;
            case R.id.d_pincode_5:
                appendDigit('5');
                break;
            case R.id.d_pincode_6:
                appendDigit('6');
                break;
            case R.id.d_pincode_7:
                appendDigit('7');
                break;
            case R.id.d_pincode_8:
                appendDigit('8');
                break;
            case R.id.d_pincode_9:
                appendDigit('9');
                break;
            // Cancel sets cancelled before dismissing, so once the dialog closes the flag already
            // tells it apart from OK.
            case R.id.d_pincode_cancel:
                cancelled = true;
                setPendingAction(new Trigger(TriggerType.ui, "Cancelbutton"));
                dismiss();
                break;
            // OK leaves cancelled untouched and pin as entered, which can hold fewer than four
            // digits.
            case R.id.d_pincode_ok:
                setPendingAction(new Trigger(TriggerType.ui, "Okbutton"));
                dismiss();
                break;
        };
    }
    
    /**
     * Digits past the fourth are ignored, and every filled slot is rewritten on each press; for
     * example, with pin "12" pressing 3 gives "123" and sets slots 0 to 2, while at "1234"
     * pressing 5 keeps "1234".
     */
    private void appendDigit(char digit){
        if(pin.length() < 4)
            pin += digit;
        
        for(int i = 0; i < pin.length(); i++){
            char c = pin.charAt(i);
            digitViews[i].setText(String.valueOf(c));
        }
    }
    
    @Override
    public final void onBackPressed(){
        // On a cancelable dialog super.onBackPressed cancels it, so the cancel listener also sets
        // cancelled; backPressed is what tells a back press apart from the Cancel button.
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    public final void applyPopoverStyles() {
        // The popup's own stylesheet is loaded before the base popover styling, and the theme
        // sheet, when set, last of all.
        IxletecStyler.loadStyleSheet(getContext(), cssName);
        super.applyPopoverStyles();

        TextView cancelButton = (TextView) findViewById(R.id.d_pincode_cancel);
        TextView okButton = (TextView) findViewById(R.id.d_pincode_ok);
        TextView title = (TextView) findViewById(R.id.d_pincode_title);
        TextView header = (TextView) findViewById(R.id.d_pincode_header);

        
        // The digit slots get the black text appearance whichever styling branch follows.
        digitViews[0].setTextAppearance(getContext(), R.style.s18_bold_black);
        digitViews[1].setTextAppearance(getContext(), R.style.s18_bold_black);
        digitViews[2].setTextAppearance(getContext(), R.style.s18_bold_black);
        digitViews[3].setTextAppearance(getContext(), R.style.s18_bold_black);
        

        TextView digit0 = (TextView) findViewById(R.id.d_pincode_0);
        TextView digit1 = (TextView) findViewById(R.id.d_pincode_1);
        TextView digit2 = (TextView) findViewById(R.id.d_pincode_2);
        TextView digit3 = (TextView) findViewById(R.id.d_pincode_3);
        TextView digit4 = (TextView) findViewById(R.id.d_pincode_4);
        TextView digit5 = (TextView) findViewById(R.id.d_pincode_5);
        TextView digit6 = (TextView) findViewById(R.id.d_pincode_6);
        TextView digit7 = (TextView) findViewById(R.id.d_pincode_7);
        TextView digit8 = (TextView) findViewById(R.id.d_pincode_8);
        TextView digit9 = (TextView) findViewById(R.id.d_pincode_9);

        // Without Ixletec, fixed text appearances are used. With it, each view is styled through
        // stylesheet classes.
        if (!IxletecStyler.enabled){
            digit0.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit1.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit2.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit3.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit4.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit5.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit6.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit7.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit8.setTextAppearance(getContext(), R.style.s18_bold_white);
            digit9.setTextAppearance(getContext(), R.style.s18_bold_white);
            cancelButton.setTextAppearance(getContext(), R.style.s18_bold_white);
            okButton.setTextAppearance(getContext(), R.style.s18_bold_white);
            title.setTextAppearance(getContext(), R.style.s10_bold_white_shadow_grey);
            header.setTextAppearance(getContext(), R.style.s12_normal_white);
        }else{
            // Each digit button is styled with classes "button" and "number", the Cancel and OK
            // buttons with "button" and "text", and the title and header through their own "title"
            // and "header" names.
            IxletecStyler.applyStyle(digit0, "button", "number", null, null);
            IxletecStyler.applyStyle(digit1, "button", "number", null, null);
            IxletecStyler.applyStyle(digit2, "button", "number", null, null);
            IxletecStyler.applyStyle(digit3, "button", "number", null, null);
            IxletecStyler.applyStyle(digit4, "button", "number", null, null);
            IxletecStyler.applyStyle(digit5, "button", "number", null, null);
            IxletecStyler.applyStyle(digit6, "button", "number", null, null);
            IxletecStyler.applyStyle(digit7, "button", "number", null, null);
            IxletecStyler.applyStyle(digit8, "button", "number", null, null);
            IxletecStyler.applyStyle(digit9, "button", "number", null, null);
            IxletecStyler.applyStyle(cancelButton, "button", "text", null, null);
            IxletecStyler.applyStyle(okButton, "button", "text", null, null);
            IxletecStyler.applyStyle(title, null, null, "title", null);
            IxletecStyler.applyStyle(header, null, null, "header", null);
        }
        
        // The theme sheet is loaded only when theme is set, after both the base sheet and the
        // per-view styling.
        if (theme != null){
            IxletecStyler.loadStyleSheet(getContext(), theme);
        }
    }
    
}
