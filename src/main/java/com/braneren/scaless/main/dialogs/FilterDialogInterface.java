/*
 * Callback a host activity implements to receive a confirmed filter selection for a mode.
 */
package com.braneren.scaless.main.dialogs;

public interface FilterDialogInterface
{
    public void updateFilterState(int mode, boolean[] filterState);
}
