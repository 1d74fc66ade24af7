/*
 * Starts the app with a StubSetTopBox named "Bedroom" on the network and waits for the title bar's
 * remote-play button. It then picks that box in RemotePlayDeviceSelector, lays out the start grid
 * and taps its second cell. The test passes when the box has received the play element for ch2.
 * The box is stopped in finally, so a failed assertion does not leave it running into later tests.
 */
package com.lormeno.twintv.ui2.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubdevices.StubSetTopBox;

@RunWith(RobolectricTestRunner.class)
public class RemotePlayDeviceSelectorTest {

    /**
     * With remote play licensed (and remote control, whose button is what looks for boxes on
     * the network), the box found takes remote play: the title bar's remote-play button shows, its
     * selector offers the box, the user picks it, and a channel tapped on the start screen plays on
     * the box.
     */
    @Test
    public void pickedBoxPlaysTheTappedChannel() throws Exception {
        AppDriver app = new AppDriver();
        app.server.grantFeature("fRemotePlay", "fLocalPlay", "fRemoteControl");
        // Started before startUp, so the box is already there when the app looks for devices.
        StubSetTopBox box = StubSetTopBox.start("Bedroom");
        try {
            Activity start = app.startUp();
            AppDriver.click(start, R.id.page_remote); // the remote screen it opens is RemoteScreenTest's
            View rp = start.findViewById(R.id.titlebar_rp);
            // Polls for up to 15 s; if the button never shows, pumpUntil gives false and the
            // assertion fails.
            assertTrue(app.pumpUntil(() -> rp.getVisibility() == View.VISIBLE, 15000));

            AppDriver.click(start, R.id.titlebar_rp);
            RemotePlayDeviceSelector selector = (RemotePlayDeviceSelector) ShadowDialog.getLatestDialog();
            // Gives the selector 300 ms to fill its device list before the count is checked.
            app.pump(300);
            assertEquals(1, selector.deviceListView.getAdapter().getCount());
            AppDriver.assertNoErrLabel(selector.getWindow().getDecorView());
            // getView with a null convertView builds a new row that is not part of the list shown.
            // Clicking its icon therefore relies on the listener the adapter puts on the row.
            View row = selector.deviceListView.getAdapter().getView(0, null, selector.deviceListView);
            assertEquals("Bedroom", ((TextView) row.findViewById(R.id.listview_remotedevice_title)).getText().toString());
            row.findViewById(R.id.listview_remotedevice_icon).performClick();
            selector.findViewById(R.id.d_remoteplaydevice_rp).performClick();

            // the start screen's grid, drawn: its second channel's cell finds its action and is tapped
            GridView grid = start.findViewById(R.id.page_gridview);
            // The grid has no size and so no child cells until it is measured and laid out, and
            // getChildAt(1) would give null without this. 1080 by 1920 with EXACTLY fixes that
            // size.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            View cell = grid.getChildAt(1);
            // The cell is drawn into a 200 by 200 bitmap, and then 300 ms of pumping lets the work
            // this starts finish before the tap.
            cell.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
            app.pump(300);
            cell.performClick();
            // the channel's reference carries both the channel and the catalog prefix: Channel.setUrl and
            // Catalog.setUrl each add theirs behind a hidden blank test (startsWith(""))
            assertTrue(app.pumpUntil(() -> box.received.contains("<play value='zw:assetcatalogs/zw:channels/ch2' />"), 10000));
        } finally {
            box.stop();
        }
    }
}
