/*
 * Shows one checkbox row per label and returns the checked set to the host activity. The mode
 * picks the labels: entry types with icons, or the pressure position or location string arrays
 * without icons. filterState holds one boolean per label, true meaning shown, and defaults to all
 * true when none is given. Save copies the checkboxes into filterState and rejects a selection
 * with every box cleared. Otherwise it passes the mode and array to a host that implements
 * FilterDialogInterface. The state and mode are saved in the bundle across recreation.
 */
package com.braneren.scaless.main.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braneren.scaless.R;
import com.braneren.scaless.main.entries.EntryTypeAdapter;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;
import com.braneren.ui.Notifier;

import java.util.Arrays;

/**
 * Dialog letting the user choose which types are shown, returning the selection to the parent activity.
 *
 * @see FormDialog
 */
public class FilterDialog extends FormDialog
{
    public static final String TAG = "filterDialog";

    public static final int MODE_ACTIVITY_TYPES = 0;
    public static final int MODE_PRESSURE_POSITION = 1;
    public static final int MODE_PRESSURE_LOCATION = 2;

    /**
     * One checkbox per row, indexed like labels and filterState, so updateFilterState and
     * updateFilterCheckboxes can read or set them later.
     */
    protected CheckBox[] selectedCheckboxes;
    protected boolean[] filterState = null;
    protected int filterMode = MODE_ACTIVITY_TYPES;

    private int[] icons;
    private String[] labels;

