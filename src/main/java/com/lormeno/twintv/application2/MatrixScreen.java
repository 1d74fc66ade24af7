/*
 * Shows the catalog at the current browse path as a vertical list of horizontal rows, and acts as
 * the factory that builds each list, row header, item and search entry view on request. onCreate
 * resolves the path and records it on a static stack of browse paths shared by every instance.
 * refreshScreen then resolves the catalog and starts an asynchronous load into the content
 * container, and the lists call createView for each level as they fill. A content filter
 * notification runs the same refresh. onRestart saves each visible row's scroll index so the
 * rebuilt rows start where they were, and finish and onBackPressed pop the stack so the previous
 * path becomes current again.
 */
package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.LabelItem;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.views.items.EventView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.vini.R;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Matrix screen which shows a catalog as a vertical list of horizontal catalog rows.
 * Whenever the content filter changes, the catalog is loaded again.
 * </p>
 */
public class MatrixScreen extends TwinTVBaseActivity implements CatalogItemViewFactory, NotificationListener {

   /**
    * Set from the current path's leaf in refreshScreen; resetCatalog reads and reloads this
    * instance.
    */
   Catalog catalog = null;
   /**
    * Scratch value handed to each horizontal row's bind as its start index; LEVEL2CATALOG sets it
    * just before the bind, so it never carries over to the next row.
    */
   private int startPosition = 0;
   /**
    * Saved visible indexes of rows, filled in onRestart. An entry is removed as soon as a row uses
    * it, so each saved index is applied at most once.
    */
   private HashMap positions = new HashMap();

   /**
    * Static, newest path first, so a new screen sees the paths pushed by earlier ones.
    * refreshScreen pushes and finish pops.
    */
   private static LinkedList pathStack = new LinkedList();

   /**
    * Static path being shown. It is set from the intent in onCreate and rewritten by finish to the
    * path now on top of the stack.
    */
   static BrowsePath currentPath = null;

