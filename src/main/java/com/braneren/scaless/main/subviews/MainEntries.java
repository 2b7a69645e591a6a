/*
 * Adds a bar of new-entry buttons, one per template (weight, measurements, exercise, pressure,
 * cholesterol), each opening an EntryDialog for the selected date; a notification intent opens one
 * for today. It also checks a weight entry against the user's plan. A maintain plan succeeds when
 * the weight is within the limit on the finish date; a gain or loss plan succeeds when the target
 * is reached. Success shows a badge, saves the result and removes the plan; a miss after the
 * finish date offers a postponement. Plan changes end with refreshCharts, which subclasses supply.
 */
package com.braneren.scaless.main.subviews;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braneren.scaless.R;
import com.braneren.scaless.badges.BadgeDialog;
import com.braneren.scaless.badges.BadgePostponeDialog;
import com.braneren.scaless.database.sub.DatabaseBadges;
import com.braneren.scaless.main.dialogs.EntryDialog;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.main.entries.templates.EntryCholesterol;
import com.braneren.scaless.main.entries.templates.EntryExercise;
import com.braneren.scaless.main.entries.templates.EntryMeasurements;
import com.braneren.scaless.main.entries.templates.EntryPressure;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;

abstract public class MainEntries extends MainList
{
    /**
     * These template instances live as long as the activity; each button's tag points to one, and
     * each click hands that same instance to the dialog.
     */
    private Entry[]             entryTemplates      = {new EntryWeight(), new EntryMeasurements(), new EntryExercise(), new EntryPressure(), new EntryCholesterol()};
    private LinearLayout        newEntriesBar;
    private View.OnClickListener     newEntryClickListener   = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Entry     entryTemplate     = (Entry)view.getTag();
            newEntry(entryTemplate, selectedDate);
        }
    };

    @Override
    public void initializeUI()
    {
        super.initializeUI();

        displayEntryChoices();
    }


    private void displayEntryChoices()
    {
        LayoutInflater      inflater            = getLayoutInflater();

        newEntriesBar   = (LinearLayout) findViewById(R.id.new_entries);

        // A width of 0 with an equal weight of 100 gives each of the five buttons the same share
        // of the bar; one params object is shared by all of them.
        LinearLayout.LayoutParams  parameters               = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

        parameters.gravity  = Gravity.CENTER_VERTICAL;
        parameters.weight   = 100f;

        for(Entry    entryTemplate :entryTemplates)
        {
            View    entryTemplateView    = getNewEntry(inflater, entryTemplate);

            entryTemplateView.setLayoutParams(parameters);

            newEntriesBar.addView(entryTemplateView);
        }
    }

    private View getNewEntry(LayoutInflater inflater, Entry entryTemplate)
    {
        View entryTemplateView  = inflater.inflate(R.layout.main_entry_template, newEntriesBar, false);

        entryTemplate.fillNewEntryView(entryTemplateView);

        // The tag links the view to its template; newEntryClickListener reads it back to know
        // which kind of entry to open.
        entryTemplateView.setTag(entryTemplate);
        entryTemplateView.setOnClickListener(newEntryClickListener);

        UIToolkit.setFont(entryTemplateView, this);

        return entryTemplateView;
    }

    // user controls

    private void newEntry(Entry entryTemplate, String date)
    {
        EntryDialog    entryDialog     = EntryDialog.newInstance(entryTemplate, date, this);
        entryDialog.show(this, EntryDialog.TAG);
    }

    protected void displayEntryFromNotification(Intent   intent)
    {
        // A missing extra gives -1, and then no dialog is opened.
        int     activityType    = intent.getIntExtra("activitytype", -1);

        if(activityType != -1)
        {
            Entry       entry               = Entry.getEntry(activityType);
            String      currentDate         = DateToolkit.getCurrentDate();

            newEntry(entry, currentDate);
        }
    }

    // check badges

    public void checkWeightEntryGoal(EntryWeight entryWeight)
    {
        if(UserManager.userPlanPresent())
        {
            UserPlan    userPlan        = UserManager.getUserPlan();
            int         datePosition    = DateToolkit.compareDates(userPlan.startDate, entryWeight.date);   // plan started on or before the entry date

            // Entries dated before the plan start are ignored; an entry on the start date itself
            // is checked.
            if(datePosition <= 0)
            {
                int planType = userPlan.getPlanType();
                if(planType == UserPlan.TYPE_WEIGHT_MAINTAIN)
                {
                    checkWeightMaintainGoal(entryWeight, userPlan);
                }
                else
                {
                    checkWeightChangeGoal(entryWeight, userPlan, planType);
                }
            }
        }
    }

    private void checkWeightMaintainGoal(final EntryWeight entryWeight, UserPlan plan)
    {
        // Example: finish weight 70, entry 71.5, difference -1.5; with a limit of 2 the absolute
        // value 1.5 is within range.
        float   weightDifference     = plan.finishWeight - entryWeight.weight;
        float  weightToMaintain      = UserPlan.getWeightMaintainLimit();

        boolean     withinMaximumDiff   = Math.abs(weightDifference) <= weightToMaintain;
        // Before the finish date nothing happens; after it a dialog always appears, and
        // withinMaximumDiff decides between badge and postponement.
        int         datePosition        = DateToolkit.compareDates(entryWeight.date, plan.finishDate);      // <0 before, 0 equal, >0 after finish date

        if((datePosition == 0 && withinMaximumDiff) || datePosition > 0)                               // within limit and on finish date OR after finish date
        {
            displayGoalNotification(entryWeight, plan, withinMaximumDiff);
        }
    }

    private void checkWeightChangeGoal(EntryWeight entryWeight, UserPlan plan, int planType)
    {
        // && binds tighter than ||, so each plan type is tested only with its own comparison; a
        // loss plan to 80 succeeds with an entry of 79.8.
        if(planType == UserPlan.TYPE_WEIGHT_GAIN && entryWeight.weight >= plan.finishWeight ||   // target weight reached or exceeded
                planType == UserPlan.TYPE_WEIGHT_LOSS && entryWeight.weight <= plan.finishWeight)    // target weight reached or undercut
        {
            displayGoalNotification(entryWeight, plan, true);
        }
        else if(DateToolkit.compareDates(entryWeight.date, plan.finishDate) > 0)
        {
            displayGoalNotification(entryWeight, plan, false);
        }
    }

    private void displayGoalNotification(EntryWeight entryWeight, UserPlan plan, boolean success)
    {
        if(success)
        {
            BadgeDialog.showNewInstance(this, entryWeight, plan);

            // The badge is shown before saving. If saving throws, removeExpiredPlan is skipped and
            // the error is dropped, so the plan stays.
            try
            {
                DatabaseBadges.saveUserPlan(entryWeight, plan);
                removeExpiredPlan();
            }
            catch(Exception e){}

        }
        else
        {
            BadgePostponeDialog.showNewInstance(this, plan);
        }
    }

    public void removeExpiredPlan()
    {
        UserManager.removeUserPlan(this);
        refreshCharts();
    }

    public void postponeExpiredPlan(String finishDate)
    {
        UserPlan plan   = UserManager.getUserPlan();
        // The plan is changed in place and then saved, so the stored plan takes the new finish
        // date before the charts are redrawn.
        plan.finishDate = finishDate;

        UserManager.saveUserPlan(this, plan);
        refreshCharts();
    }

    // abstract

    abstract protected void refreshCharts();

}
