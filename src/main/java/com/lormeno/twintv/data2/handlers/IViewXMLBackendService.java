/*
 * Builds the app's session data from versioned XML bundles, and later refreshes live-event data
 * for channels it already holds. getEntity reads version markers and picks the bundle file for the
 * device class, density bucket and language. When a version changed, it copies that bundle into a
 * local cache, then pull-parses it with parseOperatorXml into entity objects. Every parsed entity
 * is stored in a map under its "x" attribute. Nested elements are only references into that map,
 * so an entity must be defined earlier in the document than any element that points to it.
 * References that can point forward (actions and screens) are parked in screenActions and resolved
 * once all files are read. setEntity runs afterwards on the session that getEntity returned and
 * swaps in fresh event lists for its channels.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.DeviceUtils;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.AppPlatform;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.CatalogItem;
import com.lormeno.twintv.data.entities.CatalogLink;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ChannelLink;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.EntityType;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.LabelItem;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.PlatformValue;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.RemoteKey;
import com.lormeno.twintv.data.entities.ScheduledEvent;
import com.lormeno.twintv.data.entities.Section;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.data2.content.CatalogEntry;
import com.lormeno.twintv.data2.content.CommunityGroup;
import com.lormeno.twintv.data2.content.DetailedEntry;
import com.lormeno.twintv.data2.content.Feature;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.HandlerEntry;
import com.lormeno.twintv.data2.content.KeyValuePair;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.data2.content.ProductType;
import com.lormeno.twintv.data2.content.Resource;
import com.lormeno.twintv.data2.content.ScreenConfiguration;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.TitleBarStyle;
import com.lormeno.twintv.ui.util.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves as the ValueHolder backed by XML files. getEntity must run before setEntity, because
 * setEntity looks up channels in the session that getEntity fills.
 */
public final class IViewXMLBackendService implements ValueHolder {

	/**
	 * The pattern ends in an RFC 822 zone ('Z'), so start, end and stub timestamps need a signed
	 * four-digit offset such as +0100. This instance is shared by both parsing paths.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * Both static directories are set by getEntity before any parsing. parseOperatorXml reads them
	 * as path prefixes for images, so parsing before getEntity has set them would give null
	 * prefixes.
	 */
	private static String contentDir = null;
	private static String featuresDir = null;

	/**
	 * Deferred references: an ActionItem maps to the "x" of its Action, and an Action maps to the
	 * "x" of its screen. They are kept here because the target may appear later in the same file
	 * or in the second file. getEntity resolves them only after every file has been parsed.
	 */
	private Map screenActions = new HashMap();

