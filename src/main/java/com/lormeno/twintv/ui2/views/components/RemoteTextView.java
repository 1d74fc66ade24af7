/*
 * Single-line text field for entering text on a remote device. User edits go to a text watcher.
 * Enter, D-pad center and editor actions send ok through the input handler. setTextSilently lets
 * incoming text replace the contents without triggering the watcher. The keyPressed flag, held
 * between key down and key up, stops incoming updates from overwriting the text while the user is
 * typing.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWEditText;
import com.lormeno.twintv.vini.R;

public class RemoteTextView extends ZWEditText {

  /**
   * Must be set through setInputHandler before Enter or an editor action arrives, because both
   * listeners call sendKey on it directly.
   */
  RemoteDevice inputHandler;

  private boolean keyPressed;

  private TextWatcher textWatcher;

  public RemoteTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    keyPressed = false;
    textWatcher = new RemoteTextWatcher(this);
    initView();
  }

  public RemoteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    keyPressed = false;
    textWatcher = new RemoteTextWatcher(this);
    initView();
  }

  public RemoteTextView(Context context) {
    super(context);
    keyPressed = false;
    textWatcher = new RemoteTextWatcher(this);
    initView();
  }

  public final void setInputHandler(RemoteDevice inputHandler) {
    this.inputHandler = inputHandler;
  }

  private void initView() {
    setBackgroundResource(R.drawable.rounded_edittext);
    RtlUtils.setMirroredPadding(this, DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(8),
        DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(8));
    setMaxLines(1);
    setSingleLine();
    addTextChangedListener(textWatcher);

    // When the styler is enabled, a throwaway layout is styled as a search bar and passed as the
    // last argument when the field is styled as a text field.
    if (IxletecStyler.enabled) {
      RelativeLayout dummyLayout = new RelativeLayout(getContext());
      IxletecStyler.applyStyle(dummyLayout, "search-bar", null, null, null);
      IxletecStyler.applyStyle(this, "text-field", null, null, dummyLayout);
    }

    setOnKeyListener(new RemoteTextKeyListener(this));
    setOnEditorActionListener(new RemoteTextEditorListener(this));
  }

  /**
   * Update the content of the text field, without notifying the TextWatcher
   *
   * @param str The string to set in the TextView
   */
  public final synchronized void setTextSilently(String str) {
    // Updates that arrive while a key is held are dropped, not queued. The watcher is removed and
    // re-added around setText, and the caret is restored and clamped to the new length; e.g. a
    // caret at 8 with new text "abc" ends at 3.
    if (!keyPressed) {
      removeTextChangedListener(textWatcher);
      int pos = getSelectionStart();
      setText(str);
      try {
        setSelection(Math.min(pos, getEditableText().length()));
      } catch (Exception e) {
        e.printStackTrace();
      }
      addTextChangedListener(textWatcher);
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    keyPressed = true;
    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result = super.onKeyUp(keyCode, event);
    // keyup at the end, because on keyup the input is updated
    keyPressed = false;
    return result;
  }
}
