package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's TimePickerView (the Builder API): a plain Android dialog with
 * a title bar (cancel, title, submit) over the system DatePicker, and a 24-hour TimePicker when
 * the type has hours and minutes. Submit hands the picked date, kept within the range, to the
 * listener and closes the dialog; cancel closes it.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        /** v: the view given to show(); none here, so null. */
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private final Dialog dialog;
    private final DatePicker datePicker;
    private TimePicker timePicker;

    private TimePickerView(Builder b) {
        builder = b;
        Context context = b.context;
        // A centred Dialog here, where the library by default slides its picker up from the screen
        // bottom inside the activity's window.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText(b.cancelText);
        cancel.setTextColor(b.cancelColor);
        TextView title = new TextView(context);
        title.setText(b.titleText);
        title.setTextColor(b.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText(b.submitText);
        submit.setTextColor(b.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(bar);
        datePicker = new DatePicker(context);
        if (b.startDate != null) {
            datePicker.setMinDate(b.startDate.getTimeInMillis());
        }
        if (b.endDate != null) {
            datePicker.setMaxDate(b.endDate.getTimeInMillis());
        }
        Calendar initial = b.date != null ? b.date : Calendar.getInstance();
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH));
        content.addView(datePicker);
        if (b.type == Type.YEAR_MONTH_DAY_HOUR_MIN) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));
            content.addView(timePicker);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        dialog.setContentView(scroll);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(pickedDate(), null);
                }
            }
        });
    }

    private Date pickedDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        long t = c.getTimeInMillis();
        if (builder.startDate != null && t < builder.startDate.getTimeInMillis()) {
            t = builder.startDate.getTimeInMillis();
        }
        if (builder.endDate != null && t > builder.endDate.getTimeInMillis()) {
            t = builder.endDate.getTimeInMillis();
        }
        return new Date(t);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY_HOUR_MIN;
        private String cancelText = "Cancel", submitText = "OK", titleText = "";
        private int titleSize = 18;
        private boolean outSideCancelable = true;
        private int titleColor = 0xFF000000, submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF;
        private Calendar date, startDate, endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        /** Text size of the wheel items: the system pickers size their own texts. */
        public Builder setContentSize(int size) {
            return this;
        }

        /** In sp. */
        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        /** Whether a touch outside the dialog closes it. */
        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        /** Wrap-around of the wheels: the system pickers keep their own behaviour. */
        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /** The date shown first. */
        public Builder setDate(Calendar date) {
            this.date = (Calendar) date.clone();
            return this;
        }

        /** The earliest and latest date that can be picked. */
        public Builder setRangDate(Calendar start, Calendar end) {
            startDate = (Calendar) start.clone();
            endDate = (Calendar) end.clone();
            return this;
        }

        /** Unit labels of the wheels: the system pickers show their own. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
