package com.braneren.scaless.wizards.plan.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.braneren.scaless.R;
import com.braneren.scaless.badges.BadgePostponeDialog;
import com.braneren.scaless.exceptions.DatetimeException;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.wizards.plan.PlanWizardCore;
import com.braneren.scaless.dialogs.dates.CoreDateDialog;
import com.braneren.toolkit.DateToolkit;
import com.braneren.ui.Notifier;

import java.util.Calendar;

/**
 * Picks a plan's start or finish date, or the new finish date of a postponed plan. Plan dates lie
 * in the future, so no date is refused for that; start and finish stay at least
 * MINIMUM_PLAN_LENGHT weeks apart.
 */
public class PlanWizardDateDialog extends CoreDateDialog {

    public static final String TAG = "planWizardDateDialog";

    private static final int MODE_START = 0;
    private static final int MODE_FINISH = 1;
    private static final int MODE_POSTPONE = 2;

    private static final String ARG_MODE = "mode";
    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_FINISH_DATE = "finishDate";

    public static void showNewInstance(UserPlan plan, boolean startDate, FragmentActivity parent) {

        int mode = startDate ? MODE_START : MODE_FINISH;
        String date = startDate ? plan.startDate : plan.finishDate;
        showNewInstance(mode, date, plan.startDate, plan.finishDate, parent);
    }

    /**
     * The new date goes back to the target's updatePostponeDate.
     */
    public static void showNewPostponeInstance(String planStartDate, Fragment target) {

        String today = DateToolkit.getCurrentDate();
        PlanWizardDateDialog dialog = showNewInstance(MODE_POSTPONE, today, planStartDate, null, target.getActivity());
        dialog.setTargetFragment(target, 0);
    }

    private static PlanWizardDateDialog showNewInstance(int mode, String date, String startDate, String finishDate,
                                                        FragmentActivity parent) {

        PlanWizardDateDialog dialog = new PlanWizardDateDialog();
        dialog.storedDate = date;

        Bundle params = new Bundle();
        params.putString("tag", TAG);
        params.putInt(ARG_MODE, mode);
        params.putString(ARG_START_DATE, startDate);
        params.putString(ARG_FINISH_DATE, finishDate);
        dialog.setArguments(params);

        dialog.show(parent, TAG);
        return dialog;
    }

    @Override
    protected void returnDate() {

        try {
            String date = getDateInput(getView());
            int mode = getArguments().getInt(ARG_MODE);

            if (mode == MODE_POSTPONE) {
                Fragment target = getTargetFragment();
                if (target instanceof BadgePostponeDialog) {
                    ((BadgePostponeDialog) target).updatePostponeDate(date);
                }
            } else if (getActivity() instanceof PlanWizardCore) {
                ((PlanWizardCore) getActivity()).updateSelectedDate(mode == MODE_START, date);
            }

            dismissDialog();
        } catch (DatetimeException e) { /* the picker shows the limit; wait for another date */ }
    }

    /**
     * A start date must lie at least the minimum plan length before the finish date; a finish
     * date at least that long after the start, and a postponed one also not before today.
     */
    @Override
    protected String getDateInput(View dialog) throws DatetimeException {

        String date = readDate(dialog);
        Bundle params = getArguments();
        int mode = params.getInt(ARG_MODE);
        Calendar selected = DateToolkit.getDateCalendarFromString(date);
        Calendar limit;
        boolean outOfBounds;

        if (mode == MODE_START) {
            limit = getLimit(params.getString(ARG_FINISH_DATE), -PlanWizardCore.MINIMUM_PLAN_LENGHT);
            outOfBounds = selected.after(limit);
        } else {
            limit = getLimit(params.getString(ARG_START_DATE), PlanWizardCore.MINIMUM_PLAN_LENGHT);
            Calendar today = getLimit(DateToolkit.getCurrentDate(), 0);
            if (mode == MODE_POSTPONE && today.after(limit)) {
                limit = today;
            }
            outOfBounds = selected.before(limit);
        }

        if (outOfBounds) {
            setDateToLimit(limit);
            Notifier.showToast(getActivity(), R.string.date_error);
            throw new DatetimeException();
        }
        return date;
    }

    /**
     * The start of the given date's day (any time in the text is ignored), moved by whole weeks.
     */
    private Calendar getLimit(String date, int weeks) {

        Calendar limit = DateToolkit.getDateCalendarFromString(date);
        limit.add(Calendar.DAY_OF_MONTH, weeks * 7);
        return limit;
    }
}