   /**
    * Clears the cached data of the current catalog (for asset catalogs also of its sub catalogs), resets it and
    * loads it again, so the screen shows it when it comes back.
    */
   static void resetCatalog(MatrixScreen screen) {
      // True in two cases: the URL starts with zw:asset and the type is not SearchResultsCatalog,
      // or the type is AssetCatalog. The URL case is tested first, so a catalog of type
      // AssetCatalog with a zw:asset URL takes that branch and its child catalogs are not
      // reloaded.
      if (screen.catalog.getUrl() != null && screen.catalog.getUrl().startsWith("zw:asset")
            && (screen.catalog.getCatalogType() == null
                  || !screen.catalog.getCatalogType().equals("SearchResultsCatalog"))
            || screen.catalog.getCatalogType() != null && screen.catalog.getCatalogType().equals("AssetCatalog")) {
         if (screen.catalog.getUrl() != null && screen.catalog.getUrl().startsWith("zw:asset")
               && (screen.catalog.getCatalogType() == null
                     || !screen.catalog.getCatalogType().equals("SearchResultsCatalog"))) {
            // The caches behind the catalog's data key are cleared only when it asks for a reset.
            // It is reset and loaded again either way.
            if (screen.catalog.isCompleted()) {
               // Each loader registered for the catalog's content reference drops its cache before
               // the reset, so the following loadChildren fetches fresh data.
               ContentLoader[] sources = HandlerRegistry.getInstance().getContentInterfaces(screen.catalog.getContentReference());
               for (int i = 0; i < sources.length; i++) {
                  sources[i].clearCache();
               }
            }
            // Reset comes before loadChildren so the reload starts from an empty catalog.
            screen.catalog.reset();
            screen.catalog.loadChildren();
         } else if (screen.catalog.getCatalogType() != null && screen.catalog.getCatalogType().equals("AssetCatalog")) {
            // The parent is reloaded first, and the loop then walks whatever children getChildren
            // returns after that call.
            screen.catalog.reset();
            screen.catalog.loadChildren();
            for (Item child : (List<Item>) screen.catalog.getChildren()) {
               if (child instanceof Catalog) {
                  // A child's caches are cleared if either the child or the parent catalog is
                  // completed; every child catalog is still reset and reloaded.
                  if (((Catalog) child).isCompleted() || screen.catalog.isCompleted()) {
                     ContentLoader[] sources = HandlerRegistry.getInstance().getContentInterfaces(child.getContentReference());
                     for (int i = 0; i < sources.length; i++) {
                        sources[i].clearCache();
                     }
                  }
                  ((Catalog) child).reset();
                  ((Catalog) child).loadChildren();
               }
            }
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      setStyleSheet("css/screens/mediaOverviewScreen.css");
      super.onCreate(savedInstanceState);

      // takePendingAction gets the intent and the existing static path. A null result restarts the
      // application and returns before any layout is set, so nothing else in onCreate runs.
      currentPath = takePendingAction(getIntent(), currentPath);
      if (currentPath == null) {
         AndroidUtility.restartApplication();
         return;
      }
      if (AndroidUtility.isViewHandlerNotCreated()) {
         AndroidUtility.restartApplication();
         return;
      }

      // The layout has to be set before refreshScreen, which looks up R.id.content as the load
      // target.
      setContentView(R.layout.screen_matrix);

      // Load catalog.
      refreshScreen();

      // Panels load while the catalog load task runs asynchronously.
      loadPanels(savedInstanceState);
      super.styleViews();

   }

   @Override
   protected void onRestart() {
      super.onRestart();
      ViewGroup content = (ViewGroup) findViewById(R.id.content);
      // Id 1 is the id createView gives the vertical list at LEVEL1CATALOG.
      VListCatalogView verticalCatalogView = (VListCatalogView) content.findViewById(1);

      if ((verticalCatalogView != null) && (verticalCatalogView.getAdapter() != null)) {
         // Only rows currently attached as children are visited, so rows scrolled out of view save
         // no index and start at 0 when rebuilt.
         for (int position = 0; position < verticalCatalogView.getChildCount(); position++) {
            HListCatalogView horizontalCatalogView = (HListCatalogView) verticalCatalogView.getChildAt(0 + position);
            if ((horizontalCatalogView != null) && (horizontalCatalogView.getContentName() != null)) {
               // Keyed by the row's content name; createView looks entries up by the row catalog's
               // id.
               this.positions.put(horizontalCatalogView.getContentName(), horizontalCatalogView.getVisibleIndex());
            }
         }

         // The refresh task rebuilds the rows, and each rebuilt row reads its saved index in
         // createView.
         new MatrixRefreshTask(this, verticalCatalogView).execute(new String[] {});
      }
   }

   @Override
   protected final void initContent() {
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Registered on each resume but removed only in onDestroy, so a screen in the background
      // still refreshes when the filter changes.
      NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);

      String backTitle = buildBackTitle(true);
      TextView titleView = (TextView) findViewById(R.id.page_title);
      View titlebar = findViewById(R.id.page_titlebar);

      // When the back button is visible the title goes after it, otherwise it aligns to the end.
      // In both cases it sits before the titlebar buttons, and the RtlUtils rules keep this
      // mirrored for right-to-left layouts.
      LayoutParams p = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
      if (findViewById(R.id.page_back).getVisibility() == View.VISIBLE) {
         p.addRule(RtlUtils.getSecondIndex(), R.id.page_back);
      } else {
         p.addRule(RtlUtils.getAlignParentEndRule());
      }
      p.addRule(RtlUtils.getFirstIndex(), R.id.titlebar_buttons);
      titleView.setLayoutParams(p);
      titleView.setSelected(true);
      titleView.setText(backTitle);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENTFILTER_CHANGED, this);
   }

   @Override
   public final BrowsePath getCurrentScreen() {
      return currentPath;
   }

