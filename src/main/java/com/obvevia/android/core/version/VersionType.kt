package com.obvevia.android.core.version

/**
 * ID of application versions.
 */
public enum class VersionType {
    /**
     * Each value has one entry in VersionController's table, matched by identity.
     */
    GP_LITE,
    GP_PRO,
    KINDLE_LITE,
    KINDLE_PRO
}
