/*
 * A mutable data holder pairing a display title with an Int icon value.
 */
package com.renlelor.model

data class AdvancedFeature(var title: String, var icon: Int)