   @Override
   public final View createView(View convertView, BrowsePath browsePath, Item parent, CatalogLevel viewLevel, Map extraParams, ViewGroup container) {
      // Every call builds a fresh view and ignores convertView. The result is null for unhandled
      // levels and for LEVEL2HEADER when the parent is not a Catalog.
      View v = null;
      switch (viewLevel) {
      case LEVEL1CATALOG:
         v = new VListCatalogView(this, null);
         // onRestart finds the vertical list by this id.
         v.setId(1);
         ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
               ViewGroup.LayoutParams.MATCH_PARENT);
         v.setLayoutParams(lp);

         ((VListCatalogView) v).setData(this, browsePath, parent, CatalogLevel.LEVEL2CATALOG, 0, (int) this
               .getResources().getDimension(R.dimen.voddummyview_widthleft), (int) this.getResources().getDimension(
                  R.dimen.voddummyview_widthright), true, true, true);
         ((VListCatalogView) v).reportView(container);
         break;
      case LEVEL2CATALOG:
         v = new HListCatalogView(this, null);

         // Row height uses the same itemview_height as the height of a non-event item below.
         int height = this.getResources().getDimensionPixelSize(R.dimen.itemview_height);

         AbsListView.LayoutParams hlp = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
         v.setLayoutParams(hlp);

         // Builds the row's header through this same factory, with the row as its container; the
         // result may be null.
         View headerView = createView(null, browsePath, parent, CatalogLevel.LEVEL2HEADER, null, (ViewGroup) v);
         // Uses a saved index once, then forgets it. Example: an entry 5 gives startPosition 5 and
         // is removed, so a later rebuild of the same row starts at 0.
         if (positions.containsKey(parent.getId())) {
            this.startPosition = ((Integer) positions.get(parent.getId())).intValue();
            positions.remove(parent.getId());
         } else {
            this.startPosition = 0;
         }
         int sideItemsWidthLeft = (int) this.getResources().getDimension(R.dimen.voddummyview_widthleft);
         int sideItemsWidthRight = (int) this.getResources().getDimension(R.dimen.voddummyview_widthright);
         ((HListCatalogView) v).bind(this, headerView, browsePath, parent, CatalogLevel.LEVEL2ITEM, height,
               startPosition, sideItemsWidthLeft, sideItemsWidthRight, true);


         ((HListCatalogView) v).applyStyle(container);
         break;
      case LEVEL2HEADER:
         if (parent instanceof Catalog) {

            v = new HeaderView(this, null);

            ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams((int) this.getResources().getDimension(
                  R.dimen.vodnodeview_width), (int) this.getResources().getDimension(R.dimen.vodnodeview_height));
            RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                  LayoutParams.WRAP_CONTENT);

            RtlUtils.setMirroredMargins(nameLp, 0, 0, DisplayUtils.dpToPx(4), 0);
            nameLp.addRule(RtlUtils.getAlignParentStartRule());
            nameLp.addRule(RelativeLayout.CENTER_VERTICAL);
            if (!IxletecStyler.enabled) {
               TextView nameView = (TextView) v.findViewById(R.id.item_title);
               nameView.setTextAppearance(this, R.style.view_header_title);
            }

            RelativeLayout.LayoutParams countLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                  LayoutParams.WRAP_CONTENT);
            RtlUtils.setMirroredMargins(countLp, 0, 0, DisplayUtils.dpToPx(2), 0);
            countLp.addRule(RtlUtils.getAlignParentStartRule());
            countLp.addRule(RelativeLayout.BELOW, R.id.item_title);

            ImageView actionView = (ImageView) v.findViewById(R.id.item_action);
            actionView.setClickable(true);
            actionView.setBackgroundResource(R.drawable.btn_action_bg_sel);

            // When the header_action_menu resource is false, no count layout is passed to
            // bindLayout.
            if (!this.getResources().getBoolean(R.bool.header_action_menu)) {
               countLp = null;
            }

