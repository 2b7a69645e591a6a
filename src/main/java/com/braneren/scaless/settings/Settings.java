package com.braneren.scaless.settings;

import com.braneren.scaless.version.lite.SettingsLite;

/**
 * Activity with main settings for the user.
 *
 */
public class Settings extends SettingsLite
{
}
