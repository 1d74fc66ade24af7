/*
 * Describes one user action and carries it out against the current browse path. An action holds a
 * name, a target, a source entity type, an operation type, an optional screen and catalog item, a
 * list of required features and a string attribute map. The main execute overload first checks the
 * required features. It then builds a BrowsePath from the action's own screen and item or from a
 * copy of the caller's navigation context. If both screen and item are set, it opens that screen
 * directly; otherwise it branches on type and source to show notices or popups, start recording
 * tasks, manage reminders, share, rate or play on a remote device, and many of these branches
 * return early. Any path that reaches the end is stored as a pending action under a fresh counter,
 * and an activity class is chosen from the section's logo value or its name. Execution can change
 * this object's type and screen fields, so later calls on the same instance see those changes.
 */
package com.lormeno.twintv.data.entities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.content.Feature;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.ProductType;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RecordingSchedule;
import com.lormeno.twintv.data2.content.Reminder;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.FacebookHandler;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.SocialHandler;
import com.lormeno.twintv.data2.handlers.TwitterHandler;
import com.lormeno.twintv.data2.api.CastDeviceManager;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.api.RatingManager;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.api.ReminderManager;
import com.lormeno.twintv.data2.api.ShareManager;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.ui.dialogs.ActionMenuDialog;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.ui2.popups.RecordingConflictDialog;
import com.lormeno.twintv.ui2.popups.RecordingMode;
import com.lormeno.twintv.ui2.popups.RecordingSettingsPopup;
import com.lormeno.twintv.vini.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An action that can be executed from a navigation context, e.g. to open a screen,
 * start playback, manage recordings or reminders.
 */
public class Action implements Serializable {

   /**
    * Identifier of this action. The five-argument constructor sets it to a random UUID string, the
    * six-argument constructor takes the caller's value, and the copy constructor carries it over
    * unchanged.
    */
   private String       actionId;
   /**
    * The source entity type.
    */
   private EntityType   source;
   /**
    * The target.
    */
   private RemoteKey    target;

   /**
    * Selects which branch of execute runs. Execute can overwrite it with PLAYREMOTE when a remote
    * play device is active, and that change stays on this instance for every later call.
    */
   private ItemAction    type;

   /** The screen to open. */
   private ContentCatalog screen       = null;

   /** The catalog item to open on the target screen. */
   private Catalog        item         = null;

   /** The list of required features to execute this action */
   private List items   = null;

   /** The attributes. */
   private Map   attributes;

   /** The name. */
   private String  name;

   /** The enabled. */
   private boolean enabled;

   /** The close on execute. */
   private boolean closeOnExecute;

   /** The busy. */
   private boolean busy;

   /**
    * Instantiates a new action.
    *
    * @param anAction the an action
    */
   public Action(Action anAction) {
      // Makes a shallow copy: the attributes map, the required-feature list, the item and the
      // screen are shared with anAction, not duplicated. A setAttribute call on either action is
      // therefore visible through both. Fields added to the class must also be listed here, or
      // copies will silently get their default values.
      super();
      this.actionId = anAction.actionId;
      this.name     = anAction.name;
      this.target   = anAction.target;
      this.source   = anAction.source;
      this.type     = anAction.type;
      this.attributes    = anAction.attributes;
      this.enabled       = anAction.enabled;
      this.closeOnExecute= anAction.closeOnExecute;
      this.busy          = anAction.busy;
      this.item          = anAction.item;
      this.screen        = anAction.screen;
      this.items           = anAction.items;
   }

   /**
    * Instantiates a new action and determines a random ID as a value from UUID class.
    *
    * @param aName the name
    * @param aTarget the target
    * @param aScope the source
    * @param aType the action type.
    * @param aEnabled the enabled
    */
   public Action(String aName, RemoteKey aTarget, EntityType aScope, ItemAction aType, boolean aEnabled) {
      // Only name, target, source, type and enabled are taken from the caller. Screen, item and
      // the required-feature list stay null, and busy and closeOnExecute stay false. A fresh
      // HashMap is created so that getAttribute and setAttribute work at once without a null
      // check.
      this.actionId      = UUID.randomUUID().toString();
      this.name          = aName;
      this.target        = aTarget;
      this.source        = aScope;
      this.type          = aType;
      this.attributes    = new HashMap();
      this.enabled       = aEnabled;
   }

   /**
    * Instantiates a new action.
    *
    * @param anActionId the an action id
    * @param aName the name
    * @param aTarget the target
    * @param aScope the source
    * @param aType the action type.
    * @param aEnabled the enabled
    */
   public Action(String anActionId, String aName, RemoteKey aTarget, EntityType aScope, ItemAction aType, boolean aEnabled) {
      // Same as the constructor above, except that the identifier comes from the caller rather
      // than from a random UUID, so two actions built this way can share an id.
      this.actionId      = anActionId;
      this.name          = aName;
      this.target        = aTarget;
      this.source        = aScope;
      this.type          = aType;
      this.attributes    = new HashMap();
      this.enabled       = aEnabled;
   }

   /** @return the action type */
   public final ItemAction getType() {
      // After an execute call has switched a PLAY action to remote play, this returns PLAYREMOTE
      // rather than the value given to the constructor.
      return type;
   }

   /**
    * Gets the name.
    *
    * @return the name
    */
   public final String getName() {
      return name;
   }

   /**
    * Execute, this is the default action event handler.
    * @param aNavigationContext the a navigation context
    * @param aTrigger the trigger
    * @param aView the a view
    */
   public final void execute( BrowsePath aNavigationContext, Trigger aTrigger, View aView) {
      // Passes four null source strings and false for both flags. The path is therefore not marked
      // as changed, and the screen opens with the page-open animation unless the current activity
      // is a RemoteScreen.
      execute( aNavigationContext, aTrigger, new String[] { null, null, null, null }, aView, false, false);
   }

   /**
    * Execute, this is the default action event handler.
    *
    * @param aNavigationContext the a navigation context
    * @param aTrigger the trigger
    * @param aView the a view
    * @param isClose marks the navigation context as changed
    */
   public final void execute(BrowsePath aNavigationContext, Trigger aTrigger, View aView, boolean isClose) {
      // Same as the three-argument form, but the caller decides the changed flag. The page-open
      // transition is still used, because isCurrent is false.
      execute( aNavigationContext, aTrigger, new String[] { null, null, null, null }, aView, isClose, false);
   }

