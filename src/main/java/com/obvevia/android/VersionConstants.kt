/*
 * Holds one mutable global version type, initially GP_LITE, which Java code reads as a static
 * field.
 */
package com.obvevia.android

import com.obvevia.android.core.version.VersionType

object VersionConstants {

    @JvmField
    var VERSION_TYPE: VersionType = VersionType.GP_LITE
}
