/*
 * Mirrors each user edit of a RemoteTextView to a remote device. beforeTextChanged keeps a copy of
 * the text. afterTextChanged compares the result with that copy and, when it differs, sends the
 * whole new text to the view's inputHandler through the first registered RPC interface.
 */
package com.lormeno.twintv.ui2.views.components;

import android.text.Editable;
import android.text.TextWatcher;

import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Keeps track of the state of the attached text view and submits text entry commands for its inputHandler.
 */
final class RemoteTextWatcher implements TextWatcher {
	final RemoteTextView textView;

	RemoteTextWatcher(RemoteTextView textView) {
		this.textView = textView;
	}

	String previousText;

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousText = s.toString();
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Edits that leave the text as it was send nothing, and the send is skipped when the
		// interface array or its first slot is null.
		if (!s.toString().equals(previousText)) {
			RemoteDevice rpc = textView.inputHandler;
			String text = s.toString();

			if (HandlerRegistry.getInstance().getRpcInterfaces() != null
					&& HandlerRegistry.getInstance().getRpcInterfaces()[0] != null) {
				HandlerRegistry.getInstance().getRpcInterfaces()[0].sendTextInput(rpc, text);
			}
		}
	}
}