            ((HeaderView) v).bindLayout(vglp, nameLp, countLp);
            ((HeaderView) v).bind(this, browsePath, parent, CatalogLevel.LEVEL2SEARCHITEM, true);
            ((HeaderView) v).onAttachToGroup(container);

         }
         break;
      case LEVEL2ITEM:
         // Row 0 holds the logo margins, row 1 the title margins and row 2 the count margins, each
         // as left, top, right, bottom in dp. Example: a phone title gets dpToPx(2), dpToPx(8),
         // dpToPx(2), dpToPx(8).
         int[][] margins = null;
         if (DisplayUtils.isTablet()) {
            //@formatter:off
            margins = 
                  //           Left, Top, Right, Bottom
                  new int[][] { 
                                new int[] {4, 0, 4, 4}, 
                                new int[] {4, 0, 0, 12},
                                new int[] {0, 0, 0, 5}
                              };
            //@formatter:on
         } else {
            //@formatter:off
            margins = 
                  //            Left, Top, Right, Bottom
                  new int[][] { 
                                new int[] {2, 8, 2, 0}, 
                                new int[] {2, 8, 2, 8},
                                new int[] {0, 0, 0, 2}
                              };
            //@formatter:on
         }
         // Events get an EventView. Any other item gets an ItemView with the content_items id.
         if (parent instanceof Event) {
            v = new EventView(this, null);
            ((EventView) v).bind(browsePath, parent, CatalogLevel.LEVEL2ITEM, 0, true, true);

         } else {
            v = new ItemView(this, null);
            v.setId(R.id.content_items);
            ((ItemView) v).bind(browsePath, parent, CatalogLevel.LEVEL2ITEM, 0, true, false);
         }

         AbsHListView.LayoutParams itemLp = null;
         LayoutParams logoLp = null;
         // LabelItem parents get an ItemView but use the event dimensions.
         if (v instanceof EventView || parent instanceof LabelItem) {
            itemLp = new AbsHListView.LayoutParams((int) this.getResources().getDimension(
                  R.dimen.eventview_width), (int) this.getResources().getDimension(R.dimen.eventview_height));
            logoLp = new LayoutParams((int) this.getResources().getDimension(R.dimen.eventview_image_width),
                  (int) this.getResources().getDimension(R.dimen.eventview_image_height));
         } else {
            itemLp = new AbsHListView.LayoutParams((int) this.getResources().getDimension(
                  R.dimen.itemview_width), (int) this.getResources().getDimension(R.dimen.itemview_height));
            logoLp = new LayoutParams((int) this.getResources().getDimension(R.dimen.itemview_image_width),
                  (int) this.getResources().getDimension(R.dimen.itemview_image_height));
         }

         logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         RtlUtils.setMirroredMargins(logoLp, DisplayUtils.dpToPx(margins[0][0]), DisplayUtils.dpToPx(margins[0][1]),
               DisplayUtils.dpToPx(margins[0][2]), DisplayUtils.dpToPx(margins[0][3]));
         logoLp.addRule(RelativeLayout.ABOVE, R.id.item_title);

         LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         RtlUtils.setMirroredMargins(titleLp, DisplayUtils.dpToPx(margins[1][0]), DisplayUtils.dpToPx(margins[1][1]),
               DisplayUtils.dpToPx(margins[1][2]), DisplayUtils.dpToPx(margins[1][3]));
         titleLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

         LayoutParams countLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         // For events the count sits at the start slot of the logo, aligned to its bottom, without
         // table margins. Other items centre it over the logo's bottom using margin row 2.
         if (v instanceof EventView) {
            countLp.addRule(RtlUtils.getStartSlot(), R.id.item_logo);
            countLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_logo);
         } else {
            RtlUtils.setMirroredMargins(countLp, DisplayUtils.dpToPx(margins[2][0]), DisplayUtils.dpToPx(margins[2][1]),
                  DisplayUtils.dpToPx(margins[2][2]), DisplayUtils.dpToPx(margins[2][3]));
            countLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            countLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_logo);
         }

         if (v instanceof EventView) {
            LayoutParams channelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            channelLp.addRule(RtlUtils.getAlignParentStartRule());
            channelLp.addRule(RelativeLayout.ALIGN_TOP, R.id.item_logo);

            LayoutParams programLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LayoutParams timeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // With event images shown, time and program stack at the end above the start time and
            // the logo. Without them, logoLp is dropped, time is centred at the end, program goes
            // below the channel, and the title moves below the start time with start gravity.
            if(this.getResources().getBoolean(R.bool.view_event_showimage)){
               timeLp.addRule(RtlUtils.getAlignParentEndRule());
               timeLp.addRule(RelativeLayout.ABOVE, R.id.event_start);
               programLp.addRule(RtlUtils.getAlignParentEndRule());
               programLp.addRule(RelativeLayout.ABOVE, R.id.item_logo);
            }else{
               logoLp = null;
               timeLp.addRule(RtlUtils.getAlignParentEndRule());
               timeLp.addRule(RelativeLayout.CENTER_VERTICAL);
               programLp.addRule(RtlUtils.getAlignParentEndRule());
               programLp.addRule(RelativeLayout.BELOW, R.id.event_channel);
               
               titleLp.addRule(RtlUtils.getAlignParentEndRule());
               ((TextView)v.findViewById(R.id.item_title)).setGravity(RtlUtils.getStartGravity());
               titleLp.addRule(RelativeLayout.BELOW, R.id.event_start);
               
               
            }
            
            // Tablet events get start and bottom margins on time and program. Phone events get
            // margins on all four sides.
            if (DisplayUtils.isTablet()) {
               RtlUtils.setMirroredMargins(timeLp, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(0),
                     DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(12));
               RtlUtils.setMirroredMargins(programLp, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(0),
                     DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(12));
            } else {
               RtlUtils.setMirroredMargins(timeLp, DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2),
                     DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(8));
               RtlUtils.setMirroredMargins(programLp, DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2),
                     DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(8));
            }

            ((EventView) v).applyChildLayoutParams(itemLp, logoLp, titleLp, timeLp, programLp, countLp, channelLp);
         } else {

            LayoutParams typeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            typeLp.addRule(RtlUtils.getEndSlot(), R.id.item_logo);
            typeLp.addRule(RelativeLayout.ALIGN_TOP, R.id.item_logo);

            ((ItemView) v).applyLayoutParams(itemLp, logoLp, titleLp, countLp, typeLp);
         }
         // Only these entity types get the cover background; other items keep the view's default.
         if (parent instanceof Asset || parent instanceof Catalog || parent instanceof MediaItem2
               || parent instanceof Event) {
            v.setBackgroundResource(R.drawable.background_vod_cover);
         }

         // On phones an event logo is drawn from its start edge rather than centred.
         if (parent instanceof Event && !DisplayUtils.isTablet()) {
            ((ImageView) v.findViewById(R.id.item_logo)).setScaleType(ScaleType.FIT_START);
         }

         ((TextView) v.findViewById(R.id.item_title)).setEllipsize(TruncateAt.MIDDLE);
         ((TextView) v.findViewById(R.id.item_title)).setGravity(Gravity.CENTER);
         ((TextView) v.findViewById(R.id.item_title)).setSingleLine(true);
         ((ItemView) v).onAttachToGroup(container);
         break;
      case LEVEL2SEARCHITEM:
         // Search entries are full-width 44dp rows whose title fills the row; no logo, count or
         // type layout is passed.
         v = new ItemView(this, null);

         android.widget.AbsListView.LayoutParams lpSearch = new android.widget.AbsListView.LayoutParams(
               LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(44));

         LayoutParams labelLpSearch = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
         RtlUtils.setMirroredMargins(labelLpSearch, DisplayUtils.dpToPx(4), 0, 0, 0);
         labelLpSearch.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         labelLpSearch.addRule(RelativeLayout.CENTER_HORIZONTAL);

         ((TextView) v.findViewById(R.id.item_title)).setSingleLine(true);
         ((TextView) v.findViewById(R.id.item_title)).setGravity(RtlUtils.getStartGravity()
               | Gravity.CENTER_VERTICAL);

         ((ItemView) v).applyLayoutParams(lpSearch, null, labelLpSearch, null, null);
         ((TextView) v.findViewById(R.id.item_title)).setBackgroundResource(R.drawable.background_popover_list_item);
         ((TextView) v.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(10), 0, 0, 0);

         ((ItemView) v).bind(browsePath, parent, CatalogLevel.LEVEL2SEARCHITEM, 0, false);
         ((ItemView) v).onAttachToGroup(container);

         // Text appearance is set here only when Ixletec styling is off. In that case applyStyle
         // does not already style the title.
         if (!IxletecStyler.enabled) {
            TextView titleView = (TextView) v.findViewById(R.id.item_title);
            titleView.setTextAppearance(this, R.style.s18_bold_black);
         }

         break;
      default:
         break;
      }
      return v;
   }

   @Override
   public void finish() {
      // With one path on the stack, it stays there and becomes current. With more, the newest is
      // dropped and the next becomes current. Example: stack C, B, A becomes B, A with B current.
      // An empty stack leaves currentPath unchanged.
      if (pathStack.size() == 1) {
         currentPath = (BrowsePath) pathStack.peek();
      } else if (pathStack.size() > 0) {
         pathStack.removeFirst();
         currentPath = (BrowsePath) pathStack.peek();
      }
      super.finish();
   }

   private void refreshScreen() {
      // A changed path clears the stack so it becomes the only entry. The equals check below stops
      // a repeated refresh, such as a filter change, from pushing the same path twice.
      if (currentPath.isChanged()) {
         pathStack.clear();
      }
      if (pathStack.peek() == null || !((BrowsePath) pathStack.peek()).equals(currentPath)) {
         pathStack.addFirst(currentPath);
      }

      // Sets the titlebar style extra on the path before its leaf is resolved.
      currentPath.getExtras().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
      // The path's leaf must be a Catalog, or this cast throws.
      catalog = (Catalog) currentPath.resolveLeaf();
      ViewGroup mainContainer = (ViewGroup) findViewById(R.id.content);
      // Each refresh starts a new load task into the content container.
      new CatalogLoadTask(this, mainContainer).execute(new String[] {});
   }

   @Override
   public boolean onNotification(Notification notification) {

      NotificationType type = notification.getType();
      if (type == NotificationType.NTF_CONTENTFILTER_CHANGED) {
         refreshScreen();
      }

      // Always returns false, whatever the notification type.
      return false;
   }

   @Override
   public final void styleViews() {
      super.styleViews();

   }

   @Override
   public void onBackPressed() {
      // A changed path or an empty stack uses the default back handling. Otherwise finish pops the
      // stack first.
      if (currentPath.isChanged() || pathStack.peek() == null) {
         super.onBackPressed();
      } else {
         finish();
      }
   }

}