   /**
    * Execute without a navigation context, using the page close transition.
    *
    * @param aTrigger the trigger
    */
   public final void executeDefault(Trigger aTrigger) {
      // Because no navigation context is passed, the browse path is built only from this action's
      // screen and item fields. The final step then uses the page-close animation, unless the
      // current activity is a RemoteScreen.
      execute(null, aTrigger, new String[] { null, null, null, null }, null, true, true);
   }
   /**
    * Execute, this is the default action event handler.
    *
    * @param aNavigationContext the a navigation context
    * @param aTrigger the trigger
    * @param aSource the source
    * @param aView the a view
    * @param isClose marks the navigation context as changed
    * @param isCurrent whether the page close transition is used
    */
   public void execute(BrowsePath aNavigationContext, final Trigger aTrigger, String[] aSource, View aView, boolean isClose, boolean isCurrent) {
      // Runs in four phases: resolve the catalog, check the required features, prepare the path by
      // type and source, then start the activity. Branches that return early never start an
      // activity. Recording creation, LIKE/DISLIKE and reminder branches, however, fall through
      // and still open the section screen after doing their work. The aSource argument is not read
      // by this overload.
      BrowsePath lBrowsePath;
      PopupDialog lTwinTVPopups;
      
      // The resolver is bound to this action and the caller's context. It is used only to expand
      // variables in the URL and title of a related-items catalog.
      AssetVariableResolver lAssetResolver = new AssetVariableResolver( this, aNavigationContext);

      Catalog lCatalog = this.item;

      // Only catalogs whose URL contains "/related" get variable resolution, and only when a
      // navigation context exists to resolve against. The catalog is copied first, so the item
      // field keeps its unresolved template and the next execution resolves it again for a new
      // context.
      if(lCatalog != null  && lCatalog.getUrl() != null && lCatalog.getUrl().contains("/related") && aNavigationContext != null) {
         lCatalog = new Catalog( lCatalog);
         lCatalog.setUrl(VariableParser.resolveVariables( lCatalog.getUrl().toString(), lAssetResolver));
         // The title is built from the catalog's name, not its current title, so a stale resolved
         // title is never used as the template.
         lCatalog.setTitle(VariableParser.resolveVariables( lCatalog.getName().toString(), lAssetResolver));
      }

      // Starts as granted, so an action whose feature list is null or empty passes the check with
      // no licensing call.
      boolean lGranted = true;

      // We have a list of required features for this action
      if (this.items != null && this.items.size() != 0) {
         // Any single entitled feature grants the action. For example, with features [A, B] where
         // only B returns ok, the value goes false, false, then true. Only the first licensing
         // interface is asked.
         lGranted = false;
         Iterator lIterator = this.items.iterator();

         while (lIterator.hasNext()) {
            Feature lFeature = (Feature)lIterator.next();

            lGranted = lGranted || (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(lFeature.getFeatureName()) == EntitlementResult.ok);
         }
      }

      if (!lGranted) {
         // No path is built and no screen opens when no required feature is entitled.
         showNoRightsPopup( UiString.popupNorightsCutvDesc);
         return;
      }

      // With both screen and item known, none of the type and source branches below run. Execution
      // goes straight to opening the screen with a path made from these two values.
      if (this.screen != null && lCatalog != null) {
         // Both screen and item are known: open them directly
         lBrowsePath = new BrowsePath( screen, lCatalog);
      } else {
         // A path from this action's screen and catalog is used when there is a catalog, or when
         // there is no context to fall back on. Otherwise the caller's context is copied through
         // the two-argument constructor, so later pushes and pops here do not move the caller's
         // path.
         lBrowsePath = lCatalog != null || aNavigationContext == null ? new BrowsePath( screen, lCatalog) : new BrowsePath( aNavigationContext, true);

         // With no catalog of its own, the action keeps the caller's position but swaps in its own
         // screen as the section.
         if (lCatalog == null && aNavigationContext != null)
         {
            // if content screen is application
            if (ItemAction.PLAY == this.type && source == EntityType.APPLICATION){
               // This writes the action's screen field, not a local variable, so the HtmlScreen
               // catalog stays on this object after the call. The screen-choice step later
               // resolves the name HtmlScreen to a class.
               screen = new ContentCatalog( null, "HtmlScreen", null);
            }
            lBrowsePath.setSection(screen);
         }

         // Playing the current event: if the path sits on a channel, or its leaf is not an Event,
         // one level is popped. Otherwise the event's start-time data is turned into a content
         // reference, the first content interface looks it up, and a new path is rooted at a
         // catalog of the results.
         if (ItemAction.PLAY == type && source == EntityType.CURRENTEVENT) {
            if (lBrowsePath.getCurrentNode() instanceof Channel || !(lBrowsePath.resolveLeaf() instanceof Event)) {
               lBrowsePath.pop();
            } else {
               // String concatenation turns the start-time data into the text form that
               // ContentReference parses.
               ContentReference lContentReference = new ContentReference("" + ((Event)lBrowsePath.resolveLeaf()).getStartTimeData());
               List lList = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems( lContentReference);
               lBrowsePath = new BrowsePath( lBrowsePath.getSection(), new Catalog( lList));
            }
         } else if (ItemAction.PLAY == type && (source == EntityType.CHANNELNOPRODUCT || source == EntityType.EVENTNOPRODUCT)) {
            // Channels and events without a product cannot be played. A not-available notice is
            // sent to the UI thread and nothing opens.
            NoticeMessage lNoticeMessage = NoticeMessage.NM_channelNotAvailable;
            HandlerException lHandlerException = new HandlerException(lNoticeMessage.name());
            TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
            return;
         } else if (ItemAction.PLAY == type && source == EntityType.ASSETINMULTIPLEPRODUCT) {
            Product lProduct;
            NoticeMessage lNoticeMessage;
            HandlerException lHandlerException;

            // The leaf is taken from the caller's context rather than the prepared path. This
            // branch therefore needs a non-null context.
            Item lResolvedItem = aNavigationContext.resolveLeaf();

            if (lResolvedItem instanceof Asset) {
               Asset lAsset = (Asset)lResolvedItem;
               boolean lNotSubscribed = true;
               // The first product of type transaction stops the loop with the not-purchased
               // notice. If no product is a transaction, including an asset with no products, the
               // not-subscribed notice follows. A leaf that is not an Asset gets no notice, and
               // execution continues.
               Iterator lIterator = lAsset.getItems().iterator();

               while (lIterator.hasNext()) {
                  lProduct = (Product)lIterator.next();
                  if (lProduct.getType() == ProductType.transaction) {
                     lNoticeMessage = NoticeMessage.NM_assetNotPurchased;
                     lHandlerException = new HandlerException(lNoticeMessage.name());
                     TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
                     return;
                  }
               }
               if (lNotSubscribed) {
                  lNoticeMessage = NoticeMessage.NM_assetNotSubscribed;
                  lHandlerException = new HandlerException(lNoticeMessage.name());
                  TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
                  return;
               }
            }
         } else if (ItemAction.PLAY == type && source == EntityType.ASSETINSINGLEPRODUCT) {
            // A single-product asset is reported as not subscribed, and nothing opens.
            NoticeMessage lNoticeMessage = NoticeMessage.NM_assetNotSubscribed;
            HandlerException lHandlerException = new HandlerException(lNoticeMessage.name());
            TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
            return;
         } else if (ItemAction.PLAY == type && source == EntityType.ASSETINSINGLESVODPRODUCT) {
            // A single subscription-product asset gets the same not-subscribed notice as the
            // branch above.
            NoticeMessage lNoticeMessage = NoticeMessage.NM_assetNotSubscribed;
            HandlerException lHandlerException = new HandlerException(lNoticeMessage.name());
            TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
            return;
         } else if (ItemAction.PLAY == type && source == EntityType.ASSETINSINGLETVODPRODUCT) {
            // A single transactional-product asset is reported as not purchased rather than not
            // subscribed.
            NoticeMessage lNoticeMessage = NoticeMessage.NM_assetNotPurchased;
            HandlerException lHandlerException = new HandlerException(lNoticeMessage.name());
            TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
            return;
         } else if (ItemAction.PLAY == type && (source == EntityType.CHANNELINSINGLEPRODUCT || source == EntityType.EVENTINSINGLEPRODUCT)) {
            // Looks for the channel in this order. A Channel leaf is taken first, but a Channel
            // current node replaces it. Otherwise the channel comes from a ChannelEvent leaf, or
            // from the first item found for an Event's start-time data.
            Channel lChannel = null;
            
            if (lBrowsePath.resolveLeaf() instanceof Channel)
            {
               lChannel = (Channel) lBrowsePath.resolveLeaf();
            }

            if (lBrowsePath.getCurrentNode() instanceof Channel)
            {
               lChannel = (Channel) lBrowsePath.getCurrentNode();
            }
            else if (lBrowsePath.resolveLeaf() instanceof ChannelEvent)
            {
               ChannelEvent lProgrammeItem = (ChannelEvent) lBrowsePath.resolveLeaf();
               lChannel = lProgrammeItem.getChannel();
            }
            else if(lBrowsePath.resolveLeaf() instanceof Event)
            {
               Event lEvent = (Event) lBrowsePath.resolveLeaf();
               // Without start-time data there is nothing to look up, so the channel stays null
               // and the not-subscribed notice is used.
               if (lEvent.getStartTimeData() != null)
               {
                  ContentReference lContentReference = new ContentReference("" + lEvent.getStartTimeData());
                  List lList = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems( lContentReference);
                  if(lList != null && lList.size() > 0)
                  {
                     lChannel = (Channel)lList.get(0);
                  }
               }
            }

            // The geo-blocked notice is chosen only when a channel was found and reports it is
            // blocked. Every other outcome of this branch ends with the not-subscribed notice, and
            // both cases return.
            if(lChannel != null && lChannel.isGeoBlocked()){
               NoticeMessage lNoticeMessage = NoticeMessage.NM_channelGeoblocked;
               HandlerException lHandlerException = new HandlerException(lNoticeMessage.name());
               TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
               return;
            }
            // Display error popup when channel is not accessible
            NoticeMessage lNoticeMessage = NoticeMessage.NM_channelNotSubscribed;
            HandlerException lHandlerException = new HandlerException(lNoticeMessage.name());
            TwinTVBaseActivity.dispatchOnUiThread( lHandlerException);
            return;
         }

         // Both the completed and in-progress recording sources go through here for local and
         // remote play, before the remote-play check below. A remote play of a recording therefore
         // also receives the wrapped path.
         if ((ItemAction.PLAY == type || ItemAction.PLAYREMOTE == type) && (source == EntityType.RECORDINGCOMPLETED || source == EntityType.RECORDINGINPROGRESS)) {
            if (lBrowsePath.resolveLeaf() instanceof Recording)
            {
               // The recording is wrapped in a one-element catalog. Pushing index 0 then makes
               // that recording the leaf of the new path.
               List<Recording> lRecordings = new ArrayList<Recording>(1);
               lRecordings.add( (Recording) lBrowsePath.resolveLeaf());
               lBrowsePath = new BrowsePath( lBrowsePath.getSection(), new Catalog( lRecordings));
               lBrowsePath.push(0);
            }
            else if(lBrowsePath.resolveLeaf() instanceof Event)
            {
               List<Recording> lRecordings = new ArrayList<Recording>(1);
               
               Recording lRecording = null;
               // Each recording device is asked in turn whether it holds a recording for the
               // event.
               if(HandlerRegistry.getInstance().getRecordingDevices() != null)
               {
                  // The loop condition stops at the first device that returns a recording, so
                  // earlier devices take precedence.
                  for (int i = 0; i < HandlerRegistry.getInstance().getRecordingDevices().length && lRecording == null; i++)
                  {
                     lRecording = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording( ((Event) lBrowsePath.resolveLeaf()));
                  }
               }
               
               lRecordings.add( lRecording);
               lBrowsePath = new BrowsePath( lBrowsePath.getSection(), new Catalog( lRecordings));
               lBrowsePath.push(0);
            }
         }

         // Switches to remote play only when all of these hold: fRemotePlay is entitled, an RPC
         // interface exists, the first discovery interface has an active remote play device, and
         // that device's id differs from the household channel's id. The type field changes
         // permanently, and the PLAYREMOTE branch further down then sends the content to the
         // device and returns.
         if (ItemAction.PLAY == type && HandlerRegistry.getInstance().getLicensingInterfaces() != null && HandlerRegistry.getInstance().getLicensingInterfaces().length > 0 && HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( FeatureName.fRemotePlay) == EntitlementResult.ok
               && HandlerRegistry.getInstance().getRpcInterfaces() != null && HandlerRegistry.getInstance().getRpcInterfaces().length > 0 && HandlerRegistry.getInstance().getRpcInterfaces()[0] != null && HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice() != null && !HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces()[0].getActiveRemotePlayDevice().getId().equals(HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getChannel().getId())) {
            this.type = ItemAction.PLAYREMOTE;
         }
         else if (ItemAction.PLAY == type){
             // Neither flag depends on list order: each becomes true as soon as any enabled option
             // matches. Only options that are both named and enabled count.
             boolean lRemoteFound = false;
             boolean lDeviceFound = false;
            for (Feature lFeature: (List<Feature>) SessionData.getInstance().getOptionList()) {
                lRemoteFound = lRemoteFound || (FeatureName.fRemotePlay.name().equals(lFeature.getFeatureName().name()) && lFeature.isEnabled());

                lDeviceFound = lDeviceFound || (FeatureName.fLocalPlay.name().equals(lFeature.getFeatureName().name()) && lFeature.isEnabled());
            }
            // Blocks local play when remote play is the only enabled option, or when local play is
            // enabled but the first licensing interface does not report it ok. For example,
            // options {fRemotePlay on, fLocalPlay off} give the popup. With both on and no
            // licensing interface available, play continues.
            if (lRemoteFound && (!lDeviceFound || (HandlerRegistry.getInstance().getLicensingInterfaces() != null && HandlerRegistry.getInstance().getLicensingInterfaces().length > 0 && HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( FeatureName.fLocalPlay) != EntitlementResult.ok) ) )
            {
               showNoRightsPopup(  UiString.popupNorightsEventDesc);
               return;
            }
         }

         // Restart of a past or current event: it builds a path of the form catalog, then channel,
         // then event, so playback starts from the event inside its channel.
         if (ItemAction.RESTART == type && (source == EntityType.PASTEVENT || source == EntityType.CURRENTEVENT)) {
            Item lItem2 = aNavigationContext.resolveLeaf();

            if ((!(lBrowsePath.getCurrentNode() instanceof Channel) && lItem2 instanceof Event && ((Event)lItem2).getStartTimeData() != null) || (lItem2 instanceof ChannelEvent && ((ChannelEvent)lItem2).getChannel() != null)) {

               List lItems;
               Event lEvent;

               // A ChannelEvent already knows its channel, so no lookup is needed. Other events
               // are resolved through their start-time data.
               if ((lItem2 instanceof ChannelEvent) && ((ChannelEvent)lItem2).getChannel() != null) {
                  lItems = new ArrayList();
                  lItems.add(((ChannelEvent)lItem2).getChannel());
               } else {
                  lEvent = (Event)lBrowsePath.resolveLeaf();
                  ContentReference lContentReference = new ContentReference("" + lEvent.getStartTimeData());

                  lItems = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems(lContentReference);
                  // An event whose channel cannot be found ends the action with no screen and no
                  // notice.
                  if (lItems == null || lItems.isEmpty()) {
                     return;
                  }
               }

               // The path is rebuilt at the root, so the pushes below start from the new catalog.
               lBrowsePath = new BrowsePath( lBrowsePath.getSection(), new Catalog( lItems));

               Iterator lItems1;
               Item lItem1;

               // The first item's children are loaded and scanned for the event's id. With
               // children [A, B, C] and the event matching B, the index reaches 1, and the path
               // gets push(0), push(1). With no match, nothing is pushed.
               int lIndex2 = 0;
               ((Catalog)lItems.get(0)).loadChildren();
               lItems1 = ((Catalog) lItems.get(0)).getFilteredChildren().iterator();

               while (lItems1.hasNext())
               {
                  lItem1 = (Item)lItems1.next();

                  if (lItem1.getId().equals(lItem2.getId()))
                  {
                     lBrowsePath.push(0);
                     lBrowsePath.push(lIndex2);
                     break;
                  }
                  ++lIndex2;
               }
            }
            
         } else if (ItemAction.RESTARTBG == type && source == EntityType.EVENT) {
            // Background restart of an event: the channel is taken from the current node when the
            // path sits on one, otherwise it is looked up from the event's start-time data.
            Item lItem2 = aNavigationContext.resolveLeaf();

            if ((lBrowsePath.getCurrentNode() instanceof Channel && (lItem2 instanceof Event)) || lItem2 instanceof Event && ((Event)lItem2).getStartTimeData() != null) {
               
               List lItems;
               ContentReference lContentReference;
               
               if ((lBrowsePath.getCurrentNode() instanceof Channel && (lItem2 instanceof Event)))
               {
                  lItems = new ArrayList();
                  lItems.add( lBrowsePath.getCurrentNode());
               }
               else
               {
                  lContentReference = new ContentReference("" + ((Event)lItem2).getStartTimeData());
                  lItems = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems( lContentReference);
               }

               // An empty or missing lookup result stops the action with no screen.
               if (lItems == null || lItems.isEmpty()) {
                  return;
               }

               // A path built from a null screen gets its section from the caller's context, so
               // the final step has a screen to open.
               if (lBrowsePath.getSection() == null) 
               {
                  lBrowsePath.setSection( aNavigationContext.getSection());
               }

               // Unlike RESTART, this keeps the existing path and replaces its last index with the
               // matched position plus one. For example, a match at index 2 pops the current index
               // and pushes 3. With no match, the path stays as it is.
               int lIndex2 = 0;
               ((Catalog)lItems.get(0)).loadChildren();
               Iterator<Item> lItems1 = ((Catalog)lItems.get(0)).getFilteredChildren().iterator();

               Item lItem1;

               while (lItems1.hasNext()) {
                  lItem1 = (Item)lItems1.next();
                  if (lItem1.getId().equals(lItem2.getId())) {
                     lBrowsePath.pop();
                     lBrowsePath.push(lIndex2 + 1);
                     break;
                  }
                  ++lIndex2;
               }
            } else {
               return;
            }
         } else if (ItemAction.OPENITEM == type) {
            Asset lAsset;
            List<Product> lProducts;
            List<Product> lProducts2;
            List<Catalog> l;
            List<Item> lItem3;
            Catalog lAssets;
            Catalog l2;
            // Sources other than the two product-asset types and PRODUCT leave the path unchanged.
            // PRODUCT appends a catalog for the leaf's id to the path items and roots a new path
            // at it.
            if (source != EntityType.ASSETINMULTIPLEPRODUCT && EntityType.ASSETINSINGLEPRODUCT != source) {
               if (source == EntityType.PRODUCT) {
                  lItem3 = lBrowsePath.getPathItems();
                  l2 = new Catalog(new ContentReference("" + aNavigationContext.resolveLeaf().getId()));
                  lItem3.add(l2);
                  lBrowsePath = new BrowsePath( lBrowsePath.getSection(), l2);
                  lBrowsePath.setPathItems(lItem3);
               }
            } else {
               // For an asset sold in products, its products are copied into a new list. This
               // keeps the catalog from sharing the asset's own list.
               lAsset = (Asset)aNavigationContext.resolveLeaf();
               lProducts2 = lAsset.getItems();
               lProducts = new ArrayList(lProducts2.size());
               lProducts.addAll(lProducts2);
               lAssets = new Catalog(lProducts);
               l = new ArrayList(1);
               // Wraps the product catalog in one titled with the asset's name. It is added to the
               // path items and also held as the single child of the new root, so the screen shows
               // one titled group of products.
               l2 = new Catalog(lAssets);
               l2.setTitle(aNavigationContext.resolveLeaf().getName());
               l.add(l2);
               lItem3 = lBrowsePath.getPathItems();
               lItem3.add(l2);
               lBrowsePath = new BrowsePath( lBrowsePath.getSection(), new Catalog(l));
               lBrowsePath.setPathItems(lItem3);
            }
            
         } else if (ItemAction.PLAYALL == type) {
            // Play-all copies the catalog and flattens it. Any sub-catalog is removed, but if the
            // very first child is an untitled catalog, its children are appended at the end. For
            // example, [untitled U(e1, e2), movie m, catalog S] becomes [m, e1, e2].
            if (aNavigationContext.resolveLeaf() instanceof Catalog) {
               Catalog lCatalog1 = (Catalog)lBrowsePath.resolveLeaf();
               Catalog lTitle = new Catalog(lCatalog1);
               lTitle.loadChildren();
               Iterator lItems = lTitle.getFilteredChildren().iterator();

               int lCatalogWithEpisodes = 0;
               Catalog lCatalogWithEpisodes2 = null;
               Item lItem1;

               // Keep the children of a leading untitled catalog, drop all other sub-catalogs
               while(lItems.hasNext()){
                  lItem1 = (Item) lItems.next();
                  if(lCatalogWithEpisodes == 0 && (lItem1 instanceof Catalog) && (lItem1.getName() == null || lItem1.getName().length() == 0)){
                     lCatalogWithEpisodes2 = (Catalog)lItem1;
                     lItems.remove();
                  }else if(lItem1 instanceof Catalog){
                     lItems.remove();
                  }
                  // The counter grows for every child, including removed ones, so only the child
                  // at position zero can qualify as the untitled episode group.
                  lCatalogWithEpisodes++;
               }

               if(lCatalogWithEpisodes2 != null){
                  lTitle.getFilteredChildren().addAll(lCatalogWithEpisodes2.getFilteredChildren());
               }

               lBrowsePath = new BrowsePath( lBrowsePath.getSection(), lTitle);
               // A new path with no selected index is moved to the first entry, so playback has an
               // item to start from.
               if(lBrowsePath.getCurrentIndex() == -1){
                  lBrowsePath.push(0);
               }
            }
         } else if (ItemAction.CREATERECORDING == type || ItemAction.CREATESERIESRECORDINGCONFIG == type) {
            // The channel comes from the current node when the leaf is a plain Event, or from a
            // ChannelEvent leaf. Without one, nothing is recorded and execution goes on to the
            // screen-opening step.
            Item lItem2 = lBrowsePath.resolveLeaf();
            
            Channel lChannel = null;
            if (lBrowsePath.getCurrentNode() instanceof Channel && lItem2 instanceof Event)
            {
               lChannel = (Channel) lBrowsePath.getCurrentNode();
            }
            else if (lItem2 instanceof ChannelEvent)
            {
               lChannel = ((ChannelEvent)lItem2).getChannel();
            }

            if(lChannel != null)
            {
               // Only a noLicense answer shows the no-rights popup; other non-ok results still try
               // to record.
               if (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( lChannel) == EntitlementResult.noLicense) 
               {
                  showNoRightsPopup( UiString.popupNorightsDescription);
               }
               else
               {
                  RecordingManager[] lManagers = HandlerRegistry.getInstance().getRecordingDevices();
                  
                  // Only create recording when there's one device or when the selected recorder is accessible
                  if (lManagers != null && (HandlerRegistry.getInstance().getRecordingDevices().length == 1 || (lBrowsePath.getExtras() != null && lBrowsePath.getExtras().containsKey("")))) 
                  {
                     ChannelEvent lContent;
                     
                     if (lItem2 instanceof ChannelEvent)
                     {
                        lContent = (ChannelEvent) lItem2;
                     }
                     else
                     {
                        // A plain Event is wrapped with its channel so the recording has a
                        // ChannelEvent to work from.
                        lContent = new ChannelEvent((Event) lItem2, lChannel, 0L);
                     }
                     RemoteDevice lDevice = null;
                     
                     // With several recorders, each is compared with the stored id. A later match
                     // overrides an earlier one, and the key is then removed so a later action
                     // does not reuse this choice.
                     if (HandlerRegistry.getInstance().getRecordingDevices().length == 1)
                     {
                        lDevice = (RemoteDevice) HandlerRegistry.getInstance().getRecordingDevices()[0];
                     }
                     else
                     {
                        for (RecordingManager lRecordingManager : HandlerRegistry.getInstance().getRecordingDevices())
                        {
                           lDevice = ((RemoteDevice)lRecordingManager).getId().equals(lBrowsePath.getExtras().get("")) ? (RemoteDevice) lRecordingManager : lDevice;
                        }
                        lBrowsePath.getExtras().remove("");
                     }

                     if(ItemAction.CREATERECORDING == type) {
                        ChannelEvent lChannelEvent = lContent;
                        Recording lRecording = new Recording( lChannelEvent);
                        // The recording is created asynchronously by the task. Execution does not
                        // wait for it and continues to the screen-opening step below.
                        new RemotePvrCreateTask(this, aView, lDevice, aTrigger).execute(new Recording[] { lRecording});
                     } else if (ItemAction.CREATESERIESRECORDINGCONFIG == type) //Record Series
                     {
                        ChannelEvent lChannelEvent = lContent;
                        // The schedule URL is the channel URL, then "/series/", then the event id.
                        // For example, channel URL u and event id 42 give "u/series/42". The event
                        // timestamp is narrowed to int.
                        RecordingSchedule lSchedule = new RecordingSchedule( "Event", lChannelEvent.getChannel().getUrl() + "/series/" + lChannelEvent.getId(), (int) lChannelEvent.getTimestamp());
                        new RemotePvrScheduleTask(this, aView, lDevice, aTrigger).execute( new RecordingSchedule[] { lSchedule });
                     }
                     
                  } else if (lManagers != null && lManagers.length > 1) {
                     // Let the user pick the recorder
                     List lActionList = new ArrayList();
                     // With several recorders and no choice stored yet, a menu offers one entry
                     // per recorder. Each entry is tagged "RECIF" plus the device id and carries a
                     // disabled copy of this action's source and type. The method returns without
                     // opening a screen.
                     RecordingManager[] lManagers2 = HandlerRegistry.getInstance().getRecordingDevices();

                     for(int i = 0; i < lManagers2.length; i++){
                        ActionItem lTrigger   = new ActionItem("recording_mgmt", "Record", ((RemoteDevice)lManagers2[i]).getLabel(), "RECIF" + ((RemoteDevice)lManagers2[i]).getId());
                        Action lTriggerAction  = new Action("Record", null, source, type, false);
                        lTrigger.setAction(lTriggerAction);
                        lActionList.add(lTrigger);
                     }
         
                     ActionMenuDialog lTwinTVDialogs = new ActionMenuDialog(AndroidUtility.getCurrentActivity(), lBrowsePath, lActionList);
                     lTwinTVDialogs.showAnchoredTo(aView);
                     return;
                  }
               }
            }
         } else if (ItemAction.DELETERECORDING == type) {//Delete Recording
            // A Recording leaf is paired with the recorder whose id equals the root of the path.
            // An Event leaf is paired with the first recorder that holds a recording for it.
            // Deletion runs as an asynchronous task only when a recording was found.
            Recording lRecording = null;
            RecordingManager lManager = null;
            
            Item lItem2 = lBrowsePath.resolveLeaf();
            
            if (lItem2 instanceof Recording)
            {
               lRecording = (Recording) lItem2;
               
               RecordingManager[] lManagers = HandlerRegistry.getInstance().getRecordingDevices();
               if(lManagers.length > 0){
                  for(int i = 0; i < lManagers.length && null == lManager; i++){
                     // Use the recorder that matches the root of the path
                     lManager = (((RemoteDevice)lManagers[i]).getId().equals(lBrowsePath.getRoot().getId())) ? lManagers[i] : lManager;
                  }
               }
            }
            else if (lItem2 instanceof Event)
            {
               Event lEvent = (Event) lItem2;
               RecordingManager[] lManagers = HandlerRegistry.getInstance().getRecordingDevices();
               if(lManagers.length > 0){
                  for(int i = 0; i < lManagers.length && lManager == null; i++){
                     lRecording = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording( lEvent);
                     lManager = (lRecording != null) ? HandlerRegistry.getInstance().getRecordingDevices()[i] : lManager;
                  }
               }
            }

            if(lRecording != null){
               new NpvrDeleteTask(this, aView, lManager, aTrigger).execute( new Recording[] { lRecording });
            }
            
         } else if (ItemAction.STOPRECORDING == type) { //Stop Recording
            // Finds the recording and its recorder the same way as the delete branch, then stops
            // the recording asynchronously.
            Item lItem2 = lBrowsePath.resolveLeaf();
            
            Recording lRecording = null;
            RecordingManager lManager = null;
            
            if (lItem2 instanceof Recording)
            {
               lRecording = (Recording) lItem2;
               
               RecordingManager[] lManagers = HandlerRegistry.getInstance().getRecordingDevices();
               if(lManagers.length > 0){
                  for(int i = 0; i < lManagers.length && null == lManager; i++){
                     // Use the recorder that matches the root of the path
                     lManager = (((RemoteDevice)lManagers[i]).getId().equals(lBrowsePath.getRoot().getId())) ? lManagers[i] : lManager;
                  }            
               }
            }
            else if (lItem2 instanceof Event)
            {
               Event lEvent =  (Event) lItem2;
               RecordingManager[] lManagers = HandlerRegistry.getInstance().getRecordingDevices();
               if(lManagers.length > 0){
                  for(int i = 0; i < lManagers.length && lManager == null; i++){
                     lRecording = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording( lEvent);
                     lManager = (lRecording != null) ? HandlerRegistry.getInstance().getRecordingDevices()[i] : lManager;
                  }
               }
            }
            
            if (lRecording != null) {
               new NpvrStopTask(this, aView, lManager, aTrigger).execute( new Recording[] { lRecording });
            }
            
         } else if (ItemAction.CANCELSERIESRECORDINGCONFIG == type) {//Delete Recorded Series Configuration
            // Cancels the series schedule attached to a recording rather than the recording
            // itself. For an Event leaf, a recorder is chosen only when its recording carries a
            // schedule, so the search moves on past recorders whose recording has none.
            Item lItem2 = lBrowsePath.resolveLeaf();

            Recording lRecording = null;
            RecordingManager lManager = null;
            
            if (lItem2 instanceof Recording)
            {
               lRecording = (Recording) lItem2;
               
               RecordingManager[] lManagers = HandlerRegistry.getInstance().getRecordingDevices();
               if(lManagers.length > 0){
                  for(int i = 0; i < lManagers.length && null == lManager; i++){
                     // Use the recorder that matches the root of the path
                     lManager = (((RemoteDevice)lManagers[i]).getId().equals(lBrowsePath.getRoot().getId())) ? lManagers[i] : lManager;
                  }            
               }
            }
            else if (lItem2 instanceof Event)
            {
               Event lEvent =  (Event) lItem2;
               RecordingManager[] lManagers = HandlerRegistry.getInstance().getRecordingDevices();
               if(lManagers.length > 0){
                  for(int i = 0; i < lManagers.length && lManager == null; i++){
                     lRecording = HandlerRegistry.getInstance().getRecordingDevices()[i].getRecording( lEvent);
                     lManager = (lRecording != null && lRecording.alternative != null) ? HandlerRegistry.getInstance().getRecordingDevices()[i] : lManager;
                  }
               }
            }

            // A recording without a series schedule is left alone.
            if(lRecording != null && lRecording.alternative != null)
            {
               new NpvrDeleteRecordingTask(this, aView, lManager, aTrigger).execute(new RecordingSchedule[] { lRecording.alternative });
            }
         } else if (ItemAction.CREATEREMINDER == type) {//Create Reminder
            // Reminders need a ChannelEvent. A plain Event gets its channel from the current node,
            // or from a lookup that must return exactly one item, and that item must be a Channel.
            Item lItem2 = lBrowsePath.resolveLeaf();
            // Event in channel context or event with a channel reference.
            if((lBrowsePath.getCurrentNode() instanceof Channel && lItem2 instanceof Event) || (lItem2 instanceof Event && ((Event) lItem2).getStartTimeData() != null))
            {
               if(!(lItem2 instanceof ChannelEvent)){
                  Channel lChannel;
                  if(lBrowsePath.getCurrentNode() instanceof Channel){
                     lChannel = (Channel) lBrowsePath.getCurrentNode();
                  }
                  else{
                     ContentReference lContentReference = new ContentReference("" + ((Event) lItem2).getStartTimeData());
                     List lList = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems( lContentReference);
                     lChannel =  (lList.size() == 1 && lList.get(0) instanceof Channel) ? (Channel) lList.get(0) : null;
                  }
                  if (lChannel != null)
                  {
                     lItem2 = new ChannelEvent( ((Event) lItem2), lChannel, 0L);
                  }
               }

               if(lItem2 instanceof ChannelEvent){
                  // The reminder is created, added and logged through the first reminder and
                  // logging interfaces. The log entry carries the reminder id, programme id, name
                  // and a null fourth value.
                  Reminder lReminder = HandlerRegistry.getInstance().getReminderInterfaces()[0].createReminder( ((ChannelEvent) lItem2), 1 * 60, 0);
                  
                  // Add reminder to reminders
                  HandlerRegistry.getInstance().getReminderInterfaces()[0].add(lReminder);
                  HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(aTrigger, "ReminderCreate", new String[]{lReminder.getId(), lReminder.getProgramme().getId(), NetworkUtils.nameOf(lReminder).toString(), null});
               }
            }   
         } else if (ItemAction.DELETEREMINDER == type) {//Delete Reminder
            Item lItem2 = lBrowsePath.resolveLeaf();
            
            // A Reminder leaf is removed directly. An Event leaf is first mapped to its reminder
            // by this manager, and if none exists nothing is removed or logged.
            ReminderManager lManager = HandlerRegistry.getInstance().getReminderInterfaces()[0];
            
            Reminder lReminder = null;
            
            if (lItem2 instanceof Reminder)
            {
               lReminder = (Reminder) lItem2;
            }
            else if (lItem2 instanceof Event)
            {
               lReminder = lManager.getReminder( (Event) lItem2);
            }
            
            if (lReminder != null)
            {
               HandlerRegistry.getInstance().getReminderInterfaces()[0].remove(lReminder);
               HandlerRegistry.getInstance().getLoggingInterfaces()[0].logAction(aTrigger, "ReminderDelete", new String[]{lReminder.getId(), null, null, null});
            }
         } else if (ItemAction.DELETEMESSAGE == type) {
            // Only leaves of the Reminder type in this package are passed to the first message
            // interface. The content package's Reminder type does not match here.
            Item lItem2 = lBrowsePath.resolveLeaf();
            if (lItem2 instanceof com.lormeno.twintv.data.entities.Reminder) {
               HandlerRegistry.getInstance().getMessageInterfaces()[0].deleteMessage( (com.lormeno.twintv.data.entities.Reminder) lItem2);
            }
         } else if (ItemAction.POPUPITEM == type && source == EntityType.EVENT) // POP Up EOS
         {
            // The buttons come from this action's own item field, not from the resolved catalog.
            // Its first and second children must be ActionItems, and they become the positive and
            // negative buttons. The dialog cannot be cancelled, so one of those buttons must close
            // it.
            Item lItem2 = aNavigationContext.resolveLeaf();

            if (lItem2 instanceof Event) {
               // Load the related items
               item.loadChildren();
               List items = item.getFilteredChildren();

               // Show Confirmation dialog
               AlertDialog.Builder lBuilder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
               lBuilder.setMessage(Application.getString( UiString.popupEosDesc));
               lBuilder.setCancelable(false);
               if (items.size() > 0)
               {
                  lBuilder.setPositiveButton (((ActionItem)items.get(0)).getName(), new FirstItemClickListener(this, items, aNavigationContext, aView));
               }
               if (items.size() > 1)
               {
                  lBuilder.setNegativeButton(((ActionItem)items.get(1)).getName(), new SecondItemClickListener(this, items, aNavigationContext, aView));
               }

               lTwinTVPopups = new PopupDialog(lBuilder.create());
               lTwinTVPopups.show(true);
            }
         } else if (ItemAction.POPUPITEM == type && source == EntityType.RECORDING && "RecordingSettingsPopup".equals(getAttribute( null))) {// Set Popup screen recording settings
            Item lItem = aNavigationContext.resolveLeaf();
            if (lItem instanceof Recording) {
               RecordingSettingsPopup lPopup = new RecordingSettingsPopup(AndroidUtility.getCurrentActivity(), (Recording)lItem, RecordingMode.first);
               lPopup.show();
            }
            return;
         } else if (ItemAction.POPUPITEM == type && source == EntityType.CATALOG && "RecordingConflictPopup".equals(getAttribute( null))) {
            Item lItem = aNavigationContext.resolveLeaf();
            
            if (lItem instanceof Catalog)
            {
               List lNonNPVRCatalogs = new ArrayList();
               
               Catalog lConflictCatalog = (Catalog) lItem;
               
               // Filtering is turned off on the conflict catalog, so the dialog lists all of its
               // entries.
               lConflictCatalog.filterEnabled = false;
               lNonNPVRCatalogs.add(lConflictCatalog);
               
               RecordingConflictDialog lDialog = new RecordingConflictDialog(AndroidUtility.getCurrentActivity(), lNonNPVRCatalogs, true);
               lDialog.showWithoutButton( TriggerType.ui, (CharSequence) "RecordingConflict");
            }
            return;
         } else if (ItemAction.POPUPITEM == type && source == EntityType.CHANNEL) // pop up noright on channels
         {
            // On a channel this popup uses the general no-rights text and returns without opening
            // a screen.
            Item lItem2 = aNavigationContext.resolveLeaf();

            if (lItem2 instanceof Channel) {
               showNoRightsPopup(UiString.popupNorightsDescription);
            }
            return;
         } else if (ItemAction.BUYPRODUCT == type) {
            lBrowsePath.resolveLeaf();
            
            // Shows the profile's system message for NM_teaseNoSelfcare. The help button decides
            // the second show flag, and execution then continues to the screen-opening step.
            SystemMessage lMessage = SessionData.getInstance().getProfile().getSystemMessage( NoticeMessage.NM_teaseNoSelfcare);
            PopupDialog lDialog = new PopupDialog(AndroidUtility.getCurrentActivity(), lMessage.getBody(), lMessage.getTitle(), lMessage.getDefaultHelpButton(), false);
            lDialog.show(true, lMessage.getDefaultHelpButton() != null);
         }
         else if(ItemAction.PLAYREMOTE == type){
            // Only the first discovery interface with an active device plays. A ChannelEvent plays
            // its channel URL, a plain Event plays the current node's URL, and anything else plays
            // its content reference as scheme, ":" and path. The method always returns without
            // opening a screen.
            CastDeviceManager[] lCasts = HandlerRegistry.getInstance().getDeviceDiscoveryInterfaces();
            for (int i = 0; i < lCasts.length; i++){
               RemoteDevice lRemoteDevice = lCasts[i].getActiveRemotePlayDevice();
               if(lRemoteDevice != null){
                  if(lBrowsePath.resolveLeaf() instanceof ChannelEvent){
                     lRemoteDevice.play(((ChannelEvent)lBrowsePath.resolveLeaf()).getChannel().getUrl());
                  }
                  else if(lBrowsePath.resolveLeaf() instanceof Event){
                     lRemoteDevice.play(lBrowsePath.getCurrentNode().getUrl());
                  }
                  else{
                     ContentReference lRef = lBrowsePath.resolveLeaf().getContentReference();
                     lRemoteDevice.play(lRef.getScheme()+ ":" + lRef.getPath());
                  }
                  break;
               }
            }
            return;
         }
         
         else if(ItemAction.SHARETWITTER == type){
            // A plain event shared from a context without channel data is given the second part of
            // the path parsed from its channel's URL as start-time data. This change is made on
            // the event object in the path, not on a copy.
            Item lItem2 = lBrowsePath.resolveLeaf();
            //Process Event to Channel event when shared from the home page
            if(lItem2 instanceof Event && !(lItem2 instanceof ChannelEvent)){
               Channel lChannel = null;
               if(lBrowsePath.getCurrentNode() instanceof Channel && (lItem2 instanceof Event)){
                  lChannel = (Channel) lBrowsePath.getCurrentNode();
               }
               else{
                  ContentReference lContentReference = new ContentReference("" + ((Event) lItem2).getStartTimeData());
                  List lList = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems( lContentReference);
                  lChannel =  (lList.size() == 1 && lList.get(0) instanceof Channel) ? (Channel) lList.get(0) : null;
               }
              if(lItem2 instanceof Event && lChannel != null){
                 ((Event) lItem2).setStartTimeData( new ContentReference(lChannel.getUrl()).getPath().getSecond());
              }
            }
            
            ShareManager[] lManagers = HandlerRegistry.getInstance().getShareInterfaces();
            for (int i = 0; i < lManagers.length; i++){
               if(lManagers[i] instanceof TwitterHandler){
                  // Every registered Twitter handler shares the same leaf.
                  lManagers[i].share(lBrowsePath.resolveLeaf());
               }
            }
            return;
         }
         
         else if(ItemAction.SHAREFACEBOOK == type){
            // Does the same as the Twitter branch, but only Facebook handlers share.
            Item lItem2 = lBrowsePath.resolveLeaf();
            //Process Event to Channel event when shared from the home page
            if(lItem2 instanceof Event && !(lItem2 instanceof ChannelEvent)){
               Channel lChannel = null;
               if(lBrowsePath.getCurrentNode() instanceof Channel && (lItem2 instanceof Event)){
                  lChannel = (Channel) lBrowsePath.getCurrentNode();
               }
               else{
                  ContentReference lContentReference = new ContentReference("" + ((Event) lItem2).getStartTimeData());
                  List lList = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems( lContentReference);
                  lChannel =  (lList.size() == 1 && lList.get(0) instanceof Channel) ? (Channel) lList.get(0) : null;
               }
              if(lItem2 instanceof Event && lChannel != null){
                 ((Event) lItem2).setStartTimeData( new ContentReference(lChannel.getUrl()).getPath().getSecond());
              }
            }
            
            ShareManager[] lManagers = HandlerRegistry.getInstance().getShareInterfaces();
            for (int i = 0; i < lManagers.length; i++){
               if(lManagers[i] instanceof FacebookHandler){
                  lManagers[i].share(lBrowsePath.resolveLeaf());
               }
            }
            return;
         }
         
         else if(ItemAction.SHAREOTHER == type){
            // Does the same as the Twitter branch, but every handler of the SocialHandler type
            // shares.
            Item lItem2 = lBrowsePath.resolveLeaf();
            //Process Event to Channel event when shared from the home page
            if(lItem2 instanceof Event && !(lItem2 instanceof ChannelEvent)){
               Channel lChannel = null;
               if(lBrowsePath.getCurrentNode() instanceof Channel && (lItem2 instanceof Event)){
                  lChannel = (Channel) lBrowsePath.getCurrentNode();
               }
               else{
                  ContentReference lContentReference = new ContentReference("" + ((Event) lItem2).getStartTimeData());
                  List lList = HandlerRegistry.getInstance().getContentInterfaces( lContentReference)[0].getItems( lContentReference);
                  lChannel =  (lList.size() == 1 && lList.get(0) instanceof Channel) ? (Channel) lList.get(0) : null;
               }
              if(lItem2 instanceof Event && lChannel != null){
                 ((Event) lItem2).setStartTimeData( new ContentReference(lChannel.getUrl()).getPath().getSecond());
              }
            }
            
            ShareManager[] lManagers = HandlerRegistry.getInstance().getShareInterfaces();
            for (int i = 0; i < lManagers.length; i++){
               if(lManagers[i] instanceof SocialHandler){
                  lManagers[i].share(lBrowsePath.resolveLeaf());
               }
            }
            return;
         }
         else if(ItemAction.SHARE == type){
            // With several share handlers, a menu of each handler's share item is shown. With
            // exactly one, that handler's action runs directly on the prepared path with a null
            // trigger. With none, nothing happens, and every case returns.
            List lItems = new ArrayList();
            ShareManager[] lManagers = HandlerRegistry.getInstance().getShareInterfaces();
            
            if (lManagers.length > 1)
            {
               for (int i = 0; i < lManagers.length; i++)
               {
                  lItems.add(lManagers[i].getShareAction());
               }
               
               ActionMenuDialog lDialog = new ActionMenuDialog(AndroidUtility.getCurrentActivity(), lBrowsePath, lItems);
               lDialog.showAnchoredTo(aView);
               return;
            }
            else if (lManagers.length == 1)
            {
               Action lAction = lManagers[0].getShareAction().getAction();
               lAction.execute(lBrowsePath, null, aView);
            }
            return;
         }
         else if(ItemAction.LIKE == type || ItemAction.DISLIKE == type){
            // Every recommendation interface receives the same like or dislike for the context's
            // leaf. Execution then continues to the screen-opening step.
            RatingManager[] lManagers = HandlerRegistry.getInstance().getRecommendationInterfaces();
            for (RatingManager lManager: lManagers){
               boolean lLike = ItemAction.LIKE == type;
               lManager.rate(aNavigationContext.resolveLeaf(), lLike);
            }
         }

         
         // Every branch that did not return reaches this point, including the recording, reminder,
         // message, rating and popup branches.
         lBrowsePath.setChanged(isClose);

         // A leaf of type MediaItem2 opens in an external application instead of a screen, so no
         // activity of this app is started.
         if (ItemAction.PLAY == type && lBrowsePath.resolveLeaf() instanceof MediaItem2) {
            AndroidUtility.openApplication( (MediaItem2) lBrowsePath.resolveLeaf());
            return;
         }
      }
      
      // Open new screen
      lBrowsePath.setItem(this);
      // The path now carries this action as its item. This lets the opened screen, and the screen
      // choice below, read the action back from the path.
      try { // Open specified screen in new activity with intent extras.
         Item lCurrent;
         Class lClass;
         Intent lIntent;

         // For a catalog leaf, the reference path's first part is read as a type and its second
         // part as an id. Only OPENITEM on an "assetcatalogs" reference can write that id to the
         // persistent "hot.world" setting.
         lCurrent = lBrowsePath.resolveLeaf();
         
         if(lCurrent != null && lCurrent instanceof Catalog) {
            ContentReference lContentReference = lCurrent.getContentReference();
            if(lContentReference !=null && lContentReference.getPath() !=null) {
               String lId = lContentReference.getPath().getSecond();
               String lType = lContentReference.getPath().getFirst();
               if(ItemAction.OPENITEM == type && "assetcatalogs".equals(lType) && lId != null && (lId.equals("") || lId.equals("") || lId.equals("") || lId.equals(""))) {
                  Settings2.setPersistent("hot.world", lId);
               }
            }
            if("".equals(lCurrent.getTitle())){
               ((Catalog)lCurrent).reset();
            }
            
         }

         // The changed flag is set again here because the earlier call only covers paths that went
         // through the type branches.
         lBrowsePath.setChanged(isClose);
         
         Activity lActivity = AndroidUtility.getCurrentActivity();
         ContentCatalog lSection = lBrowsePath.getSection();
         // Without a section there is no screen to open, so only a warning is logged and the path
         // is not stored as a pending action.
         if (lSection == null) {
            Log.w("TWINTV", "Action.execute.OpenPage() the navigation context has no screen");
            return;
         }

         // The root catalog's filtering is turned on only when fFiltering is entitled and the
         // section has a provider.
         if (HandlerRegistry.getInstance().getLicensingInterfaces() != null && HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null && HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled( FeatureName.fFiltering) == EntitlementResult.ok && lBrowsePath.getSection() != null && lBrowsePath.getSection().getProvider() != null && lBrowsePath.getRoot() != null) {
            lBrowsePath.getRoot().filterEnabled = true;
         }
         
         // The logo value is compared with known screen names to pick a class. Both detailed media
         // and detailed event logos open DetailScreen. Any other logo falls back to the section
         // name taken as a class name. Class.forName throws when neither package has that class,
         // and the outer catch turns this into a RuntimeException.
         String lScreenTitle = lBrowsePath.getSection().getName();
         String lScreenLogo = lBrowsePath.getSection().getLogoUrl();
         
         if(lScreenLogo.equals("")){
            lClass = Class.forName("com.lormeno.twintv.application.ChannelOverview");
         }
         else if(lScreenLogo.equals("TPromotionScrn")){
            lClass = Class.forName("com.lormeno.twintv.application2.PromotionScreen");
         }
         else if(lScreenLogo.equals("")){
            lClass = Class.forName("com.lormeno.twintv.application2.MatrixScreen");
            if(((Action)lBrowsePath.getItem()).name.equals("OpenReminders")){
               lClass = Class.forName("com.lormeno.twintv.application.ColumnDetail");
            }
         }
         else if(lScreenLogo.equals("TDetailedMediaScrn")){
            lClass = Class.forName("com.lormeno.twintv.application2.DetailScreen");
         }
         else if(lScreenLogo.equals("THMultiPane")){
            lClass = Class.forName("com.lormeno.twintv.application2.HMultiPane");
         }
         else if(lScreenLogo.equals("")){
            lClass = Class.forName("com.lormeno.twintv.application.EpgOverview");
         }
         else if(lScreenLogo.equals("TDetailedEventScrn")){
            lClass = Class.forName("com.lormeno.twintv.application2.DetailScreen");
         }
         else if(lScreenLogo.equals("TDetailedChannelScrn")){
            lClass = Class.forName("com.lormeno.twintv.application.ColumnDetail");
         }
         else if(lScreenLogo.equals("")){
            lClass = Class.forName("com.lormeno.twintv.application2.NewHomeScreen");
         }
         else if(lScreenLogo.equals("TPlaybackScrn")){
            lClass = Class.forName("com.lormeno.twintv.application.Player");
         }
         else{
            try {
               lClass = Class.forName("com.lormeno.twintv.application." + lScreenTitle);
            } catch (ClassNotFoundException e) { // screens such as HtmlScreen live in application2
               lClass = Class.forName("com.lormeno.twintv.application2." + lScreenTitle);
            }
         }

         // When the current activity is a Player whose screen has changed and the target class is
         // Player or a supertype of it, the new path is also marked as changed.
         if (AndroidUtility.getCurrentActivity() instanceof Player && ((Player)AndroidUtility.getCurrentActivity()).getCurrentScreen().isChanged() && lClass.isAssignableFrom(Player.class) ) {
            lBrowsePath.setChanged(true);
         }

         // The path is not put into the intent. It is stored in a static table under a fresh
         // counter, and only the int "actionCtr" travels in the bundle, so the path object never
         // has to go through the Bundle.
         lIntent = new Intent(lActivity.getApplicationContext(), lClass);
         Bundle lBundle = new Bundle();
         int lActionCtr = TwinTVBaseActivity.nextActionId();
         TwinTVBaseActivity.putPendingAction(lActionCtr, lBrowsePath);
         lBundle.putInt("actionCtr", lActionCtr);
         lIntent.putExtras(lBundle);
         lActivity.startActivity(lIntent);
         
         // The trigger is recorded as the screen-open trigger only after startActivity has been
         // called.
         TwinTVBaseActivity.setScreenOpenTrigger(aTrigger, false);
         
         // overridePendingTransition has to follow startActivity directly to take effect. A
         // RemoteScreen slides out toward the bottom, isCurrent uses the page-close pair, and all
         // other cases use the page-open pair.
         if(lActivity instanceof RemoteScreen){
            lActivity.overridePendingTransition(R.anim.remain_invisible, R.anim.push_bottom_out);
         }
         else if (isCurrent){
            lActivity.overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
         }
         else{
            lActivity.overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
         }
      }
      catch (Exception lException) { // e.g. an invalid screen name
         // Any failure while picking or starting the screen is printed and rethrown unchecked, so
         // it reaches the caller of execute.
         lException.printStackTrace();

         throw new RuntimeException(lException);
      }
   }

