package com.lormeno.twintv.application2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.vini.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseExploreTest {
    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { if (v.getId() > 0) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + id + t + (v.getVisibility() != View.VISIBLE ? " (hidden)" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = new AppDriver();
        Activity start = app.startUp();
        System.out.println("START " + start);
        ViewGroup menu = (ViewGroup) start.findViewById(R.id.menu_list);
        dump(menu, "M ");
        menu.getChildAt(2).performClick();
        Activity next = app.followNext(10000);
        System.out.println("NEXT " + next);
        final Activity n = next; long t0 = System.currentTimeMillis();
        System.out.println("WAIT " + app.pumpUntil(() -> ((ViewGroup) n.findViewById(R.id.content)).getChildCount() > 0, 30000) + " " + (System.currentTimeMillis() - t0));
        dump(next.getWindow().getDecorView().findViewById(R.id.content), "X ");
        dump(next.getWindow().getDecorView().findViewById(R.id.empty_view), "E ");
        MatrixScreen m = (MatrixScreen) next;
        System.out.println("CAT " + m.catalog.getId() + " " + m.catalog.getUrl() + " kids " + m.catalog.getChildren());
        com.lormeno.twintv.data2.reference.ContentReference r = new com.lormeno.twintv.data2.reference.ContentReference("zw:assetcatalogs/root/children");
        for (Object ci : com.lormeno.twintv.data2.handlers.HandlerRegistry.getInstance().getContentInterfaces(r)) System.out.println("CI " + ci + " -> " + ((com.lormeno.twintv.data2.api.ContentLoader) ci).getItems(r));
        m.catalog.loadChildren();
        System.out.println("CAT2 " + m.catalog.getChildren() + " group " + r.isGroupReference());
        for (String q : app.server.getRequests()) if (q.contains("vod")) System.out.println("REQ " + q);
    }
}
