/*
 * An EditText that opens a DatePickerDialog whenever it is clicked or gains focus, seeded from the
 * last date set or from today, and writes the picked date back as year-MM-dd text through setDate.
 */
package com.velsalix.icloudzume.framework.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DateEditText extends EditText {
	/**
	 * Holds only values passed through setDate; text changed by other means is not what
	 * showDateDialog parses.
	 */
	private String date;

	public DateEditText(Context context) {
		super(context);
		setOnFocusChangeListener(focusListener);
		setOnClickListener(clickListener);
	}

	public DateEditText(Context context, AttributeSet attr) {
		super(context, attr);
		setOnFocusChangeListener(focusListener);
		setOnClickListener(clickListener);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is 0-based, so it gets +1, and single-digit parts are zero-padded:
			// monthOfYear 2 and dayOfMonth 5 give "03" and "05".
			String date = year
					+ "-"
					+ (String.valueOf(monthOfYear + 1).length() == 1 ? ("0" + (monthOfYear + 1))
							: (monthOfYear + 1))
					+ "-"
					+ (String.valueOf(dayOfMonth).length() == 1 ? ("0" + dayOfMonth)
							: dayOfMonth);
			setDate(date);
		}

	};

	public void setDate(String date) {
		this.date = date;
		setText(date);
	}

	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				showDateDialog();
			}

		}

	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showDateDialog();
		}
	};

	private void showDateDialog() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// A date that is null, not three dash-separated parts, or not numeric leaves the picker on
		// today's values; a parse error midway keeps the parts already read.
		try {
			if (date != null) {
				String values[] = date.split("-");
				if (values.length == 3) {
					year = Integer.valueOf(values[0]).intValue();
					// The text's month is 1-based, DatePicker's 0-based.
					month = Integer.valueOf(values[1]).intValue() - 1;
					day = Integer.valueOf(values[2]).intValue();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		DatePickerDialog dialog = new DatePickerDialog(this.getContext(),datePickerListener, year, month, day);
		dialog.show();
	}


}
