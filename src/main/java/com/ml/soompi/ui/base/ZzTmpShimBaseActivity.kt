package com.ml.soompi.ui.base
// TEMPORARY local shim (never committed)
open class BaseActivity : androidx.appcompat.app.AppCompatActivity()