   /**
    * Show no rights popup, or a guest login popup for guest households.
    *
    */
   private void showNoRightsPopup( UiString aMessage) {
      // A household counts as guest only when it exists and has a restricted community. Texts and
      // buttons are chosen separately: the no-rights text is used when the profile has a strict
      // NM_noRightsEvent message or when the household is not a guest. A guest with that message
      // present therefore sees no-rights text with the guest reset and dismiss buttons.
      HouseholdManager lHousehold;
      SystemMessage lMessage;
      PopupDialog lPopup;

      lHousehold = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];

      boolean lIsGuest = (lHousehold.getHousehold() != null) && lHousehold.getHousehold().hasRestrictedCommunity();

      if ((SessionData.getInstance().getProfile().getSystemMessageStrict( NoticeMessage.NM_noRightsEvent) != null) || (!lIsGuest)) {
         // Use no rights message
         lMessage = new SystemMessage(Application.getString( UiString.popupNorightsTitle), Application.getString( aMessage), null);
      } else {
         // Use guest message
         lMessage = new SystemMessage(Application.getString( UiString.popupGuestLoginTitle), Application.getString( UiString.popupGuestLoginDesc), null);
      }
      AlertDialog.Builder lBuilder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
      lBuilder.setMessage(lMessage.getBody());
      lBuilder.setCancelable(false);

