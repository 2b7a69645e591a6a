/*
 * Adapts the shared settings screen to the lite edition. The SD warning is never shown and the
 * backup and restore buttons are hidden. Clicks on export, backup, restore and transfer each open
 * the get-pro dialog instead of doing the work.
 */
package com.braneren.scaless.version.lite;

import android.view.View;

import com.braneren.scaless.R;
import com.braneren.scaless.settings.SettingsCore;
import com.braneren.toolkit.UIToolkit;

/**
 * Settings lite activity.
 */
public abstract class SettingsLite extends SettingsCore
{

	@Override
	protected void updateSDWarning()
	{
		// do not display SD warning
	}

	@Override
	protected void updateBackupButtons()
	{
		UIToolkit.setNotGone(this, R.id.backup_button, false);
		UIToolkit.setNotGone(this, R.id.restore_button, false);
	}

	@Override
	public void exportClicked(final View view)
	{
		displayGetProDialog();
	}

	@Override
	public void backupClicked(final View view)
	{
		displayGetProDialog();
	}

	@Override
	public void restoreClicked(final View view)
	{
		displayGetProDialog();
	}

	@Override
	public void transferClicked(final View view)
	{
		displayGetProDialog();
	}

	private void displayGetProDialog()
	{
		// The settings activity itself is the FragmentActivity that hosts the dialog.
		GetProDialog.showNewInstance(this);
	}
}
