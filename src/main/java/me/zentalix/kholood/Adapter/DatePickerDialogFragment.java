/*
 * Shows a date picker dialog whose selectable range can be bounded by dates given as text, and
 * reports the chosen date back as text in the same format. getInstance stores the bounds in the
 * fragment arguments, onCreateDialog parses them when the dialog is built, and onDateSet formats
 * the pick and hands it to the DatePickerListener if one is set.
 */
package me.zentalix.kholood.Adapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    String finalDate = "",minDate = "",maxDate = "";
    private int theme;
    DatePickerListener datePickerListener;
    /**
     * Pattern for the MinDate and MaxDate arguments: day, full English month name, comma, year; it
     * matches what onDateSet produces, so a returned date can be fed back in as a bound.
     */
    SimpleDateFormat validationDate = new SimpleDateFormat("dd MMMMM, yyyy", Locale.ENGLISH);
    public interface DatePickerListener {
        void setDate(String date);
    }

    public DatePickerDialogFragment(){

    }

    public static DatePickerDialogFragment getInstance(String minDate){
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MinDate",minDate);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    public static DatePickerDialogFragment getInstance(String minDate, String maxDate){
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MinDate",minDate);
        bundle.putString("MaxDate",maxDate);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker opens on the current date from the device's default calendar.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        if (getArguments() != null) {
            minDate = (String) getArguments().get("MinDate");
            maxDate = (String) getArguments().get("MaxDate");
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, this, yy, mm, dd);

        // A ColorDrawable of 0 is fully transparent, which removes the window's default background
        // behind the Holo dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        try {
            dialog.getDatePicker().setMinDate(validationDate.parse(minDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Any failure here, including a missing MaxDate from the one-argument getInstance, leaves
        // the picker without an upper limit.
        try {
            dialog.getDatePicker().setMaxDate(validationDate.parse(maxDate).getTime());
        } catch (Exception ignored){

        }
        return dialog;
    }


    @Override
    public void onDateSet(DatePicker view, int yearFinal, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so index 0 is January and 11 is December.
        String[] months = new String[]{"January", "February", "March",
                "April", "May", "June", "July", "August", "September",
                "October", "November", "December",};

        // The day is not zero-padded, and the text is kept in finalDate as well as passed to the
        // listener.
        finalDate = String.valueOf(dayOfMonth + " " + months[monthOfYear] + ", " + yearFinal);
        if (datePickerListener != null) {
            datePickerListener.setDate(finalDate);
        }
    }

    public void setDatePickerListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }
}
