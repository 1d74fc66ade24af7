package com.lormeno.twintv.ui2.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui2.views.items.ItemViewMode;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: channel lists: the feature gate, and the popup's pick and edit modes. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListPopupTest {

    @Test
    public void listsAreRefusedWithoutTheFeatureAndThePopupSwitchesModes() throws Exception {
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        // no licensed-features file: fServiceLists is refused, the title bar hides the list button
        assertEquals(View.GONE, ((View) start.findViewById(R.id.page_servicelist).getParent()).getVisibility());

        // the popup as the title bar builds it when the feature is licensed: Edit switches to
        // the edit mode (Done), Done back to the pick mode
        ServiceListPopup popup = new ServiceListPopup(start);
        popup.show();
        app.pump(100);
        AppDriver.assertNoErrLabel(popup.getWindow().getDecorView());
        TextView topRight = popup.findViewById(R.id.d_servicelist_button_topright);
        topRight.performClick();
        assertEquals(ItemViewMode.edit, popup.state);
        assertEquals(Application.getString(UiString.genDone), topRight.getText().toString());
        topRight.performClick();
        assertEquals(ItemViewMode.normal, popup.state);
        assertEquals(Application.getString(UiString.genEdit), topRight.getText().toString());
        popup.onBackPressed();
        assertFalse(popup.isShowing());
    }
}