	/**
	 * Builds a fresh SessionData with its ApplicationSettings. Either one combined bundle is read
	 * under "iview.web_root", or a content bundle and then an app bundle are read under the two
	 * split roots. After parsing, it wires sub-features, resolves deferred action and screen
	 * references, and applies the feature properties file. IOExceptions from the fallback reads
	 * propagate to the caller.
	 */
	@Override
	public final SessionData getEntity() throws IOException {

		// Start time for the duration written to the startup log at the end.
		long s = System.currentTimeMillis();

		// The "x"-to-entity map is shared by every parseOperatorXml call in this method. In split
		// mode, elements in the app bundle can therefore refer to entities defined in the content
		// bundle.
		Map refs = new HashMap();
		// Maps each live Event to its Channel. Channel elements fill it, and Product elements read
		// it through setProductOnItems to attach products to a channel's events.
		Map channelEvents = new HashMap();

		// A non-null combined root takes precedence. The split pair is used only when both split
		// roots are set. When neither case holds, nothing is parsed and empty lists end up in the
		// session.
		String root = Settings2.getConfig("iview.web_root", null);
		String rootContent = Settings2.getConfig("iview.web_content_root", null);
		String rootApp = Settings2.getConfig("iview.web_app_root", null);

		// The "-1" default makes the first launch count as a version change, unless the version
		// file itself holds "-1".
		String storedVersion = Settings2.getPersistent("lastVersion", "-1");
		String storedVersionContent = Settings2.getPersistent("lastContentVersion", "-1");
		String storedVersionApp = Settings2.getPersistent("lastAppVersion", "-1");
		// readVersion returns null for a null root, so in the split case newVersion is null and
		// only the split versions matter.
		String newVersion = readVersion(root);

		String contentVersion = readVersion(rootContent);
		String appVersion = readVersion(rootApp);

		// With a combined root, content and features share one directory, for example root/7 for
		// version "7". Otherwise each half uses its own root and version.
		if (root != null) {
			contentDir = root + File.separatorChar + newVersion;
			featuresDir = root + File.separatorChar + newVersion;
		} else {
			contentDir = rootContent + File.separatorChar + contentVersion;
			featuresDir = rootApp + File.separatorChar + appVersion;
		}

		// Example: stored "12" and read "13" give true, so the bundle is fetched again. Equal
		// strings reuse the cached copy.
		boolean copyData = !storedVersion.equals(newVersion);
		boolean copyContent = !storedVersionContent.equals(contentVersion);
		boolean copyApp = !storedVersionApp.equals(appVersion);

		ApplicationSettings profile = new ApplicationSettings();
		SessionData operator = new SessionData();
		operator.setProfile(profile);

		InputStream in = null;

		List optionList = new ArrayList();
		ArrayList screens = new ArrayList();
		ArrayList sections = new ArrayList();
		ArrayList communities = new ArrayList();
		ArrayList catalogs = new ArrayList();
		ArrayList channels = new ArrayList();

		// When a web key is present, files are read from the "sxml" folder, and the same flag is
		// passed to openInput as its last argument.
		String postfix = "xml";
		if (NetworkUtils.hasWebKey())
			postfix = "sxml";

		if (root != null) {
			String fileName = null;
			try {
				// Read language.
				String l = loadLanguage(contentDir);
				profile.setLanguage(l);

				// Example: a phone with language "en" yields "xml/out_phone_<bucket>_en.zip",
				// where <bucket> is whatever getClampedDensityBucket returns.
				fileName = postfix + "/out_" + (DisplayUtils.isTablet() ? "tablet" : "phone") + "_" + DisplayUtils.getClampedDensityBucket() + "_" + l + ".zip";

				// The new version is persisted only after copyToCache returns. A failed copy
				// therefore leaves the old version stored, and the next launch copies again.
				if (copyData) {
					copyToCache(contentDir, fileName, "");
					Settings2.setPersistent("lastVersion", newVersion);
				}

				in = NetworkUtils.openInput("file://" + getCacheDir() + File.separator + fileName, true, NetworkUtils.hasWebKey());
				parseOperatorXml(in, operator, profile, refs, channelEvents, optionList, screens, channels, catalogs, sections, communities, null);
				in.close();

			} catch (Exception e) {
				in = NetworkUtils.openInput(contentDir + File.separator + fileName, true, NetworkUtils.hasWebKey());
				parseOperatorXml(in, operator, profile, refs, channelEvents, optionList, screens, channels, catalogs, sections, communities, null);
				in.close();
			}

		} else if (rootContent != null && rootApp != null) {

			String fileName = null;
			try {

				String l = loadLanguage(featuresDir);
				profile.setLanguage(l);

				fileName = postfix + "/out_" + (DisplayUtils.isTablet() ? "tablet" : "phone") + "_" + DisplayUtils.getClampedDensityBucket() + "_" + l + ".zip";
				// A change in either split version copies both bundles and stores both versions,
				// so the two cached halves always come from the same pass.
				if (copyContent || copyApp) {
					copyToCache(contentDir, fileName, "content");
					copyToCache(featuresDir, fileName, "app");
					Settings2.setPersistent("lastContentVersion", contentVersion);
					Settings2.setPersistent("lastAppVersion", appVersion);
				}

				in = NetworkUtils.openInput("file://" + getCacheDir() + File.separator + "content/" + fileName, true, NetworkUtils.hasWebKey());
				parseOperatorXml(in, operator, profile, refs, channelEvents, optionList, screens, channels, catalogs, sections, communities, null);
				in.close();

				in = NetworkUtils.openInput("file://" + getCacheDir() + File.separator + "app/" + fileName, true, NetworkUtils.hasWebKey());
				parseOperatorXml(in, operator, profile, refs, channelEvents, optionList, screens, channels, catalogs, sections, communities, null);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
				in = NetworkUtils.openInput(contentDir + File.separator + fileName, true, NetworkUtils.hasWebKey());
				parseOperatorXml(in, operator, profile, refs, channelEvents, optionList, screens, channels, catalogs, sections, communities, null);
				in.close();
				in = NetworkUtils.openInput(featuresDir + File.separator + fileName, true, NetworkUtils.hasWebKey());
				parseOperatorXml(in, operator, profile, refs, channelEvents, optionList, screens, channels, catalogs, sections, communities, null);
				in.close();
			}

		}

		// The device id is generated once and persisted. Later launches keep the first value.
		String deviceId = Settings2.getPersistent("deviceId", null);
		if (deviceId == null) {
			Settings2.setPersistent("deviceId", DeviceUtils.getUniqueId(AndroidUtility.getCurrentActivity()));
		}

		// The collected lists are handed over as they are: catalogs, channels and communities to
		// the session; categories and screens to the profile.
		operator.setRecent(catalogs);
		operator.setFavorites(channels);
		operator.setItems(communities);

		profile.setLanguageEntries(sections);
		profile.setPendingList(screens);

		// connect features with their sub features:
		for (Iterator it = optionList.iterator(); it.hasNext(); ) {
			Feature option = (Feature) it.next();

			for (Iterator it2 = operator.getOptionList().iterator(); it2.hasNext(); ) {
				Feature effectType = (Feature) it2.next();
				if (effectType.getFeatureName().equals(option.getFeatureName())) {
					effectType.addSubFeature(option);
					break;
				}
			}
		}


		// resolve the referenced actions and screens
		for (Iterator it = screenActions.keySet().iterator(); it.hasNext(); ) {
			Object object = it.next();

			if (object instanceof ActionItem) {
				((ActionItem) object).setAction((Action) refs.get(screenActions.get(object)));
				continue;
			}
			if (object instanceof Action) {
				((Action) object).setScreen((ContentCatalog) refs.get(screenActions.get(object)));
			}
		}

		// Read FeatureTypes from Features file
		optionList = operator.getOptionList();
		InputStream inStream = null;
		try {
			// The file name comes from the license attribute of the Application element. For a
			// feature named N, the keys read are "N.condition" and "N.status". Only the exact
			// status "enabled" switches it on, and a missing key gives false.
			inStream = NetworkUtils.openInput(featuresDir + File.separator + profile.getLicenseFile(), false, false);

			// When openInput yields null, the features keep whatever enabled state they already
			// had.
			if (inStream != null) {
				Properties properties = new Properties();
				properties.load(inStream);

				for (Iterator it = optionList.iterator(); it.hasNext(); ) {
					Feature type = (Feature) it.next();
					type.setCondition(properties.getProperty(type.getFeatureName().name() + ".condition"));

					String enabled = properties.getProperty(type.getFeatureName().name() + ".status");
					type.setEnabled("enabled".equals(enabled));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// no feature support:
			for (Iterator it = optionList.iterator(); it.hasNext(); ) {
				Feature type = (Feature) it.next();
				type.setEnabled(false);
			}
		} finally {
			if (inStream != null)
				inStream.close();
		}

		// The list is stored back on the session after its features have been updated.
		operator.setOptions(optionList);

		Splash.logStartup("  loadOperator() took " + (System.currentTimeMillis() - s));

		return operator;
	}

	/**
	 * Pull-parses one document and handles each start tag by its element name. It creates the
	 * entity, registers it in refs under "x", and for container elements calls collectChildren.
	 * collectChildren consumes everything up to the matching end tag, so nested child elements are
	 * never handled here as definitions. parentScreen is a local copy: setting it only affects
	 * later Screen elements within this call.
	 */
	private void parseOperatorXml(InputStream in, SessionData operator, ApplicationSettings profile, Map refs,
								  Map channelEvents, List optionList, List screens,
								  List channels, List catalogs, List sections, List communities, ContentCatalog parentScreen) throws IOException {
		XmlPullParser p;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			p = factory.newPullParser();

			p.setInput(in, null);

			int type = p.getEventType();
			// A switch with a single START_TAG case. Text, end tags and other events only advance
			// the parser at the bottom of the loop.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
					case XmlPullParser.START_TAG:

						String srcClass = p.getName();
						String id = p.getAttributeValue(null, "id");
						// "x" is the cross-reference key used in refs. "id" is the entity's own
						// identifier passed to its constructor.
						String x = p.getAttributeValue(null, "x");

						// Application tag with Application specific settings
						if (srcClass.equals("Application")) {
							String appName = p.getAttributeValue(null, "name");
							String appType = p.getAttributeValue(null, "applicationType");
							String appLicense = p.getAttributeValue(null, "lormenoModuleLicense");
							boolean anonymousUsageAllowed = Boolean.parseBoolean(p.getAttributeValue(null, "anonymousUsageAllowed"));

							profile.setName(appName);
							profile.setAnonymousUsageAllowed(anonymousUsageAllowed);
							profile.setLicenseFile(appLicense);

							// collectChildren moves the parser to this element's end tag.
							// Attributes must therefore be read before it, as they are above.
							Map children = collectChildren(p, refs);
							profile.setAnonymousCommunities((List) children.get("AnonymousCommunity"));

						} else if (srcClass.equals("UiControl")) {

							String name = p.getAttributeValue(null, "name");
							String title = p.getAttributeValue(null, "title");
							String condition = p.getAttributeValue(null, "condition");
							String ref = p.getAttributeValue(null, "uiControlsActions");

							// The control's Action is not known yet, so the reference string is
							// queued in screenActions and resolved at the end of getEntity.
							ActionItem tag = new ActionItem(id, name, title, condition);

							screenActions.put(tag, ref);
							refs.put(x, tag);

							// Control images use featuresDir as their prefix; catalog content
							// images below use contentDir.
							tag.setImage(parseImage(p, "image", featuresDir));
							tag.setDetails(parseImage(p, "selectedImage", featuresDir));

							Map children = collectChildren(p, refs);
							tag.setFilters((List) children.get("ListValue"));


						}
						// Product element
						else if (srcClass.equals("Product")) {

							String name = p.getAttributeValue(null, "name");
							String title = p.getAttributeValue(null, "title");
							String longDescription = parseLongDescription(p);
							ProductType productKind = ProductType.unknown;
							try{
								if(p.getAttributeValue(null, "productKind") != null){
									// The attribute is lower-cased to match the enum constant. An
									// unmatched value is logged and leaves ProductType.unknown.
									productKind = ProductType.valueOf(p.getAttributeValue(null, "productKind").toLowerCase());
								}
							} catch(Exception e){e.printStackTrace();}


							Product product = new Product(id, name, title, longDescription, productKind);
							refs.put(x, product);
							product.setImage(parseImage(p, "image", contentDir));

							List items = (List) collectChildren(p, refs).get("Item");
							product.setChildren(items);
							// Marks every referenced item, recursing into catalogs, as belonging
							// to this product. Channel events are only found if their Channel
							// element came earlier, because that is when channelEvents is filled.
							setProductOnItems(product, items, channelEvents);

						}
						// Features
						else if (srcClass.equals("Feature")) {

							String name = p.getAttributeValue(null, "name");
							String featureName = p.getAttributeValue(null, "featureType");

							//Parse feature by its type
							try {
								// valueOf is case-sensitive. An unknown feature type is logged and
								// not registered, so later references to it resolve to null and
								// collectChildren drops them.
								Feature feature = new Feature(id, FeatureName.valueOf(featureName));
								optionList.add(feature);
								refs.put(x, feature);
							} catch (IllegalArgumentException e) {
								Log.e("TWINTV", "FeatureType: " + featureName + " for name: " + name + "is not correct or is unknown");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// Action element
						else if (srcClass.equals("Action")) {
							String name = p.getAttributeValue(null, "name");

							RemoteKey key = null;
							try {
								String action = p.getAttributeValue(null, "keyEventCode");
								if (action != null) {
									// Upper-cased to match the RemoteKey constant names. An
									// unknown key is logged and the action gets a null key.
									key = RemoteKey.valueOf(action.toUpperCase());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


							EntityType target = null;
							String hasTarget = p.getAttributeValue(null, "stateType");

							// Only the literal "None" skips the selection state. A missing
							// stateType still reads selectionState.
							if (!"None".equals(hasTarget)) {
								try {
									String action = p.getAttributeValue(null, "selectionState");
									if (action != null) {
										target = EntityType.valueOf(action.toUpperCase());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							ItemAction itemAction = null;
							try {
								String action = p.getAttributeValue(null, "action");
								if (action != null)
									itemAction = ItemAction.valueOf(action.toUpperCase());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Boolean.parseBoolean yields false for a missing or non-"true"
							// attribute, here and in the other flag reads below.
							boolean eventlogging = Boolean.parseBoolean(p.getAttributeValue(null, "log"));
							String uiControlsActions = p.getAttributeValue(null, "actionsScreen");

							Action action = new Action(id, name, key, target, itemAction, eventlogging);

							// The screen reference is deferred like the control reference, because
							// the Screen element may come after this Action.
							screenActions.put(action, uiControlsActions);

							// Optional action parameter
							String actionParam = p.getAttributeValue(null, "actionParam");
							// Example: "a=1;b=2" sets keys a and b, while a plain "news" is stored
							// under a null key. A pair like "a=1=2" or "a=" does not split into
							// exactly two parts and is skipped.
							if (actionParam != null && !actionParam.isEmpty()) {
								// If actionParam uses sign '=' then key-value parameters are used.
								if (actionParam.contains("=")) {
									String[] pairs = actionParam.split(";");

									for (int i = 0; i < pairs.length; i++) {
										String[] keyValue = pairs[i].split("=");

										if (keyValue.length == 2) {
											action.setAttribute(keyValue[0], keyValue[1]);
										}
									}
								} else { // a single value without a key
									action.setAttribute(null, actionParam);
								}
							}

							refs.put(x, action);
							Map children = collectChildren(p, refs);
							action.setItems((List) children.get("Feature"));

							// Only the first resolved Catalog child becomes the action's item. Any
							// further ones are ignored.
							List catalogList = (List) children.get("Catalog");

							if (catalogList != null && catalogList.size() > 0)
								action.setItem((Catalog) catalogList.get(0));

						}
						// Screen element
						else if (srcClass.equals("Screen")) {
							// The screenType attribute is passed as the catalog's title argument,
							// and the name as its search argument.
							String title = p.getAttributeValue(null, "screenType");
							String search = p.getAttributeValue(null, "name");
							ContentCatalog screen = new ContentCatalog(id, search, title);

							refs.put(x, screen);
							// A navigator screen becomes the parent whose action lists later
							// screens in this document inherit.
							if (title.equals("TNavigatorScrn")) {
								parentScreen = screen;
							}


							// Empty defaults. They stay empty unless a matching action is found,
							// which decides inheritance below.
							List optionActions = new ArrayList();
							List menuActions = new ArrayList();
							List okActions = new ArrayList();
							List searchActions = new ArrayList();
							List popupActions = new ArrayList();

							Map children = collectChildren(p, refs);
							List actions = (List) children.get("Action");

							if (actions != null) {
								for (Iterator iterator = actions.iterator(); iterator.hasNext(); ) {
									Action action = (Action) iterator.next();

									// OPTIONS and MENU take the list from the action's Catalog
									// child, and a later action of the same kind replaces it. OK,
									// SEARCH and popup actions accumulate instead.
									if (action.getTarget() == RemoteKey.OPTIONS) {
										optionActions = action.getItem().getFilteredChildren();
									}

									if (action.getTarget() == RemoteKey.MENU) {
										menuActions = action.getItem().getFilteredChildren();
									}

									if (action.getTarget() == RemoteKey.OK) {
										okActions.add(action);
									}

									if (action.getTarget() == RemoteKey.SEARCH) {
										searchActions.add(action);
									}

									if (action.getType() == ItemAction.POPUPITEM) {
										popupActions.add(action);
									}

								}
							}

							List configs = (List) children.get("ScreenConfiguration");
							if (configs != null && configs.size() > 0)
								screen.setProvider((ScreenConfiguration) configs.get(0));

							// A navigator screen keeps exactly its own lists. Any other screen
							// inherits each list from the parent only when its own list is empty.
							// Example: a screen with just one OK action keeps it and takes menu,
							// options, search and popup lists from the navigator.
							if (title.equals("TNavigatorScrn")) {
								screen.setAssets(menuActions);
								screen.setEvents(optionActions);
								screen.setSeries(okActions);
								screen.setChannels(searchActions);
							} else {
								screen.setAssets(menuActions.size() > 0 ? menuActions : parentScreen.getAssets());
								screen.setEvents(optionActions.size() > 0 ? optionActions : parentScreen.getEvents());
								screen.setSeries(okActions.size() > 0 ? okActions : parentScreen.getSeries());
								screen.setChannels(searchActions.size() > 0 ? searchActions : parentScreen.getChannels());
								if (popupActions.size() <= 0)
									popupActions = parentScreen.getTags();
							}
							screen.setTags(popupActions);

							screens.add(screen);
						}
						// ScreenConfiguration element
						else if (srcClass.equals("ScreenConfiguration")) {

							boolean freeDiskSpace = Boolean.parseBoolean(p.getAttributeValue(null, "showFreeDiskSpace"));
							boolean filterIcon = Boolean.parseBoolean(p.getAttributeValue(null, "showFilterIcon"));
							boolean topCategory = Boolean.parseBoolean(p.getAttributeValue(null, "showTopCatalogInHeader"));
							String titlebarStyle = p.getAttributeValue(null, "titleBarStyle");
							// ScreenTitle is the default. valueOf is case-sensitive, and an
							// unknown style is logged and keeps the default.
							TitleBarStyle style = TitleBarStyle.ScreenTitle;
							if (titlebarStyle != null) {
								try {
									style = TitleBarStyle.valueOf(titlebarStyle);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							ScreenConfiguration config = new ScreenConfiguration(id, style, freeDiskSpace, filterIcon, topCategory);

							Map childs = collectChildren(p, refs);

							List filterPopupCatalogs = (List) childs.get("FilterPopupCatalog");
							if (filterPopupCatalogs != null) {
								// Only the first resolved filter popup catalog is used.
								config.setFilterPopupCatalog((Catalog) filterPopupCatalogs.get(0));
							}

							// The configuration is registered after its children are read. A
							// Screen that refers to it must therefore come later in the document.
							refs.put(x, config);

						}
						// Image element
						else if (srcClass.equals("Image")) {

							String title = p.getAttributeValue(null, "title");
							// An "image" attribute wins and uses featuresDir. Otherwise the image
							// is built from contentReference with a null prefix, and focal points
							// default to -1. A non-numeric focal value throws
							// NumberFormatException out of this method.
							Image image = parseImage(p, "image", featuresDir);
							if (image == null) {
								String resolution = p.getAttributeValue(null, "resolution");

								String focalX = p.getAttributeValue(null, "focalX");
								int focalXint = focalX == null ? -1 : Integer.parseInt(focalX);

								String focalY = p.getAttributeValue(null, "focalY");
								int focalYint = focalY == null ? -1 : Integer.parseInt(focalY);

								String contentRef = p.getAttributeValue(null, "contentReference");

								image = new Image(null, contentRef, resolution, focalXint, focalYint);
							}
							refs.put(x, image);

						}
						// Asset element
						else if (srcClass.equals("Asset")) {

							String name = p.getAttributeValue(null, "name");

							String contentRef = p.getAttributeValue(null, "contentReference");
							// The literal text "null" is treated the same as a missing reference.
							if ("null".equals(contentRef))
								contentRef = null;

							String title = p.getAttributeValue(null, "title");
							boolean needsWatchEntitlement = Boolean.parseBoolean(p.getAttributeValue(null, "needsEntitlement"));

							Asset serie = new Asset(id, title, null, needsWatchEntitlement);

							serie.setUrl(contentRef);
							String actors = p.getAttributeValue(null, "actors");
							String directors = p.getAttributeValue(null, "directors");
							String year = p.getAttributeValue(null, "year");
							String country = p.getAttributeValue(null, "countryOfOrigin");
							String longDescription = parseLongDescription(p);

							String durationStr = p.getAttributeValue(null, "duration");
							int duration = durationStr == null ? 5400 : Integer.parseInt(durationStr);

							String rtsp = p.getAttributeValue(null, "url");
							if (rtsp == null)
								rtsp = "http://10.10.12.11/hls/movie4/movie4_multi.m3u8";

							// Year and country are combined into one label. "2001" with "FR" gives
							// "2001, FR", a missing year gives "FR", and neither gives "".
							if (year == null)
								year = "";

							if (country != null) {
								if (year.length() > 0)
									year += ", ";
								year += country;
							}

							serie.setAssetFields(null, actors, directors, longDescription, duration, year, rtsp, 12, null, null, null);

							serie.setImage(parseImage(p, "image", contentDir));

							refs.put(x, serie);
						}
						// Channel element
						else if (srcClass.equals("Channel")) {

							String contentRef = p.getAttributeValue(null, "contentReference");
							String title = p.getAttributeValue(null, "title");
							String longDescription = parseLongDescription(p);

							String name = p.getAttributeValue(null, "name");

							String url = p.getAttributeValue(null, "urlOTT");

							String recordingUrl = p.getAttributeValue(null, "urlCatchupTV");

							boolean ottChannel = Boolean.parseBoolean(p.getAttributeValue(null, "ottChannel"));
							boolean needsWatchEntitlement = Boolean.parseBoolean(p.getAttributeValue(null, "needsWatchEntitlement"));
							boolean catchUpTV = Boolean.parseBoolean(p.getAttributeValue(null, "catchupTVEnabled"));
							boolean timeShiftTV = Boolean.parseBoolean(p.getAttributeValue(null, "restartTVEnabled"));
							boolean recording = Boolean.parseBoolean(p.getAttributeValue(null, "recordingEnabled"));
							boolean radioContent = "Radio".equals(p.getAttributeValue(null, "content"));

							Channel channel = new Channel(id, name, title, url, ottChannel, needsWatchEntitlement, catchUpTV, timeShiftTV, recording, radioContent, longDescription);
							// The content reference goes to setUrl and the catch-up URL to
							// setChannelName, separately from the OTT url passed to the
							// constructor.
							channel.setUrl(contentRef);
							channel.setChannelName(recordingUrl);

							channel.setImage(parseImage(p, "image", contentDir));

							Map children = collectChildren(p, refs);
							List liveEventTags = (List) children.get("Category");

							// The category list is set only when at least one Category resolved.
							if (liveEventTags != null && liveEventTags.size() > 0)
								channel.setExtraList(liveEventTags);

							List parentalRatings = (List) children.get("ParentalRating");
							// Any resolved ParentalRating child excludes the channel. It is not
							// registered in refs or added to the channel list, so its events are
							// not mapped and later references to it are dropped.
							boolean parentalRestrictionExists = false;
							if (parentalRatings != null) {
								for (Iterator iterator = parentalRatings.iterator(); iterator.hasNext(); ) {
									iterator.next();
									parentalRestrictionExists = true;
								}
							}

							if (!parentalRestrictionExists) {

								refs.put(x, channel);

								List events = (List) children.get("LiveEvent");
								channel.setEventList(events);

								if (events != null) {
									for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
										Event event = (Event) iterator.next();
										// Records each event's channel so that a later Product
										// element can attach itself to that channel's event.
										channelEvents.put(event, channel);
									}
								}

								List communityGroups = (List) children.get("Contract");
								// Only the first Contract becomes the channel's asset type.
								// Channel providers fill it later for channels left without one.
								if (communityGroups != null)
									channel.setAssetType(((CommunityGroup) communityGroups.get(0)));

								channels.add(channel);
							}
						}
						// Catalog element
						else if (srcClass.equals("Catalog")) {

							String contentRef = p.getAttributeValue(null, "contentReference");

							String name = p.getAttributeValue(null, "name");
							String title = p.getAttributeValue(null, "title");
							String catalogKind = p.getAttributeValue(null, "catalogType");
							boolean hideIfEmpty = Boolean.parseBoolean(p.getAttributeValue(null, "hideIfEmpty"));
							String messageIfEmpty = p.getAttributeValue(null, "messageIfEmpty");
							boolean expandIntoParent = Boolean.parseBoolean(p.getAttributeValue(null, "expandIntoParentCatalog"));
							String featureTypeString = p.getAttributeValue(null, "featureDependency");
							// FeatureName.none stays unless featureDependency names a constant
							// exactly. Unknown names are logged.
							FeatureName featureType = FeatureName.none;

							//Parse feature by its type
							try{
								if(featureTypeString != null){
									featureType = FeatureName.valueOf(featureTypeString);
								}
							} catch (IllegalArgumentException e) {
								Log.e("TWINTV", "FeatureType: " + "[" + featureTypeString + "]" + " for name: " + "[" + name + "]" + " is not correct or is unknown");
							} catch (Exception e) {
								e.printStackTrace();
							}

							Catalog catalog = new Catalog(id, name, title, catalogKind);
							catalog.setUrl(contentRef);
							// hideIfEmpty is passed unchanged to setVisible, and the empty-catalog
							// message to setContentRef.
							catalog.setVisible(hideIfEmpty);
							catalog.setContentRef(messageIfEmpty);
							catalog.setExpandable(expandIntoParent);
							catalog.setSource(featureType);
							refs.put(x, catalog);

							Map children = collectChildren(p, refs);

							// Targeted catalogs keep their items as targets. Other catalogs keep
							// them as children, with any nulls removed.
							if (catalogKind.equals("TargetedItemsCatalog")) {
								catalog.setTargets((List) children.get("Item"));
							} else {
								List catalogItems = (List) children.get("Item");
								if (catalogItems != null) {
									catalogItems.removeAll(Collections.singleton(null));
									catalog.setChildren(catalogItems);
								}
							}

							// Every Catalog is added to the result list, including ones that are
							// only nested inside other elements.
							catalogs.add(catalog);

						}
						// Community element
						else if (srcClass.equals("Community")) {

							String name = p.getAttributeValue(null, "name");
							String title = p.getAttributeValue(null, "title");
							String language = p.getAttributeValue(null, "defaultLanguage");
							String phone = p.getAttributeValue(null, "phoneSupport");
							boolean anonymousLogin = Boolean.parseBoolean(p.getAttributeValue(null, "anonymous"));
							String anonymousLoginUser = p.getAttributeValue(null, "anonymousUsername");
							String anonymousLoginPassword = p.getAttributeValue(null, "anonymousPassword");

							ProgramInfo community = new ProgramInfo(id, name, title, language, phone);
							// The anonymous flag, user name and password are handed together to
							// setUrlInfo.
							community.setUrlInfo(anonymousLogin, anonymousLoginUser, anonymousLoginPassword);
							refs.put(x, community);
							Map children = collectChildren(p, refs);
							community.setImages((List) children.get("Catalog"));
							if (children.get("Image") != null) {
								List images = (List) children.get("Image");
								for (int i = 0; i < images.size(); i++) {
									Image image = (Image) images.get(i);
									// Each community image gets contentDir as its path, replacing
									// whatever prefix it was created with.
									image.setPath(contentDir);
								}
								community.setTags(images);
							}

							communities.add(community);
						}
						// "Operator" element
						else if (srcClass.equals("Operator")) {
							String name = p.getAttributeValue(null, "name");
							operator.setUserId(name);
						}
						// "Category" element
						else if (srcClass.equals("Category")) {
							String dvbgenre = p.getAttributeValue(null, "dvbGenre");
							String tvagenre = p.getAttributeValue(null, "tvaGenre");
							String title = p.getAttributeValue(null, "title");
							String externalIds = p.getAttributeValue(null, "externalIds");

							List extIds = null;
							if (externalIds != null && externalIds.length() > 0) {
								// Arrays.asList gives a fixed-size list and the parts are not
								// trimmed, so "a, b" yields "a" and " b", unlike splitList.
								extIds = Arrays.asList(externalIds.split(","));
							}

							Section section = new Section(id, dvbgenre, tvagenre, title, extIds);
							refs.put(x, section);
							sections.add(section);
						}
						// Language configuration
						else if (srcClass.equals("ScreenLanguageConfiguration")) {

							// One attribute is read per UiString constant, named after the
							// constant, so array index i matches UiString.values()[i]. Backslashes
							// are stripped: "Don\'t" becomes "Don't".
							String[] uis = new String[UiString.values().length];
							for (int i = 0; i < UiString.values().length; i++) {
								uis[i] = p.getAttributeValue(null, UiString.values()[i].toString());
								if (uis[i] != null)
									uis[i] = uis[i].replace("\\", "");
							}
							profile.setStrings(uis);
						} else if (srcClass.equals("Configuration")) {
							String eventBlockingPollingInterval = p.getAttributeValue(null, "eventBlockingPollingInterval");
							if (eventBlockingPollingInterval != null) {
								// A missing interval is stored as -1. A non-numeric one throws
								// NumberFormatException, which getEntity treats like any other
								// parse failure.
								profile.setEventBlockingPollingInterval(Integer.parseInt(eventBlockingPollingInterval));
							} else {
								profile.setEventBlockingPollingInterval(-1);
							}

							// Parse message polling interval from configuration
							String messagePollingInterval = p.getAttributeValue(null, "messagePollingInterval");
							if (messagePollingInterval != null) {
								// The message polling interval is stored through
								// setSessionTimeout, with -1 when absent.
								profile.setSessionTimeout(Integer.parseInt(messagePollingInterval));
							} else {
								profile.setSessionTimeout(-1);
							}

							String languages = p.getAttributeValue(null, "supportedLanguages");
							// splitList trims each entry and returns an empty list for a missing
							// attribute, so the profile never receives null here.
							profile.setLanguages(splitList(languages, ","));

							String audioLanguages = p.getAttributeValue(null, "settingsAudioLanguages");
							profile.setAudioLanguages(splitList(audioLanguages, ","));

							String subtitleLanguages = p.getAttributeValue(null, "settingsSubtitleLanguages");
							profile.setSubtitleLanguages(splitList(subtitleLanguages, ","));

							boolean hoh = Boolean.parseBoolean(p.getAttributeValue(null, "settingsHoh"));
							String idHoh = p.getAttributeValue(null, "idHoh");

							boolean vi = Boolean.parseBoolean(p.getAttributeValue(null, "settingsVi"));
							String idVi = p.getAttributeValue(null, "idVi");

							profile.setPrimaryAndSecondaryLabels(hoh, idHoh, vi, idVi);

							String defaultLanguage = p.getAttributeValue(null, "defaultLanguage");
							profile.setDefaultLanguage(defaultLanguage);

							boolean channelList = Boolean.parseBoolean(p.getAttributeValue(null, "channelTitlesVisible"));
							profile.setChannelTitlesVisible(channelList);

							boolean eventList = Boolean.parseBoolean(p.getAttributeValue(null, "eventTitlesCapitalized"));
							profile.setEventTitlesCapitalized(eventList);

							String actionMenuTimeoutStr = p.getAttributeValue(null, "actionMenuTimeout");
							int actionMenuTimeout = actionMenuTimeoutStr == null ? -1 : Integer.parseInt(actionMenuTimeoutStr);
							profile.setActionMenuTimeout(actionMenuTimeout);


							// Read IView flags
							boolean enableIViewTransactions = Boolean.parseBoolean(p.getAttributeValue(null, "enableIViewTransaction"));
							boolean enableIViewGeoBlocking = Boolean.parseBoolean(p.getAttributeValue(null, "enableIViewGeoBlocking"));
							boolean enableIViewBookmarks = Boolean.parseBoolean(p.getAttributeValue(null, "enableIViewBookmarks"));
							boolean enableIViewPlaybackSessions = Boolean.parseBoolean(p.getAttributeValue(null, "enableIViewPlaybackSessions"));
							boolean enableIViewLogging = Boolean.parseBoolean(p.getAttributeValue(null, "enableIViewLogging"));

							profile.setIViewTransactionEnabled(enableIViewTransactions);
							profile.setIViewGeoBlockingEnabled(enableIViewGeoBlocking);
							profile.setIViewBookmarksEnabled(enableIViewBookmarks);
							profile.setIViewPlaybackSessionsEnabled(enableIViewPlaybackSessions);
							profile.setIViewLoggingEnabled(enableIViewLogging);

							String authenticateMode = p.getAttributeValue(null, "authenticateMode");
							if (authenticateMode != null)
								profile.setLoginMode(authenticateMode);

							// Read T&C
							boolean termsAndCond = Boolean.parseBoolean(p.getAttributeValue(null, "termsAndCondRequired"));
							boolean diagAndAna = Boolean.parseBoolean(p.getAttributeValue(null, "diagAndAnaRequired"));

							profile.setTermsAndCondRequired(termsAndCond);
							profile.setDiagAndAnaRequired(diagAndAna);

							String cutvRegex = p.getAttributeValue(null, "cutvRegex");
							profile.setCutvRegex(cutvRegex);

							String cutvReplace = p.getAttributeValue(null, "cutvReplace");
							profile.setCutvReplace(cutvReplace);

							//Read VMX
							String vmxurl = p.getAttributeValue(null, "vmxAddress");
							profile.setBootAddress(vmxurl);

							String company = p.getAttributeValue(null, "vmxCompany");
							profile.setCompanyName(company);

							String mqttUrl = p.getAttributeValue(null, "mqttUrl");
							profile.setMqttHost(mqttUrl);

							String mqttPort = p.getAttributeValue(null, "mqttPort");
							profile.setMqttPort(mqttPort);

							// host time check: offset in seconds between local time and the EPG date stub
							try {
								// The offset in seconds between now and the stub is rounded.
								// Example: 90,500 ms after the stub gives 90.5, which rounds to
								// 91. A stub that fails to parse is logged and leaves the value
								// untouched.
								String dateStub = p.getAttributeValue(null, "epgDateStub");
								if (dateStub != null && dateStub.length() > 0) {
									Date tc = dateFormat.parse(dateStub);
									profile.setLastSync(Math.round((System.currentTimeMillis() - tc.getTime()) / 1000.0));
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}

							String daysBack = p.getAttributeValue(null, "epgDaysPast");
							// A missing day or minute limit becomes Integer.MAX_VALUE, meaning no
							// limit is configured.
							int dbi = daysBack == null ? Integer.MAX_VALUE : Integer.parseInt(daysBack);
							profile.setEpgPastDays(dbi);

							String daysForward = p.getAttributeValue(null, "epgDaysFuture");
							int dfi = daysForward == null ? Integer.MAX_VALUE : Integer.parseInt(daysForward);
							profile.setEpgFutureDays(dfi);

							String mwPast = p.getAttributeValue(null, "epgMinutesCutvPast");
							int mwp = mwPast == null ? Integer.MAX_VALUE : Integer.parseInt(mwPast);
							profile.setCutvMinutesPast(mwp);

							boolean showEmptyCategoryContent = Boolean.parseBoolean(p.getAttributeValue(null, "showCategoryValueIfNoMatch"));
							profile.setShowCategoryValueIfNoMatch(showEmptyCategoryContent);

							Map children = collectChildren(p, refs);

							// Each reference slot below takes only the first resolved child of
							// that name.
							List routedScreenList = (List) children.get("StartScreen");
							if (routedScreenList != null)
								profile.setMainMenu(((ContentCatalog) routedScreenList.get(0)));

							List routedCatalogList = (List) children.get("StartCatalog");
							if (routedCatalogList != null)
								profile.setRootItem(((Catalog) routedCatalogList.get(0)));

							List opServices = ((List) children.get("OperatorServiceLists"));
							if (opServices != null)
								profile.setSecondaryService((Catalog) opServices.get(0));

							List searchResults = ((List) children.get("SearchResultsScreen"));
							if (searchResults != null)
								profile.setSearchResultsScreen((ContentCatalog) searchResults.get(0));

							List appstores = ((List) children.get("AppStore"));
							if (appstores != null)
								profile.setPrimaryService((Catalog) appstores.get(0));

							List vods = ((List) children.get("VODCatalog"));
							if (vods != null)
								profile.setTertiaryService((Catalog) vods.get(0));

							List searchAction = ((List) children.get("SearchResultsAction"));
							if (searchAction != null)
								profile.setSearchResultsAction((Action) searchAction.get(0));

							List openHelp = ((List) children.get("OpenHelpAction"));
							if (openHelp != null)
								profile.setOpenHelpAction((Action) openHelp.get(0));

							List filterPopupCatalog = (List) children.get("FilterPopupCatalog");
							if (filterPopupCatalog != null)
								profile.setFallbackService((Catalog) filterPopupCatalog.get(0));

							List ageRatingList = ((List) children.get("ageRatingList"));
							if (ageRatingList != null)
								profile.setAgeRatingList((ActionItem) ageRatingList.get(0));


						}
						// LiveEvent element
						else if (srcClass.equals("LiveEvent")) {

							try {
								String name = p.getAttributeValue(null, "name");

								boolean allowed = Boolean.parseBoolean(p.getAttributeValue(null, "needsWatchEntitlement"));
								// Only events flagged as needing a watch entitlement are created.
								// Others are never registered, so references to them resolve to
								// null and are dropped.
								if (allowed) {
									String start = p.getAttributeValue(null, "start");
									String end = p.getAttributeValue(null, "end");

									Date startDate = dateFormat.parse(start);
									Date endDate = dateFormat.parse(end);

									// The parsed dates are carried over to
									// android.text.format.Time through their millisecond values.
									Time t1 = new Time();
									t1.set(startDate.getTime());
									Time t2 = new Time();
									t2.set(endDate.getTime());

									Event event = new Event(id, name, t1, t2);
									refs.put(x, event);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// Promotion element
						else if (srcClass.equals("Promotion")) {

							String name = p.getAttributeValue(null, "name");
							String title = p.getAttributeValue(null, "title");
							String description = parseLongDescription(p);
							Image image = parseImage(p, "image", contentDir);

							Map children = collectChildren(p, refs);
							// Null entries are removed so that the first real item decides the
							// kind of promotion.
							List ptItems = (List) children.get("Item");
							if (ptItems != null)
								ptItems.removeAll(Collections.singleton(null));

							if (ptItems != null && ptItems.size() > 0) {
								MediaItem promoted = (MediaItem) ptItems.get(0);

								MediaItem tag = null;
								// The wrapper is chosen by the promoted item's class, in this
								// order. Channel and catalog links get no image. If no branch
								// matches, null is registered and references to the promotion are
								// dropped.
								if (promoted instanceof MediaItem2) {
									tag = new CatalogItem(name, title, description, image, (MediaItem2) promoted);
								} else if (promoted instanceof Asset) {
									tag = new AssetItem(name, title, description, image, (Asset) promoted);
								} else if (promoted instanceof Channel) {
									tag = new ChannelLink(name, title, description, null, (Channel) promoted);
								} else if (promoted instanceof Catalog) {
									tag = new CatalogLink(name, title, description, null, (Catalog) promoted);
								} else if (promoted instanceof Event) {
									tag = new ScheduledEvent(name, title, description, image, (Event) promoted);
								}

								refs.put(x, tag);
							} else {
								// A promotion without items becomes a plain label that carries the
								// description as subtitle.
								LabelItem tag = new LabelItem(id, name, title);
								tag.setSubtitle(description);
								tag.setImage(image);
								refs.put(x, tag);
							}
						}
						// App element
						else if (srcClass.equals("App")) {
							String name = p.getAttributeValue(null, "name");
							String title = p.getAttributeValue(null, "title");
							String longDescription = parseLongDescription(p);
							boolean needsWatchEntitlement = Boolean.parseBoolean(p.getAttributeValue(null, "needsEntitlement"));

							Image image = parseImage(p, "image", contentDir);

							Map children = collectChildren(p, refs);

							List implList = (List) children.get("AppImplementation");

							//Filter just ANDROID and HTML
							if (implList != null) {
								// Only Android and HTML implementations are kept. If none remain,
								// the App is not registered and references to it resolve to null.
								for (Iterator iterator = implList.iterator(); iterator.hasNext(); ) {
									PlatformValue platformValue = (PlatformValue) iterator.next();
									if (AppPlatform.Android != platformValue.getPlatform() && AppPlatform.HTML != platformValue.getPlatform()) {
										iterator.remove();
									}
								}

								if (implList.size() > 0) {
									MediaItem2 item = new MediaItem2(id, name, title, longDescription, needsWatchEntitlement);
									item.setItems(implList);
									item.setImage(image);

									refs.put(x, item);

									List appStores = (List) children.get("Contract");
									if (appStores != null)
										item.setDetails((CommunityGroup) appStores.get(0));

									List categories = (List) children.get("Category");
									if (categories != null && categories.size() > 0)
										item.setGroups(categories);
								}

							}
						}
						// AppImplementation element
						else if (srcClass.equals("AppImplementation")) {
							String appImplementationType = p.getAttributeValue(null, "appImplementationType");
							String url = p.getAttributeValue(null, "url");
							try {
								// If PlatformValue rejects the type or url, the exception is
								// logged and nothing is registered under this "x".
								PlatformValue platformValue = new PlatformValue(url, appImplementationType);
								refs.put(x, platformValue);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Contract element
						else if (srcClass.equals("Contract")) {

							String name = p.getAttributeValue(null, "name");

							CommunityGroup communityGroup = new CommunityGroup(id, name);
							refs.put(x, communityGroup);

							Map children = collectChildren(p, refs);
							communityGroup.setAllowedCommunities((List) children.get("AllowedCommunity"));
							communityGroup.setBlockedCommunities((List) children.get("BlockedCommunity"));
						}
						// AssetProvider element
						else if (srcClass.equals("AssetProvider")) {
							String name = p.getAttributeValue(null, "name");

							HandlerEntry handler = new HandlerEntry(id, name);
							refs.put(x, handler);

							Map children = collectChildren(p, refs);
							List handlerGroups = (List) children.get("MainContract");

							// The main contract is the default contract. Other contracts are keyed
							// by id, and a later contract with the same id replaces the earlier
							// one.
							if (handlerGroups != null) {
								handler.setHandler((CommunityGroup) handlerGroups.get(0));
							}

							List groups = (List) children.get("Contract");
							Map groupMap = new HashMap();
							if (groups != null) {
								for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
									CommunityGroup group = (CommunityGroup) iterator.next();
									groupMap.put(group.getId(), group);
								}
								handler.setAttributes(groupMap);
							}

							// The provider is added to the session even when it has no contracts.
							operator.addDevice(handler);

							List assets = (List) children.get("Asset");

							if (assets != null) {
								for (Iterator iterator = assets.iterator(); iterator.hasNext(); ) {
									Asset asset = (Asset) iterator.next();
									// Assets without their own contract inherit the provider's
									// main contract, which is null when no MainContract resolved.
									if (asset.getAssetType() == null)
										asset.setAssetType(handler.getHandler());
								}
							}
						}
						// AppProvider element
						else if (srcClass.equals("AppProvider")) {
							String name = p.getAttributeValue(null, "name");

							CatalogEntry product = new CatalogEntry(id, name);
							refs.put(x, product);

							Map children = collectChildren(p, refs);
							List productGroups = (List) children.get("MainContract");

							if (productGroups != null) {
								product.setItem((CommunityGroup) productGroups.get(0));
							}

							List groups = (List) children.get("Contract");
							Map groupsMap = new HashMap();
							if (groups != null) {
								for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
									CommunityGroup group = (CommunityGroup) iterator.next();
									groupsMap.put(group.getId(), group);
								}
								product.setParameters(groupsMap);
							}

							operator.addProduct(product);

							List appStores = (List) children.get("App");

							if (appStores != null) {
								for (Iterator iterator = appStores.iterator(); iterator.hasNext(); ) {
									MediaItem2 app = (MediaItem2) iterator.next();
									// Apps that already have a contract keep it. Others take the
									// provider's main contract.
									if (app != null && app.getDetails() == null)
										app.setDetails(product.getItem());

								}
							}
						}
						// ChannelProvider element
						else if (srcClass.equals("ChannelProvider")) {

							String name = p.getAttributeValue(null, "name");

							DetailedEntry service = new DetailedEntry(id, name);
							refs.put(x, service);

							Map children = collectChildren(p, refs);
							List serviceGroups = (List) children.get("MainContract");

							if (serviceGroups != null) {
								service.setHandler((CommunityGroup) serviceGroups.get(0));
							}

							List groups = (List) children.get("Contract");
							Map groupMap = new HashMap();
							if (groups != null) {
								for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
									CommunityGroup group = (CommunityGroup) iterator.next();
									groupMap.put(group.getId(), group);
								}
							}
							// Unlike the asset and app providers, the contract map is always set
							// here, empty when no Contract resolved.
							service.setAttributes(groupMap);

							operator.addService(service);

							List channelRefs = (List) children.get("Channel");
							if (channelRefs != null) {
								for (Iterator iterator = channelRefs.iterator(); iterator.hasNext(); ) {
									Channel channel = (Channel) iterator.next();
									// Channels keep a contract set by their own Contract child and
									// inherit the provider's main contract otherwise.
									if (channel.getAssetType() == null)
										channel.setAssetType(service.getHandler());
								}
							}

						}
						// "SystemMessage" element
						else if (srcClass.equals("SystemMessage")) {
							String title = p.getAttributeValue(null, "title");
							String text = p.getAttributeValue(null, "description");
							String externalIds = p.getAttributeValue(null, "externalIds");

							List extIds = null;
							SystemMessage msg = null;
							// A system message is created and added only when externalIds is
							// non-empty. Without it, the HelpItem child is read but discarded.
							if (externalIds != null && externalIds.length() > 0) {
								extIds = Arrays.asList(externalIds.split(","));
								msg = new SystemMessage(title, text, extIds);
								profile.addSystemMessage(msg);
							}

							Map children = collectChildren(p, refs);
							List childs = (List) children.get("HelpItem");
							if (childs != null && msg != null)
								msg.setHelpButton( ((ProductGroup) childs.get(0)) );
						}
						// ParentalRating element
						else if (srcClass.equals("ParentalRating")) {
							String ageControlLabel = p.getAttributeValue(null, "name");
							String ageControlLabelValue = p.getAttributeValue(null, "ranking");
							// A missing ranking defaults to 18. A non-numeric ranking throws
							// NumberFormatException.
							KeyValuePair tag = new KeyValuePair(id, ageControlLabel, (ageControlLabelValue == null
									? 18 : Integer.parseInt(ageControlLabelValue)));
							refs.put(x, tag);
						}
						// HelpItem element
						else if (srcClass.equals("HelpItem")) {

							String title = p.getAttributeValue(null, "title");
							String text = parseLongDescription(p);
							String contentString = p.getAttributeValue(null, "contentReference");

							ProductGroup group = new ProductGroup(id, title);
							group.setText(text);
							// The button code is the localized help string, looked up when this
							// element is parsed.
							group.setCode(Application.getString(UiString.systemMessageHelp));

							if (contentString != null && contentString.length() > 0)
								group.setData(contentString.getBytes());

							Map children = collectChildren(p, refs);
							List childs = (List) children.get("Image");
							if (childs != null)
								group.setProducts(childs);

							refs.put(x, group);
						} else if (srcClass.equals("ListValue")) {
							String text = p.getAttributeValue(null, "title");
							String value = p.getAttributeValue(null, "value");

							Resource ds = new Resource(id, text, value);
							refs.put(x, ds);

						} else if (!srcClass.equals("License") && !srcClass.equals("Asset") && !srcClass.equals("TwinTV") && !srcClass.equals("TwinTV-Operator")) {
							new RuntimeException("Unsupported class:" + srcClass)
									.printStackTrace();
						}

				}

				// Advances to the next event, including after a collectChildren call has already
				// moved the parser to the element's end tag.
				type = p.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the languages file and returns the language to use, lower-cased. A supported stored
	 * preference comes first, then a supported default, then the first supported entry. Example:
	 * supported "de, fr", stored "en" and default "fr" give "fr". At least one supported language
	 * is required for the last fallback.
	 */
	private static String loadLanguage(String contentDir) throws IOException, XmlPullParserException {

		long startTime = System.currentTimeMillis();

		XmlPullParser p;

		String postfix = "xml";
		if (NetworkUtils.hasWebKey())
			postfix = "sxml";

		// The file always lives in the xml or sxml folder under the given directory. It is read
		// directly, not from the cache.
		InputStream in = NetworkUtils.openInput(contentDir + File.separator + postfix + "/out_languages.xml", false, NetworkUtils.hasWebKey());

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		p = factory.newPullParser();


		p.setInput(in, null);

		String language = null;
		int type = p.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
				case XmlPullParser.START_TAG:
					String srcClass = p.getName();

					// Languages element
					if (srcClass.equals("TwinTV-languages")) {

						String defaultLanguage = p.getAttributeValue(null, "defaultLanguage");
						String languages = p.getAttributeValue(null, "supportedLanguages");

						List supportedLangs = splitList(languages, ",");

						language = Settings2.getPersistent("language", null);

						if (language == null || !supportedLangs.contains(language)) {
							if (defaultLanguage != null && supportedLangs.contains(defaultLanguage)) {
								language = defaultLanguage;
							} else {
								language = (String) supportedLangs.get(0);
							}
						}
					}

			}
			type = p.next();
		}

		in.close();

		Splash.logStartup("  loadLanguage() took " + (System.currentTimeMillis() - startTime));
		// Example: a stored "EN" comes back as "en", which keeps bundle file names lower-case.
		return language.toLowerCase();
	}

	/**
	 * Walks through nested catalogs: "TargetedItemsCatalog" uses getTargets, others use getChildren.
	 * The type tests are not exclusive, so an item matching several types is handled for each. An
	 * Event needs its Channel in channelEvents.
	 */
	private void setProductOnItems(Product product, List items,
								   Map channelEvents) {

		if (items != null) {
			for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
				Item item = (Item) iterator.next();
				if (item instanceof Catalog) {
					Catalog catalog = (Catalog) item;
					if ("TargetedItemsCatalog".equals(catalog.getCatalogType())) {
						setProductOnItems(product, catalog.getTargets(), channelEvents);
					} else {
						setProductOnItems(product, catalog.getChildren(), channelEvents);
					}
				}

				if (item instanceof Channel) {
					Channel channel = (Channel) item;
					channel.addItem(product);
				}
				if (item instanceof Event) {
					Event event = (Event) item;
					// An event is linked only if a Channel element registered it earlier in the
					// same parse. Otherwise this product is not recorded for it.
					Channel channel = (Channel) channelEvents.get(event);
					if (channel != null)
						channel.addEvent(event, product);
				}
				if (item instanceof Asset) {
					Asset asset = (Asset) item;
					asset.addItem(product);
				}
				if (item instanceof Feature) {
					Feature feature = (Feature) item;
					feature.addProduct(product);
				}
				if (item instanceof MediaItem2) {
					MediaItem2 mediaItem = (MediaItem2) item;
					mediaItem.addResource(product);
				}
			}
		}
	}

	/**
	 * Builds a map from each Event to the list of products that reach it, directly or through
	 * nested catalogs. Example: an event listed under two products ends with a list of both.
	 * setEntity passes its eventProducts map here.
	 */
	private void mapEventsToProducts(Product product, List items, Map channelEvents) {
		if (items != null) {
			for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
				Item item = (Item) iterator.next();
				if (item instanceof Catalog) {
					Catalog catalog = (Catalog) item;
					if (catalog.getCatalogType().equals("TargetedItemsCatalog")) {
						mapEventsToProducts(product, catalog.getTargets(), channelEvents);
					} else {
						mapEventsToProducts(product, catalog.getChildren(), channelEvents);
					}
				}
				if (item instanceof Event) {
					Event event = (Event) item;
					// The list is created on the first product for an event and appended to
					// afterwards, so duplicates are kept if a product reaches an event twice.
					List products = (List) channelEvents.get(event);
					if (products == null) {
						products = new ArrayList();
						channelEvents.put(event, products);
					}
					products.add(product);
				}
			}
		}
	}

	/**
	 * Rereads live events from the root "iview.web_liveevents" and attaches fresh event lists and
	 * their products to the channels already in the session. It returns at once if that root is
	 * not configured. Every failure is caught and logged, so callers never see an exception.
	 */
	@Override
	public final void setEntity(SessionData operator) {

		long s = System.currentTimeMillis();

		XmlPullParser p;
		try {


			String root = Settings2.getConfig("iview.web_liveevents", null);
			if(root == null)
				return;
			String storedVersion = Settings2.getPersistent("lastVersionLiveEvents", "-1");
			String newVersion = readVersion(root);
			boolean copyData = !storedVersion.equals(newVersion);
			String contentDir = root + File.separatorChar + newVersion + File.separatorChar;

			Map refs = new HashMap();
			// In this method the map goes from Channel to its list of events, the reverse of the
			// map used in getEntity.
			Map channelEvents = new HashMap();
			// Event-to-products lists, filled by mapEventsToProducts for each Product element.
			Map eventProducts = new HashMap();

			String postfix = "xml";
			if (NetworkUtils.hasWebKey())
				postfix = "sxml";

			// The live-event file is read directly from the versioned remote directory. No cache
			// copy is made.
			InputStream in = NetworkUtils.openInput(contentDir + File.separator + postfix + "/out_liveevents.xml", false, NetworkUtils.hasWebKey());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			p = factory.newPullParser();

			p.setInput(in, null);
			int type = p.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
					case XmlPullParser.START_TAG:

						String srcClass = p.getName();
						String id = p.getAttributeValue(null, "id");
						String x = p.getAttributeValue(null, "x");

						// LiveEvent element
						if (srcClass.equals("LiveEvent")) {

							try {
								String name = p.getAttributeValue(null, "name");

								boolean allowed = Boolean.parseBoolean(p.getAttributeValue(null, "needsWatchEntitlement"));
								if (allowed) {
									String start = p.getAttributeValue(null, "start");
									String end = p.getAttributeValue(null, "end");


									Date startDate = dateFormat.parse(start);
									Date endDate = dateFormat.parse(end);

									Time t1 = new Time();
									t1.set(startDate.getTime());
									Time t2 = new Time();
									t2.set(endDate.getTime());

									Event event = new Event(id, name, t1, t2);
									refs.put(x, event);
								}


							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						if (srcClass.equals("Channel")) {

							//Cache channel Events
							Channel channel = null;
							// The channel is looked up by id among the session's channel list. A
							// Channel here only collects events; it is neither created nor
							// registered in refs.
							List channels = operator.getFavorites();
							for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
								Channel currentChannel = (Channel) iterator.next();
								if (currentChannel.getId().equals(id)) {
									channel = currentChannel;
									break;
								}
							}

							Map children = collectChildren(p, refs);
							List events = (List) children.get("LiveEvent");

							// Channels not in the session, or without resolved events, are
							// skipped.
							if (events != null && channel != null)
								channelEvents.put(channel, events);

						}

						if (srcClass.equals("Catalog")) {

							//Catalog
							String name = p.getAttributeValue(null, "name");
							String catalogKind = p.getAttributeValue(null, "catalogType");
							boolean hideIfEmpty = Boolean.parseBoolean(p.getAttributeValue(null, "catalogType"));
							Catalog catalog = new Catalog(id, name, "", catalogKind);
							catalog.setVisible(hideIfEmpty);
							refs.put(x, catalog);
							Map children = collectChildren(p, refs);
							if ("TargetedItemsCatalog".equals(catalogKind)) {
								catalog.setTargets((List) children.get("Item"));
							} else {
								List items = (List) children.get("Item");
								if (items != null)
									catalog.setChildren(items);
							}
						}

						//Product
						if (srcClass.equals("Product")) {

							String name = p.getAttributeValue(null, "name");
							String title = p.getAttributeValue(null, "title");
							String longDescription = parseLongDescription(p);

							ProductType productKind = ProductType.unknown;
							try{
								if(p.getAttributeValue(null, "productKind") != null){
									productKind = ProductType.valueOf(p.getAttributeValue(null, "productKind").toLowerCase());
								}
							} catch(Exception e){e.printStackTrace();}

							Product product = new Product(id, name, title, longDescription, productKind);
							refs.put(x, product);

							List items = (List) collectChildren(p, refs).get("Item");
							product.setChildren(items);
							// Products here only feed the event-to-product map, not channels or
							// assets as in getEntity.
							mapEventsToProducts(product, items, eventProducts);

						}

				}


				type = p.next();

			}

			in.close();

			//Pair events with products
			for (Iterator it = operator.getFavorites().iterator(); it.hasNext(); ) {
				Channel channel = (Channel) it.next();
				synchronized (channel) {
					List events = (List) channelEvents.get(channel);
					if (events == null)
						continue;
					channel.setEventList(events);
					if (events != null) {
						for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
							Event event = (Event) iterator.next();
							// Old product links for the event are cleared before the new ones are
							// added, so products do not pile up across reloads.
							channel.clearEvents(event);
							List products = (List) eventProducts.get(event);
							if (products != null) {
								for (Iterator iterator2 = products.iterator(); iterator2.hasNext(); ) {
									Product product = (Product) iterator2.next();
									channel.addEvent(event, product);
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		Splash.logStartup("  loadLiveEvents() took " + (System.currentTimeMillis() - s));
	}

	/**
	 * Reads at most the first 20 bytes of version.txt under root, decoded with the platform
	 * charset. The bytes are used as they are, without trimming, both in comparisons and in
	 * directory names. A null root returns null.
	 */
	public static String readVersion(String root) throws IOException {

		String version = null;
		if (root != null) {

			InputStream in = NetworkUtils.openStream(root + File.separator + "version.txt");

			byte[] tmp = new byte[20];

			int i = 0;
			int c;
			while(i < tmp.length && (c = in.read() ) != -1) {

				tmp[i] = (byte) c;
				i++;
			}

			version = new String(tmp, 0, i);
		}

		return version;
	}

// Next methods are private and used for entity parsing from the XML.

	// Collects the referenced children of the current element by tag name, until its end tag
	private static Map collectChildren(XmlPullParser pp, Map refs) throws IOException, XmlPullParserException {
		Map tags = new HashMap();

		int type;
		String name = pp.getName();
		do {
			type = pp.next();
			String childName = pp.getName();
			if (type == XmlPullParser.START_TAG) {
				Object tag = refs.get(pp.getAttributeValue(null, "x"));
				List tagList = (List) tags.get(childName);
				if (tagList == null) {
					tagList = new ArrayList();
					tags.put(childName, tagList);
				}
				tagList.add(tag);
			}
			// The stop test compares names only, so a nested element with the container's own name
			// would end collection at its end tag.
			if (type == XmlPullParser.END_TAG && name.equalsIgnoreCase(childName))
				break;
		} while (true);

		// remove null values from the collections
		for (Iterator it = tags.values().iterator(); it.hasNext(); ) {
			List list = (List) it.next();
			for (Iterator it2 = list.iterator(); it2.hasNext(); ) {
				Object object = it2.next();
				if (object == null)
					it2.remove();
			}
		}

		return tags;
	}

	// Parse image from parameters
	private static Image parseImage(XmlPullParser p, String name, String prefix) {
		Image image = null;
		String ref = p.getAttributeValue(null, name);
		if (ref != null) {
			String focalX = p.getAttributeValue(null, name + "FocalX");
			String focalY = p.getAttributeValue(null, name + "FocalY");
			int focalXint = focalX == null ? -1 : Integer.parseInt(focalX);
			int focalYint = focalY == null ? -1 : Integer.parseInt(focalY);
			image = new Image(prefix, ref, null, focalXint, focalYint);
		}
		return image;
	}

	// Parse long description from the XML parameters
	private static String parseLongDescription(XmlPullParser p) {
		// Read long description from XML
		String longDescription = p.getAttributeValue(null, "longDescription");
		if (longDescription != null) {
			// Replace "/%/" by "\n"
			longDescription = longDescription.replace("/%/", "\n");
		}
		return longDescription;
	}

	// Split string to List
	private static List splitList(String str, String sep) {
		List list = new ArrayList();
		if (str != null && str.length() > 0) {
			StringTokenizer tokenizer = new StringTokenizer(str, sep);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				list.add(token.trim());
			}
		}
		return list;
	}

	/**
	 * Copies src/localPath to the cache folder at subFolder/localPath, creating parent directories
	 * first. Any failure is rethrown as an IOException carrying only the original message, which
	 * sends getEntity to its remote fallback. Both streams are closed on every path, and close
	 * errors are ignored.
	 */
	private static void copyToCache(final String src, String localPath, String subFolder) throws IOException {

		InputStream in = null;
		FileOutputStream fos = null;
		try {
			File target = new File(getCacheDir() + File.separator + subFolder + File.separator + localPath);
			target.getParentFile().mkdirs();

			in = NetworkUtils.openInput(src + File.separator + localPath, false, false);
			fos = new FileOutputStream(target);

			byte[] buffer = new byte[1024];
			int nofBytes;
			// Copies in 1 KB chunks until read reports end of stream.
			while ((nofBytes = in.read(buffer)) > 0) {
				fos.write(buffer, 0, nofBytes);
			}

		} catch (Throwable e) {
			new File(getCacheDir() + File.separator + localPath).delete();

			throw new IOException(e.getMessage());

		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e1) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e1) {
				}
		}
	}

	/**
	 * Uses the external cache directory, extended with the package name and "cache", while
	 * external storage is mounted. Otherwise it uses the internal cache directory with a trailing
	 * separator. It needs a current activity as its Context, and throws IOException if the
	 * internal cache directory is null.
	 */
	private static String getCacheDir() throws IOException{

		Context context = AndroidUtility.getCurrentActivity();

		String cacheDir = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir().getAbsolutePath() + File.separator + context.getPackageName() + File.separator + "cache";
		} else {
			File c = context.getCacheDir();
			if(c == null)
				throw new IOException("no local cache?");
			cacheDir = c.getAbsolutePath() + File.separator;
		}

		return cacheDir;
	}
}
