package io.cyranix.livedata.utils

// Marker for a value that has not been set yet.
object Uninitialized
