package com.selraro.vikilitics.ktgen.group

import android.os.Bundle

/**
 * A set of event fields; [Analytics][com.selraro.vikilitics.ktgen.Analytics] merges its bundle into each event.
 */
interface Group {
  val bundle: Bundle
}
