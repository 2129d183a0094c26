package com.ml.soompi.ui.base

/** Every View must extend this */
interface MVPView