      // A guest gets a reset-account button and a dismiss button. Anyone else gets one button that
      // cancels the dialog. Both use the guest-login OK label.
      if (lIsGuest) {
         lBuilder.setPositiveButton(Application.getString( UiString.popupGuestLoginOK), new ResetAccountClickListener(this));
         lBuilder.setNegativeButton(Application.getString( UiString.popupGuestLoginCancel), new DismissDialogListener(this));
      } else {
         lBuilder.setPositiveButton(Application.getString( UiString.popupGuestLoginOK), new CancelDialogListener(this));
      }
      if (lMessage.getDefaultHelpButton() != null) {
         lBuilder.setNeutralButton(lMessage.getDefaultHelpButton().getCode(), null);
      }
      // The title is set on the PopupDialog rather than the builder, and the help button decides
      // whether show gets its second flag.
      lPopup = new PopupDialog(lBuilder.create());
      lPopup.setTitle(lMessage.getTitle());
      lPopup.setHelpItem(lMessage.getDefaultHelpButton());
      lPopup.setDefaultIcon();
      lPopup.show(true, (lMessage.getDefaultHelpButton() != null));
   }

   /**
    * Gets the attribute.
    *
    * @param anID the an id
    *
    * @return the attribute
    */
   public final String getAttribute(String anID) {
      // Returns null when no value is stored under anID. The null key is allowed, and execute uses
      // it to read the popup name.
      return (String)attributes.get(anID);
   }

   /**
    * Replaces any earlier value for anID. Copies made with the copy constructor share this map, so
    * they see the change.
    */
   public final void setAttribute(String anID, String aValue) {
      attributes.put(anID, aValue);
   }   
   
   /**
    * Gets the source.
    *
    * @return the source
    */
   public final EntityType getSource() {
      return source;
   }

   /**
    * Gets the target.
    *
    * @return the target
    */
   public final RemoteKey getTarget() {
      return target;
   }

   /**
    * Sets the busy flag for item action.
    * 
    * @param isBusy the new busy
    */
   public final void setBusy(boolean isBusy) {
      // Only stored here; execute does not read it.
      busy = isBusy;
   }

   /**
    * Checks if the action is busy.
    * 
    * @return true, if is busy
    */
   public final boolean isBusy() {
      return busy;
   }

   /**
    * The catalog item to open on the target screen.
    *
    * @return the item
    */
   public final Catalog getItem() {
      // Execute reads the field directly and works on a copy only when it resolves a related-items
      // URL.
      return item;
   }

   /**
    * @param item the item to set
    */
   public final void setItem( Catalog item)
   {
      // When a screen is also set, execute opens this catalog directly and skips every
      // type-specific branch.
      this.item = item;
   }

   /**
    * The screen to open.
    *
    * @return the screen
    */
   public final ContentCatalog getScreen() {
      return screen;
   }

   /**
    * @param screen2 the screen to set
    */
   public final void setScreen( ContentCatalog screen2)
   {
      // A PLAY execution from an APPLICATION source can replace this value with an HtmlScreen
      // catalog.
      this.screen = screen2;
   }

   /** @return the list of required features */
   public final List getItems() {
      // Holds Feature objects. Execute grants the action when any one of them is entitled, and
      // skips the check when the list is null or empty.
      return items;
   }

   public final void setItems(List items3)
   {
      // The list is stored as given, not copied, so later changes to it affect the next
      // entitlement check.
      this.items = items3;
   }
   
   
}
