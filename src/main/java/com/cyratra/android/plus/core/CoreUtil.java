package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.Size;

import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Lookup helpers that pick a localized entry by device language and country, with a fixed fallback
 * order.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class CoreUtil {
    private static final String LOCALE_KEY_DEFAULT = "default";


    /**
     * Returns the first matching entry to the iso language and iso country by following order of priority:
     * languageIso_countryIso -> languageIso* -> *countryIso -> default
     *
     * @param localizationStringsArray List of {@link LocalizationStrings}
     * @param languageIso              The current language iso code to match the relevant entry
     * @param countryIso               The current country iso code to match the relevant entry
     * @return the matching {@link LocalizationStrings}, or an empty one if none matches
     */
    public static LocalizationStrings getLocalizationStrings(@NonNull @Size(min = 0) ArrayList<LocalizationStrings> localizationStringsArray, @NonNull String languageIso, @NonNull String countryIso) {

        LocalizationStrings result;
        // Builds keys such as "EN_US", then "EN*", "*US", and finally "default".
        final String languageCountryIso = languageIso + "_" + countryIso;

        // The first match in list order wins at each step, so duplicate keys resolve to the
        // earliest entry.
        if ((result = getStringsByLocale(localizationStringsArray, languageCountryIso)) != null) {
            return result;
        }
        final String languageIsoWithWildcard = languageIso + "*";
        if ((result = getStringsByLocale(localizationStringsArray, languageIsoWithWildcard)) != null) {
            return result;
        }
        final String countryIsoWithWildcard = "*" + countryIso;
        if ((result = getStringsByLocale(localizationStringsArray, countryIsoWithWildcard)) != null) {
            return result;
        }
        if ((result = getStringsByLocale(localizationStringsArray, LOCALE_KEY_DEFAULT)) != null) {
            return result;
        }

        // Just in case by some reason none of these values exist
        return new LocalizationStrings();
    }

    /**
     * Gets the first matching publisher name to the iso language and iso country by following order of priority:
     * languageIso_countryIso -> languageIso* -> *countryIso -> default
     *
     * @param sharedLocalStorage {@link SharedLocalStorage} containing device info
     * @param context            The application context
     * @return Localized publisher name
     */
    static String getLocalizedPublisherName(@NonNull SharedLocalStorage sharedLocalStorage, @NonNull Context context, @NonNull LanguagesConfig languagesConfig) {
        // Same fallback order as getLocalizationStrings, but it checks a map and skips the
        // country-based keys when there is no SIM country.
        String result;
        // Returns null if the config has no languages object, because getLanguages
        // can return null.
        if (languagesConfig.getLanguages() == null) {
            return null;
        }
        final Map<String, String> localizedPublisherMap = languagesConfig.getLanguages().getLocalizedPublisherMap();
        // Both codes are upper-cased, so the map keys must be upper case; "en_us" would never
        // match.
        final String deviceLanguageIso = Locale.getDefault().getLanguage().toUpperCase();
        final String deviceCountryIso =
                TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, context).toUpperCase();

        // When the country is empty, a key like "EN_" is never looked up.
        if (!TextUtils.isEmpty(deviceCountryIso)) {
            result = localizedPublisherMap.get(deviceLanguageIso + "_" + deviceCountryIso);
            // A present but empty value counts as missing, so the lookup falls through to the next
            // key.
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        result = localizedPublisherMap.get(deviceLanguageIso + "*");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        if (!TextUtils.isEmpty(deviceCountryIso)) {
            result = localizedPublisherMap.get("*" + deviceCountryIso);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        // Returns null or an empty string when no "default" entry exists; unlike
        // getLocalizationStrings, there is no non-null guarantee.
        result = localizedPublisherMap.get(LanguagesConfig.DEFAULT_NAME);
        return result;
    }

    private static LocalizationStrings getStringsByLocale(@NonNull @Size(min = 0) ArrayList<LocalizationStrings> localizationStringsArray, @NonNull String languageCountryIso) {
        for (LocalizationStrings strings : localizationStringsArray) {
            // The match ignores case, so "en_us" in the config matches "EN_US".
            if (strings.getIsoLanguage().equalsIgnoreCase(languageCountryIso)) {
                return strings;
            }
        }
        return null;
    }
}
