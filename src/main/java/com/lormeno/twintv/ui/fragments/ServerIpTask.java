/*
 * Saves the text of the fragment's edit field as the persistent "nodejsServer" setting in the
 * background and returns it. After that, a non-null result leads to a reflective call of a static
 * reset method on a handler class found by name, followed by a success toast.
 */
package com.lormeno.twintv.ui.fragments;

import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.vini.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Background task to change the server ip address.
 */
final class ServerIpTask extends BackgroundTask
{
    HandlerException exception = null;
    final SettingsWebsocketsFragment fragment;

    ServerIpTask(SettingsWebsocketsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Runs in the background step and needs the edit field already inflated in rootView. An
        // empty field is stored as an empty string.
        EditText editText = (EditText) fragment.rootView.findViewById(R.id.page_editold);
        String value = editText.getText().toString();
        Settings2.setPersistent("nodejsServer", value);

        return value;
    }

    @Override
    protected final void onPostExecute(Object o)
    {
        if ((String)o != null)
        {
            // reset the SemanticEdgeHandler, looked up by name
            try
            {
                // The class is looked up by name and reset is invoked with a null receiver, so it
                // must be a public static method with no arguments. Any lookup or invocation
                // failure is only printed, and the success toast still appears.
                Class.forName("com.lormeno.twintv.data2.handlers.SemanticEdgeHandler")
                    .getMethod("reset").invoke(null);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }

            Toast.makeText(fragment.getActivity(), "Server IP changed succesfully.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(fragment.getActivity(), exception.getErrorResponse().getBody(), Toast.LENGTH_SHORT).show();
        }
    }
}
