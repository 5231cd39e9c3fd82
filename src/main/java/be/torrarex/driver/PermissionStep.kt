package be.torrarex.driver

/** Les étapes de la demande de permissions. */
private enum class PermissionStep { Foreground, Background, Battery, Denied }
