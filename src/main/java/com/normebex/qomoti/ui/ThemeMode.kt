/*
 * Theme choices: follow the system setting, or force light or dark.
 */
package com.normebex.qomoti.ui

enum class ThemeMode { System, Light, Dark }
