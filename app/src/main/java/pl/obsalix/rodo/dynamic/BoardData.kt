package pl.obsalix.rodo.dynamic

import java.io.Serializable

/** A message of the consent service shown once on the dynamic board screen. */
class BoardData(val id: String, val title: String, val message: String) : Serializable
