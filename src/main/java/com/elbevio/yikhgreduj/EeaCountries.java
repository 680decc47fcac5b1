package com.elbevio.yikhgreduj;

/**
 * The members of the European Economic Area.
 */
public class EeaCountries {
    /** ISO 3166 codes, as Locale.getCountry() gives them. */
    public static final String[] countryCodes = {
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IS",
            "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK"
    };
}
