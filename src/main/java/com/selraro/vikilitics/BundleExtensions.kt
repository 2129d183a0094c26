package com.selraro.vikilitics

import android.os.Bundle

/**
 * The bundle's values as strings; null values are left out.
 */
internal fun toStringMap(bundle: Bundle): Map<String, String> =
    bundle.keySet().mapNotNull { key -> bundle.get(key)?.let { key to it.toString() } }.toMap()
