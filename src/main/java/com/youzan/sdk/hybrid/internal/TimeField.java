/*
 * An input field whose value is a time chosen from a dialog instead of typed text. configureInput
 * makes the EditText non-editable and non-focusable and opens the picker on click; the picker is
 * created once and reused. onTimeSet writes the chosen time back as zero-padded hours and minutes,
 * the dialog's neutral button clears the text, and acceptsValue accepts any value.
 */
package com.youzan.sdk.hybrid.internal;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.youzan.sdk.hybrid.R;

import java.util.Calendar;
import java.util.Locale;

final class TimeField extends InputField implements TimePickerDialog.OnTimeSetListener {

    public static final String MESSAGE_TYPE = "time";

    public TimeField(Context context) {
        super(context);
    }

    @Override
    protected boolean acceptsValue(Context context, String value) {
        return true;
    }

    @Override
    protected void configureInput(final EditText input, boolean readonly, boolean required) {
        // With input type, focus, cursor and key listener all off, no keyboard appears and a tap
        // goes straight to the click listener set below.
        input.setInputType(InputType.TYPE_NULL);
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
        input.setCursorVisible(false);
        input.setKeyListener(null);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setHint(R.string.yzappsdk_input_hint_input_time);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(v.getContext());
            }
        });
    }

    private TimePickerDialog timePickerDialog;

    /**
     * Built only on the first call, starting at the current hour and minute; later calls reuse
     * that dialog, and the context they pass is not used.
     */
    private TimePickerDialog getDialog(Context context) {
        if (timePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            timePickerDialog = new TimePickerDialog(context,
                    this,
                    hour,
                    minute,
                    DateFormat.is24HourFormat(context));
            timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources()
                            .getString(R.string.yzappsdk_input_hint_clear),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((EditText) getInputView()).setText("");
                        }
                    });
        }
        return timePickerDialog;
    }

    private void showDialog(Context context) {
        getDialog(context).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((EditText) getInputView()).setText(String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute));
    }
}
