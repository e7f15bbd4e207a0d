/*
 * Keeps one static table of countries and answers lookups over it. Each row holds an English name,
 * a second name, an international calling code, a mobile country code and a string resource.
 * getCountryCode finds the user's calling code in three stages: the value cached in the
 * AccountPrefs preferences, then the SIM's mobile country code (whose match is saved to those
 * preferences), then the default locale's country name. getCountryName and getEnName convert
 * between the name field and localized display text. getCode(Context, String) chains getEnName
 * into getCode(String), so displayed text becomes a calling code. Every method is static and reads
 * the same list that getCountries returns.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.transsion.xuanniao.account.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CountryData implements Serializable {

    /**
     * Shared mutable table, built once when the class loads. Row order matters: getCode and the
     * name lookups return the first match, while the mobile-country-code loop in getCountryCode
     * keeps the last. Calling codes repeat, such as "1" for Canada and United States and "7" for
     * Kazakhstan and Russia. Mobile country code "000" appears on both Israel and Yugoslavia, so
     * neither field alone identifies a single row.
     */
    private static ArrayList<Country> countriesData = new ArrayList<>(Arrays.asList(
            new Country("Albania", "Albania", "355", "276", R.string.AL),
            new Country("Algeria", "Algeria", "213", "603", R.string.DZ),
            new Country("Afghanistan", "Afghanistan", "93", "412", R.string.AF),
            new Country("Andorra", "Andorra", "376", "213", R.string.AD),
            new Country("Angola", "Angola", "244", "631", R.string.AO),
            new Country("Antigua and Barbuda", "Antigua and Barbuda", "1268", "344", R.string.AG),
            new Country("Argentina", "Argentina", "54", "722", R.string.AR),
            new Country("Armenia", "Armenia", "374", "283", R.string.AM),
            new Country("Australia", "Australia", "61", "505", R.string.AU),
            new Country("Austria", "Austria", "43", "232", R.string.AT),
            new Country("Azerbaijan", "Azerbaijan", "994", "400", R.string.AZ),
            new Country("Bahamas", "Bahamas", "1242", "364", R.string.BS),
            new Country("Bahrain", "Bahrain", "973", "426", R.string.BH),
            new Country("Bangladesh", "Bangladesh", "880", "470", R.string.BD),
            new Country("Barbados", "Barbados", "1246", "342", R.string.BB),
            new Country("Belarus/Byelorussia", "Belarus", "375", "257", R.string.BY),
            new Country("Belgium", "Belgium", "32", "206", R.string.BE),
            new Country("Belize", "Belize", "501", "702", R.string.BZ),
            new Country("Benin", "Benin", "229", "616", R.string.BJ),
            new Country("Bolivia", "Bolivia", "591", "736", R.string.BO),
            new Country("Botswana", "Botswana", "267", "652", R.string.BW),
            new Country("Brazil", "Brazil", "55", "724", R.string.BR),
            new Country("Brunei darussalam", "Brunei Darussalam", "673", "528", R.string.BN),
            new Country("Bulgaria", "Bulgaria", "359", "284", R.string.BG),
            new Country("Burkina Faso", "Burkina Faso", "226", "613", R.string.BF),
            new Country("Burundi", "Burundi", "257", "642", R.string.BI),

            new Country("Cambodia", "Cambodia", "855", "456", R.string.KH),
            new Country("Cameroon", "Cameroon", "237", "624", R.string.CM),
            new Country("Canada", "Canada", "1", "302", R.string.CA),
            new Country("Central African Rep.", "Central African Republic", "236", "623", R.string.CAR),
            new Country("Chad", "Chad", "235", "622", R.string.TD),
            new Country("Chile", "Chile", "56", "730", R.string.CL),
            new Country("China", "China", "86", "460", R.string.CN),
            new Country("Hong Kong", "Hong Kong", "852", "454", R.string.HK),
            new Country("Macao", "Macau", "853", "455", R.string.MAU),
            new Country("Taiwan/China", "Taiwan", "886", "466", R.string.TW),
            new Country("Colombia", "Colombia", "57", "732", R.string.CO),
            new Country("Congo(DRC)", "Congo (Kinshasa)", "243", "630", R.string.COG),
            new Country("Congo(Republic)", "Congo (Brazzaville)", "242", "629", R.string.CG),
            new Country("Cook Islands", "Cook Islands", "682", "548", R.string.CK),
            new Country("Costa Rica", "Costa Rica", "506", "712", R.string.CR),
            new Country("Cote D lvoire", "Cote d'Ivoire", "225", "612", R.string.CI),
            new Country("Cuba", "Cuba", "53", "368", R.string.CU),
            new Country("Cyprus", "Cyprus", "357", "280", R.string.CY),
            new Country("Czech Republic", "Czechia", "420", "230", R.string.CZ),
            new Country("Korea Democratic Rep.", "Democratic People's Republic of Korea", "850", "467", R.string.KP),
            new Country("Denmark", "Denmark", "45", "238", R.string.DK),
            new Country("Djibouti", "Djibouti", "253", "638", R.string.DJ),
            new Country("Dominica", "Dominica", "1767", "366", R.string.DM),
            new Country("Dominican Rep.", "Dominican Republic", "1809", "370", R.string.DO),
            new Country("Ecuador", "Ecuador", "593", "740", R.string.EC),
            new Country("Egypt", "Egypt", "20", "602", R.string.EG),
            new Country("El Salvador", "El Salvador", "503", "706", R.string.SV),
            new Country("Estonia", "Estonia", "372", "248", R.string.EE),
            new Country("Ethiopia", "Ethiopia", "251", "636", R.string.ET),
            new Country("Fiji", "Fiji", "679", "542", R.string.FJ),
            new Country("Finland", "Finland", "358", "244", R.string.FI),
            new Country("France", "France", "33", "208", R.string.FR),
            new Country("French Guiana", "French Guiana", "594", "742", R.string.FRG),
            new Country("Gabon", "Gabon", "241", "628", R.string.GA),
            new Country("Gambia", "Gambia", "220", "607", R.string.GM),
            new Country("Georgia", "Georgia", "995", "282", R.string.GE),
            new Country("Germany", "Germany", "49", "262", R.string.DE),
            new Country("Ghana", "Ghana", "233", "620", R.string.GH),
            new Country("Gibraltar", "Gibraltar", "350", "266", R.string.GBL),
            new Country("Greece", "Greece", "30", "202", R.string.GR),
            new Country("Grenada", "Grenada", "1473", "352", R.string.GD),
            new Country("Guam", "Guam", "1671", "535", R.string.GU),
            new Country("Guatemala", "Guatemala", "502", "704", R.string.GT),
            new Country("Guinea", "Guinea", "224", "611", R.string.GN),
            new Country("Guyana", "Guyana", "592", "738", R.string.GY),
            new Country("Haiti", "Haiti", "509", "372", R.string.HT),
            new Country("Honduras", "Honduras", "504", "708", R.string.HN),
            new Country("Hungary", "Hungary", "36", "216", R.string.HU),
            new Country("Iceland", "Iceland", "354", "274", R.string.IS),
            new Country("India", "India", "91", "404", R.string.IN),
            new Country("Indonesia", "Indonesia", "62", "510", R.string.ID),
            new Country("Iraq", "Iraq", "964", "418", R.string.IQ),
            new Country("Iran", "Iran", "98", "432", R.string.IR),
            new Country("Ireland", "Ireland", "353", "272", R.string.IE),
            new Country("Israel", "Israel", "972", "000", R.string.IL),
            new Country("Italy", "Italy", "39", "222", R.string.IT),
            new Country("Jamaica", "Jamaica", "1876", "338", R.string.JM),
            new Country("Japan", "Japan", "81", "440", R.string.JP),
            new Country("Jordan", "Jordan", "962", "416", R.string.JO),
            new Country("Kazakhstan", "Kazakhstan", "7", "401", R.string.KZ),
            new Country("Kenya", "Kenya", "254", "639", R.string.KE),
            new Country("Korea", "Korea", "82", "450", R.string.KR),
            new Country("Kuwait", "Kuwait", "965", "419", R.string.KW),
            new Country("Kyrgyzstan", "Kyrgyz", "996", "437", R.string.KG),
            new Country("Lao People s Democratic Rep.", "Laos", "856", "457", R.string.LA),
            new Country("Latvia", "Latvia", "371", "247", R.string.LV),
            new Country("Lebanon", "Lebanon", "961", "415", R.string.LB),
            new Country("Lesotho", "Lesotho", "266", "651", R.string.LS),
            new Country("Liberia", "Liberia", "231", "618", R.string.LR),
            new Country("Libya", "Libya", "218", "606", R.string.LY),
            new Country("Liechtenstein", "Liechtenstein", "423", "295", R.string.LI),
            new Country("Lithuania", "Lithuania", "370", "246", R.string.LT),
            new Country("Luxembourg", "Luxembourg", "352", "270", R.string.LU),
            new Country("Madagascar", "Madagascar", "261", "646", R.string.MG),
            new Country("Malawi", "Malawi", "265", "650", R.string.MW),
            new Country("Malaysia", "Malaysia", "60", "502", R.string.MY),
            new Country("Maldives", "Maldives", "960", "472", R.string.MV),
            new Country("Mali", "Mali", "223", "610", R.string.ML),
            new Country("Malta", "Malta", "356", "278", R.string.MT),
            new Country("Mauritania", "Mauritania", "222", "609", R.string.MR),
            new Country("Mauritius", "Mauritius", "230", "617", R.string.MU),
            new Country("Mexico", "Mexico", "52", "334", R.string.MX),
            new Country("Moldova", "Moldova", "373", "259", R.string.MD),
            new Country("Monaco", "Monaco", "377", "212", R.string.MC),
            new Country("Mongolia", "Mongolia", "976", "428", R.string.MN),
            new Country("Montserrat", "Montserrat", "1664", "354", R.string.MNT),
            new Country("Morocco", "Morocco", "212", "604", R.string.MA),
            new Country("Mozambique", "Mozambique", "258", "643", R.string.MZ),
            new Country("Myanmar", "Myanmar", "95", "414", R.string.MM),

            new Country("Namibia", "Namibia", "264", "649", R.string.NA),
            new Country("Nauru", "Nauru", "674", "536", R.string.NR),
            new Country("Nepal", "Nepal", "977", "429", R.string.NP),
            new Country("Netherlands", "Netherlands", "31", "204", R.string.NL),
            new Country("New Zealand", "New Zealand", "64", "530", R.string.NZ),
            new Country("Nicaragua", "Nicaragua", "505", "710", R.string.NI),
            new Country("Niger", "Niger", "227", "614", R.string.NE),
            new Country("Nigeria", "Nigeria", "234", "621", R.string.NG),
            new Country("Norway", "Norway", "47", "242", R.string.NO),
            new Country("Oman", "Oman", "968", "422", R.string.OM),
            new Country("Pakistan", "Pakistan", "92", "410", R.string.PK),
            new Country("Panama", "Panama", "507", "714", R.string.PA),
            new Country("Papua New Guinea", "Papua New Guinea", "675", "537", R.string.PG),
            new Country("Paraguay", "Paraguay", "595", "744", R.string.PY),
            new Country("Peru", "Peru", "51", "716", R.string.PE),
            new Country("Philippines", "Philippines", "63", "515", R.string.PH),
            new Country("Poland", "Poland", "48", "260", R.string.PL),
            new Country("Portugal", "Portugal", "351", "268", R.string.PT),
            new Country("Puerto Rico", "Puerto Rico", "1787", "330", R.string.PR),
            new Country("Qatar", "Qatar", "974", "427", R.string.QA),
            new Country("Rwanda", "Rwanda", "250", "635", R.string.RW),
            new Country("Romania", "Romania", "40", "226", R.string.RO),
            new Country("Russian Federation", "Russia", "7", "250", R.string.RU),

            new Country("Saint Lucia", "Saint Lucia", "1758", "358", R.string.LC),
            new Country("San Marino", "San Marino", "378", "292", R.string.SM),
            new Country("Sao-Tome and Principe", "Sao Tome and Principe", "239", "626", R.string.ST),
            new Country("Senegal", "Senegal", "221", "608", R.string.SN),
            new Country("Seychelles", "Seychelles", "248", "633", R.string.SC),
            new Country("Sierra Leone", "Sierra Leone", "232", "619", R.string.SL),
            new Country("Singapore", "Singapore", "65", "525", R.string.SG),
            new Country("Slovakia", "Slovakia", "421", "231", R.string.SK),
            new Country("Slovenia", "Slovenia", "386", "293", R.string.SLK),
            new Country("Solomon Islands", "Solomon Islands", "677", "540", R.string.SB),
            new Country("Somalia", "Somalia", "252", "637", R.string.SO),
            new Country("South Africa", "South Africa", "27", "655", R.string.ZA),
            new Country("Spain", "Spain", "34", "214", R.string.ES),
            new Country("Sri Lanka", "Sri Lanka", "94", "413", R.string.LK),
            new Country("Sudan", "Sudan", "249", "634", R.string.SD),
            new Country("Suriname", "Suriname", "597", "746", R.string.SR),
            new Country("Swaziland", "Swaziland", "268", "653", R.string.SZ),
            new Country("Sweden", "Sweden", "46", "240", R.string.SE),
            new Country("Switzerland", "Switzerland", "41", "228", R.string.CH),
            new Country("Syria", "Syrian Arab Republic", "963", "417", R.string.SY),

            new Country("Tajikistan", "Tajikistan", "992", "436", R.string.TJ),
            new Country("Tanzania", "Tanzania", "255", "640", R.string.TZ),
            new Country("Thailand", "Thailand", "66", "520", R.string.TH),
            new Country("Togo", "Togo", "228", "615", R.string.TG),
            new Country("Tonga", "Tonga", "676", "539", R.string.TO),
            new Country("Trinidad & Tobago", "Trinidad and Tobago", "1868", "374", R.string.TAT),
            new Country("Tunisia", "Tunisia", "216", "605", R.string.TN),
            new Country("Turkey", "Turkey", "90", "286", R.string.TR),
            new Country("Turkmenistan", "Turkmenistan", "993", "438", R.string.TM),
            new Country("Uganda", "Uganda", "256", "641", R.string.UG),
            new Country("Ukraine", "Ukraine", "380", "255", R.string.UA),
            new Country("United Arab Emirates", "United Arab Emirates", "971", "424", R.string.AE),
            new Country("United Kingdom", "United Kingdom", "44", "234", R.string.GB),
            new Country("United States", "United States of America", "1", "310", R.string.US),
            new Country("Uruguay", "Uruguay", "598", "748", R.string.UY),
            new Country("Uzbekistan", "Uzbekistan", "998", "434", R.string.UZ),

            new Country("Venezuela", "Venezuela", "58", "734", R.string.VE),
            new Country("Vietnam", "Vietnam", "84", "452", R.string.VN),
            new Country("Yemen", "Yemen", "967", "421", R.string.YE),
            new Country("Yugoslavia", "Yugoslavia", "381", "000", R.string.YL),
            new Country("Zambia", "Zambia", "260", "645", R.string.ZM),
            new Country("Zimbabwe", "Zimbabwe", "263", "648", R.string.ZW)));

    /**
     * Instance state; the static lookups in this class read only countriesData, never groupName or
     * countries.
     */
    public char groupName;

    public ArrayList<Country> countries;

    /**
     * One table row. Fields are public and mutable, and rows are shared through getCountries, so
     * writing a field such as isSelected changes it for every caller.
     */
    public static class Country {
        /**
         * Key used by getCountryName and getEnName, and the value getCountryCode stores under
         * country_name; getCode also matches it.
         */
        public String name;
        /**
         * International calling code without a plus sign, e.g. "44" for United Kingdom. This is
         * what getCountryCode and both getCode overloads return.
         */
        public String code;
        /**
         * String resource for the localized display name; the Hong Kong, Taiwan and Macao rows get
         * a China prefix when shown.
         */
        public int resId;
        /**
         * Taken from the first constructor argument; getCode accepts it as an alternative to name,
         * e.g. "Russian Federation" or "Taiwan/China".
         */
        public String localName;
        /**
         * Three-digit mobile country code, compared with the first three characters of the SIM
         * operator string.
         */
        public String mcc;
        /**
         * Starts false through the five-argument constructor; no method in this class reads or
         * sets it afterwards.
         */
        public boolean isSelected;

        /**
         * Argument order is localName, then name, which differs from the field order. Swapping the
         * two would change which string getCountryName and getEnName match.
         */
        public Country(String localName, String name, String code, String mcc, int id) {
            this(localName, name, code, mcc, id, false);
        }

        public Country(String localName, String name, String code, String mcc, int resId, boolean isSelected) {
            this.name = name;
            this.code = code;
            this.mcc = mcc;
            this.resId = resId;
            this.isSelected = isSelected;
            this.localName = localName;
        }
    }

    /**
     * Returns the cached calling code, or derives one, and may return "" when no stage finds a
     * match. Only the SIM stage writes preferences, so the locale fallback is recomputed on every
     * call until a SIM match is saved.
     */
    public static String getCountryCode(Context context) {
        SharedPreferences spf = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String countryCode = spf.getString("country_code", "");
        // The SIM lookup runs only while nothing is cached; once country_code is saved, this
        // method no longer consults the SIM.
        if (countryCode.isEmpty()) {
            String mcc = "";
            try {
                // Any failure getting the service or the operator is printed and leaves mcc empty.
                // An empty mcc matches no row, because every mcc in the table has three
                // characters.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String networkOperator = tm.getSimOperator();
                    // getSimOperator returns the MCC followed by the MNC. For example, "46000"
                    // gives mcc "460", which matches China and stores "86".
                    if (networkOperator != null && networkOperator.length() >= 3) {
                        mcc = networkOperator.substring(0, 3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<CountryData.Country> mCountries = CountryData.getCountries();
            for (CountryData.Country country : mCountries) {
                // There is no break: every row with this mcc rewrites the stored pair, so the last
                // matching row wins.
                if (country.mcc.equals(mcc)) {
                    String code = country.code;
                    SharedPreferences.Editor edit = spf.edit();
                    edit.putString("country_code", code);
                    edit.putString("country_name", country.name);
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so the read below already sees the new code.
                    edit.apply();
                }
            }
        }
        // Re-read so that a fresh SIM result and an older cached value take the same path; empty
        // here means both earlier stages failed.
        String appCode = spf.getString("country_code", "");
        if (TextUtils.isEmpty(appCode)) {
            // Country of the default locale, named in US English, e.g. "India", which getCode maps
            // to "91".
            String countryFromTelephone = Locale.getDefault().getDisplayCountry(Locale.US);
            // Keeps only the text before a parenthesis, e.g. "Name (Region)" becomes "Name", so it
            // can equal a table name.
            if (countryFromTelephone.contains("(")) {
                countryFromTelephone = countryFromTelephone.split("\\(")[0].trim();
            }
            // Maps a "Russia" display name to the Russia row's first name, which getCode turns
            // into "7".
            if ("russia".equalsIgnoreCase(countryFromTelephone)) {
                countryFromTelephone = "Russian Federation";
            }

            // This result is not written to preferences, and it may be "" when the locale country
            // has no row.
            appCode = getCode(countryFromTelephone);
        }
        return appCode;
    }

    /**
     * Compares name with each row's name and localName; the first row that matches wins. Returns
     * "" when nothing matches, including for a null name.
     */
    public static String getCode(String name) {
        ArrayList<Country> mCountries = getCountries();
        // Rewritten to the first name of the Taiwan row, which yields "886".
        if ("Taiwan".equals(name)) {
            name = "Taiwan/China";
        }

        if (mCountries == null) {
            return "";
        }

        for (int i = 0; i < mCountries.size(); i++) {
            if ((mCountries.get(i).name).equals(name) || ((mCountries.get(i).localName).equals(name))) {
                return mCountries.get(i).code;
            }
        }
        return "";
    }

    /**
     * Returns the shared list itself, not a copy, so callers that modify it change the table for
     * all later lookups.
     */
    public static ArrayList<Country> getCountries() {
        return countriesData;
    }

    /**
     * Turns the name field into localized display text, e.g. "Hong Kong" becomes the xn_china
     * string, a slash, then the HK string. A name with no row comes back unchanged; null matches
     * no row and returns null.
     */
    public static String getCountryName(Context mContext, String enName) {
        ArrayList<Country> countries = getCountries();
        for (int i = 0; i < countries.size(); i++) {
            if (TextUtils.equals(enName, countries.get(i).name)) {
                int resId = countries.get(i).resId;
                // These three rows need the China prefix. getEnName builds the same string, and
                // the two must stay in step for text to convert back to its name.
                if (resId == R.string.HK || resId == R.string.TW || resId == R.string.MAU) {
                    return mContext.getString(R.string.xn_china) + "/" + mContext.getString(resId);
                }
                return mContext.getString(resId);
            }
        }
        return enName;
    }

    /**
     * Display text goes to name through getEnName, then name goes to calling code through getCode.
     * Unknown text becomes "" in the first step and stays "" in the second.
     */
    public static String getCode(Context mContext, String countryName) {
        String enName = getEnName(mContext, countryName);
        return getCode(enName);
    }

    /**
     * Rebuilds each row's display text exactly as getCountryName does and compares, so text from
     * getCountryName maps back to its name. Each call loads one or two string resources per row;
     * an empty or null argument returns "" without loading any.
     */
    public static String getEnName(Context mContext, String countryName) {
        if (!TextUtils.isEmpty(countryName)) {
            ArrayList<Country> countries = getCountries();
            for (int i = 0; i < countries.size(); i++) {
                int resId = countries.get(i).resId;
                String currentCountryName = "";
                if (resId == R.string.HK || resId == R.string.TW || resId == R.string.MAU) {
                    currentCountryName = mContext.getString(R.string.xn_china) + "/" + mContext.getString(resId);
                } else {
                    currentCountryName = mContext.getString(resId);
                }
                // Exact, case-sensitive compare under the current resources, so text produced
                // under another locale won't match.
                if (countryName.equals(currentCountryName)) {
                    return countries.get(i).name;
                }
            }
        }

        return "";
    }
}
