/*
 * Describes one media track and builds its display label. getDisplayName picks a template from UI
 * strings fetched through ApplicationSettings.getString, by track type and by whether the track
 * matches the session profile's primary or secondary label, then has VariableParser fill the
 * template's variables by calling back into getVariableValue on the same track. The profile labels
 * and language are read from SessionData on every call, so labels follow the current profile.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.LanguageCodes;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;

import java.util.Locale;

public final class MediaTrack implements VariableResolver {

    /**
     * trackId and type are fixed by the constructor; index is separate, starts at 0 and is set
     * through setIndex.
     */
    private int       trackId;
    private String    name;
    private String    language;
    private TrackType type;
    private int       index;

    public MediaTrack(int trackId, String name, String language, TrackType type) {
        this.trackId = trackId;
        this.name = name;
        this.language = language;
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * True only when the profile's primary label is non-null and occurs in the name or the
     * language; name and language must be non-null because contains is called on them.
     */
    public final boolean matchesPrimaryLanguage() {
        return SessionData.getInstance().getProfile().getPrimaryLabel() != null
               && (name.contains(SessionData.getInstance().getProfile().getPrimaryLabel())
                   || language.contains(SessionData.getInstance().getProfile().getPrimaryLabel()));
    }

    /**
     * Same test as matchesPrimaryLanguage with the secondary label.
     */
    public final boolean matchesSecondaryLanguage() {
        return SessionData.getInstance().getProfile().getSecondaryLabel() != null
               && (name.contains(SessionData.getInstance().getProfile().getSecondaryLabel())
                   || language.contains(SessionData.getInstance().getProfile().getSecondaryLabel()));
    }

    /**
     * Audio tracks use audioTrackTitleVi when they match the secondary label and that string
     * exists, else audioTrackTitle, else $LANGUAGE$; subtitle tracks do the same with
     * subtitleTrackTitleHoh and the primary label. Each is prefixed by the player string and ": "
     * when that string exists; video and teletext use the name as template. Example: an audio
     * track with no track-title strings and playerAudio "Audio" gets "Audio: $LANGUAGE$", resolved
     * to the language name.
     */
    public final String getDisplayName() {
        String template = name;
        if (type == TrackType.audio) {
            template =
                this.matchesSecondaryLanguage() && ApplicationSettings.getString(UiString.audioTrackTitleVi) != null
                ? (ApplicationSettings.getString(UiString.playerAudio) != null
                   ? ApplicationSettings.getString(UiString.playerAudio) + ": " : "")
                  + ApplicationSettings.getString(UiString.audioTrackTitleVi)
                : ApplicationSettings.getString(UiString.audioTrackTitle) != null
                ? (ApplicationSettings.getString(UiString.playerAudio) != null
                   ? ApplicationSettings.getString(UiString.playerAudio) + ": " : "")
                  + ApplicationSettings.getString(UiString.audioTrackTitle)
                : (ApplicationSettings.getString(UiString.playerAudio) != null
                   ? ApplicationSettings.getString(UiString.playerAudio) + ": " : "") + "$LANGUAGE$";
        } else if (type == TrackType.subtitle) {
            template =
                this.matchesPrimaryLanguage() && ApplicationSettings.getString(UiString.subtitleTrackTitleHoh) != null
                ? (ApplicationSettings.getString(UiString.playerSubtitles) != null
                   ? ApplicationSettings.getString(UiString.playerSubtitles) + ": " : "")
                  + ApplicationSettings.getString(UiString.subtitleTrackTitleHoh)

                : ApplicationSettings.getString(UiString.subtitleTrackTitle) != null
                ? (ApplicationSettings.getString(UiString.playerSubtitles) != null
                   ? ApplicationSettings.getString(UiString.playerSubtitles) + ": " : "")
                  + ApplicationSettings.getString(UiString.subtitleTrackTitle)

                : (ApplicationSettings.getString(UiString.playerSubtitles) != null
                   ? ApplicationSettings.getString(UiString.playerSubtitles) + ": " : "") + "$LANGUAGE$";
        }
        return VariableParser.resolveVariables(template, this);
    }

    /**
     * Answers NAME, LANGUAGE and five language-code variables; every other name yields the raw
     * track name.
     */
    @Override
    public final String getVariableValue(String name) {
        String replacement;
        String primary = SessionData.getInstance().getProfile().getPrimaryLabel();
        String secondary = SessionData.getInstance().getProfile().getSecondaryLabel();
        // The name with every occurrence of the primary and secondary labels removed and trimmed:
        // "German Extra" with secondary label "Extra" gives "German".
        if ("NAME".equals(name)) {
            String longName = this.name;
            if (primary != null && longName.contains(primary)) {
                longName = longName.replace(primary, "").trim();
            }
            if (secondary != null && longName.contains(secondary)) {
                longName = longName.replace(secondary, "").trim();
            }
            replacement = longName;
        } else if ("LANGUAGE".equals(name)) {
            String shortName;
            String language = this.language;
            // Only the first three characters serve as the locale language.
            if (language.length() > 3) {
                language = language.substring(0, 3);
            }
            String parentLang = SessionData.getInstance().getProfile().getLanguage();
            // The display locale joins the profile language, the country of the current activity's
            // configuration locale and the variant "Latn".
            Locale thisLocale = new Locale(parentLang, AndroidUtility.getCurrentActivity().getResources().getConfiguration().locale.getCountry(), "Latn");
            // getDisplayLanguage names the language in that locale, e.g. "de" in an English locale
            // gives "German"; for an unknown code Java returns the code itself.
            shortName =
                new Locale(language).getDisplayLanguage(thisLocale);
            // Falls back to the track name when the display text equals the profile language code.
            String finalName = parentLang.equals(shortName) ? this.name : shortName;

            // For profile language "org" the value comes from NetworkUtils.translateName and
            // ignores the track.
            if (parentLang.equals("org")) {
                finalName = NetworkUtils.translateName(parentLang, parentLang);
            }
            replacement = finalName;
        } else {
            // Code variables start from the language with the profile labels stripped, as NAME
            // does with the name.
            String shortname = language;
            if (primary != null && shortname.contains(primary)) {
                shortname = shortname.replace(primary, "").trim();
            }
            if (secondary != null && shortname.contains(secondary)) {
                shortname = shortname.replace(secondary, "").trim();
            }
            // converts the code from each of the other code sets into the requested one
            if ("LANGUAGE_CODE".equals(name)
                || "LANG_ISO639_3".equals(name)) {
                shortname =
                    NetworkUtils.convertLanguageCode(
                        NetworkUtils.convertLanguageCode(
                            NetworkUtils.convertLanguageCode(shortname, LanguageCodes.ISO639_1, LanguageCodes.ISO639_3),
                            LanguageCodes.ISO639_2T, LanguageCodes.ISO639_3),
                        LanguageCodes.ISO639_2B, LanguageCodes.ISO639_3);
            } else if ("LANG_ISO639_1".equals(name)) {
                shortname =
                    NetworkUtils.convertLanguageCode(
                        NetworkUtils.convertLanguageCode(
                            NetworkUtils.convertLanguageCode(shortname, LanguageCodes.ISO639_2T, LanguageCodes.ISO639_1),
                            LanguageCodes.ISO639_2B, LanguageCodes.ISO639_1),
                        LanguageCodes.ISO639_3, LanguageCodes.ISO639_1);
            } else if ("LANG_ISO639_2T".equals(name)) {
                shortname =
                    NetworkUtils.convertLanguageCode(
                        NetworkUtils.convertLanguageCode(
                            NetworkUtils.convertLanguageCode(shortname, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2T),
                            LanguageCodes.ISO639_2B, LanguageCodes.ISO639_2T),
                        LanguageCodes.ISO639_3, LanguageCodes.ISO639_2T);
            } else if ("LANG_ISO639_2B".equals(name)) {
                shortname =
                    NetworkUtils.convertLanguageCode(
                        NetworkUtils.convertLanguageCode(
                            NetworkUtils.convertLanguageCode(shortname, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2B),
                            LanguageCodes.ISO639_2T, LanguageCodes.ISO639_2B),
                        LanguageCodes.ISO639_3, LanguageCodes.ISO639_2B);
            }
            // The converted code is returned only for the five code variables; any other name gets
            // the track name, so an unknown variable shows the name rather than an empty string.
            if ("LANGUAGE_CODE".equals(name)
                || "LANG_ISO639_3".equals(name)
                || "LANG_ISO639_1".equals(name)
                || "LANG_ISO639_2T".equals(name)
                || "LANG_ISO639_2B".equals(name)) {
                replacement = shortname;
            } else {
                replacement = this.name;
            }
        }
        return replacement;
    }

}
