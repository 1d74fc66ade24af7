/*
 * Shows a list of catalog entries, with a detail pane beside it on tablets; on phones, picking an
 * entry opens HMultiPaneDetail instead. In main mode it lists reminders and can lock navigation
 * for emergency reminders. In sub mode it lists help sections that expand in place, because
 * toggleSection inserts or removes their children in the current catalog's filtered list. onResume
 * runs setUpScreen, which lays out the panes, re-expands the folded sections and starts the list
 * load. onPause folds every section again, and selectItem records the selection in
 * expandedHelpItems. The shared BrowsePath, expandedHelpItems and the selection indices carry
 * state between these calls.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.Priority;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationKey;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.data2.content.TitleBarStyle;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.views.items.DetailedHelpItemView;
import com.lormeno.twintv.ui2.views.items.DetailedMessageView;
import com.lormeno.twintv.ui2.views.items.HelpItemCatalogView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class HMultiPane extends TwinTVBaseActivity implements CatalogItemViewFactory
{
    /**
     * Static, so it is shared by every instance; onCreate replaces it with the BrowsePath that
     * takePendingAction returns for the launching intent.
     */
    static BrowsePath navigator;
    /**
     * Created once in onCreate and returned as the LEVEL1CATALOG view from createView, so it keeps
     * its scroll position and children across reloads.
     */
    VListCatalogView catalogView;

    /**
     * Its filtered children are edited in place by toggleSection, so indices into it shift
     * whenever a section opens or closes.
     */
    Catalog currentCatalog;
    /**
     * Index of the selected row in currentCatalog's filtered children; -1 while the selection sits
     * inside a section that was folded away.
     */
    int selectedIndex = 0;
    /**
     * Index of the level-1 catalog among the navigator root's filtered children; the spinner and
     * toggle buttons change it.
     */
    private int catalogIndex = 0;
    /**
     * Row to select on the next onResume, or -1 for none; onStop clears it so a phone does not
     * reopen the detail screen on return.
     */
    private int selectedPosition = -1;
    /**
     * True while an emergency reminder is shown; back, menu and feature views are then suppressed.
     */
    boolean masterMode = false;
    /**
     * True when the catalog's only child is a PlaceholderEntity; selection and focus handling are
     * then skipped.
     */
    boolean showingPlaceholder = false;
    /**
     * Set when the activity is rebuilt from a saved bundle, so that setUpScreen does not auto-open
     * the detail screen on phones.
     */
    private boolean restoringState = false;
    private boolean autoSelected = false;
    /**
     * Back button visibility saved when master mode hides it, and restored when master mode ends.
     */
    private int backButtonVisibility = View.INVISIBLE;
    int screenMode = PaneMode.modeMain;
    /**
     * Offset of a lost selection inside the section named by pendingHelpItemKey, kept so expanding
     * that section again can restore it; -1 when none.
     */
    private int pendingOffset = -1;
    private String pendingHelpItemKey = null;
    /**
     * Cleared on every catalog switch; on a tablet, createView then selects the row matching
     * selectedIndex once.
     */
    boolean initialFocusDone = false;

    /**
     * Holds three kinds of entries keyed by item id: a section id maps to the number of children
     * inserted after it (0 means folded but due to be re-expanded), an inserted child id maps to
     * 1, and a level-1 catalog id maps to the selected row index.
     */
    private HashMap expandedHelpItems;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The listeners are added before super.onCreate and removed again in onDestroy;
        // onNotification handles both types.
        setStyleSheet("css/screens/hMultiPaneScreen.css");
        NotificationManager2.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
        NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onCreate(savedInstanceState);

        // If the utility reports no view handler, or no BrowsePath is available below, the app is
        // restarted and onCreate returns before any content view is set.
        if (AndroidUtility.isViewHandlerNotCreated())
        {
            AndroidUtility.restartApplication();
            return;
        }

        navigator = takePendingAction(getIntent(), navigator);

        if (navigator == null)
        {
            AndroidUtility.restartApplication();
            return;
        }

        setContentView(R.layout.screen_hmultipane);

        // The list view must exist before styleViews, which styles catalogView, and before
        // createView hands it out.
        catalogView = new VListCatalogView(this, null);

        loadPanels(savedInstanceState);

        styleViews();

        // A rebuilt activity takes its expanded sections, catalog and selection from the bundle
        // written by onSaveInstanceState; a fresh one starts with an empty map.
        if (savedInstanceState != null)
        {
            restoringState = true;
            expandedHelpItems = (HashMap)savedInstanceState.get("HMP_HELPITEMEXPANDED_HM");
            this.currentCatalog = (Catalog)savedInstanceState.get("HMP_CATALOG");
            this.catalogIndex = (int)savedInstanceState.get("HMP_CATALOGINDEX");
            this.selectedIndex = (int)savedInstanceState.get("HMP_SELECTEDHELPITEMINDEX");
            this.selectedPosition = (int)savedInstanceState.get("HMP_SELECTEDITEMPOSITION");
        }
        else if (expandedHelpItems == null)
        {
            expandedHelpItems = new HashMap();
        }

        // A catalog index passed in the navigator extras overrides the restored one and is
        // removed, so the shared navigator does not apply it again on the next onCreate.
        if (navigator.getExtras().containsKey("HELPITEM_CATALOG_INDEX"))
        {
            this.catalogIndex = (int)navigator.getExtras().get("HELPITEM_CATALOG_INDEX");
            navigator.getExtras().remove("HELPITEM_CATALOG_INDEX");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // setUpScreen runs on every resume, so the layout, the section state and the list content
        // are rebuilt each time the screen returns.
        setUpScreen();

        // The pending row is cleared before selectItem runs; a valid selection sets it again,
        // while an invalid one stays at -1 and is not retried.
        if (selectedPosition >= 0)
        {
            int selectedPosition2 = selectedPosition;
            selectedPosition = -1;
            selectItem(selectedPosition2);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Keeps a phone from reopening the detail activity, which selectItem started, when this
        // screen resumes.
        selectedPosition = -1;
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters both listeners added in onCreate, so no more notifications reach this
        // activity once it is destroyed.
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);

        // Drops the click listener, which was built with this activity, from the list view.
        if (catalogView != null)
        {
            catalogView.setOnItemClickListener(null);
        }

        super.onDestroy();
    }

	@Override
	protected void onPause() 
	{
		// Sections are only tracked in sub mode; main mode holds reminders and needs no folding.
		if (screenMode==PaneMode.modeSub)
		{
			// If the selection was lost when its section collapsed, that section is expanded
			// first, so toggleSection can restore selectedIndex from pendingOffset before
			// everything is folded.
			if (pendingOffset>0 && pendingHelpItemKey!=null && selectedIndex==-1)
			{
				int noItems=this.currentCatalog.getFilteredChildren().size();

				for (int i=0;i<noItems;i++)
				{
					if (this.currentCatalog.getFilteredChildren().get(i) instanceof Catalog)
					{
						if (((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getId()==this.pendingHelpItemKey)
						{
							// For example, with the section at index 2 and pendingOffset 3,
							// expanding sets selectedIndex to 5, which is the third child.
							toggleSection(i, ((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().size());
							break;
						}
					}
				}
			}

			// Folds every expanded section to a 0 marker. The matching reset call in
			// setUpScreen expands them again.
			toggleSection(-1, -1);
		}

		super.onPause();
	}

	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys match the ones read back in onCreate; the map and the catalog are stored as
        // Serializable objects.
        outState.putSerializable("HMP_HELPITEMEXPANDED_HM", this.expandedHelpItems);
        outState.putSerializable("HMP_CATALOG", this.currentCatalog);
        outState.putSerializable("HMP_CATALOGINDEX", this.catalogIndex);
        outState.putSerializable("HMP_SELECTEDHELPITEMINDEX", this.selectedIndex);
        outState.putSerializable("HMP_SELECTEDITEMPOSITION", this.selectedPosition);

        super.onSaveInstanceState(outState);
    }

    final void setUpScreen()
    {
    	// The navigator leaf supplies the catalog only when none was restored or set earlier.
    	if (currentCatalog==null && navigator.resolveLeaf() instanceof Catalog)
    	{
    		this.currentCatalog=(Catalog)navigator.resolveLeaf();
    	}
    	
    	if (currentCatalog!=null)
    	{
    		currentCatalog.loadChildren();
    	}
    	
    	// A list whose single entry is a PlaceholderEntity counts as a placeholder screen, which
    	// disables selection in selectItem and createView.
    	if (currentCatalog!=null && currentCatalog.getFilteredChildren().size() == 1 && currentCatalog.getFilteredChildren().get(0) instanceof PlaceholderEntity)
    	{
    		this.showingPlaceholder=true;
    	}
    	else
    	{
    		this.showingPlaceholder=false;
    	}
    	
    	TitleBarStyle con=TitleBarStyle.CatalogTitle;

    	// a catalog is selected
    	if (navigator.resolveLeaf() instanceof Catalog)
    	{
    		// When the leaf is a catalog, the current catalog decides the mode: a selected
    		// reminder or placeholder gives main mode, and anything else gives sub mode.
    		Catalog mainMenuActiveCatalog=this.currentCatalog;

    		// if the selected index points to a reminder or placeholder
    		// then switch to main screen mode !
    		if (mainMenuActiveCatalog.getFilteredChildren().size()>0 &&
    			this.selectedIndex>=0 &&
    			this.selectedIndex<mainMenuActiveCatalog.getFilteredChildren().size() && 
    			( 
    					mainMenuActiveCatalog.getFilteredChildren().get(this.selectedIndex) instanceof Reminder ||
    					mainMenuActiveCatalog.getFilteredChildren().get(this.selectedIndex) instanceof PlaceholderEntity
    			)
    		)
    		{
    			// switch back to main mode
    			navigator.getRoot().reset();
    			// The root is reset and reloaded before main mode is entered, so its children are
    			// fresh.
    			navigator.getRoot().loadChildren();            
    			this.screenMode=PaneMode.modeMain;
    			// Master mode is entered only when the selected entry is a reminder with emergency
    			// priority.
    			this.setMasterMode(mainMenuActiveCatalog.getFilteredChildren().get(this.selectedIndex) instanceof Reminder && ((Reminder) mainMenuActiveCatalog.getFilteredChildren().get(this.selectedIndex)).getPriority()==Priority.emergency);
    		}
    		else
    		{
    			// Catalog mode comes from the current section's provider; it controls whether the
    			// navigator is re-pushed and which title bar style is used.
    			boolean isCatalogMode=(navigator.getSection()!=null && navigator.getSection().getProvider()!=null && navigator.getSection().getProvider().isCatalogMode());

    			this.screenMode=PaneMode.modeSub;

    			// The index must point at a Catalog among the root's children; otherwise the
    			// catalog, selection and scroll stay unchanged.
    			if (this.catalogIndex >= 0 && this.catalogIndex < this.navigator.getRoot().getFilteredChildren().size() && this.navigator.getRoot().getFilteredChildren().get(this.catalogIndex) instanceof Catalog)
    			{
    				if (isCatalogMode)
    				{
    					// The navigator is popped back to the root and then pushed to the chosen
    					// catalog, so its path always ends at catalogIndex.
    					while (this.navigator.getRoot()!=this.navigator.resolveLeaf())
    					{
    						this.navigator.pop();
    					}

    					this.navigator.push(this.catalogIndex);
    				}

    				this.currentCatalog = (Catalog)this.navigator.getRoot().getFilteredChildren().get(this.catalogIndex);
    				this.currentCatalog.loadChildren();

    				// A requested help item id is read once and removed from the extras, so it
    				// selects only on this pass.
    				String operationPrms=(String)this.navigator.getExtras().get("HELPITEM_SELECTION");
    				this.navigator.getExtras().remove("HELPITEM_SELECTION");

    				if (operationPrms!=null && operationPrms.length()>0)
    				{
    					// An id already in the map is an entry already present in the list; its
    					// row index is stored as this catalog's selection.
    					if (expandedHelpItems.get(operationPrms)!=null)
    					{
    						for (int i=0; i< this.currentCatalog.getFilteredChildren().size(); i++)
    						{
    							if (((Item)this.currentCatalog.getFilteredChildren().get(i)).getId().equals(operationPrms))
    							{
    								expandedHelpItems.put(((Item)this.navigator.getRoot().getFilteredChildren().get(this.catalogIndex)).getId(), i);
    							}
    						}
    					}
    					else
    					{
    						// Otherwise the id is searched for inside each section's own children.
    						for (int i=0; i<this.currentCatalog.getFilteredChildren().size(); i++)
    						{
    							if (this.currentCatalog.getFilteredChildren().get(i) instanceof Catalog)
    							{
    								for (int j=0; j<((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().size(); j++)
    								{
    									if (operationPrms.equals(((Item)((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().get(j)).getId()))
    									{
    										// The section is marked 0 so the reset below expands
    										// it. For example, child j=1 of the section at i=2 is
    										// stored as row 2+1+1=4, which counts as if no section
    										// before it is expanded.
    										expandedHelpItems.put(((Item)this.currentCatalog.getFilteredChildren().get(i)).getId(), 0);
    										expandedHelpItems.put(((Item)this.navigator.getRoot().getFilteredChildren().get(this.catalogIndex)).getId(), i + j + 1);
    									}
    								}
    							}
    						}
    					}
    				}

    				// This reset re-expands every section marked 0, including the one marked for a
    				// requested help item.
    				toggleSection(-1,-1);

    				if (expandedHelpItems.containsKey(((Item)this.navigator.getRoot().getFilteredChildren().get(this.catalogIndex)).getId()))
    				{
    					// The stored selection for this level-1 catalog becomes selectedIndex; a
    					// catalog with no entry starts at row 0.
    					this.selectedIndex=(int)expandedHelpItems.get(((Item)this.navigator.getRoot().getFilteredChildren().get(this.catalogIndex)).getId());
    					
    					if (!restoringState)
    					{
    						// On a phone, the first pass after a fresh start copies the selection
    						// into selectedPosition, so onResume opens the detail screen;
    						// autoSelected stops this from happening a second time.
    						if (!DisplayUtils.isTablet() && !initialFocusDone && !autoSelected)
							{
								this.selectedPosition=this.selectedIndex;
								this.autoSelected=true;
							}
    					}
    				}
    				else
    				{
    					this.selectedIndex=0;
    				}
    				
    				// Scrolls the list to the restored selection.
    				catalogView.smoothScrollToPosition(this.selectedIndex);
    			}

    			// More than two root catalogs use the spinner title bar and exactly two use the
    			// toggle; otherwise the plain catalog title stays.
    			if (isCatalogMode && navigator.getRoot().getFilteredChildren().size()>2)
    			{
    				con=TitleBarStyle.CatalogSpinner;
    			}
    			else if (isCatalogMode && navigator.getRoot().getFilteredChildren().size()==2)
    			{
    				con=TitleBarStyle.CatalogToggle;
    			}
    		}
    	}
    	else if (navigator.resolveLeaf() instanceof Reminder)
    	{
    		// switch back to main mode
    		navigator.getRoot().reset();
    		// Reached when the leaf is itself a reminder; the screen switches to main mode and
    		// shows the reminder's parent list.
    		navigator.getRoot().loadChildren();            
    		this.screenMode=PaneMode.modeMain;
    		// Master mode follows the reminder's priority: only emergency turns it on.
    		this.setMasterMode(((Reminder) this.navigator.resolveLeaf()).getPriority() == Priority.emergency);

    		// The parent node becomes the shown list, and the reminder's index is kept so onResume
    		// selects it.
    		this.currentCatalog=navigator.getCurrentNode();
    		currentCatalog.loadChildren();
    		this.selectedPosition=this.navigator.getCurrentIndex();

    		// Popping the reminder leaves a catalog as the leaf, so later setUpScreen calls take
    		// the catalog branch.
    		navigator.pop();
    	}

    	// get a reference to the titlebar
    	ViewStub titleBar=(ViewStub)findViewById(R.id.page_titlebar_left);
    	// A ViewStub leaves the hierarchy once it is inflated, so on later calls these lookups can
    	// return null; the null checks let setUpScreen run more than once.
    	ViewGroup content=(ViewGroup)findViewById(R.id.content);
    	ViewGroup detail=(ViewGroup)findViewById(R.id.detail);

    	TitleBarStyle con2=TitleBarStyle.Logo;

    	// con2 records which right-hand title style is inflated into this stub at the end; null
    	// means the right title area is hidden.
    	ViewStub titleBar2=(ViewStub)findViewById(R.id.page_titlebarstyleholder);

    	ViewGroup left=(ViewGroup)findViewById(R.id.page_titlebarleft);

    	// On a phone, main mode hides the left title bar and the detail pane and gives the list
    	// the full screen; on a tablet, the list is a 250dp column.
    	if (this.screenMode==PaneMode.modeMain)
    	{
    		if (!DisplayUtils.isTablet())
    		{
    			titleBar.setVisibility(View.GONE);
    			detail.setVisibility(View.GONE);
    			
    			// The full-width list uses the page background, and the right title shows the
    			// screen title.
    			content.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                content.setBackgroundResource(R.drawable.background_page);

                con2=TitleBarStyle.ScreenTitle;

                if (titleBar2!=null)
                {
                	titleBar2.setLayoutResource(R.layout.titlebarstyle_title);
                }
    		}
    		else
    		{
    			// set the left menu style
		    	if (titleBar!=null)
		    	{
		    		// On a tablet the left title bar uses the layout of the chosen style, here the
		    		// catalog title.
		    		titleBar.setLayoutResource(con.getLayoutId());
		        	titleBar.inflate();
		    	}

                // The list column and the left title bar share the 250dp width, so the title lines
                // up over the list.
                content.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(250), LayoutParams.MATCH_PARENT));
                content.setBackgroundResource(R.drawable.background_menu_left);

                left.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(250), LayoutParams.MATCH_PARENT));

                if (screenMode==PaneMode.modeMain)
                {
                    con2=TitleBarStyle.Logo;

                    if (titleBar2!=null)
                    {
                        titleBar2.setLayoutResource(R.layout.titlebarstyle_logo);
                    }
                }
    		}

        }
    	else if (this.screenMode==PaneMode.modeSub)
    	{
    		// Sub mode always inflates the left title bar with the style chosen above (title,
    		// spinner or toggle).
    		if (titleBar!=null)
        	{
        		titleBar.setLayoutResource(con.getLayoutId());
            	titleBar.inflate();
        	}

    		if (DisplayUtils.isTablet())
    		{
                content.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(250), LayoutParams.MATCH_PARENT));
                content.setBackgroundResource(R.drawable.background_menu_left);

                left.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(250), LayoutParams.MATCH_PARENT));

                con2=TitleBarStyle.ScreenTitle;

                if (titleBar2!=null)
                {
                	titleBar2.setLayoutResource(R.layout.titlebarstyle_title);
                }
    		}
    		else
    		{
    			// A phone in sub mode has no detail pane and no right-hand title; both list and
    			// left bar take the full width.
    			if (detail!=null)
                {
                	detail.setVisibility(View.GONE);
                }

    			content.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                content.setBackgroundResource(R.drawable.background_page);

                left.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                if (titleBar2!=null)
                {
                	titleBar2.setVisibility(View.GONE);
                }

                // A null con2 means the right title area and the arrows are hidden below.
                con2=null;
    		}

        	// The spinner label shows the title of the root catalog at catalogIndex.
        	if (con==TitleBarStyle.CatalogSpinner)
            {
            	TextView tv=(TextView)findViewById(R.id.page_selectcatalog);
            	
            	if (tv != null && catalogIndex>=0 && catalogIndex<navigator.getRoot().getFilteredChildren().size())
            	{
            		tv.setText(((Item)navigator.getRoot().getFilteredChildren().get(catalogIndex)).getTitle());
            	}
            }
        	else if (con==TitleBarStyle.CatalogToggle)
            {
            	// The toggle has one label for each of the two root catalogs, and the label of the
            	// active one is marked selected.
            	TextView tv=(TextView)findViewById(R.id.page_selectcatalog1);
            	
            	if (tv != null)
            	{
            		tv.setText(((Item)navigator.getRoot().getFilteredChildren().get(0)).getTitle());
            		tv.setSelected(catalogIndex==0);
              	   	// apply style to the label
            		applyLabelStyle(tv);
            	}

            	tv=(TextView)findViewById(R.id.page_selectcatalog2);

            	if (tv != null)
            	{
            		tv.setText(((Item)navigator.getRoot().getFilteredChildren().get(1)).getTitle());
            		tv.setSelected(catalogIndex==1);
              	   	// apply style to the label
            		applyLabelStyle(tv);
            	}
            }
    	}

    	// The right-hand stub is inflated only when a style was chosen for it.
    	if (titleBar2!=null && con2!=null)
    	{
    		titleBar2.inflate();
    	}

    	// Styling runs again so the views inflated above are styled too.
    	this.styleViews();

    	// set the content
    	loadContent(content);

    	// In main mode the master-mode visibility of buttons is applied after the layout is set
    	// up.
    	if (this.screenMode==PaneMode.modeMain)
        {
        	this.applyMasterMode();
        }

        // The right title area is placed only when the list has entries; it anchors to the title
        // text, or to the logo when the logo style was used.
        if (con2 != null && this.currentCatalog.getFilteredChildren().size() > 0)
        {
        	View corner;
        	
        	if (con2!=TitleBarStyle.Logo)
        	{
        		corner=(TextView) findViewById(R.id.page_title);
        	}
        	else
        	{
        		corner=(ImageView) findViewById(R.id.page_logo);
        	}

            if (corner != null)
            {
                RelativeLayout right = (RelativeLayout)findViewById(R.id.page_titlebarright);
                // In sub mode new layout params replace the existing ones, so rules left from an
                // earlier layout do not stay.
                LayoutParams lp = (LayoutParams)right.getLayoutParams();

                if (screenMode==PaneMode.modeSub)
                {
                	lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                
                // The area sits beside the left title bar when that bar is visible, and otherwise
                // aligns to the parent's end; it always sits before the previous arrow.
                if (findViewById(R.id.page_titlebarleft).getVisibility() == View.VISIBLE)
                {
                    lp.addRule(RtlUtils.getSecondIndex(), R.id.page_titlebarleft);
                }
                else
                {
                    lp.addRule(RtlUtils.getAlignParentEndRule());
                }

                lp.addRule(RtlUtils.getFirstIndex(), R.id.catalog_previous);

                // On a phone the title text fills its area and is centred vertically.
                if (!DisplayUtils.isTablet() && corner instanceof TextView)
                {
                	LayoutParams cornerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    cornerLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    
                    ((TextView)corner).setLayoutParams(cornerLp);
                }

                right.setLayoutParams(lp);
            }
        }
        else if (con2 == null)
        {
        	// With no right-hand style, the title area and both arrows are hidden.
        	findViewById(R.id.page_titlebarright).setVisibility(View.GONE);
            findViewById(R.id.catalog_previous).setVisibility(View.GONE);
            findViewById(R.id.catalog_next).setVisibility(View.GONE);
        }

        // Phones never show the previous and next arrows, whatever applyMasterMode set.
        if (!DisplayUtils.isTablet())
    	{
        	findViewById(R.id.catalog_previous).setVisibility(View.GONE);
            findViewById(R.id.catalog_next).setVisibility(View.GONE);
    	}

        // In the plain catalog style, the left title bar shows the current catalog's title.
        if (con==TitleBarStyle.CatalogTitle && findViewById(R.id.page_titlebarleft)!=null &&
        	findViewById(R.id.page_titlebarleft).findViewById(R.id.page_title)!=null)
        {
        	((TextView)findViewById(R.id.page_titlebarleft).findViewById(R.id.page_title)).setText(currentCatalog.getTitle());
        }
    }

    private void loadContent(ViewGroup content)
    {
        // A new HMultiPaneLoadTask is started for each call, so every toggleSection and
        // setUpScreen triggers a reload of the list.
        HMultiPaneLoadTask task = new HMultiPaneLoadTask(this, content);
        task.execute(new String[0]);
    }

    /**
     * Entering master mode hides back, search, remote and both arrows; leaving it restores the
     * back button's saved visibility and the arrows.
     */
    final void applyMasterMode()
    {
        if (masterMode)
        {
            // The back button's visibility is saved before hiding it, so leaving master mode
            // restores it as it was.
            backButtonVisibility = findViewById(R.id.page_back).getVisibility();
            findViewById(R.id.page_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.page_search).setVisibility(View.GONE);
            findViewById(R.id.page_remote).setVisibility(View.GONE);
            findViewById(R.id.catalog_previous).setVisibility(View.GONE);
            findViewById(R.id.catalog_next).setVisibility(View.GONE);
        }
        else
        {
            if (backButtonVisibility >= 0)
            {
                findViewById(R.id.page_back).setVisibility(backButtonVisibility);
                findViewById(R.id.catalog_previous).setVisibility(View.VISIBLE);
                findViewById(R.id.catalog_next).setVisibility(View.VISIBLE);
                // Feature views are refreshed only once master mode is off, because
                // updateFeatureViews does nothing while it is on.
                updateFeatureViews();
            }
        }
    }

	/**
	 * A valid index toggles that one section, given its child count; any other index, as in the
	 * -1,-1 calls, runs the reset pass over all sections.
	 */
	void toggleSection(int catalogIndex, int noItems) 
	{
		String catalogId=null;
		boolean props=false;
		int offset=0;
		
		// toggle a single section
		if (catalogIndex>=0 && catalogIndex<this.currentCatalog.getFilteredChildren().size())
		{
			// The entry at catalogIndex is cast to Catalog, so callers must pass the index of a
			// section.
			catalogId=((Catalog)this.currentCatalog.getFilteredChildren().get(catalogIndex)).getId();
	
			// An id in the map means the section is open: the offset children after it are removed
			// from the list.
			if (this.expandedHelpItems.containsKey(catalogId))
			{
				offset=(int)this.expandedHelpItems.get(catalogId);
				this.expandedHelpItems.remove(catalogId);
	
				ListIterator itr = this.currentCatalog.getFilteredChildren().listIterator();
				// props is true when the selection lies after the section, so removing children
				// shifts the selection up.
				props=(catalogIndex<this.selectedIndex)?true:false;
				
				// A selection inside the section is lost: its offset is kept for a later
				// re-expand. For example, section at 2 with selection 4 gives pendingOffset 2 and
				// selectedIndex -1.
				if (props && this.selectedIndex<=catalogIndex+offset)
				{
					pendingOffset=this.selectedIndex-catalogIndex;
					pendingHelpItemKey=catalogId;
					
					this.selectedIndex=-1;
					this.selectedPosition=-1;
					props=false;
				}
	
				// The iterator runs to the section entry, then removes up to offset entries after
				// it and drops their ids from the map.
				while (itr.hasNext() && offset>0)
				{
					Item item = (Item)itr.next();
					String id = item.getId();
	
					if (id.equals(catalogId))
					{
						while (itr.hasNext() && offset>0)
						{
							item = (Item)itr.next();
							id = item.getId();
							this.expandedHelpItems.remove(id);
							itr.remove();
							offset--;
							
							if (props)
							{
								this.selectedIndex--;
								this.selectedPosition--;
							}
						}
					}
				}
			}
			else
			{
				// Opening records the child count under the section id before the children are
				// inserted.
				this.expandedHelpItems.put(catalogId, noItems);
	
				ListIterator itr = this.currentCatalog.getFilteredChildren().listIterator();
				props=(catalogIndex<this.selectedIndex)?true:false;
				Catalog tmp=null;
				List<Item> items = null;
				
				// Reopening the section whose selection was lost restores it at its old offset and
				// clears the pending state.
				if (pendingOffset>0 && catalogId==pendingHelpItemKey && this.selectedIndex==-1)
				{
					this.selectedIndex=catalogIndex+pendingOffset;
					this.selectedPosition=this.selectedIndex;
					props=false;
					pendingOffset=-1;
					pendingHelpItemKey=null;
				}
				
				// Children are added through the iterator right after the section entry;
				// ListIterator.add inserts before the cursor, so the loop never revisits them.
				while (itr.hasNext())
				{
					Item item = (Item)itr.next();
	
					if (item instanceof Catalog)
					{
						String id = item.getId();
	
						if (catalogId.equals(id))
						{
							tmp=(Catalog)item;
							items = tmp.getFilteredChildren();
	
							if (items.size()>0)
							{
								for (int i=0; i<items.size(); i++)
								{
									itr.add(items.get(i));
									
									this.expandedHelpItems.put(((Item)items.get(i)).getId(), 1);
									
									// Each inserted child before the selection moves it down one
									// row.
									if (props)
									{
										this.selectedIndex++;
										this.selectedPosition++;
									}
								}
	
								items=null;
							}
						}
					}
				}
				
				if (items!=null)
				{
					this.currentCatalog.getFilteredChildren().addAll(items);
				}
			}

			// The list is reloaded only for a single-section toggle; the reset pass leaves
			// reloading to its caller.
			loadContent((ViewGroup)findViewById(R.id.content));
		}
		// otherwise reset the expanded sections
		else if (this.expandedHelpItems!=null && this.expandedHelpItems.keySet().size()>0)
		{
			// The reset pass swaps each section's state: open sections (count above 0) become 0,
			// and their inserted children (non-catalog ids in the map) are removed. Sections
			// already at 0 are expanded.
			ListIterator itr = this.currentCatalog.getFilteredChildren().listIterator();
			// Sections closed in this pass are listed, so they are not reopened on the same pass.
			List<String> collapsedKeys=new ArrayList<String>();
			// Children inserted in this pass are listed, so their sections are not expanded twice.
			List<String> consumedKeys=new ArrayList<String>();
			
			while (itr.hasNext())
			{
				Item item = (Item)itr.next();
	
				if (item instanceof Catalog && this.expandedHelpItems.get(item.getId())!=null && (int)this.expandedHelpItems.get(item.getId())>0)
				{
					this.expandedHelpItems.put(item.getId(),0);
					collapsedKeys.add(item.getId());
				}
				else if (!(item instanceof Catalog) && this.expandedHelpItems.containsKey(item.getId()))
				{
					itr.remove();
					this.expandedHelpItems.remove(item.getId());
				}
				else if (item instanceof Catalog && this.expandedHelpItems.get(item.getId())!=null && ((int)this.expandedHelpItems.get(item.getId()))==0)
				{
					// For example, with a list of section A (open, 3 children), three children,
					// and section B (0), one pass gives A, then B, then B's children, with A
					// marked 0.
					boolean alreadyCollapsed=false;
					
					for (int i=0; i<collapsedKeys.size(); i++)
					{
						if (((String)collapsedKeys.get(i)).equals(item.getId()))
						{
							alreadyCollapsed=true;
						}
					}
					
					boolean alreadyConsumed=false;
					
					for (int j=0; j<consumedKeys.size(); j++)
					{
						if (((String)consumedKeys.get(j)).equals(item.getId()))
						{
							alreadyConsumed=true;
						}
					}
					
					if (!alreadyCollapsed && !alreadyConsumed)
					{
						ListIterator itr2 = ((Catalog)item).getFilteredChildren().listIterator();
						this.expandedHelpItems.put(item.getId(), (((Catalog)item).getFilteredChildren().size()));
						
						while (itr2.hasNext())
						{
							Item item2 = (Item)itr2.next();
							// The children go in right after the section through the outer
							// iterator, so this pass does not visit them again.
							itr.add(item2);
							this.expandedHelpItems.put(item2.getId(),1);
							consumedKeys.add(item2.getId());
						}					
					}
				}
			}
		}
	}

	@Override
	protected final void initContent() 
	{
		// Content comes from setUpScreen and loadContent, not from the base class hook.
		return;
	}
	
	@Override
	public final BrowsePath getCurrentScreen() 
	{
		return navigator;
	}
	
	/**
	 * Builds list views for the load task: the shared list at level 1 and a row view at level 2.
	 */
	@Override
	public final View createView(View convertView, BrowsePath path, Item item, CatalogLevel level, Map attrs, ViewGroup viewGroup) 
	{
		View result=null;
		
		switch (level)
        {
			case LEVEL1CATALOG:
			{
				// The same VListCatalogView is returned on every call; its data is reset with the
				// current selection, and a fresh click listener is attached.
				result=catalogView;
               	result.setId(1);
               	result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            	((VListCatalogView)result).setData(this, path, item, CatalogLevel.LEVEL2ITEM, this.selectedIndex, -1, -1, false, false, false);
            	
            	catalogView.setOnItemClickListener(new HMultiPaneItemClickListener(this));
				
				break;				
			}
			case LEVEL2ITEM:
			{
				// The row index comes from the path's current index and is compared with
				// selectedIndex for focus and highlight.
				int itemIndex = path.getCurrentIndex();
				
				if (item instanceof Reminder)
				{
		            // Reminders use a plain item row styled by styleListItem; other entries use a
		            // help-item row with its info area centred at the end.
		            result = new ItemView(this, null);

		            this.styleListItem(result, item, itemIndex);
		            ((ItemView)result).bind(path, item, CatalogLevel.LEVEL2SEARCHITEM, 0, true);
				}
				else
				{
					result = new HelpItemCatalogView(this, null);

		            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		            RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		            RtlUtils.setMirroredMargins(infoLayoutParams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(5), 0, 0);
		            infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		            infoLayoutParams.addRule(RtlUtils.getAlignParentEndRule());
		            result.setClickable(false);

		            ((HelpItemCatalogView)result).bindLayout(lp, infoLayoutParams);
		            ((ItemView)result).bind(path, item);
				}

				((ZWTextView)result.findViewById(R.id.item_title)).setGravity(Gravity.CENTER_VERTICAL | RtlUtils.getStartGravity());
				((ZWTextView)result.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);
				((ZWTextView)result.findViewById(R.id.item_title)).setMaxLines(2);

				// Inserted section children (ProductGroup ids in the map) get a 20dp indent;
				// top-level product groups get 5dp, and other rows get side padding only.
				if (item instanceof ProductGroup && expandedHelpItems.containsKey(item.getId()))
				{
					((ZWTextView)result.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(10));
				}
				else if (item instanceof ProductGroup)
				{
					((ZWTextView)result.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10));
				}
				else
				{
					((ZWTextView)result.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(5), 0, DisplayUtils.dpToPx(20), 0);
				}
				
				// Sections show a down arrow when open and a right arrow when closed; product
				// groups hide the arrow.
				if (item instanceof Catalog)
				{
					if (expandedHelpItems.containsKey(item.getId()))
					{
						((ImageView)result.findViewById(R.id.item_arrow)).setBackgroundResource(R.drawable.btn_timemenu_down_bg_sel);
					}
					else
					{
						((ImageView)result.findViewById(R.id.item_arrow)).setBackgroundResource(R.drawable.btn_timemenu_right_bg_sel);
					}
					
					((ImageView)result.findViewById(R.id.item_arrow)).setVisibility(View.VISIBLE);
				}
				else if (item instanceof ProductGroup)
				{
					((ImageView)result.findViewById(R.id.item_arrow)).setVisibility(View.GONE);
				}
				
	            ((ItemView)result).onAttachToGroup(viewGroup);
	            
	            // On a tablet the row matching selectedIndex is selected once, filling the detail
	            // pane; on a phone the flag is just set, so no detail screen opens.
	            if (!this.showingPlaceholder)
	            {
	            	if (!initialFocusDone && DisplayUtils.isTablet() && itemIndex == selectedIndex)
					{
	            		selectItem(itemIndex);

	            		initialFocusDone = true;
					}
	            	else if (!initialFocusDone && !DisplayUtils.isTablet())
					{
						initialFocusDone = true;
					}

	            	if (DisplayUtils.isTablet())
	            	{
		            	// On a tablet only the selected row gets the focused background.
		            	if (itemIndex == selectedIndex)
						{
		            		result.setBackgroundResource(R.drawable.background_event_focused);
						}
						else
						{
							result.setBackgroundResource(R.drawable.background_event_normal);
						}
	            	}
	            }
	            else if (this.showingPlaceholder && this.screenMode==PaneMode.modeMain && DisplayUtils.isTablet())
	            {
	            	// A placeholder in main mode on a tablet clears the detail pane.
	            	ViewGroup detail=(ViewGroup)findViewById(R.id.detail);
	            	
	            	if (detail!=null)
	            	{
	            		detail.removeAllViews();
	            	}
    	        }

				break;
			}
        }
		
		return result;
	}
	
    /**
     * Records the selection and shows it: in the detail pane on a tablet, or in a new
     * HMultiPaneDetail activity on a phone.
     */
    void selectItem(int selectedItemIndex)
    {
		AbstractMediaItemView detailView = null;

		// The catalog index is checked because the selection is stored under the id of the level-1
		// catalog at that index.
		if (!this.showingPlaceholder && this.catalogIndex>=0 && this.catalogIndex<this.navigator.getRoot().getFilteredChildren().size())
		{
			this.selectedIndex =selectedItemIndex;
			this.selectedPosition =selectedItemIndex;
			
			// The selection is stored under the level-1 catalog id, so it survives catalog
			// switches and the reset in setUpScreen.
			expandedHelpItems.put(((Item)this.navigator.getRoot().getFilteredChildren().get(this.catalogIndex)).getId(), this.selectedIndex);
			
	        // On a tablet the entry for the detail pane is found from the selection and the mode.
	        if (DisplayUtils.isTablet())
			{
	        	MediaItem item = null;
	        	
	        	if (this.screenMode==PaneMode.modeSub)
	            {
					// A selected product group is used directly when the row is in range and above
					// 0.
					if (!(this.selectedIndex<=0 || this.selectedIndex>=this.currentCatalog.getFilteredChildren().size() || !(this.currentCatalog.getFilteredChildren().get(this.selectedIndex) instanceof ProductGroup)))
					{
						item = (ProductGroup)this.currentCatalog.getFilteredChildren().get(this.selectedIndex);		
					}
					else
					{
						// Otherwise the selection is looked up inside each section's children: row
						// i+k maps to child k of the section at row i.
						for (int i=0; i<this.currentCatalog.getFilteredChildren().size(); i++)
						{
							if (this.currentCatalog.getFilteredChildren().get(i) instanceof Catalog)
							{
								if (this.selectedIndex>i && this.selectedIndex<(i +((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().size()))
								{
									item = (ProductGroup)((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().get(this.selectedIndex-i);
									break;
								}
							}
						}	
					}
	            }
	        	else
	        	{
                    // In main mode the selected row is cast to Reminder.
                    item = (Reminder)this.currentCatalog.getFilteredChildren().get(this.selectedIndex);
	        	}

	            if (item != null)
	            {
	                ViewGroup root = (ViewGroup)findViewById(R.id.detail);

	                if (item instanceof Reminder)
	                {
	                    // A reminder gets a detail message view attached to the detail pane; a
	                    // product group gets a detail help-item view.
	                    detailView = new DetailedMessageView(this, null);
	                    HMultiPaneDetail.applyDetailLayout(detailView);

	                    // The detail path copies the navigator and pushes the selected row.
	                    BrowsePath detailPath = new BrowsePath(navigator, true);

	                    detailPath.push(selectedItemIndex);
	                    detailView.bind(detailPath, item);
	                    detailView.onAttachToGroup(root);
	                }
	                else if (item instanceof ProductGroup)
	                {
	                	detailView = new DetailedHelpItemView(this, null);

	                    BrowsePath detailPath = new BrowsePath(navigator, true);

	                    detailPath.push(selectedItemIndex);
	                    detailView.bind(detailPath, item);
	                }

	                if (detailView != null)
	                {
	                    // The old detail view is removed before the new one is added, so the pane
	                    // holds one detail view.
	                    root.removeAllViews();

	                    root.addView(detailView);
	                }
	            }

	            // All visible rows are reset and the selected one is highlighted. Rows are indexed
	            // from the top visible position: selection 7 with row 5 at the top is child 2.
	            if (catalogView!=null)
	            {
		            for (int i=0; i < catalogView.getChildCount(); i++)
		            {
		            	catalogView.getChildAt(i).setBackgroundResource(R.drawable.background_event_normal);
		            }
		    	
		            if (catalogView.getChildAt(selectedItemIndex - catalogView.getTopVisiblePosition()) != null)
		            {
		            	catalogView.getChildAt(selectedItemIndex - catalogView.getTopVisiblePosition()).setBackgroundResource(R.drawable.background_event_focused);
		            }
	            }
			}
	        else
	        {
	            // On a phone the detail path is handed over as a pending action whose id goes in
	            // the intent extras.
	            Intent intent = new Intent(this, HMultiPaneDetail.class);

	            Bundle data = new Bundle();
	            int actionId = nextActionId();
	            BrowsePath detailPath2=null;

	            if (screenMode==PaneMode.modeSub)
	            {
	                // In sub mode the detail path runs over a flat list of all entries, and the
	                // selected entry is looked up in it by indexOf.
	                Catalog flatList=this.buildFlatCatalog();
	                detailPath2 = new BrowsePath(navigator.getSection(), flatList, navigator);

	                detailPath2.push(flatList.getFilteredChildren().indexOf(this.currentCatalog.getFilteredChildren().get(selectedItemIndex)));
	            }
	            else
	            {
	                detailPath2 = new BrowsePath(navigator, true);

	                detailPath2.push(selectedItemIndex);
	            }

	            detailPath2.setChanged(false);
	            putPendingAction(actionId, detailPath2);
	            data.putInt("actionCtr", actionId);
	            intent.putExtras(data);
	            startActivity(intent);
	            // The screen-open trigger is turned off after the detail activity starts.
	            setScreenOpenTrigger(trigger, false);
	        }
		}
		else
		{
			// With no valid selection, a tablet clears the detail pane when the list is empty or a
			// placeholder.
			if (DisplayUtils.isTablet() && 
        		(this.currentCatalog.getFilteredChildren().size()==0 || 
        		 this.showingPlaceholder))
			{
		    	ViewGroup detail=(ViewGroup)findViewById(R.id.detail);
		    	detail.removeAllViews();
			}
			
			return;
		}
    }
    
	/**
	 * The flat list takes product groups in order, including inserted children, plus the children
	 * of sections not in the map, at that section's place. The entry of an open section is left
	 * out, so only its inserted product-group children count.
	 */
	private Catalog buildFlatCatalog()
	{
		List flatList=new ArrayList();

 		// The catalog's children are reloaded first, then read from its filtered list.
 		this.currentCatalog.loadChildren();

		for (int i=0;i<this.currentCatalog.getFilteredChildren().size();i++)
		{
			if (this.currentCatalog.getFilteredChildren().get(i) instanceof ProductGroup)
			{
				flatList.add(this.currentCatalog.getFilteredChildren().get(i));
			}
			else if (this.currentCatalog.getFilteredChildren().get(i) instanceof Catalog && !this.expandedHelpItems.containsKey(((Item)this.currentCatalog.getFilteredChildren().get(i)).getId()))
			{
				for (int j=0; j<((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().size(); j++)
				{
					flatList.add(((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().get(j));
				}
			}
		}

		return new Catalog(flatList);
	}

	/**
	 * Reminder and placeholder rows are 60dp tall, with the info area at the top end.
	 */
	void styleListItem(View cont, Item item, int i)
    {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60));
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RtlUtils.setMirroredMargins(infoLayoutParams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), 0, 0);
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoLayoutParams.addRule(RtlUtils.getAlignParentEndRule());

        // Without the styler, a reminder's title style depends on the mode: in master mode the
        // selected row uses the label style, and otherwise reminders not marked notify do.
        if (!IxletecStyler.enabled)
        {
            if (item instanceof Reminder)
            {
                Reminder entry = (Reminder)item;

                if (this.masterMode)
                {
                    if (i == this.selectedIndex)
                    {
                        ((ZWTextView)cont.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_label);
                    }
                    else
                    {
                        ((ZWTextView)cont.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_text);
                    }
                }
                else
                {
                    if (!entry.isNotify())
                    {
                        ((ZWTextView)cont.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_label);
                    }
                    else
                    {
                        ((ZWTextView)cont.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_text);
                    }
                }
            }
            else if (item instanceof PlaceholderEntity)
            {
            	((ZWTextView)cont.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detail_text);
            }
        }

        // Rows are not clickable themselves, so clicks reach the list's item click listener.
        cont.setClickable(false);

        ((ItemView)cont).applyLayoutParams(lp, null, infoLayoutParams, null, null);
    }
	
	@Override
    public void onClick(View v)
    {
        // The four catalog buttons pop the pushed catalog, fold the sections, allow initial focus
        // again and rerun setUpScreen, which pushes the new catalog. The arrows step the
        // selection.
        switch (v.getId())
        {
            case R.id.page_catalogspinner_left:
            {
                // Switching catalog pops the pushed catalog, folds the sections and allows initial
                // focus again. setUpScreen then pushes and lays out the new catalog.
                if (this.catalogIndex > 0)
                {
                	this.catalogIndex--;
                    this.navigator.pop();

                    this.toggleSection(-1,-1);
                    
                    this.initialFocusDone = false;
                    this.setUpScreen();
                }

                break;
            }
            // The right spinner button stops at the last root catalog and the left one at index 0.
            case R.id.page_catalogspinner_right:
            {
                if (this.catalogIndex < this.navigator.getRoot().getFilteredChildren().size() - 1)
                {
                	this.catalogIndex++;
                    this.navigator.pop();

                    this.toggleSection(-1,-1);

                    this.initialFocusDone = false;
                    this.setUpScreen();
                }

                break;
            }
            // Each toggle label acts only if it is not already the active catalog.
            case R.id.page_selectcatalog1:
            {
            	if (this.catalogIndex!=0)
            	{
            		this.catalogIndex=0;
            		this.navigator.pop();

                    this.toggleSection(-1,-1);

                    this.initialFocusDone = false;
                    this.setUpScreen();
            	}

                break;
            }
            case R.id.page_selectcatalog2:
            {
            	if (this.catalogIndex!=1)
            	{
            		this.catalogIndex=1;
            		this.navigator.pop();

                    this.toggleSection(-1,-1);

                    this.initialFocusDone = false;
                    this.setUpScreen();
            	}

                break;
            }
            // Previous steps back one row, opens a closed section to select its last child, and
            // wraps to the end at the top.
            case R.id.catalog_previous:
            {
				// A lost selection is restored first: a deeper offset re-expands its section, and
				// the first child becomes the row after the section, so stepping back lands on the
				// section.
				if ((pendingOffset>0 && pendingHelpItemKey!=null && selectedIndex==-1))
				{
					int noItems = this.currentCatalog.getFilteredChildren().size();

					for (int i=0;i<noItems;i++)
					{
						if (this.currentCatalog.getFilteredChildren().get(i) instanceof Catalog)
						{
							if (((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getId()==this.pendingHelpItemKey)
							{
								if (pendingOffset>1)
								{
									toggleSection(i, ((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().size());
								}
								else
								{
									selectedIndex=i+1;
								}
								break;
							}
						}
					}
				}

            	// The row before the selection is the target; a section at row 0 counts as the top
            	// and wraps.
            	int prevIndex=this.selectedIndex-1;
            	boolean isCatalog = (prevIndex==0 && this.currentCatalog.getFilteredChildren().get(prevIndex) instanceof Catalog);
            	if (isCatalog) prevIndex=-1;

	            if (prevIndex>=0)
				{
					// If the target is a section, the row before it is taken; when that is also a
					// section it is opened and its last child chosen. For example, with section S0
					// (3 children) at 0 and S1 at 1, stepping back from row 2 opens S0 and selects
					// row 3.
					if (prevIndex>0 && 
							prevIndex<this.currentCatalog.getFilteredChildren().size() && 
							this.currentCatalog.getFilteredChildren().get(prevIndex) instanceof Catalog && 
							((Catalog)this.currentCatalog.getFilteredChildren().get(prevIndex)).getFilteredChildren().size()>0)
					{
						prevIndex--;
						
						if (prevIndex>=0 && this.currentCatalog.getFilteredChildren().get(prevIndex) instanceof Catalog)
						{
							int iNoSub = ((Catalog)this.currentCatalog.getFilteredChildren().get(prevIndex)).getFilteredChildren().size();
							toggleSection(prevIndex, iNoSub);
							prevIndex += iNoSub;
						}
					}

	            	selectItem(prevIndex);
	            }
	            else
	            {
	            	// Wrapping selects the last row; a final section with children is opened and
	            	// its last child selected. For example, a list of size 3 that ends in a
	            	// section with 2 children grows to 5, so row 4 is selected.
	            	int selIndex=this.currentCatalog.getFilteredChildren().size()-1;
	            	boolean hasChildren = false;
	            	
	            	if (selIndex>0 && 
	            		selIndex<this.currentCatalog.getFilteredChildren().size() && 
	            		this.currentCatalog.getFilteredChildren().get(selIndex) instanceof Catalog && 
	            		((Catalog)this.currentCatalog.getFilteredChildren().get(selIndex)).getFilteredChildren().size()>0)
					{
	            		if (!expandedHelpItems.containsKey(((Catalog)this.currentCatalog.getFilteredChildren().get(selIndex)).getId()))
	            		{
	            			toggleSection(selIndex, ((Catalog)this.currentCatalog.getFilteredChildren().get(selIndex)).getFilteredChildren().size());
	            		}

	            		hasChildren=true;
	            	}
	            	
	            	if (hasChildren) selIndex=this.currentCatalog.getFilteredChildren().size()-1;

                	selectItem(selIndex);
	            }
            	
                break;
            }
            // Next steps forward one row, wraps to 0 at the end, and steps into a section's first
            // child, opening the section when needed.
            case R.id.catalog_next:
            {
				// A lost selection is restored first: if it was the section's last child, the
				// selection moves to the row after the section (or 0); otherwise the section is
				// re-expanded.
				if ((pendingOffset>0 && pendingHelpItemKey!=null && selectedIndex==-1))
				{
					int noItems = this.currentCatalog.getFilteredChildren().size();

					for (int i=0;i<noItems;i++)
					{
						if (this.currentCatalog.getFilteredChildren().get(i) instanceof Catalog)
						{
							if (((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getId()==this.pendingHelpItemKey)
							{
								int noKids=((Catalog)this.currentCatalog.getFilteredChildren().get(i)).getFilteredChildren().size();

								if (this.pendingOffset==noKids)
								{
									this.selectedIndex=(i+1<this.currentCatalog.getFilteredChildren().size()?i+1:0);
								}
								else
								{
									toggleSection(i, noKids);
								}

								break;
							}
						}
					}
				}

            	// An out-of-range or -1 selection starts from row 0.
            	int selIndex=this.selectedIndex;

            	if (selIndex>=this.currentCatalog.getFilteredChildren().size() || selIndex<0)
            	{
            		selIndex=0;
            	}

                // A section stays the target so the block below can step into it; other rows
                // advance one, or wrap to 0.
                if (this.currentCatalog.getFilteredChildren().get(selIndex) instanceof Catalog)
                {
                	// do nothing
                }
                else if (this.selectedIndex+1<this.currentCatalog.getFilteredChildren().size())
                {
                	selIndex=this.selectedIndex+1;
                }
                else
                {
                	selIndex=0;
                }

                // Stepping onto a section with children opens it if it is closed and moves to its
                // first child, one row below.
                if (selIndex<this.currentCatalog.getFilteredChildren().size() && 
                	this.currentCatalog.getFilteredChildren().get(selIndex) instanceof Catalog && 
                	((Catalog)this.currentCatalog.getFilteredChildren().get(selIndex)).getFilteredChildren().size()>0)
				{
                	// expand the section and step to its first child
                	if (!expandedHelpItems.containsKey(((Catalog)this.currentCatalog.getFilteredChildren().get(selIndex)).getId()))
                	{
                		toggleSection(selIndex, ((Catalog)this.currentCatalog.getFilteredChildren().get(selIndex)).getFilteredChildren().size());
                	}
                	
                	boolean hasChildren=true;

                	if (hasChildren)
                	{
                		selIndex++;
                	}
                }

                this.selectItem(selIndex);
                break;
            }
            default:
            {
                super.onClick(v);
                break;
            }

        }
    }

	@Override
    public boolean onNotification(Notification notification)
    {
		new StringBuilder("HMultiPane.onNotification: ").append(notification);
		
		// A changed message is selected on the main thread through a posted runnable.
		if (notification.getType() == NotificationType.NTF_MESSAGE_CHANGED)
        {
			Reminder message=((Reminder)((KeyedNotification)notification).getArgument(NotificationKey.item));

            AndroidUtility.getMainHandler().post(new HMultiPaneSelectItemRunnable(this, message));
        }
        else if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED)
        {
            ContentChangedNotification cn = (ContentChangedNotification)notification;

            // A content change triggers a refresh only if the current catalog reports it handled
            // the change; the refresh is posted to the main thread.
            boolean changed=this.currentCatalog!=null && this.currentCatalog.handleContentChange(cn);

            if (changed)
            {
            	try
            	{
                    AndroidUtility.getMainHandler().post(new HMultiPaneRefreshRunnable(this));
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }
        }
		
        // The base class also sees every notification; this handler always returns false.
        super.onNotification(notification);
		
        return false; 
    }

    @Override
    public final boolean showMessageDialog(Reminder msg)
    {
        // The message is shown through a runnable posted to the main thread, and the method always
        // reports it as handled.
        AndroidUtility.getMainHandler().post(new HMultiPaneShowItemRunnable(this, msg));

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while in master mode.
        if (!masterMode)
        {
            super.onBackPressed();
        }
    }

    @Override
    public final void handleBackTrigger(Trigger backTrigger)
    {
        if (!masterMode)
        {
            super.handleBackTrigger(backTrigger);
        }
    }

    @Override
    public final boolean showMenuDialog()
    {
        boolean result;

        // In master mode the menu is not shown but is reported as handled.
        if (masterMode)
        {
            result = true;
        }
        else
        {
            result = super.showMenuDialog();
        }

        return result;
    }

    @Override
    protected final void updateFeatureViews()
    {
        // Feature views are left unchanged in master mode; applyMasterMode calls this once master
        // mode ends.
        if (!masterMode)
        {
            super.updateFeatureViews();
        }
    }

    @Override
    public final void styleViews()
    {
        super.styleViews();

        // The list view gets the master style on top of the base styling.
        IxletecStyler.applyStyle(catalogView, "view", "master", null, null);
    }

    void setMasterMode(boolean masterMode)
    {
        // The persistent menu is told to force a refresh exactly while master mode is on.
        this.masterMode = masterMode;
        PersistentMenu.setForceRefresh(this.masterMode);
    }

    private static void applyLabelStyle(TextView view)
    {
        // Toggle labels use a fixed bold grey text style when the styler is off, and the
        // segmented-control style when it is on.
        if (!IxletecStyler.enabled)
        {
            view.setTextAppearance(AndroidUtility.getCurrentActivity(), R.style.s14_bold_grey);
        }
        else
        {
            IxletecStyler.applyStyle(view, "segmented-control", null, "title", null);
        }
    }

}
