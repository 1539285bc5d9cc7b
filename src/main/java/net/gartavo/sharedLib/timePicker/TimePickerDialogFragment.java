package net.gartavo.sharedLib.timePicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import net.gartavo.sharedLib.Constants;

/**
 * Shows either a date picker or a time picker. The hosting activity must implement
 * TimePickerInterface.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {

    public static final String TAG = "TimePickerDialogFragment";
    /**
     * Passed back unchanged as the type of every callback, so the host can tell start from stop.
     */
    public static final int TYPE_START = 0;
    public static final int TYPE_STOP = 1;

    private TimePickerInterface interfaceLink;
    private int currentType;
    private boolean showDatePicker;
    private boolean useDefaultTimeForType;
    private boolean dateSetTriggeredOnce = false;
    private boolean timeSetTriggeredOnce = false;

    public TimePickerDialogFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param isTimePicker True for a DatePicker, False for a TimePicker
     * @param type         SharedLib.TimePickerDialogFragment.TYPE_START or SharedLib.TimePickerDialogFragment.TYPE_STOP
     * @return A dialog ready to show.
     */
    public static TimePickerDialogFragment newInstance(boolean isTimePicker, int type) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(Constants.EXTRA_TIME_PICKER, isTimePicker);
        args.putInt(Constants.EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param isTimePicker           True for a DatePicker, False for a TimePicker
     * @param type                   SharedLib.TimePickerDialogFragment.TYPE_START or SharedLib.TimePickerDialogFragment.TYPE_STOP
     * @param useDefaultTimeForStart Set the time picker to the default time per type
     * @return A dialog ready to show.
     */
    public static TimePickerDialogFragment newInstance(boolean isTimePicker, int type, boolean useDefaultTimeForStart) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(Constants.EXTRA_TIME_PICKER, isTimePicker);
        args.putInt(Constants.EXTRA_TYPE, type);
        args.putBoolean(Constants.EXTRA_DEFAULT_TIME_FOR_TYPE, useDefaultTimeForStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host activity lacks the interface, because every callback goes
        // through interfaceLink.
        if (activity instanceof TimePickerInterface) {
            interfaceLink = (TimePickerInterface) activity;
        } else {
            throw new RuntimeException("TimePickerInterface NOT IMPLEMENTED in activity...");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        showDatePicker = getArguments().getBoolean(Constants.EXTRA_TIME_PICKER);
        currentType = getArguments().getInt(Constants.EXTRA_TYPE);
        useDefaultTimeForType = getArguments().getBoolean(Constants.EXTRA_DEFAULT_TIME_FOR_TYPE);

        Calendar c = Calendar.getInstance();


        // Use the current time as the default values for the picker

        // Create a new instance of DatePickerDialog or TimePickerDialog and return it
        if (showDatePicker) {
            return new DatePickerDialog(getActivity(), this,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            // Default times are 9:00 for TYPE_START and 18:00 for TYPE_STOP. Otherwise the picker
            // starts at the current time.
            if (useDefaultTimeForType && currentType == TimePickerDialogFragment.TYPE_START) {
                return new TimePickerDialog(getActivity(), this,
                        9, 0, DateFormat.is24HourFormat(getActivity()));
            } else if (useDefaultTimeForType && currentType == TimePickerDialogFragment.TYPE_STOP) {
                return new TimePickerDialog(getActivity(), this,
                        18, 0, DateFormat.is24HourFormat(getActivity()));
            } else {
                return new TimePickerDialog(getActivity(), this,
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The host is forwarded at most one time callback per fragment instance, even if the
        // dialog reports the choice more than once.
        if (!timeSetTriggeredOnce) {
            interfaceLink.onTimeSet(currentType, view, hourOfDay, minute);
            timeSetTriggeredOnce = true;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (!dateSetTriggeredOnce) {
            // showDatePicker is passed as useTimePicker. It is always true here, because onDateSet
            // comes only from the date picker.
            interfaceLink.onDateSet(currentType, datePicker, year, month, day, showDatePicker);
            dateSetTriggeredOnce = true;
        }
    }

    public interface TimePickerInterface {

        void onTimeSet(final int type, final TimePicker view, int hourOfDay, int minute);

        void onDateSet(final int type, final DatePicker view, int year, int month, int day, final boolean useTimePicker);
    }
}
