/*
 * Base Android view for one media item in a browse list: bind stores the browse path and the item,
 * refreshAction picks the Action that a tap on the view runs, and onClick executes it. To pick an
 * action, the code scans the action lists of the current section, or of named screen catalogs in
 * the session profile, and passes each candidate through isActionAllowed. That check combines
 * feature entitlements from the first licensing handler with tests on the item's type, its
 * recordings, reminders and products, and any remote play device. The chosen action also decides
 * whether the view is focusable and clickable, and refreshAction then queues an ItemButtonsTask,
 * whose slot is handed back to the executor on detach. A static trigger records what caused the
 * latest execution until takeTrigger consumes it.
 */
package com.lormeno.twintv.ui.views.items;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.EntityType;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.Stub;
import com.lormeno.twintv.data2.api.BookmarkStore;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.async.TaskExecutor;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Feature;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.ProductType;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingProgress;
import com.lormeno.twintv.data2.content.RecordingResult;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.ActionMenuDialog;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.vini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class acts as a common base for the different item views.
 */
public class AbstractMediaItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    
    /**
     * Navigation state of the screen that holds this view. Its current section supplies the action
     * lists, and its current node gives the channel, catalog or product context for the allow
     * checks and for variable resolution in getDisplayText.
     */
    public BrowsePath browsePath;
    protected CatalogLevel level;
    /**
     * Background work started for this view. refreshAction stores its ItemButtonsTask in slot 0,
     * and onDetachedFromWindow passes both slots to the executor's remove.
     */
    public BackgroundTask[] tasks = new BackgroundTask[2];
    /**
     * While this is true, refreshAction returns at once and keeps the current action, listeners
     * and tasks.
     */
    public boolean initialized = false;

    /**
     * Feature switches indexed by the FEAT_INDEX constants: index 0 is read as the household flag
     * and index 2 as the remote play flag. Index 2 is rewritten each time a PLAY action is checked
     * for a channel or event, and the RESTART checks read whatever value that left. The order in
     * which actions are checked on this view therefore changes RESTART results.
     */
    protected boolean[] flags = {true, false, true};
    /**
     * titleView, buttonView and actionView are null-checked wherever this class uses them, so a
     * layout may leave them out.
     */
    protected TextView titleView;
    
    protected View buttonsView;
    protected TextView buttonView;
    protected ImageView actionView;
    protected LinearLayout iconsView;

    protected int position;

    /**
     * Item stored by bind and tested by every allow check. It is null until bind runs, and
     * getDisplayText then returns an empty string.
     */
    MediaItem mediaItem;
    /**
     * Action chosen by refreshAction. When it is null the view is neither clickable nor focusable;
     * otherwise onClick runs it when the view itself is tapped.
     */
    private Action action;
    /**
     * Action items behind the item button and the action menu. onClick runs element 0 for the
     * button and hands the whole list to ActionMenuDialog.
     */
    List actionItems;
    /**
     * Shared by all instances: the most recent trigger set by onClick, which takeTrigger clears so
     * that only one consumer sees it.
     */
    static Trigger trigger;

    /**
     * Constructor used for layout inflation. It makes the view clickable at once, but
     * refreshAction later sets clickability to match whether an action was found.
     */
    public AbstractMediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Returns the action items of the current section that are allowed for the bound media item.
     */
    List getAllowedActionItems() {
        MediaItem item = mediaItem;
        List allowed = new ArrayList();
        // Candidates come from the current section's event list and keep their order. Each is
        // filtered through isActionItemAllowed against the bound item, so a section with no events
        // gives an empty list.
        List<ActionItem> sectionItems = browsePath.getSection().getEvents();
        for (int i = 0; i < sectionItems.size(); i++) {
            ActionItem actionItem = sectionItems.get(i);
            if (isActionItemAllowed(actionItem, item)) {
                allowed.add(actionItem);
            }
        }
        return allowed;
    }

    /**
     * Applies the action button look to the given text view.
     */
    void styleActionButton(TextView button) {
        // Centers the label and forces one line; the single line transformation shows line breaks
        // in the text as spaces instead of wrapping.
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        // When IxletecStyler is enabled, it styles the button instead of the btn_action text
        // appearance.
        if (!IxletecStyler.enabled) {
            button.setTextAppearance(getContext(), R.style.btn_action);
        } else {
            IxletecStyler.applyStyle(button, "button", "actionButton", null, null);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Each lookup runs only while the field is still null, so a subclass that set a field
        // before inflation finished keeps its own view. An id missing from the layout leaves the
        // field null.
        if (titleView == null) titleView = findViewById(R.id.item_title);

        if (buttonsView == null) buttonsView = findViewById(R.id.item_buttons);
        if (buttonView == null) buttonView = findViewById(R.id.item_button);
        if (actionView == null) actionView = findViewById(R.id.item_action);
        if (iconsView == null) iconsView = findViewById(R.id.item_icons);

        super.onFinishInflate();
    }
    
    /**
     * A generic bind function, common to all mediaItem views.
     * @param path
     * @param item
     */
    public void bind(BrowsePath path, Item item) {
        // The item is cast to MediaItem, so passing any other Item throws ClassCastException.
        this.browsePath = path;
        this.mediaItem = (MediaItem)item;
        // Button and action views are hidden as INVISIBLE, which keeps their layout space. A view
        // that is already GONE stays GONE, so a layout can leave it out of the row entirely.
        if (buttonView != null && buttonView.getVisibility() != View.GONE) buttonView.setVisibility(View.INVISIBLE);
        if (actionView != null && actionView.getVisibility() != View.GONE) actionView.setVisibility(View.INVISIBLE);
    }


    
    /**
     * Updates the mediaItem icons from the given list.
     * @param icons
     */
    public final void setIcons(ViewGroup _iconsView, java.util.List icons) {
        // A null group is ignored. Otherwise the old icons are removed first, so the group ends
        // with exactly one ImageView per list entry, in list order.
        if (_iconsView != null) {
            _iconsView.removeAllViews();
            
            // Entries are cast to Drawable, so an element of another type throws
            // ClassCastException inside the loop, after the earlier icons have already been added.
            for (Drawable drawable : (java.util.List<Drawable>)icons) {
                
                ImageView icon = new ImageView(getContext());
                // MATRIX scale type draws each drawable at its own size from the top-left corner
                // rather than fitting it to the view.
                icon.setScaleType(ImageView.ScaleType.MATRIX);
                icon.setImageDrawable(drawable);
                // Paddings of 3, 5, 3 and 0 dp are converted to pixels and applied through
                // RtlUtils.setMirroredPadding.
                RtlUtils.setMirroredPadding(icon, DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(3), 0);
                _iconsView.addView(icon);
            }
        }
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Searches each profile catalog whose logo URL equals the screen type for an allowed action
     * whose name equals the display text. The inner loop doesn't stop on a match, so when several
     * actions qualify the last one wins. No match logs an error and returns null.
     */
    private Action findAction(String screenType, String displayText) {
        Action action = null;
        List<ContentCatalog> catalogs = SessionData.getInstance().getProfile().getPendingList();
        for( ContentCatalog catalog : catalogs) {
            if (catalog.getLogoUrl().equals(screenType)) {
                for (Action a : (List<Action>) catalog.getSeries()) {
                    if (isActionAllowed(a, mediaItem) && a.getName().equals(displayText)) {
                        action = a;
                    }
                }
            }
        }
        if (action == null) {
            Log.e("TWINTV", "No action found for: [" + displayText + "] in screenType: [" + screenType + "]");
        }

        return action;
    }

    /**
     * Index of the household flag in flags. It starts true and nothing in this class writes it.
     */
    private static final int FEAT_INDEX_HOUSEHOLD = 0;

    /**
     * Index of the remote play flag in flags, written by the PLAY checks in isActionAllowed.
     */
    private static final int FEAT_INDEX_REMOTE_PLAY = 2;

    /**
     * Same scan as the name-based overload, but an action matches on its type and its source
     * selection state; again the last allowed match across all matching catalogs is returned. When
     * nothing is found, both type and selectionState are dereferenced for the log message, so
     * neither may be null.
     */
    private Action findAction(String screenType, ItemAction type, EntityType selectionState) {
        Action action = null;
        List<ContentCatalog> catalogs = SessionData.getInstance().getProfile().getPendingList();
        for( ContentCatalog catalog : catalogs) {
            if (catalog.getLogoUrl().equals(screenType)) {
                for (Action a : (List<Action>) catalog.getSeries()) {
                    if (a.getType() == type && a.getSource() == selectionState
                            && isActionAllowed(a, mediaItem)) {
                        action = a;
                    }
                }
            }
        }
        if (action == null) {
            Log.e("TWINTV", "No action found for: [" + type.name() + "] with selectionState [" + selectionState.name() + "] in screenType: [" + screenType + "]");
        }

        return action;
    }

    /**
     * Checks an action item in two layers: optional entitlement stubs, then the action itself.
     * With no stubs (null or empty list), isActionAllowed alone decides. With stubs, at least one
     * must be entitled through the first licensing handler; otherwise the item is rejected without
     * its action being checked.
     */
    private boolean isActionItemAllowed(ActionItem actionItem, MediaItem item) {
        boolean result = true;
        List<Stub> references = actionItem.getSubItems();
        if (references != null && references.size() != 0) {
            boolean entitled = false;
            try {
                // The OR stops querying once a stub is entitled. An exception from the handler
                // ends the loop and keeps the value reached so far, so stubs [ok, throws] pass
                // while [throws, ok] fail.
                for (Stub reference : references) {
                    entitled = entitled
                            || HandlerRegistry.getInstance()
                                    .getLicensingInterfaces()[0]
                                    .isEntitled(reference) == EntitlementResult.ok;
                }
            } catch (Exception e) {
                // keep the entitlement found so far
            }
            if (!entitled) {
                result = false;
            } else {
                result = result
                        && isActionAllowed(actionItem.getAction(), item);
            }
        } else {
            result = result && isActionAllowed(actionItem.getAction(), item);
        }
        return result;
    }

    /**
     * Decides whether an action may be offered for an item, in stages: the action's own feature
     * list, the required features of its type, a check for each action type, and finally a check
     * of the item against the action's source selection state. Most stages AND into result, so
     * later stages narrow what earlier ones allowed.
     */
    private boolean isActionAllowed(Action a, MediaItem item) {
        boolean result = false;
        // Stage one: if the action lists required features, any single one entitled through the
        // first licensing handler is enough; if none is, the method returns false at once. A null
        // or empty list counts as entitled.
        List<Feature> requiredFeatures = a.getItems();
        boolean entitled = false;
        if (requiredFeatures != null && requiredFeatures.size() != 0) {
            for (Feature feature : requiredFeatures) {
                entitled = entitled
                        || HandlerRegistry.getInstance()
                                .getLicensingInterfaces()[0]
                                .isEntitled(feature.getFeatureName()) == EntitlementResult.ok;
            }
            if (entitled) {
                entitled = true;
            } else {
                return result;
            }
        } else {
            entitled = true;
        }
        result = entitled;
        ItemAction type = a.getType();
        if (type != null) {
            // Stage two: the type's required features are tried in order until one is entitled,
            // and result takes the last value tried. For [A, B] with only B entitled, the loop
            // runs twice and result ends true; with neither entitled it ends false. An empty array
            // leaves result from stage one, and a missing first licensing handler skips this
            // stage.
            if(HandlerRegistry.getInstance().getLicensingInterfaces() != null
                && HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null) {
                PlaybackManager licensingInterface = HandlerRegistry.getInstance().getLicensingInterfaces()[0];
                int index = 0;
                entitled = false;
                while(index < (type.getRequiredFeatures().length) && !entitled) {
                    entitled = licensingInterface.isEntitled(type.getRequiredFeatures()[index]) == EntitlementResult.ok;
                    index++;
                    result = entitled;
                }
            }
            // The PLAY rules depend on the item kind. Items other than Asset, Channel or Event go
            // straight to the remote play device check further down.
            if (ItemAction.PLAY == type) {
                // for a single product assets they should show also the play
                // button
                if (item instanceof Asset) {

                    // noLicense marks an asset the user holds no license for. Actions whose source
                    // is one of the four asset-in-product states are offered only in that state;
                    // every other PLAY action on an asset requires that the state is absent.
                    boolean noLicense = HandlerRegistry.getInstance()
                            .getLicensingInterfaces()[0].isEntitled(item) == EntitlementResult.noLicense;
                    if (a.getSource() == EntityType.ASSETINSINGLEPRODUCT
                            || a.getSource() == EntityType.ASSETINMULTIPLEPRODUCT
                            || a.getSource() == EntityType.ASSETINSINGLESVODPRODUCT
                            || a.getSource() == EntityType.ASSETINSINGLETVODPRODUCT) {
                        result = result && noLicense;
                    } else {
                        result = result && !noLicense;
                    }
                } else if (item instanceof Channel
                        || item instanceof Event) {

                    // The channel is resolved in this order: the item itself, the channel of a
                    // ChannelEvent, the current browse node when it is a channel, or the first
                    // result of a content lookup built from the event's start time data. It stays
                    // null when none of these applies.
                    Channel channel = null;
                    // Logged in means a household exists and is not a guest.
                    boolean isLoggedIn = HandlerRegistry.getInstance()
                            .getHouseholdInterfaces()[0].getHousehold() != null
                            && !HandlerRegistry.getInstance()
                                    .getHouseholdInterfaces()[0].getHousehold()
                                    .hasRestrictedCommunity();

                    if (item instanceof Channel) {
                        channel = (Channel) item;
                    } else if (item instanceof ChannelEvent) {
                        channel = ((ChannelEvent) item).getChannel();
                    } else if (item instanceof Event
                            && browsePath.getCurrentNode() != null
                            && browsePath.getCurrentNode() instanceof Channel) {
                        channel = (Channel) browsePath.getCurrentNode();
                    } else if (item instanceof Event
                            && ((Event) item).getStartTimeData() != null) {

                        // get channel
                        ContentReference contentReference = new ContentReference(
                                "zw:channels/"
                                        + ((Event) item).getStartTimeData());
                        // Only the first returned item is used, cast to Channel; a null or empty
                        // result leaves the channel null.
                        java.util.List<MediaItem> _channels = HandlerRegistry
                                .getInstance().getContentInterfaces(
                                        contentReference)[0]
                                .getItems(contentReference);
                        if (_channels != null && _channels.size() > 0) {
                            channel = (Channel) _channels.get(0);
                        }
                    }
                    // The remote play flag is cleared only when remote play is entitled, a
                    // discovery handler reports an active remote play device, and that device's id
                    // differs from the id of the household's channel. In every other case it is
                    // set to true, and the value stays in flags for the RESTART checks to read.
                    if (HandlerRegistry.getInstance()
                                    .getLicensingInterfaces() != null
                            && HandlerRegistry.getInstance()
                                    .getLicensingInterfaces().length > 0
                            && HandlerRegistry.getInstance()
                                    .getLicensingInterfaces()[0] != null
                            && HandlerRegistry.getInstance()
                                    .getLicensingInterfaces()[0]
                                    .isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok
                            && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces() != null
                            && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces().length > 0
                            && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces()[0] != null
                            && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces()[0]
                                    .getActiveRemotePlayDevice() != null) {
                        // the active remote play device is not the household owner's device
                        if (!HandlerRegistry.getInstance()
                                .getDeviceDiscoveryInterfaces()[0]
                                .getActiveRemotePlayDevice()
                                .getId()
                                .equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0]
                                        .getHousehold().getChannel().getId())) {
                            flags[FEAT_INDEX_REMOTE_PLAY] = false;
                        } else {
                            flags[FEAT_INDEX_REMOTE_PLAY] = true;
                        }
                    } else
                        flags[FEAT_INDEX_REMOTE_PLAY] = true;
                    // Single-product sources are offered only to users who are not logged in, and
                    // only when the remote play flag is false or the channel is entitled, and the
                    // channel is not playable or is purchasable. For example, a user who is not
                    // logged in, with the flag true and an entitled, playable, non-purchasable
                    // channel, gets false from the last clause.
                    if (a.getSource() == EntityType.CHANNELINSINGLEPRODUCT
                    		  || a.getSource() == EntityType.EVENTINSINGLEPRODUCT) {
                        result = result
                                && (!isLoggedIn
                                        && (!flags[FEAT_INDEX_REMOTE_PLAY] || channel
                                                .isEntitled()) && (!channel.isPlayable() || channel
                                        .isPurchasable()));
                    } else if (a.getSource() == EntityType.CHANNELNOPRODUCT
                    		  || a.getSource() == EntityType.EVENTNOPRODUCT) {
                        // No-product sources are offered only while the channel is not entitled.
                        result = result && !channel.isEntitled();
                    } else {
                        // Any other source needs an entitled channel unless the remote play flag
                        // is false. A user who is not logged in also needs a playable channel
                        // while the household flag is true; a logged in user skips the playable
                        // test.
                        result = result
                                && (!flags[FEAT_INDEX_REMOTE_PLAY] || channel
                                        .isEntitled())
                                && (isLoggedIn || !flags[FEAT_INDEX_HOUSEHOLD] || channel
                                        .isPlayable());
                    }
                }
                // remote play is entitled but no remote play device is active
                if (HandlerRegistry.getInstance()
                    .getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok
                    && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces() != null
                            && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces().length > 0
                            && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces()[0] != null
                            && HandlerRegistry.getInstance()
                                    .getDeviceDiscoveryInterfaces()[0]
                                    .getActiveRemotePlayDevice() == null) {
                    // This applies to every PLAY action whatever the item kind, and it overrides
                    // the results reached above.
                    result = false;
                }
            }
          // PLAYREMOTE on an asset requires that the asset is not in the noLicense state; other
          // items leave this stage unchanged.
          if (ItemAction.PLAYREMOTE == type) {
                if (item instanceof Asset){
                    result = result && (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item) != EntitlementResult.noLicense);
                }
            }
            // Unlike PLAY, RESTART has no branch that takes a Channel item as its own channel. The
            // channel comes from a ChannelEvent, a channel browse node or the content lookup, and
            // the action is rejected when none is found.
            if (ItemAction.RESTART == type) {
                boolean isLoggedIn = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold() != null && !HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().hasRestrictedCommunity();
                Channel channel = null;
                if (item instanceof ChannelEvent) {
                    channel = ((ChannelEvent)item).getChannel();
                }
                else if (item instanceof Event && browsePath.getCurrentNode() != null && browsePath.getCurrentNode() instanceof Channel) {
                    // The current browse node is used as the channel only when it is a Channel
                    // instance.
                    channel = (Channel)browsePath.getCurrentNode();
                }
                // i have an epg detail
                else if (item instanceof Event && ((Event)item).getStartTimeData() != null) {
                    // I have to find the channels that have the epg information of the event
                    ContentReference contentReference = new ContentReference("zw:channels/" + ((Event)item).getStartTimeData());
                    java.util.List<MediaItem> _channels = HandlerRegistry.getInstance().getContentInterfaces(contentReference)[0].getItems(contentReference);

                    if (_channels != null && _channels.size() > 0) {
                        channel = (Channel)_channels.get(0);
                    }
                }

                // Same source rules as PLAY. They reuse the remote play flag left by the last PLAY
                // check on this view, which is true if no PLAY check has run yet.
                if (channel != null) {
                    if (a.getSource() == EntityType.CHANNELINSINGLEPRODUCT|| a.getSource() == EntityType.EVENTINSINGLEPRODUCT) {
                        result = result && ((!isLoggedIn && (!flags[FEAT_INDEX_REMOTE_PLAY] || channel.isEntitled()) && (!channel.isPlayable() || channel.isPurchasable())));
                    }
                    else if (a.getSource() == EntityType.CHANNELNOPRODUCT || a.getSource() == EntityType.EVENTNOPRODUCT) {
                        result = result && (!channel.isEntitled());
                    }
                    else {
                        result = result && ((!flags[FEAT_INDEX_REMOTE_PLAY] || channel.isEntitled()) && (isLoggedIn || (!flags[FEAT_INDEX_HOUSEHOLD] || channel.isPlayable())));
                    }

                    // possible there is no catchup available for this event
                    result = result && ((Event)item).isAvailableOn(channel);
                }
                else result = false;
            }
            else if (ItemAction.PLAYALL == type) {
                // PLAYALL needs an active catalog to play from. For an asset that is the current
                // browse node; otherwise it is the item itself, which must be an active Catalog.
                // An exception while selecting it is printed and leaves result as it was.
                Catalog _node = null;
                try {
                    if ((item instanceof Asset) && browsePath.getCurrentNode() != null) {
                        // in this case I have to find the list assets that the current user comes from
                        _node = browsePath.getCurrentNode();

                        result = result && _node.isActive();
                    }
                    else {
                        result = result && item instanceof Catalog && ((Catalog)item).isActive();
                        _node = result ? (Catalog)item : null;
                    }
                } catch (Exception e) { e.printStackTrace(); }
                // the button is only shown if the node holds an asset or starts with an unnamed catalog
                if (result) {

                    // Children are scanned in order. Any Asset child qualifies, but an unnamed
                    // Catalog counts only at position 0. So [unnamed Catalog, ...] and [named
                    // Catalog, Asset] qualify, while [named Catalog, unnamed Catalog] does not.
                    java.util.List<Item> items = _node.getFilteredChildren();
                    int index = 0;
                    boolean entitlement= false;
                    for (Item value: items) {
                        if (value instanceof Asset) {
                            entitlement = true;
                            break;
                        }
                        else if (index == 0 &&
                                (value instanceof Catalog && (value.getName() == null || value.getName().length() == 0))) {
                            entitlement = true;
                            break;
                        }
                        index++;
                    }

                    result = result && entitlement;
                }
            }
            else if (ItemAction.RESUME == type) {
                // RESUME needs an asset with a stored bookmark. The bookmark handler for the
                // asset's content reference is asked, and -1, whether returned or left in place by
                // a HandlerException, means there is nothing to resume.
                if (result && item instanceof Asset) {
                    result = true;
                }
                else result = false;
                if (result) {
                    Asset asset = (Asset)item;
                    BookmarkStore bookmarkInterface = HandlerRegistry.getInstance().getBookmarkInterfaces(asset.getContentReference())[0];
                    int bookmark = -1;
                    try {
                        bookmark = bookmarkInterface.getBookmark(asset);
                    } catch (HandlerException e) {
                        e.printStackTrace();
                    }
                    result = result && bookmark != -1;
                }
            }
            else if (ItemAction.CREATERECORDING == type) {
                // Recording devices are asked in order, and the search stops at the first one that
                // returns a recording for the event. Creating a recording is offered only when
                // none exists and the event's channel, taken from the ChannelEvent or the channel
                // browse node, has EPG data. Without recording devices the action is rejected;
                // items that are not events pass unchanged.
                if (item instanceof ChannelEvent || item instanceof Event) {

                      if (HandlerRegistry.getInstance().getRecordingDevices() != null && HandlerRegistry.getInstance().getRecordingDevices().length > 0) {
                          Recording recording = null;
                          int index = 0;

                          while (index < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null) {
                              recording = HandlerRegistry.getInstance().getRecordingDevices()[index].getRecording((Event)item);
                              index++;
                          }

                          if (item instanceof ChannelEvent) {
                              result = result && recording == null && ((ChannelEvent)item).getChannel().hasEpg();
                          }
                          else if (item instanceof Event && browsePath.getCurrentNode() != null && browsePath.getCurrentNode() instanceof Channel) {
                              result = result && recording == null && (((Channel)browsePath.getCurrentNode()).hasEpg());
                          }
                          else {
                              result = false;
                          }
                      }
                      else {
                          result = false;
                      }
                }
            } else if (ItemAction.CREATESERIESRECORDINGCONFIG == type) {
                // Same device search, but an existing recording blocks the action only when its
                // alternative field is set. An event with neither a ChannelEvent channel nor a
                // channel browse node leaves result unchanged here, unlike CREATERECORDING.
                if (item instanceof ChannelEvent || item instanceof Event) {

                    if (HandlerRegistry.getInstance().getRecordingDevices() != null && HandlerRegistry.getInstance().getRecordingDevices().length > 0) {

                        Recording recording = null;
                        int index = 0;

                        while (index < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null) {
                            recording = HandlerRegistry.getInstance().getRecordingDevices()[index].getRecording((Event)item);
                            index++;
                        }

                        if (item instanceof ChannelEvent) {
                            result = result && (recording == null || recording.alternative == null) && ((ChannelEvent)item).getChannel().hasEpg();
                        }
                        else if (item instanceof Event && browsePath.getCurrentNode() != null && browsePath.getCurrentNode() instanceof Channel) {
                            result = result && (recording == null || recording.alternative == null) &&(((Channel)browsePath.getCurrentNode()).hasEpg());
                        }
                    }
                    else {
                        result = false;
                    }
                }
            }
            else if (ItemAction.DELETERECORDING == type) {
                // DELETERECORDING is offered only for an event under a non-null browse node for
                // which some recording device holds a recording. A null device array finds no
                // recording and rejects the action.
                if (item instanceof Event && browsePath.getCurrentNode() != null) {

                    Recording recording = null;
                    int index = 0;

                    if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
                        while (index < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null) {
                            recording = HandlerRegistry.getInstance().getRecordingDevices()[index].getRecording((Event)item);
                            index++;
                        }
                    }
                    result = result && recording != null;
                }
            }
            else if (ItemAction.CANCELSERIESRECORDINGCONFIG == type) {
                // A series configuration can be cancelled only for a Recording item whose
                // alternative field is set.
                if (item instanceof Recording) {
                    Recording recording = (Recording)item;
                    result = result && recording != null && recording.alternative != null;
                }
            }
            else if (ItemAction.CREATEREMINDER == type) {
                // CREATEREMINDER and DELETEREMINDER exclude each other for an event: the first
                // reminder handler's lookup decides which one is offered.
                if (item instanceof Event) {
                    Reminder reminder = HandlerRegistry.getInstance().getReminderInterfaces()[0].getReminder((Event)item);
                    result = result && reminder == null;
                }
            }
            else if (ItemAction.DELETEREMINDER == type) {
                if (item instanceof Event) {
                    Reminder reminder = HandlerRegistry.getInstance().getReminderInterfaces()[0].getReminder((Event)item);
                    result = result && reminder != null;
                }
            }
            else if (ItemAction.DELETEMESSAGE == type) {
                // This entity-package Reminder is a different type from the content Reminder
                // imported above, and it carries its own deletable flag.
                if (item instanceof com.lormeno.twintv.data.entities.Reminder) {
                    result = result && ((com.lormeno.twintv.data.entities.Reminder)item).isDeletable();
                }
            }
            else if (ItemAction.POPUPITEM == type) {
                // Popup actions are told apart by the attribute read with a null key. The
                // recording settings popup needs a Recording, the conflict popup needs a Catalog
                // whose first filtered child is a Recording, and any other popup needs an EVENT or
                // CHANNEL source.
                if ("RecordingSettingsPopup".equals(a.getAttribute((String) null))) {
                  result = result && (item instanceof Recording);
                } else if ("RecordingConflictPopup".equals(a.getAttribute((String) null))) {
                  result = result && (item instanceof Catalog) && ((Catalog)item).getFilteredChildren() != null && ((Catalog)item).getFilteredChildren().size() > 0 && ((Catalog)item).getFilteredChildren().get(0) instanceof Recording;
                } else if (a.getSource() == EntityType.EVENT || a.getSource() == EntityType.CHANNEL ) {
                  result = result && true;
                } else {
                  result = false;
                }
            }
            // Final stage: the action's source selection state limits which items it applies to.
            // It runs for every typed action after the per-type checks, and a source not handled
            // below adds no restriction.
            EntityType selectionState = a.getSource();
            if(EntityType.EVENT == selectionState || EntityType.EVENTINSINGLEPRODUCT == selectionState || EntityType.EVENTNOPRODUCT == selectionState) {
                result = result && (item instanceof Event);
                // Sharing an event is additionally blocked when the event is restricted.
                if(ItemAction.SHARE == type && result) {
                    result = result && !((Event)item).isRestricted();
                }
            } else if(EntityType.ASSET == selectionState) {
                result = result && (item instanceof Asset);
            } else if(EntityType.CHANNEL == selectionState || EntityType.CHANNELINSINGLEPRODUCT == selectionState || EntityType.CHANNELNOPRODUCT == selectionState) {
                result = result && (item instanceof Channel);
            } else if(EntityType.TVCHANNEL == selectionState) {
                // TV and radio channels are told apart here only by hasRecording: false for
                // TVCHANNEL, true for RADIOCHANNEL.
                result = result && (item instanceof Channel && !((Channel)item).hasRecording());
            } else if(EntityType.RADIOCHANNEL == selectionState) {
                result = result && (item instanceof Channel && ((Channel)item).hasRecording());
            } else if(EntityType.CATALOG == selectionState) {
                // Any catalog qualifies as long as it is not a Channel.
                result = result && (item instanceof Catalog && !(item instanceof Channel));
            } else if(EntityType.MESSAGE == selectionState) {
                result = result && (item instanceof com.lormeno.twintv.data.entities.Reminder);
            } else if(EntityType.REMINDER == selectionState) {

                // A content Reminder qualifies directly; an event qualifies only while the first
                // reminder handler holds a reminder for it.
                if (item instanceof Reminder) {
                    result = result && true;
                }
                else if (item instanceof Event) {
                    Reminder reminder = HandlerRegistry.getInstance().getReminderInterfaces()[0].getReminder((Event)item);
                    result = result && reminder != null;
                }
                else result = false;

            } else if(EntityType.APPLICATION == selectionState) {
                // Application actions apply only to MediaItem2 items.
                result = result && (item instanceof MediaItem2);
            } else if (EntityType.RECORDING == selectionState) {
                result = result && item instanceof Recording;
            } else if (EntityType.RECORDINGCOMPLETED == selectionState) {
                // The recording comes from a Recording item, or from the first device that returns
                // one for an Event. Any other item, or an event with no recording, is rejected.
                Recording recording = null;

                if (item instanceof Recording) {
                    recording = (Recording)item;
                }
                else if (item instanceof Event) {
                  if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
                      int index = 0;
                      while (index < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null) {
                          recording = HandlerRegistry.getInstance().getRecordingDevices()[index].getRecording((Event)item);
                          index++;
                      }
                  }
                }
                else {
                    result = false;
                }
                if (result && recording != null) {
                    if ((type == ItemAction.PLAY) || (type == ItemAction.PLAYREMOTE)) {
                        // Playback also excludes recordings whose result is Failed; a null result
                        // passes. Other action types only need progress Completed.
                        result = result && recording != null && recording.getProgress() == RecordingProgress.Completed && (recording.getResult() == null || recording.getResult() != RecordingResult.Failed);
                    }
                    else result = result && recording != null && recording.getProgress() == RecordingProgress.Completed;

                    if ((type == ItemAction.PLAY) || (type == ItemAction.PLAYREMOTE)) {
                        // licensing
                        if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fNPVR) == EntitlementResult.ok
                                || (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok
                                      && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok)) {
                            if (HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
                                        && HandlerRegistry.getInstance()
                                        .getDeviceDiscoveryInterfaces().length > 0
                                        && HandlerRegistry.getInstance()
                                        .getDeviceDiscoveryInterfaces()[0] != null
                                        && HandlerRegistry.getInstance()
                                        .getDeviceDiscoveryInterfaces()[0]
                                        .getActiveRemotePlayDevice() != null) {
                                    // the recording belongs to another device than the active one
                                    if (!HandlerRegistry.getInstance()
                                            .getDeviceDiscoveryInterfaces()[0]
                                            .getActiveRemotePlayDevice()
                                            .getId()
                                            .equals(recording.recordingId)) {

                                        result = false;
                                     }
                            }
                        }
                    }
                }
                else result = false;

            } else if (EntityType.RECORDINGINPROGRESS == selectionState) {

                // Same recording lookup as for completed recordings, but progress must be
                // Progress.
                Recording recording = null;
                if (item instanceof Recording) {
                    recording = (Recording)item;
                }
                else if (item instanceof Event) {
                    if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
                        int index = 0;
                        while (index < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null) {
                            recording = HandlerRegistry.getInstance().getRecordingDevices()[index].getRecording((Event)item);
                            index++;
                        }
                    }
                }
                else {
                    result = false;
                }
                if (result && recording != null) {
                    result = result && (recording != null && recording.getProgress() == RecordingProgress.Progress);

                    if ((type == ItemAction.PLAY) || (type == ItemAction.PLAYREMOTE)) {
                        // Same device rule as for completed recordings: with fNPVR, or fRemotePVR
                        // and fRemotePlay, entitled and an active remote play device whose id
                        // differs from recordingId, playback is refused.
                        if ((HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fNPVR) == EntitlementResult.ok
                                || HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePVR) == EntitlementResult.ok
                                      && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRemotePlay) == EntitlementResult.ok)
                                      && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces() != null
                                        && HandlerRegistry.getInstance()
                                        .getDeviceDiscoveryInterfaces().length > 0
                                        && HandlerRegistry.getInstance()
                                        .getDeviceDiscoveryInterfaces()[0] != null
                                        && HandlerRegistry.getInstance()
                                        .getDeviceDiscoveryInterfaces()[0]
                                        .getActiveRemotePlayDevice() != null
                                        && !HandlerRegistry.getInstance()
                                        .getDeviceDiscoveryInterfaces()[0]
                                        .getActiveRemotePlayDevice()
                                        .getId()
                                        .equals(recording.recordingId)) {
                                    result = false;
                        }

                    }

                }
                else result = false;
            } else if (EntityType.RECORDINGPLANNED == selectionState) {
              // Planned recordings: a Recording item is checked directly, and an event is checked
              // through the first device recording found for it.
              if (item instanceof Recording) {
                  if (result && ((Recording)item).getProgress() == RecordingProgress.Planned) {
                      result = true;
                  }
                  else result = false;
              }
              else if (item instanceof Event) {
                Recording recording = null;
                if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
                    int index = 0;
                    while (index < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null) {
                        recording = HandlerRegistry.getInstance().getRecordingDevices()[index].getRecording((Event)item);
                        index++;
                    }
                }

                if (result && recording != null && recording.getProgress() == RecordingProgress.Planned) {
                    result = true;
                }
                else result = false;
              }
              else {
                  result = false;
              }
            } else if (EntityType.SERIESRECORDING == selectionState) {
                // A series recording is recognised by a non-null alternative field, either on the
                // Recording item or on the recording found for an event.
                if (item instanceof Recording) {
                    if (result && ((Recording)item).alternative != null) {
                        result = true;
                    }
                    else result = false;
                }
                else if (item instanceof Event) {
                    Recording recording = null;
                    if (HandlerRegistry.getInstance().getRecordingDevices() != null) {
                        int index = 0;
                        while (index < HandlerRegistry.getInstance().getRecordingDevices().length && recording == null) {
                            recording = HandlerRegistry.getInstance().getRecordingDevices()[index].getRecording((Event)item);
                            index++;
                        }
                    }

                    if (result && recording !=null && recording.alternative != null) {
                        result = true;
                    }
                    else result = false;
                  }
                  else {
                      result = false;
                  }
            } else if (EntityType.PROMOTION == selectionState) {
                if (result && item.isPromotion()) {
                    result = true;
                }
                else result = false;
            }
            else if (EntityType.FUTUREEVENT == selectionState) {
                // The event time states use hasStarted, isOnAir and hasEnded; the series variants
                // below additionally require hasExtraData.
                if (result && item instanceof Event && !((Event)item).hasStarted()) {
                    result = true;
                }
                else result = false;
            }
            else if (EntityType.CURRENTEVENT == selectionState) {
                if (result && item instanceof Event && ((Event)item).isOnAir()) {
                    result = true;
                }
                else result = false;
            }
            else if (EntityType.PASTEVENT == selectionState) {
                if (result && item instanceof Event && ((Event)item).hasEnded()) {
                    result = true;
                }
                else result = false;
            }
            else if (EntityType.FUTURESERIESEVENT == selectionState) {
                if (result && item instanceof Event && !((Event)item).hasStarted() && ((Event)item).hasExtraData()) {
                    result = true;
                }
                else result = false;
            } else if (EntityType.CURRENTSERIESEVENT == selectionState) {
              if (result && item instanceof Event && ((Event)item).isOnAir() && ((Event)item).hasExtraData()) {
                  result = true;
              }
              else result = false;
            }
            else if (EntityType.ASSETINMULTIPLEPRODUCT == selectionState) {
                if (item instanceof Asset) {
                    Asset asset = (Asset)item;
                    // Multi-product assets need more than one product, no Product node as the
                    // current browse node, and no license yet. An asset with 2 products and
                    // noLicense under a catalog node passes; the same asset under a Product node
                    // is rejected.
                    result = result && asset.getItems().size() > 1 && !(browsePath.getCurrentNode() instanceof Product) && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item) == EntitlementResult.noLicense;
                }
                else result = false;
            }
            else if (EntityType.ASSETINSINGLEPRODUCT == selectionState) {
                if (item instanceof Asset) {
                    Asset asset = (Asset)item;
                    // Same conditions as above, but the asset must have exactly one product.
                    result = result && asset.getItems().size() == 1 && !(browsePath.getCurrentNode() instanceof Product) && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item) == EntitlementResult.noLicense;
                }
                else result = false;
            }
            else if (EntityType.ASSETINSINGLETVODPRODUCT == selectionState) {
                // Transactional single product: either the Product item is itself a transaction
                // product, or the asset's only product is one. In both cases the item must lack a
                // license.
                if (item instanceof Product) {
                    Product product = (Product)item;
                    result = result && product.getType() == ProductType.transaction && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item) == EntitlementResult.noLicense;
                }
                else if (item instanceof Asset) {
                    List<Product> products = ((Asset)item).getItems();
                    result = result && products.size() == 1 && products.get(0).getType() == ProductType.transaction && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item) == EntitlementResult.noLicense;
                }
                else result = false;
            }
            else if (EntityType.ASSETINSINGLESVODPRODUCT == selectionState) {
                // Subscription counterpart of the transactional check above, matching
                // ProductType.subscription instead.
                if (item instanceof Product) {
                    Product product = (Product)item;
                    result = result && product.getType() == ProductType.subscription && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item) == EntitlementResult.noLicense;
                }
                else if (item instanceof Asset) {
                    List<Product> products = ((Asset)item).getItems();
                    result = result && products.size() == 1 && products.get(0).getType() == ProductType.subscription && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(item) == EntitlementResult.noLicense;
                }
                else result = false;
            }
            if (EntityType.PRODUCT == selectionState) {
                result = result && item instanceof Product;
            }
        } else {
            // actions without a type are never allowed
            result = false;
        }

        return result;
    }

    /**
     * This function acquires the first matching action from provided catalogs
     * properties.
     */
    public final void refreshAction() {
        
        // Once initialized is true, the view keeps its current action and no new button task is
        // queued.
        if (initialized) return;
        
        Action foundAction = null;
        MediaItem _mediaItem = mediaItem;
        // The action is chosen by the kind of view, tested in order, and the first matching branch
        // decides. The generic section lookup in the last else runs only for views that no earlier
        // branch matches.
        if (this instanceof EpgEventView && ((EpgEventView)this).viewType == ItemViewType.VIEWTYPE_DETAIL) {
            // For a detail view of an event that has started, the TNavigatorScrn catalog is
            // scanned for an allowed RESTART action of any source, or a PLAY action with an event
            // single-product or event no-product source. The loop keeps the last such item; an
            // event that has not started gets no action.
            if (((Event)((EpgEventView)this).getMediaItem()).hasStarted()) {
                List<ContentCatalog> catalogs = SessionData.getInstance().getProfile().getPendingList();
                for( ContentCatalog catalog : catalogs) {
                    if (catalog.getLogoUrl().equals("TNavigatorScrn")) {
                        for (ActionItem item : (List<ActionItem>) catalog.getEvents()) {
                            if (isActionItemAllowed(item, mediaItem)) {
                                if (ItemAction.RESTART == item.getAction().getType() ||
                                        ItemAction.PLAY == item.getAction().getType() && (item.getAction().getSource() == EntityType.EVENTINSINGLEPRODUCT || item.getAction().getSource() == EntityType.EVENTNOPRODUCT)) {
                                    foundAction = item.getAction();
                                }
                            }
                        }
                    }
                }
            }
        } else if (this instanceof EpgChannelView && ((EpgChannelView)this).viewMode == ViewMode.LIST) {
            // Channel rows in list mode open the channel through the TGridScrn OPENITEM action for
            // the CHANNEL state.
            foundAction = this.findAction("TGridScrn", ItemAction.OPENITEM,
                    EntityType.CHANNEL);

            if (foundAction != null) {
                // setBusy is called on a new Action built from the found one, not on the instance
                // held in the catalog list. A busy action makes onClick finish the current
                // activity after executing.
                foundAction = new Action(foundAction);
                foundAction.setBusy(true);
            }
        }  else if (this instanceof EpgEventView && ((EpgEventView)this).viewType == ItemViewType.VIEWTYPE_OVERVIEW) {
            // no action in overview mode
        } else if (this instanceof HeaderView) {
            // headers have no action
        } else if (this instanceof ItemView && _mediaItem instanceof Channel
                && !(browsePath.getSection().getLogoUrl().endsWith("TDetailedChannelScrn") || browsePath.getSection().getLogoUrl().endsWith("TNewHomeScrn"))) {
                this.mediaItem = (Channel)_mediaItem;
                // Channel items in generic item views, outside the detailed channel and new home
                // screens, open through the TMediaScrn promotion action. It is marked busy except
                // on sections whose logo URL ends in TPromotionScrn.
                foundAction = findAction("TMediaScrn", ItemAction.OPENITEM,
                        EntityType.PROMOTION);

                if (foundAction != null) {
                    foundAction = new Action(foundAction);
                    foundAction.setBusy(!browsePath.getSection().getLogoUrl().endsWith("TPromotionScrn"));
                }
        } else if (_mediaItem instanceof ActionItem) {
            // A menu entry wraps its own action in a MenuActionHandler bound to this view and to
            // the entry.
            foundAction = new MenuActionHandler(this,
                    ((ActionItem)_mediaItem).getAction(), _mediaItem);
        }  else {
            // Generic case: the first action in the section's series list, in list order, that is
            // allowed for the item.
            ContentCatalog level = browsePath.getSection();
            List<Action> actions = level.getSeries();
            int i = 0;
            Action action = null;
            while (i < actions.size()) {
                action = actions.get(i);
                if (isActionAllowed(action, _mediaItem)) {
                    foundAction = action;
                    break;
                }
                i++;
            }

            // Fallback on detailed media screens when no section action matched: the detail action
            // is looked up by name in TMediaScrn. Promotion is tested before app, asset and event,
            // so an asset that is a promotion opens the promotion detail.
            if (foundAction == null && _mediaItem != null && level.getLogoUrl().endsWith("TDetailedMediaScrn") && this instanceof ItemView) {

                if (_mediaItem.isPromotion()) {
                    foundAction = findAction("TMediaScrn", "OpenPromotionDetail");
                }
                else if (_mediaItem instanceof MediaItem2) {
                    foundAction = findAction("TMediaScrn", "OpenAppDetail");
                }

                else if (_mediaItem instanceof Asset) {
                    foundAction = findAction("TMediaScrn", "OpenMediaDetail");
                }
                else if (_mediaItem instanceof Event) {
                    foundAction = findAction("TMediaScrn", "OpenEventMediaItemDetail");
                }

                if (foundAction != null) {

                    foundAction = new Action(foundAction);
                    foundAction.setBusy(true);
                }

            } else if (foundAction == null && _mediaItem != null && level.getLogoUrl().endsWith("TDetailedChannelScrn") && this instanceof ItemView) {
                // On detailed channel screens a channel opens through TGridScrn, trying an
                // OPENITEM action for TVCHANNEL first and then the plain CHANNEL state.
                if (_mediaItem instanceof Channel) {
                    foundAction = this.findAction("TGridScrn", ItemAction.OPENITEM, EntityType.TVCHANNEL);

                    if (foundAction == null) {
                        foundAction = this.findAction("TGridScrn", ItemAction.OPENITEM, EntityType.CHANNEL);
                    }
                }

                if (foundAction != null) {

                    foundAction = new Action(foundAction);
                    foundAction.setBusy(true);
                }
            }
        }
        
        action = foundAction;

        // Without an action the view drops both listeners and all focus and click states, so it is
        // skipped by focus navigation and ignores taps. With an action, this view handles both the
        // click and the long click.
        if (action == null) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            setFocusable(false);
            setClickable(false);
            setLongClickable(false);
        } else {
            setFocusable(true);
            setClickable(true);
            setLongClickable(true);
            setOnClickListener(this);
            setOnLongClickListener(this);
        }
        
        // A buttons task is queued on each refresh that gets past the guard, replacing whatever
        // was in slot 0.
        tasks[0] = new ItemButtonsTask(this);
        TaskExecutor.getInstance().enqueue(tasks[0]);
    }
    
    public void onAttachToGroup(ViewGroup parent) {

    }

    @Override
    public void onClick(View v) {
        // A tap on the action child opens a menu of all action items, anchored to that child.
        if (v.getId() == R.id.item_action) {
            new ActionMenuDialog(AndroidUtility.getCurrentActivity(), browsePath, actionItems).showAnchoredTo(v);
        }
        if (v.getId() == R.id.item_button) {

            // The item button runs the first action item with a ui trigger carrying that item's
            // title. actionItems must hold at least one entry here, or get(0) throws.
            setTrigger(new Trigger(TriggerType.ui, ((ActionItem) actionItems.get(0)).getTitle()));
            ((ActionItem) actionItems.get(0)).getAction().execute(browsePath, trigger, v);
        }
        
        if (v == this) {
            // A tap on the whole view runs the bound action with a content trigger carrying the
            // item. refreshAction installs this listener on the view only when it found an action.
            setTrigger(new Trigger(TriggerType.content, this.getMediaItem()));
            action.execute(browsePath, trigger, v);
            
            // A dialog still showing after the action has run is dismissed. Errors from dismissal
            // are swallowed so the click still completes.
            Dialog dialog = AndroidUtility.getCurrentDialog();
            
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    /* Ignore dismiss exceptions */
                }
            }

            // A busy action also finishes the current activity, so the screen that was tapped is
            // closed.
            if (action.isBusy()) {
                AndroidUtility.getCurrentActivity().finish();
            }
        }
        
    }
    
    @Override
    public boolean onLongClick(View v) {
        // Returning false reports the long click as not handled.
        return false;
    }
    
    /**
     * Shows the bound item; subclasses add their own views.
     */
    protected void updateViews() {
        // The base refresh only sets the title text.
        refreshTitle();
    }

    /**
     * Looks up the item's action and buttons again.
     */
    protected void updateState() {
        // Delegates to refreshAction, so it has no effect once initialized is true.
        refreshAction();
    }

    public void refreshTitle() {
        if (titleView != null) {
            // Shows the getDisplayText result; a layout without a title view is skipped.
            titleView.setText(getDisplayText());
        }
    }

    public CharSequence getDisplayText() {
        String localizedName = null;
        if(mediaItem != null) {
            // A promotion shows its subtitle when that is non-empty; every other item shows its
            // name. In both cases variables are resolved against the current browse node. getName
            // is used without a null check, so such items need a name.
            if (this.getMediaItem().isPromotion() && this.getMediaItem().getSubtitle() !=null && this.getMediaItem().getSubtitle().length() > 0) {
                localizedName =  VariableParser.resolveVariables(this.getMediaItem().getSubtitle().toString(), browsePath.getCurrentNode());
            }
            else {
                localizedName = VariableParser.resolveVariables(this.getMediaItem().getName().toString(), browsePath.getCurrentNode());
            }
        }
        else {
            localizedName = "";
        }

        return localizedName;
    }

    public static Trigger takeTrigger() {
        // Returns the stored trigger and clears it, so a second call before the next click returns
        // null.
        Trigger _trigger = trigger;

        // Clear trigger (only one consumer)
        setTrigger(null);

        return _trigger;
    }

    static void setTrigger(Trigger trigger) {

        new StringBuilder("AbstractMediaItemView.setTrigger: ").append(trigger);

        // The trigger is stored statically and so shared across all item views. A non-null trigger
        // is also forwarded to TwinTVBaseActivity, while clearing with null leaves the activity's
        // trigger as it was.
        AbstractMediaItemView.trigger = trigger;
        if (trigger != null) {
            TwinTVBaseActivity.setTrigger(trigger);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both task slots are passed to the executor's remove before the superclass detach runs.
        for (int i = 0; i < this.tasks.length; i++) {
            TaskExecutor.getInstance().remove(this.tasks[i]);
        }

        super.onDetachedFromWindow();
    }
}
