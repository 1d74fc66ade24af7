package com.lormeno.twintv.ui2.views.components;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lormeno.twintv.data2.api.RemoteKey;

final class RemoteTextEditorListener implements TextView.OnEditorActionListener {

  final RemoteTextView textView;

  RemoteTextEditorListener(RemoteTextView remoteTextView) {
    this.textView = remoteTextView;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Done, Go, Search and Send each send only RemoteKey.ok, not the text, and consume the action.
    // Other actions return false, so the editor's default applies. inputHandler must be set.
    switch (actionId) {
      case EditorInfo.IME_ACTION_DONE: // confirm on pressing enter
      case EditorInfo.IME_ACTION_GO:
      case EditorInfo.IME_ACTION_SEARCH:
        // search on press enter when you explicitly click on the enter on the soft/physical keyboard
        textView.inputHandler.sendKey(RemoteKey.ok);
        return true;
      case EditorInfo.IME_ACTION_SEND:
        // confirm when pressing send button
        textView.inputHandler.sendKey(RemoteKey.ok);
        return true;
      default:
        return false;
    }
  }
}