    public static void showNewInstance(FragmentActivity parent, int filterMode, boolean[] filterState)
    {
        FilterDialog filterDialog = new FilterDialog();
        // Cloned, so ticking boxes never changes the caller's array; only a successful save hands
        // the new values back.
        if (filterState != null) { filterDialog.filterState = filterState.clone(); }
        filterDialog.filterMode = filterMode;
        filterDialog.show(parent, TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Saves the live checkbox states, so unsaved ticks survive recreation.
        updateFilterState();
        bundle.putBooleanArray("filterState", filterState);
        bundle.putInt("filterMode", filterMode);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies filterState to every checkbox each time the dialog resumes.
        updateFilterCheckboxes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before the views are built, so a restored mode selects the right labels and a
        // restored state sets the checkboxes.
        restoreFilterState(savedInstanceState);
        View dialog = inflater.inflate(R.layout.main_activity_filter, container, false);
        initFilterDialog(dialog);
        return dialog;
    }

    protected void initFilterDialog(View dialog)
    {
        // Labels must load before resetStorage, because the row count comes from labels.length.
        initResources();
        initDialogContents(dialog);
        initDialogButtons(dialog);
    }

    private void initResources()
    {
        loadIcons();
        loadLabels();
        resetStorage();
    }

    private void loadIcons()
    {
        // Only entry types have icons; null icons make every row hide its icon view.
        icons = (filterMode == MODE_ACTIVITY_TYPES) ? EntryTypeAdapter.ACTIVITY_TYPE_LIST_ICONS : null;
    }

    private void loadLabels()
    {
        if (filterMode == MODE_ACTIVITY_TYPES)
        {
            Activity parent = getActivity();
            labels = EntryTypeAdapter.getLoadedLabels(parent);
        }
        else
        {
            Resources resources = getResources();
            // MODE_PRESSURE_POSITION loads positions; any other mode that is not
            // MODE_ACTIVITY_TYPES loads locations.
            labels = resources.getStringArray((filterMode == MODE_PRESSURE_POSITION) ? R.array.measure_position :
                                              R.array.measure_location);
        }
    }

    private void resetStorage()
    {
        int count = getTypeCount();
        // Arrays are created only when null, so a state passed in or restored is kept as it is. It
        // must hold one value per label, because rows index it directly.
        if (selectedCheckboxes == null) { selectedCheckboxes = new CheckBox[count]; }
        if (filterState == null)
        {
            filterState = new boolean[count];
            Arrays.fill(filterState, true);
        }
    }

    protected void restoreFilterState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            boolean[] storedFilterState = savedInstanceState.getBooleanArray("filterState");
            // A restored array replaces the one given to showNewInstance.
            if (storedFilterState != null) { filterState = storedFilterState; }

            if (savedInstanceState.containsKey("filterMode"))
            {
                filterMode = savedInstanceState.getInt("filterMode");
            }
        }
    }

    private void initDialogContents(View dialog)
    {
        LayoutInflater layoutInflater = getLayoutInflater(dialog);
        addViews(dialog, layoutInflater);
    }

    private LayoutInflater getLayoutInflater(View dialog)
    {
        Context context = dialog.getContext();
        return LayoutInflater.from(context);
    }

    private void addViews(View dialog, LayoutInflater layoutInflater)
    {
        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.dialog_content);
        // Rows are added in label order, so row i matches labels[i], icons[i] and filterState[i].
        for (int i = 0, count = getTypeCount(); i < count; i++)
        {
            View view = getRowView(layoutInflater, i, container);
            container.addView(view);
        }
    }

    private int getTypeCount()
    { return labels.length; }

    private View getRowView(LayoutInflater layoutInflater, int position, LinearLayout container)
    {
        View view = layoutInflater.inflate(R.layout.main_activity_filter_row, container, false);
        setActivityIcon(view, position);
        setActivityText(view, position);
        setActivityCheckbox(view, position);
        return view;
    }

    private void setActivityIcon(View view, int position)
    {
        ImageView icon = (ImageView) view.findViewById(R.id.activity_type_image);

        boolean hasIcons = icons != null;
        UIToolkit.setNotGone(icon, hasIcons);
        if (hasIcons)
        {
            int iconResource = icons[position];
            icon.setImageResource(iconResource);
        }
    }

    private void setActivityText(View view, int position)
    {
        String name = labels[position];
        UIToolkit.setText(view, R.id.activity_type_name, name);
    }

    private void setActivityCheckbox(View view, int position)
    {
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.activity_type_checkbox);
        boolean checked = filterState[position];
        checkbox.setChecked(checked);
        selectedCheckboxes[position] = checkbox;
    }

    private void initDialogButtons(View dialog)
    {
        Button saveButton = (Button) dialog.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            { updateFilterSelection(); }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(getNegativeOnClickListener());
    }

    private void updateFilterSelection()
    {
        boolean filterIsNotEmpty = updateFilterState();

        if (filterIsNotEmpty) { returnNewFilterState(); }
        else { displayEmptyFilterError(); }
    }

    /**
     * Retrieves the state of the checkboxes, and stores the information in the
     * filter state array. If a type is checked, it is not filtered out (value = true),
     * if it is not checked, it is ignored (value = false).
     *
     * @return If the filter state is not empty; if all the types are filtered out,
     * the filter is invalid.
     */
    private boolean updateFilterState()
    {
        boolean filterIsNotEmpty = false;
        for (int i = 0, count = getTypeCount(); i < count; i++)
        {
            CheckBox checkbox = selectedCheckboxes[i];
            boolean isChecked = checkbox.isChecked();
            filterState[i] = isChecked;
            // ORs each box into the result. For example, [false, true, false] gives true and all
            // false gives false, which triggers the empty-filter toast.
            filterIsNotEmpty |= isChecked;
        }
        return filterIsNotEmpty;
    }

    protected void returnNewFilterState()
    {
        Activity parent = getActivity();
        // A host that does not implement the interface gets nothing, but the dialog still closes.
        if (parent instanceof FilterDialogInterface)
        {
            FilterDialogInterface targetActivity = (FilterDialogInterface) parent;
            targetActivity.updateFilterState(filterMode, filterState);
        }
        dismissDialog();
    }

    private void displayEmptyFilterError()
    {
        // The host must be a DefaultActivity, or this cast fails.
        DefaultActivity parent = (DefaultActivity) getActivity();
        Notifier.showToast(parent, R.string.empty_filter_error);
    }

    /**
     * Sets the checkboxes to the stored filter state.
     */
    private void updateFilterCheckboxes()
    {
        for (int i = 0, count = getTypeCount(); i < count; i++)
        {
            CheckBox checkbox = selectedCheckboxes[i];
            boolean checked = filterState[i];
            checkbox.setChecked(checked);
        }
    }
}
