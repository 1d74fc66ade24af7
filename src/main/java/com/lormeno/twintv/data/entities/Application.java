/*
 * Holds app-wide configuration: the language list and per-section genre labels, UI strings, menus,
 * primary and secondary actions, labels and assorted flags. Each construction or deserialization
 * stores the object in a static field, and the static lookups getString and getGenreString read
 * from whichever object was stored last. UI strings are looked up by UiString ordinal in the array
 * given to setStrings, with a per-ordinal table filled from Android resources when the class loads
 * as the fallback. setLanguages must run before loadLanguage. setLanguageEntries must run before
 * loadLanguage or setLanguage, so that updateLanguageStrings has sections to map.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.vini.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Application implements Serializable {
    public static final String TAG = "TWINTV";

    /**
     * The most recently constructed or deserialized object; the static string lookups dereference
     * it, so they only work once one exists.
     */
    private static Application instance = null;
    /**
     * Indexed by UiString ordinal; entries the static block does not assign stay null.
     */
    private static String[] appStringsLocalFallback = null;
    /**
     * Maps both a section's code and its type to that section's title; rebuilt as a whole by
     * updateLanguageStrings.
     */
    private Map genreStrings = new HashMap();

    String primaryLabel;
    String secondaryLabel;
    String language;
    List genres;
    List packages;

    private String token;
    private boolean ready;
    private Action primaryHolder;
    private Action secondaryHolder;
    private ContentCatalog mainMenu;
    private ContentCatalog secondaryMenu;
    private List pendingList = new ArrayList();
    private int languageIndex;

    private String[] strings = null;
    List languages;
    private List languageEntries = new ArrayList();
    private String licenseFile;
    String defaultLanguage = null;
    private Catalog rootItem;
    String countryCode;
    boolean primaryEnabled = false;
    boolean secondaryEnabled = false;

    private int sortOrder;
    private boolean parentalEnabled;
    private boolean debugEnabled;

    private List legacyList;
    private List itemList = new ArrayList();


    /**
     * Runs when the class is first initialized, so AndroidUtility.getAppContext() must already
     * return a context by then.
     */
    static
    {

        // Local fallback strings, used when no server string is available for an entry.
        appStringsLocalFallback = new String[UiString.values().length];
        appStringsLocalFallback[UiString.genError.ordinal()] = AndroidUtility.getAppContext().getString(R.string.genError);
        appStringsLocalFallback[UiString.errNetworkProblems.ordinal()] = AndroidUtility.getAppContext().getString(R.string.errNetworkProblems);
        appStringsLocalFallback[UiString.errCpuNotSupported.ordinal()] = AndroidUtility.getAppContext().getString(R.string.errCpuNotSupported);
        appStringsLocalFallback[UiString.NM_badNetwork.ordinal()] = AndroidUtility.getAppContext().getString(R.string.NM_badNetwork);
        appStringsLocalFallback[UiString.NM_cellularBlocked.ordinal()] = AndroidUtility.getAppContext().getString(R.string.NM_cellularBlocked);
        appStringsLocalFallback[UiString.genExit.ordinal()] = AndroidUtility.getAppContext().getString(R.string.genExit);
        appStringsLocalFallback[UiString.systemMessageOK.ordinal()] = AndroidUtility.getAppContext().getString(R.string.systemMessageOK);
        appStringsLocalFallback[UiString.loginProblemReset.ordinal()] = AndroidUtility.getAppContext().getString(R.string.loginProblemReset);
        appStringsLocalFallback[UiString.loginProblemRetry.ordinal()] = AndroidUtility.getAppContext().getString(R.string.loginProblemRetry);
        appStringsLocalFallback[UiString.genWarning.ordinal()] = AndroidUtility.getAppContext().getString(R.string.genWarning);
        appStringsLocalFallback[UiString.genYes.ordinal()] = AndroidUtility.getAppContext().getString(R.string.genYes);
        appStringsLocalFallback[UiString.genNo.ordinal()] = AndroidUtility.getAppContext().getString(R.string.genNo);
        appStringsLocalFallback[UiString.androidExitWarning.ordinal()] = AndroidUtility.getAppContext().getString(R.string.androidExitWarning);

        appStringsLocalFallback[UiString.settingsTermsAndCondTitle.ordinal()] = "";
        appStringsLocalFallback[UiString.settingsDiagAndAnaTitle.ordinal()] = "";
    }


    /**
     * Overwrites the static instance, so creating a second object redirects every static lookup to
     * it.
     */
    public Application() {
        instance = this;
    }


    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        input.defaultReadObject();
        // Restore the singleton reference after deserialization.
        instance = this;
    }


    public final void setReady(boolean ready)
    {
        this.ready = ready;
    }


    public final boolean isReady()
    {
        return this.ready;
    }


    public final void setToken(String token)
    {
        this.token = token;
    }


    /**
     * Reads the persisted code and keeps it only if it is in languages, so languages must be set
     * first or contains throws. A stored code that is not listed is cleared to null, but the genre
     * map is still rebuilt; with nothing stored, the map is left untouched.
     */
    public final void loadLanguage()
    {
        this.language = Settings2.getPersistent("language", null);
        if (this.language != null)
        {
            if (!this.languages.contains(this.language))
                this.language = null;
            this.updateLanguageStrings();
        }
    }


    /**
     * Builds a fresh map rather than clearing the old one. A later section with the same code or
     * type overwrites an earlier one. The map's content depends only on languageEntries, not on
     * the language field.
     */
    private void updateLanguageStrings() {
        this.genreStrings = new HashMap();
        Iterator itx = this.languageEntries.iterator();
        while (itx.hasNext())
        {
            Section section = (Section)itx.next();
            if (section.getCode() != null)
                genreStrings.put(section.getCode(), section.getTitle());
            if (section.getType() != null)
                genreStrings.put(section.getType(), section.getTitle());
        }
        new StringBuilder("Application.updateLanguageStrings: size=").append(this.genreStrings.size());
    }


    public final String getLanguage()
    {
        return this.language;
    }


    /**
     * Persists the code under the key "language", which loadLanguage reads back. This method does
     * not check the code against languages.
     */
    public final void setLanguage(String lang)
    {
        this.language = lang;
        Settings2.setPersistent("language", lang);
        this.updateLanguageStrings();
    }


    public final String getCountryCode()
    {
        return this.countryCode;
    }


    public final void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }


    /**
     * With no explicit default, the first listed language is used; an empty or unset languages
     * list makes this throw.
     */
    public final String getDefaultLanguage()
    {
        if (this.defaultLanguage == null)
            return (String) this.languages.get(0);
        return this.defaultLanguage;
    }


    /**
     * Null is ignored, so once a default is set it can be replaced but not cleared.
     */
    public final void setDefaultLanguage(String langCode)
    {
        if (langCode == null)
            return;
        this.defaultLanguage = langCode;
    }


    /**
     * Counts the languages of the session profile, not the languages field of this object.
     */
    public static int getNrOfLanguages()
    {
        SessionData session = SessionData.getInstance();
        ApplicationSettings profile = session.getProfile();
        return profile.getLanguages().size();
    }


    /**
     * Any failure, such as a null code or a name with no matching UiString constant (valueOf
     * throws IllegalArgumentException), is printed and yields null.
     */
    public static String getLanguageString(String langCode)
    {
        String value = null;
        try {
            String name = "settingsLanguage" + NetworkUtils.capitalize(langCode);
            UiString ownerId = UiString.valueOf(name);
            value = Application.getString(ownerId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Resolution order is the server string array, then the local fallback, then "Err: " plus the
     * constant name.
     */
    public static String getString(UiString ownerId)
    {
        String result = null;
        try {
            result = ((Application)Application.instance).strings[ownerId.ordinal()];
            // A server value shorter than two characters, for example "X", counts as missing and
            // the local fallback is used instead.
            if ((result == null) || (result.length() < 2))
                result = Application.appStringsLocalFallback[ownerId.ordinal()];
            // "%phone" becomes the primary item's code, or "---" when there is no primary item or
            // it has no code.
            if ((result != null) && result.contains("%phone"))
            {
                SessionData util = SessionData.getInstance();
                ProgramInfo primaryItem = util.getPrimaryItem();
                String phone = primaryItem == null ? null : primaryItem.getCode();
                result = result.replace("%phone", (phone != null) ? phone : "---");
            }
            if ((result != null) && result.contains("%operator"))
            {
                SessionData sessionData = SessionData.getInstance();
                result = result.replace("%operator", sessionData.getUserId());
            }
        } catch (Exception e) {
            // Any exception, such as no instance yet, no strings array, or an ordinal beyond the
            // array length, ends here and skips the placeholder substitution.
            result = Application.appStringsLocalFallback[ownerId.ordinal()];
            if (result == null)
                result = "Err: " + ownerId.toString();
        }
        return result;
    }

    /**
     * Returns the title mapped to this code or type. On a miss it returns the name itself when the
     * profile allows fallback, otherwise null.
     */
    public static String getGenreString(String name)
    {
        String genreltag = (String) ((Application)Application.instance).genreStrings.get(name);
        if (genreltag == null)
        {
            SessionData session = SessionData.getInstance();
            ApplicationSettings profile = session.getProfile();
            if (profile.isFallbackEnabled())
                genreltag = name;
        }

        return genreltag;
    }


    public final void setStrings(String[] array)
    {
        this.strings = array;
    }


    public final void setLanguageIndex(int index)
    {
        this.languageIndex = index;
    }


    public final int getLanguageIndex()
    {
        return this.languageIndex;
    }


    public final void setMainMenu(ContentCatalog itemMenu)
    {
        this.mainMenu = itemMenu;
    }


    public final ContentCatalog getMainMenu()
    {
        return this.mainMenu;
    }


    public final void setSecondaryMenu(ContentCatalog itemMenu)
    {
        this.secondaryMenu = itemMenu;
    }


    public final ContentCatalog getSecondaryMenu()
    {
        return this.secondaryMenu;
    }


    public final void setPrimaryHolder(Action holder)
    {
        this.primaryHolder = holder;
    }


    public final void setSecondaryHolder(Action holder)
    {
        this.secondaryHolder = holder;
    }


    public final Action getPrimaryHolder()
    {
        return this.primaryHolder;
    }


    public final Action getSecondaryHolder()
    {
        return this.secondaryHolder;
    }


    public final void setRootItem(Catalog item)
    {
        this.rootItem = item;
    }


    public final Catalog getRootItem()
    {
        return this.rootItem;
    }


    public final void setPendingList(List item)
    {
        this.pendingList = item;
    }


    public final List getPendingList()
    {
        return this.pendingList;
    }


    public final void setLanguageEntries(List entries)
    {
        this.languageEntries = entries;
    }


    public final List getLanguages()
    {
        return this.languages;
    }


    /**
     * The list must be non-null. A current language that is not in the new list is reset to null.
     */
    public final void setLanguages(List languages)
    {
        this.languages = languages;
        if (!this.languages.contains(this.language))
            this.language = null;
    }


    public final List getGenres()
    {
        return this.genres;
    }


    public final void setGenres(List genres)
    {
        this.genres = genres;
    }


    public final List getPackages()
    {
        return this.packages;
    }


    public final void setPackages(List packages)
    {
        this.packages = packages;
    }


    public final void setPrimaryAndSecondaryLabels(boolean primaryEnabled, String primaryLabel, boolean secondaryEnabled, String secondaryLabel)
    {
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
    }


    /**
     * Returns null unless the label is enabled and non-empty; for example enabled with "" gives
     * null.
     */
    public final String getPrimaryLabel()
    {
        return ((this.primaryEnabled) && (this.primaryLabel != null) && (this.primaryLabel.length() > 0)) ? this.primaryLabel : null;
    }


    public final String getSecondaryLabel()
    {
        return ((this.secondaryEnabled) && (this.secondaryLabel != null) && (this.secondaryLabel.length() > 0)) ? this.secondaryLabel : null;
    }


    public final void setSortOrder(int sort)
    {
        this.sortOrder = sort;
    }


    public final void setParentalEnabled(boolean enabled)
    {
        this.parentalEnabled = enabled;
    }


    public final boolean isParentalEnabled()
    {
        return this.parentalEnabled;
    }


    public final void setDebugEnabled(boolean enabled)
    {
        this.debugEnabled = enabled;
    }


    public final boolean isDebugEnabled()
    {
        return this.debugEnabled;
    }


    @Deprecated
    public final void setLegacyList(List list)
    {
        this.legacyList = list;
    }


    /**
     * A fixed default path is returned while no license file has been set.
     */
    public final String getLicenseFile()
    {
        return ( licenseFile == null )?"files/Application-22df3d7d-9939-4f59-b4b9-5eaba9b0f205-lormenoModuleLicense.txt":licenseFile;
    }


    public final void setLicenseFile(String licenseFile)
    {
        this.licenseFile = licenseFile;
    }
}
