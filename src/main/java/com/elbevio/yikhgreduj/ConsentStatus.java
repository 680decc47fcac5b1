/*
 * Renaming a constant stops choices saved under the old name from being read back.
 */
package com.elbevio.yikhgreduj;

/**
 * The user's choice about personalized ads, saved by its name.
 */
public enum ConsentStatus {
    UNKNOWN, PERSONAL_CONSENT, NON_PERSONAL_CONSENT_ONLY, NOT_EEA
}
