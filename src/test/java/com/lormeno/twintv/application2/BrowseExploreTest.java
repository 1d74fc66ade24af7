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
        if (next != null) { app.pump(3000); dump(next.getWindow().getDecorView(), "D ");
            DetailScreen d = (DetailScreen) next;
            com.lormeno.twintv.data2.reference.ContentReference r = new com.lormeno.twintv.data2.reference.ContentReference("zw:assetcatalogs/root/children");
            for (Object ci : com.lormeno.twintv.data2.handlers.HandlerRegistry.getInstance().getContentInterfaces(r)) System.out.println("CI " + ci + " -> " + ((com.lormeno.twintv.data2.api.ContentLoader) ci).getItems(r));
            for (String q : app.server.getRequests()) System.out.println("REQ " + q);
            com.lormeno.twintv.data.entities.Catalog lf = (com.lormeno.twintv.data.entities.Catalog) DetailScreen.browsePath.resolveLeaf();
            System.out.println("LEAF " + lf.getId() + " url " + lf.getUrl() + " root " + DetailScreen.browsePath.getRoot().getId() + " kids " + lf.getChildren() + " path " + DetailScreen.browsePath.getPathItems());
            System.out.println("VLIST adapter " + d.catalogList.getAdapter() + " count " + (d.catalogList.getAdapter()==null? -1 : d.catalogList.getAdapter().getCount()) + " leaf " + DetailScreen.browsePath.resolveLeaf() + " kids " + ((com.lormeno.twintv.data.entities.Catalog)DetailScreen.browsePath.resolveLeaf()).getFilteredChildren());
        }
    }
}
