/*
 * Empty package-private class with no members or behavior.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

class WebSettingsPlaceholder {}
