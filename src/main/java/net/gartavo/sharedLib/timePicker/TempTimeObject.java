/*
 * Holds start and end date-time values as separate int fields and converts between them and
 * GregorianCalendar. Both methods choose the start fields when type equals
 * TimePickerDialogFragment.TYPE_START and the end fields for any other value.
 */
package net.gartavo.sharedLib.timePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TempTimeObject {

    public GregorianCalendar startDate;
    public GregorianCalendar endDate;

    public int startHours;
    public int startMinutes;
    public int startYear;
    public int startMonth;
    public int startDayInMonth;

    public int endHours;
    public int endMinutes;
    public int endYear;
    public int endMonth;
    public int endDayInMonth;

    /**
     * Builds a new calendar from the stored ints with seconds set to zero; month is zero-based as
     * in Calendar.MONTH. startDate and endDate are left unchanged.
     */
    public GregorianCalendar getDateFromValues(final int type) {
        GregorianCalendar dateToReturn;
        if (type == TimePickerDialogFragment.TYPE_START) {
            dateToReturn = new GregorianCalendar(startYear, startMonth, startDayInMonth, startHours, startMinutes);
        } else {
            dateToReturn = new GregorianCalendar(endYear, endMonth, endDayInMonth, endHours, endMinutes);
        }
        return dateToReturn;
    }

    public void setValuesFromDate(GregorianCalendar dateToLoadTimeAndDayFrom, int type) {
        if (type == TimePickerDialogFragment.TYPE_START) {
            // HOUR_OF_DAY is 0 to 23, so 2:30 pm is stored as 14 and 30.
            startHours = dateToLoadTimeAndDayFrom.get(Calendar.HOUR_OF_DAY);
            startMinutes = dateToLoadTimeAndDayFrom.get(Calendar.MINUTE);
            startYear = dateToLoadTimeAndDayFrom.get(Calendar.YEAR);
            startMonth = dateToLoadTimeAndDayFrom.get(Calendar.MONTH);
            startDayInMonth = dateToLoadTimeAndDayFrom.get(Calendar.DAY_OF_MONTH);

            // The caller's calendar is kept by reference, so later changes to it show through
            // startDate but not through the copied int fields.
            startDate = dateToLoadTimeAndDayFrom;
        } else {
            endHours = dateToLoadTimeAndDayFrom.get(Calendar.HOUR_OF_DAY);
            endMinutes = dateToLoadTimeAndDayFrom.get(Calendar.MINUTE);
            endYear = dateToLoadTimeAndDayFrom.get(Calendar.YEAR);
            endMonth = dateToLoadTimeAndDayFrom.get(Calendar.MONTH);
            endDayInMonth = dateToLoadTimeAndDayFrom.get(Calendar.DAY_OF_MONTH);

            endDate = dateToLoadTimeAndDayFrom;
        }
    }
}
