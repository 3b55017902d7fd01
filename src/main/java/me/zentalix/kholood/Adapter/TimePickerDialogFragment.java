/*
 * Shows a time picker that starts at the current time and turns the picked hour and minute into
 * 12-hour text such as "02:30 PM" for a TimePickerListener. onTimeSet first builds 24-hour text,
 * then parses and reformats it. If parsing fails, the 24-hour text is sent instead.
 */
package me.zentalix.kholood.Adapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    TimePickerListener pickerListener;
    /**
     * Holds the last picked time in 24-hour text; if parsing fails, this text goes to the listener
     * unchanged.
     */
    String time = "";
    String minTime ="";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        // The transparent window background leaves only the Holo dialog's own panel visible.
        timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return timePickerDialog;
    }

    /**
     * The picker gives hours 0 to 23; minutes under 10 get a leading zero and only hour 0 is
     * padded, so 9 and 5 become "9:05" and 0 and 7 become "00:07", both readable by the "HH:mm"
     * parser.
     */
    public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
        if(minutes<10) {
            if (hour == 0) {
                time = String.valueOf("0" + hour + ":0" + minutes);
            }else {
                time = String.valueOf(hour + ":0" + minutes);

            }
        }else {
            if (hour == 0) {
                time = String.valueOf("0" + hour + ":" + minutes);
            }else {
                time = String.valueOf(hour + ":" + minutes);

            }
        }

        // Parses the 24-hour text with "HH", so hours from 0 to 23 are read as given; for
        // example, 14:30 is read as 2:30 PM and printed as "02:30 PM".
        SimpleDateFormat s= new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // The English locale keeps the marker as AM or PM whatever the device locale; "hh" gives 1
        // to 12, so "00:07" prints as "12:07 AM" and "9:05" as "09:05 AM".
        SimpleDateFormat SPARE = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        try{
            Date date = s.parse(time);
            if(pickerListener!=null){
                // With no listener set the result is dropped, though time still keeps the picked
                // value.
                pickerListener.setTime(SPARE.format(date));
            }

        }catch (ParseException e){
            if(pickerListener!=null){
                pickerListener.setTime(time);
            }
        }
    }
    public void setTimePickerListener(TimePickerListener listener) {
        this.pickerListener = listener;
    }

    public interface TimePickerListener {
        public void setTime(String time);
    }
}
