/*
 * Holds the application-wide settings, feature flags and system messages, filled mostly through
 * setters and read back through getters, several of which have names that differ from their
 * setters. Many getters fall back to Settings2.getConfig while a field still holds its unset
 * marker (null, or Integer.MAX_VALUE for the ints) and then store the config value, so the config
 * is consulted only while a field is unset. The EPG day getters share epgPastDays and
 * epgFutureDays and always fill both together. System messages are kept in a map under each of
 * their keys, looked up by key prefix with fixed fallbacks, and handed out as new SystemMessage
 * objects whose body variables are resolved through MessageVariableResolver.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.handlers.ErrorCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ApplicationSettings extends Application {

    private Catalog       primaryService;
    private Catalog       fallbackService;
    private Catalog       secondaryService;
    private Catalog       tertiaryService;
    /**
     * Raw map from message key to SystemMessage, with one instance stored under each of its keys;
     * it stays null until addSystemMessage or the first getSystemMessage call creates it.
     */
    private Map           systemMessages;
    private ActionItem    entryPoint;
    private boolean       guestMode;
    private boolean       debugMode;
    private int           sessionTimeout;
    /**
     * Starts as usernamePassword; setLoginMode replaces it by exact enum name.
     */
    private LoginMode     loginMode = LoginMode.usernamePassword;
    /**
     * The five feature flags start true, so each feature stays on until its setter turns it off.
     */
    boolean vodEnabled = true;
    boolean epgEnabled = true;
    boolean recordingEnabled = true;
    boolean catchupEnabled = true;
    boolean pvrEnabled = true;

    /**
     * null means not yet read; isLegacyLicenseTargeting fills it from config on first use and
     * keeps it.
     */
    Boolean legacyLicenseTargeting = null;
    private String mqttHost = null;
    private String mqttPort = null;
    private String bootAddress = null;
    private String companyName = null;
    /**
     * Integer.MAX_VALUE marks these ints as not yet loaded; their getters then fetch a config
     * value and store it, and setting one back to MAX_VALUE makes it count as unset again.
     */
    private int epgPastDays = Integer.MAX_VALUE;
    private int epgFutureDays = Integer.MAX_VALUE;
    private int epgRefreshInterval = Integer.MAX_VALUE;
    private int cutvMinutesPast = Integer.MAX_VALUE;
    private String cutvRegex = null;
    private String cutvReplace = null;
    /**
     * Stays 0 until setLastSync is called.
     */
    private long lastSync = 0L;
    private boolean configLoaded;
    private boolean fallbackEnabled;
    private boolean eventTitlesCapitalized;
    private boolean anonymousUsageAllowed;
    private List audioLanguages;
    private List subtitleLanguages;
    private boolean transactionLoggingEnabled;
    private boolean geoBlockingEnabled;
    private boolean bookmarksEnabled;
    private boolean playbackSessionEnabled;
    private boolean loggingEnabled;
    private boolean termsAndConditionsEnabled;
    private boolean diagnosticsAndAnalyticsEnabled;
    private ContentCatalog searchScreen;
    private Action searchAction;
    private Action helpAction;

    public final Catalog getPrimaryService() {
        Catalog catalog = primaryService;
        if (catalog == null) {
            return null;
        } else {
            return catalog;
        }
    }

    public final void setPrimaryService(Catalog primaryService) {
        this.primaryService = primaryService;
    }

    public final void setFallbackService(Catalog fallbackService) {
        this.fallbackService = fallbackService;
    }

    public final Catalog getSecondaryService() {
        return secondaryService;
    }

    public final void setSecondaryService(Catalog secondaryService) {
        this.secondaryService = secondaryService;
    }

    public final void setTertiaryService(Catalog tertiaryService) {
        this.tertiaryService = tertiaryService;
    }

    public final Catalog getTertiaryService() {
        return tertiaryService;
    }

    /**
     * Allows the generic fallback stored under ErrorCode.undefined's text and passes no extra
     * resolver.
     */
    public final SystemMessage getSystemMessage(String key) {
        return getSystemMessage(key, true, null);
    }

    public final SystemMessage getSystemMessage(NoticeMessage key) {
        return getSystemMessage(key.name(), true, null);
    }

    /**
     * Passes includingUndefined false, and because every NoticeMessage name starts with NM_, none
     * of the vmx, player or mqtt fallbacks can apply, so this returns null unless a stored key
     * starts with the constant's name.
     */
    public final SystemMessage getSystemMessageStrict(NoticeMessage key) {
        return getSystemMessage(key.name(), false, null);
    }

    public final SystemMessage getSystemMessage(
            NoticeMessage key,
            boolean includingUndefined,
            VariableResolver resolver) {
        return getSystemMessage(key.name(), includingUndefined, resolver);
    }

    /**
     * Finds a stored message whose key starts with keyString, then falls back in a fixed order,
     * and returns a new SystemMessage with the stored title, keys and help button and a body
     * resolved by MessageVariableResolver, which asks resolver first and answers ERRORMESSAGE with
     * keyString. Returns null when nothing matches and either includingUndefined is false or no
     * undefined message exists. Example: "mqtt_lost" with no key starting with it returns the
     * "mqtt_undefined" message if stored, else the generic one when includingUndefined is true.
     */
    public final SystemMessage getSystemMessage(
            String keyString,
            boolean includingUndefined,
            VariableResolver resolver) {
        SystemMessage message = null;

        // Ensures the map exists and holds a placeholder whose body shows the requested key
        // through ERRORMESSAGE; the placeholder is registered only under the key "undefined".
        if (systemMessages == null ||
            systemMessages.get(ErrorCode.undefined.getText()) == null) {
            addSystemMessage(new SystemMessage(
                                 "Misconfiguration!",
                                 "There have been no SystemMessages defined in the portal." +
                                 "($ERRORMESSAGE$)",
                                 Arrays.asList(new String[] {"undefined"})));
        }


        // HashMap iteration order is not defined, so when several keys match, which one is seen
        // last is not predictable: "NM_noRights" matches NM_noRights, NM_noRightsEvent and
        // NM_noRightsGeo. A null keyString matches nothing and an empty one matches every key.
        for (Iterator<Map.Entry<String, SystemMessage>> i =
                    systemMessages.entrySet().iterator();
                i.hasNext();) {
            Map.Entry<String, SystemMessage> entry = i.next();
            new StringBuilder("Application.getSystemMessage: [").append(entry.getKey()).append("], [")
                .append(keyString).append("], equals: ").append(entry.getKey().equals(keyString));
            // the last key starting with the requested one wins
            if (keyString != null && entry.getKey().startsWith(keyString)) {
                message = entry.getValue();
            }
        }

        // The prefix fallbacks run only when the prefix search found nothing, and at most one
        // applies since the three prefixes start with different characters.
        if (message == null && keyString != null
            && keyString.startsWith("vmx:android_")) {
            message = (SystemMessage) systemMessages.get("vmx:android_undefined");
        }
        if (message == null && keyString != null
            && keyString.startsWith("player:android_")) {
            message = (SystemMessage) systemMessages.get("player:android_undefined");
        }
        if (message == null && keyString != null
            && keyString.startsWith("mqtt_")) {
            message = (SystemMessage) systemMessages.get("mqtt_undefined");
        }
        // Last resort, skipped in the strict lookup; the result can still be null if nothing is
        // stored under that key.
        if (message == null && includingUndefined) {
            message = (SystemMessage) systemMessages.get(ErrorCode.undefined.getText());

        }
        // The stored message is never returned itself; only the body text handed to the new object
        // is resolved, although message.getBody() still applies its own %phone and %operator
        // replacement to the stored message.
        return message != null
               ? new SystemMessage(message.getTitle(),
                                   VariableParser.resolveVariables(message.getBody(),
                                           new MessageVariableResolver(this, resolver, keyString)),
                                   message.getKeys(), message.getHelpButton()) : message;
    }

    /**
     * Registers the same instance under each of its keys; an existing key is overwritten, so the
     * message added last owns it. Creates the map on first use.
     */
    public final void addSystemMessage(SystemMessage systemMessage) {

        if (systemMessages == null) {
            systemMessages = new HashMap();
        }
        for (Iterator i = systemMessage.getKeys().iterator();
                i.hasNext();) {
            String key = (String) i.next();
            systemMessages.put(key, systemMessage);
        }
    }

    public final void setVodEnabled(boolean enabled) {
        vodEnabled = enabled;
    }

    public final void setEpgEnabled(boolean enabled) {
        epgEnabled = enabled;
    }

    public final void setRecordingEnabled(boolean enabled) {
        recordingEnabled = enabled;
    }

    public final void setCatchupEnabled(boolean enabled) {
        this.catchupEnabled = enabled;
    }

    public final void setPvrEnabled(boolean enabled) {
        this.pvrEnabled = enabled;
    }

    public final boolean isVodEnabled() {
        return this.vodEnabled;
    }

    public final boolean isEpgEnabled() {
        return this.epgEnabled;
    }

    public final boolean isRecordingEnabled() {
        return this.recordingEnabled;
    }

    public final boolean isCatchupEnabled() {
        return catchupEnabled;
    }

    public final boolean isPvrEnabled() {
        return this.pvrEnabled;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
     * malformed value means false.
     */
    public final boolean isLegacyLicenseTargeting() {
        if (legacyLicenseTargeting == null) {
            legacyLicenseTargeting = Boolean.parseBoolean(
                                         Settings2.getConfig("enableLegacyLicenseTargeting", "false"));
        }
        return legacyLicenseTargeting;
    }

    public final void setSessionTimeout(int timeout) {
        this.sessionTimeout = timeout;
    }

    public final int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * LoginMode.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name
     * (NullPointerException for null), leaving the previous mode in place: "pairingCode" works,
     * "PairingCode" does not.
     */
    public final void setLoginMode(String loginMode) {
        this.loginMode = LoginMode.valueOf(loginMode);
    }

    public final LoginMode getLoginMode() {
        return this.loginMode;
    }

    public final void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    public final boolean isGuestMode() {
        return guestMode;
    }

    public final void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public final boolean isDebugMode() {
        return debugMode;
    }

    public final void setEntryPoint(ActionItem entryPoint) {
        this.entryPoint = entryPoint;
    }

    public final ActionItem getEntryPoint() {
        return this.entryPoint;
    }

    public final void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public final void setConfigLoaded(boolean configLoaded) {
        this.configLoaded = configLoaded;
    }

    public final void setCutvMinutesPast(int cutvMinutesPast) {
        this.cutvMinutesPast = cutvMinutesPast;
    }

    public final void setMqttHost(String mqttHost) {
        this.mqttHost = mqttHost;
    }

    public final void setMqttPort(String mqttPort) {
        this.mqttPort = mqttPort;
    }

    public final void setBootAddress(String bootAddress) {
        this.bootAddress = bootAddress;
    }

    public final void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public final void setEpgPastDays(int epgPastDays) {
        this.epgPastDays = epgPastDays;
    }

    public final void setEpgFutureDays(int epgFutureDays) {
        this.epgFutureDays = epgFutureDays;
    }

    public final void setCutvRegex(String cutvRegex) {
        this.cutvRegex = cutvRegex;
    }

    public final void setCutvReplace(String cutvReplace) {
        this.cutvReplace = cutvReplace;
    }

    /**
     * Uses the fields only when both host and port are set, joined as host:port (host "a", port
     * "1" gives "a:1"); otherwise it asks the config on every call without storing the answer.
     */
    public final String getMqttBrokerUrl() {
        if (this.mqttHost != null && this.mqttPort != null) {
            return this.mqttHost + ":" + this.mqttPort;
        } else {
            return Settings2.getConfig("mqtt.broker_url", null);
        }
    }

    /**
     * Stores the config value, but if the config also returns null the lookup repeats on the next
     * call.
     */
    public final String getBootAddress() {
        if (this.bootAddress == null) {
            this.bootAddress = Settings2.getConfig("vmx.boot_address", null);
        }
        return this.bootAddress;
    }

    /**
     * Same lazy lookup as getBootAddress, with its own config key.
     */
    public final String getCompanyName() {
        if (this.companyName == null) {
            this.companyName = Settings2.getConfig("vmx.company_name", null);
        }
        return this.companyName;
    }

    /**
     * If either day field is unset, both are reloaded: past = |offset|, future = epg.days +
     * offset. With epg.days 2 and offset -1: past 1, future 1, window 2; with offset 1: past 1,
     * future 3, window 4. A value set through only one of the day setters is overwritten here.
     * Non-numeric config makes Integer.parseInt throw NumberFormatException.
     */
    public final int getEpgWindowDays() {
        if (this.epgPastDays == Integer.MAX_VALUE
            || this.epgFutureDays == Integer.MAX_VALUE) {
            int baseDays = Integer.parseInt(
                               Settings2.getConfig("epg.days", "2"));
            int offsetDays = Integer.parseInt(
                                 Settings2.getConfig("epg.days.offset", "0"));
            this.epgPastDays = Math.abs(offsetDays);
            this.epgFutureDays = baseDays + offsetDays;
        }
        return this.epgPastDays + this.epgFutureDays;
    }

    /**
     * Per-service keys override the global ones, defaulting to the global window and past offset;
     * the result is base + offset + |offset|, so a negative offset adds nothing and a positive one
     * adds twice itself. With window 2, past offset -1 and no per-service keys: 2 - 1 + 1 = 2. Not
     * stored.
     */
    public final int getChannelEpgWindowDays(String serviceName) {
        int baseDays = Integer.parseInt(Settings2.getConfig("epg.days_" + serviceName,
                                        "" + getEpgWindowDays()));
        int offsetDays = Integer.parseInt(Settings2.getConfig("epg.days.offset_" + serviceName,
                                          "" + getEpgPastOffset()));
        return baseDays + offsetDays + Math.abs(offsetDays);
    }

    /**
     * Shares the lazy load with getEpgWindowDays, so either may run first; returns the past days
     * negated, e.g. 1 past day gives -1.
     */
    public final int getEpgPastOffset() {
        if (this.epgPastDays == Integer.MAX_VALUE
            || this.epgFutureDays == Integer.MAX_VALUE) {
            int baseDays = Integer.parseInt(
                               Settings2.getConfig("epg.days", "2"));
            int offsetDays = Integer.parseInt(
                                 Settings2.getConfig("epg.days.offset", "0"));
            this.epgPastDays = Math.abs(offsetDays);
            this.epgFutureDays = baseDays + offsetDays;
        }
        return -1 * this.epgPastDays;
    }

    /**
     * Takes the per-service offset, else the global past offset, and always returns it as zero or
     * negative: 3 and -3 both give -3.
     */
    public final int getChannelEpgPastOffset(String serviceName) {
        int offsetDays = Integer.parseInt(Settings2.getConfig("epg.days.offset_" + serviceName,
                                          "" + getEpgPastOffset()));
        return -1 * Math.abs(offsetDays);
    }

    /**
     * Loaded once from config, default 3600.
     */
    public final int getEpgRefreshInterval() {
        if (this.epgRefreshInterval == Integer.MAX_VALUE) {
            this.epgRefreshInterval = Integer.parseInt(
                                          Settings2.getConfig("epg.refreshInterval", "3600"));
        }
        return this.epgRefreshInterval;
    }

    /**
     * Per-service override read on every call, defaulting to the stored global interval.
     */
    public final int getChannelEpgRefreshInterval(String serviceName) {
        return Integer.parseInt(
                   Settings2.getConfig("epg.refreshInterval_" + serviceName,
                                       "" + getEpgRefreshInterval()));
    }

    /**
     * Static and not stored: each call reads the config again; the images interval below works the
     * same with default 0.
     */
    public static int getVodRefreshInterval() {
        return Integer.parseInt(
                   Settings2.getConfig("vod.refreshInterval", "3600"));
    }

    public static long getImagesRefreshInterval() {
        return Long.parseLong(Settings2.getConfig("images.refreshInterval", "0"));
    }

    /**
     * The default is the EPG past window in minutes: a past offset of -1 day gives 1 * 24 * 60 =
     * 1440.
     */
    public final int getCutvMinutesPast() {
        if (this.cutvMinutesPast == Integer.MAX_VALUE) {
            this.cutvMinutesPast = Integer.parseInt(
                                       Settings2.getConfig("epg.cutvMinutesPast",
                                                           "" + Math.abs(getEpgPastOffset()) * 24 * 60));
        }
        return this.cutvMinutesPast;
    }

    /**
     * A null or whitespace-only value is replaced from config, default "(.*)", a pattern capturing
     * the whole input.
     */
    public final String getCutvRegex() {
        if (this.cutvRegex == null || this.cutvRegex.trim().isEmpty()) {
            this.cutvRegex = Settings2.getConfig("cutv.regex", "(.*)");
        }
        return cutvRegex;
    }

    /**
     * Same fallback rule as getCutvRegex, default "$1", a reference to the first captured group.
     */
    public final String getCutvReplace() {
        if (this.cutvReplace == null || this.cutvReplace.trim().isEmpty()) {
            this.cutvReplace = Settings2.getConfig("cutv.replace", "$1");
        }
        return cutvReplace;
    }

    public final long getLastSync() {
        return this.lastSync;
    }

    public final boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Whether a category or genre without a translation shows its own value.
     */
    public final void setShowCategoryValueIfNoMatch(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }

    /**
     * Reads the flag written by setShowCategoryValueIfNoMatch.
     */
    public final boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public final void setEventTitlesCapitalized(boolean eventTitlesCapitalized) {
        this.eventTitlesCapitalized = eventTitlesCapitalized;
    }

    /**
     * Returns the flag written by setEventTitlesCapitalized.
     */
    public final boolean useUpperCaseNames() {
        return eventTitlesCapitalized;
    }

    public final void setAnonymousUsageAllowed(boolean anonymousUsageAllowed) {
        this.anonymousUsageAllowed = anonymousUsageAllowed;
    }

    public final boolean isAnonymousUsageAllowed() {
        return anonymousUsageAllowed;
    }

    public final void setAudioLanguages(List audioLanguages) {
        this.audioLanguages = audioLanguages;
    }

    public final List getAudioLanguages() {
        return audioLanguages;
    }

    public final void setSubtitleLanguages(List subtitleLanguages) {
        this.subtitleLanguages = subtitleLanguages;
    }

    public final List getSubtitleLanguages() {
        return subtitleLanguages;
    }

    /**
     * The setIView setters feed is-getters with other names: this one feeds
     * isTransactionLoggingEnabled, the next ones isGeoBlockingEnabled, isBookmarksEnabled,
     * isPlaybackSessionEnabled and isLoggingEnabled.
     */
    public final void setIViewTransactionEnabled(boolean enabled) {
        this.transactionLoggingEnabled = enabled;
    }

    public final boolean isTransactionLoggingEnabled() {
        return transactionLoggingEnabled;
    }

    public final void setIViewGeoBlockingEnabled(boolean enabled) {
        this.geoBlockingEnabled = enabled;
    }

    public final boolean isGeoBlockingEnabled() {
        return geoBlockingEnabled;
    }

    public final void setIViewBookmarksEnabled(boolean enabled) {
        this.bookmarksEnabled = enabled;
    }

    public final boolean isBookmarksEnabled() {
        return bookmarksEnabled;
    }

    public final void setIViewPlaybackSessionsEnabled(boolean enabled) {
        this.playbackSessionEnabled = enabled;
    }

    public final boolean isPlaybackSessionEnabled() {
        return playbackSessionEnabled;
    }

    public final void setIViewLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    public final boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Feeds isTermsAndConditionsEnabled; setDiagAndAnaRequired below feeds
     * isDiagnosticsAndAnalyticsEnabled.
     */
    public final void setTermsAndCondRequired(boolean required) {
        this.termsAndConditionsEnabled = required;
    }

    public final boolean isTermsAndConditionsEnabled() {
        return termsAndConditionsEnabled;
    }

    public final void setDiagAndAnaRequired(boolean required) {
        this.diagnosticsAndAnalyticsEnabled = required;
    }

    public final boolean isDiagnosticsAndAnalyticsEnabled() {
        return diagnosticsAndAnalyticsEnabled;
    }

    /**
     * Read back through getSearchScreen.
     */
    public final void setSearchResultsScreen(ContentCatalog searchScreen) {
        this.searchScreen = searchScreen;
    }

    public final ContentCatalog getSearchScreen() {
        return searchScreen;
    }

    public final void setSearchResultsAction(Action searchAction) {
        this.searchAction = searchAction;
    }

    public final Action getSearchAction() {
        return searchAction;
    }

    public final void setOpenHelpAction(Action helpAction) {
        this.helpAction = helpAction;
    }

    public final Action getHelpAction() {
        return helpAction;
    }

    private boolean channelTitlesVisible;

    public final void setChannelTitlesVisible(boolean channelTitlesVisible) {
        this.channelTitlesVisible = channelTitlesVisible;
    }

    /** Whether the channel cells of a grid show their titles. */
    public final boolean showDetailsInGrid() {
        return channelTitlesVisible;
    }

    /** The age rating choices: its title and, as filters, Resources whose url holds the age. */
    private ActionItem ageRatingList;

    /**
     * Read back through getAgeRatingSettings.
     */
    public final void setAgeRatingList(ActionItem ageRatingList) {
        this.ageRatingList = ageRatingList;
    }

    public final ActionItem getAgeRatingSettings() {
        return ageRatingList;
    }

    /** Set from the operator XML; only the refresh interval is read back. */
    private String name;
    private List anonymousCommunities;
    /**
     * Both start at -1 until their setters run; getRefreshIntervalMinutes returns
     * eventBlockingPollingInterval as it stands.
     */
    private int eventBlockingPollingInterval = -1;
    private int actionMenuTimeout = -1;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setAnonymousCommunities(List anonymousCommunities) {
        this.anonymousCommunities = anonymousCommunities;
    }

    public final void setEventBlockingPollingInterval(int minutes) {
        this.eventBlockingPollingInterval = minutes;
    }

    /** The interval in minutes at which the operator configuration is refreshed; 0 or less: never. */
    public final int getRefreshIntervalMinutes() {
        return eventBlockingPollingInterval;
    }

    public final void setActionMenuTimeout(int actionMenuTimeout) {
        this.actionMenuTimeout = actionMenuTimeout;
    }
}
