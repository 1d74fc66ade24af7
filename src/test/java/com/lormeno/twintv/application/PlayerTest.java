package com.lormeno.twintv.application;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    static void dump(View v, String ind) {
        System.out.println("V " + ind + v.getClass().getSimpleName() + " id=" + v.getId() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    static android.view.SurfaceView findSurface(View v) {
        if (v instanceof android.view.SurfaceView) return (android.view.SurfaceView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.SurfaceView s = findSurface(((android.view.ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        System.out.println("ABIS " + java.util.Arrays.toString(android.os.Build.SUPPORTED_ABIS));
        org.robolectric.shadows.ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        System.out.println("START " + start);
        GridView grid = start.findViewById(R.id.page_gridview);
        System.out.println("GRID count " + grid.getAdapter().getCount());
        System.out.println("GRID children " + grid.getChildCount()+" "+grid.getWidth());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        System.out.println("GRID children " + grid.getChildCount()+" "+grid.getWidth());
        View cell = grid.getChildAt(0);
        cell.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)));
        app.pump(1000);
        System.out.println("CELL " + cell + " clickable " + cell.isClickable()+" "+cell.hasOnClickListeners());
        cell.performClick();
        Activity next = app.followNext(10000);
        System.out.println("NEXT " + next);
        Player pl = (Player) next;
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) pl.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        pl.onWindowFocusChanged(true);
        app.pump(8000);
        System.out.println("STATE " + pl.connectionState + " mode " + pl.playbackMode + " errVis " + pl.errorLayout.getVisibility()
            + " title " + pl.errorTitleView.getText() + " msg " + pl.errorMessageView.getText());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing()));
        if (d != null) dump(d.getWindow().getDecorView(), "");
        android.view.SurfaceView sv = findSurface(pl.videoView);
        System.out.println("SURFACE " + sv + " parent " + sv.getParent());
        dump(pl.videoView, "");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        android.view.ViewGroup lv = (android.view.ViewGroup) sv.getParent();
        for (int i = 0; i < lv.getChildCount(); i++) {
            android.view.SurfaceView s2 = (android.view.SurfaceView) lv.getChildAt(i);
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = org.robolectric.Shadows.shadowOf(s2).getFakeSurfaceHolder();
            System.out.println("CBS " + i + " " + s2.getHolder() + " " + h + " " + h.getCallbacks() + " " + org.robolectric.util.ReflectionHelpers.getField(s2, "mCallbacks"));
        }
        android.view.SurfaceView target = (android.view.SurfaceView) lv.getChildAt(lv.getChildCount() - 1);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = org.robolectric.Shadows.shadowOf(target).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback cb : new java.util.ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
        app.pump(5000);
        System.out.println("STATE " + pl.connectionState + " mode " + pl.playbackMode + " errVis " + pl.errorLayout.getVisibility()
            + " title " + pl.errorTitleView.getText() + " msg " + pl.errorMessageView.getText());
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing()));
        for (String r : app.server.getRequests()) System.out.println("REQ " + r);
        dump(pl.getWindow().getDecorView(), "");
        Activity n2 = app.followNext(3000);
        System.out.println("NEXT2 " + n2);
    }
}
