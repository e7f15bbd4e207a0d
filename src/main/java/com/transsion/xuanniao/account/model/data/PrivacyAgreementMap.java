/*
 * Maps a language tag to the address of the localized privacy policy or terms page. Both maps are
 * filled once in the static block, each key pointing to a path under the shared host from getHost.
 * The two lookup methods then scan the keys in turn. Because the maps are public, static and
 * mutable, any later put or remove changes what every caller sees.
 */
package com.transsion.xuanniao.account.model.data;

import java.util.HashMap;

public class PrivacyAgreementMap {
    /**
     * Keys are resource-style locale tags such as "pt-rBR"; values are full page addresses built
     * in the static block.
     */
    public static HashMap<String, String> privacyMaps = new HashMap<>();
    public static HashMap<String, String> agreementMaps = new HashMap<>();

    /**
     * Single place for the host prefix; every entry in both maps is this value followed by a
     * legal-agreement path.
     */
    private static String getHost() {
        return "https://render.example/";
    }

    static {
        // Runs once when the class loads, before any lookup can run, so the getters never see
        // empty maps unless entries are removed afterwards.
        privacyMaps.put("am-rET", getHost() + "legal-agreement/am-rET/policy.html");
        privacyMaps.put("ar", getHost() + "legal-agreement/ar/policy.html");
        privacyMaps.put("bn-rBD", getHost() + "legal-agreement/bn-rBD/policy.html");
        privacyMaps.put("en", getHost() + "legal-agreement/en/policy.html");
        privacyMaps.put("es-rUS", getHost() + "legal-agreement/es-rUS/policy.html");
        privacyMaps.put("fr", getHost() + "legal-agreement/fr/policy.html");
        privacyMaps.put("hi", getHost() + "legal-agreement/hi/policy.html");
        privacyMaps.put("in", getHost() + "legal-agreement/in/policy.html");
        privacyMaps.put("km-rKH", getHost() + "legal-agreement/km-rKH/policy.html");
        privacyMaps.put("my-rMM", getHost() + "legal-agreement/my-rMM/policy.html");
        privacyMaps.put("my-rZG", getHost() + "legal-agreement/my-rZG/policy.html");
        privacyMaps.put("om-rET", getHost() + "legal-agreement/om-rET/policy.html");
        privacyMaps.put("pt-rBR", getHost() + "legal-agreement/pt-rBR/policy.html");
        privacyMaps.put("pt-rPT", getHost() + "legal-agreement/pt-rPT/policy.html");
        privacyMaps.put("ru", getHost() + "legal-agreement/ru/policy.html");
        privacyMaps.put("sw", getHost() + "legal-agreement/sw/policy.html");
        privacyMaps.put("th-rTH", getHost() + "legal-agreement/th-rTH/policy.html");
        privacyMaps.put("ti-rET", getHost() + "legal-agreement/ti-rET/policy.html");
        privacyMaps.put("tr", getHost() + "legal-agreement/tr/policy.html");
        privacyMaps.put("uk-rUA", getHost() + "legal-agreement/uk-rUA/policy.html");
        privacyMaps.put("ur-rPK", getHost() + "legal-agreement/ur-rPK/policy.html");
        privacyMaps.put("vi-rVN", getHost() + "legal-agreement/vi-rVN/policy.html");

        // Same tag list as privacyMaps, so a tag that finds a privacy page also finds a terms
        // page.
        agreementMaps.put("am-rET", getHost() + "legal-agreement/am-rET/terms.html");
        agreementMaps.put("ar", getHost() + "legal-agreement/ar/terms.html");
        agreementMaps.put("bn-rBD", getHost() + "legal-agreement/bn-rBD/terms.html");
        agreementMaps.put("en", getHost() + "legal-agreement/en/terms.html");
        agreementMaps.put("es-rUS", getHost() + "legal-agreement/es-rUS/terms.html");
        agreementMaps.put("fr", getHost() + "legal-agreement/fr/terms.html");
        agreementMaps.put("hi", getHost() + "legal-agreement/hi/terms.html");
        agreementMaps.put("in", getHost() + "legal-agreement/in/terms.html");
        agreementMaps.put("km-rKH", getHost() + "legal-agreement/km-rKH/terms.html");
        agreementMaps.put("my-rMM", getHost() + "legal-agreement/my-rMM/terms.html");
        agreementMaps.put("my-rZG", getHost() + "legal-agreement/my-rZG/terms.html");
        agreementMaps.put("om-rET", getHost() + "legal-agreement/om-rET/terms.html");
        agreementMaps.put("pt-rBR", getHost() + "legal-agreement/pt-rBR/terms.html");
        agreementMaps.put("pt-rPT", getHost() + "legal-agreement/pt-rPT/terms.html");
        agreementMaps.put("ru", getHost() + "legal-agreement/ru/terms.html");
        agreementMaps.put("sw", getHost() + "legal-agreement/sw/terms.html");
        agreementMaps.put("th-rTH", getHost() + "legal-agreement/th-rTH/terms.html");
        agreementMaps.put("ti-rET", getHost() + "legal-agreement/ti-rET/terms.html");
        agreementMaps.put("tr", getHost() + "legal-agreement/tr/terms.html");
        agreementMaps.put("uk-rUA", getHost() + "legal-agreement/uk-rUA/terms.html");
        agreementMaps.put("ur-rPK", getHost() + "legal-agreement/ur-rPK/terms.html");
        agreementMaps.put("vi-rVN", getHost() + "legal-agreement/vi-rVN/terms.html");
    }

    /**
     * Returns the first entry whose key appears anywhere inside language, using a case-sensitive
     * substring test. For example "fr-rCA" matches "fr", while "de" matches nothing and gets the
     * empty string. HashMap has no fixed iteration order, so if language contains two keys, the
     * listing order above does not decide the winner. A null language throws NullPointerException
     * at contains.
     */
    public static String getPrivacyUrl(String language) {
        for (String key : privacyMaps.keySet()) {
            if (language.contains(key)) {
                return privacyMaps.get(key);
            }
        }
        return "";
    }

    /**
     * Same substring scan over agreementMaps; it returns the empty string, not null, when no key
     * is found.
     */
    public static String getAgreementUrl(String language) {
        for (String key : agreementMaps.keySet()) {
            if (language.contains(key)) {
                return agreementMaps.get(key);
            }
        }
        return "";
    }
}
