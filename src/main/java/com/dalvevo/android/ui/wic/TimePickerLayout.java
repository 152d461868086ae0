/*
 * Builds a full-screen dimmed overlay holding a title, a 24-hour TimePicker preset to the hour and
 * minute read when the layout is built, and cancel and confirm buttons. Confirm computes the
 * offset in milliseconds from that captured time to the picked time, plus a zero-padded "HH:mm"
 * string, and passes both to the TimeListener; cancel calls its onCancel. Both callbacks are
 * skipped when the listener is null. After the buttons are wired, the picker is styled by one of
 * two reflection-based paths chosen by API level, and only then is the built tree attached to this
 * layout.
 */
package com.dalvevo.android.ui.wic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import core.Logger;
import core.StringResources;
import core.ViewUtils;

import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ui.Dialogs.DialogHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

public class TimePickerLayout extends FrameLayout {

    private static final String TAG = TimePickerLayout.class.getSimpleName();
    private Context context;
    /**
     * May be null; each button handler checks it before calling.
     */
    private final TimeListener timeListener;
    /**
     * Created in init and read later by the confirm handler and both styling methods, so those
     * must only run after init has assigned it.
     */
    private TimePicker timePicker;


    public TimePickerLayout(final Context context, final TimeListener timeListener) {
        super(context);
        this.context = context;
        this.timeListener = timeListener;
        this.init();
    }

    private void init() {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(ViewUtils.adjustColor(Color.BLACK, .5f));
        int padding = ViewUtils.dpToPx(20, context);
        container.setPadding(padding, padding, padding, padding);
        // Centres the card vertically inside the padded full-screen container while letting its
        // height follow the content.
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(XMLAttributes.getInstance(context).getFontColor());

        TextView title = DialogHandler.createTitleView(context, StringResources.getInstance().timePickerTitle);
        title.setTextColor(Color.BLACK);
        contentLayout.addView(title);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        timePicker = new TimePicker(context);
        timePicker.setEnabled(true);
        timePicker.setIs24HourView(true);
        // The hour and minute are captured once here and reused by the confirm handler, so the
        // delay is measured from when the layout was built, not from when confirm is pressed.
        Calendar c = Calendar.getInstance();
        final int currentHour = c.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = c.get(Calendar.MINUTE);
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
        contentLayout.addView(timePicker, contentParams);

        LinearLayout buttonLayout = DialogHandler.createButtonLayout(context);
        buttonLayout.addView(DialogHandler.createCancelButton(context));
        buttonLayout.addView(DialogHandler.createButton(context, StringResources.getInstance().confirmText));
        contentLayout.addView(buttonLayout);

        // Children are fetched by index, so this depends on the cancel button being added first
        // and the confirm button second just above.
        Button cancelButton = (Button)buttonLayout.getChildAt(0);
        Button pickButton = (Button)buttonLayout.getChildAt(1);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(timeListener != null) {
                    timeListener.onCancel();
                }
            }
        });

        pickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int hourOfDay = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();

                Logger.info(TAG, "onTimeChanged hourOfDay: " + hourOfDay);
                Logger.info(TAG, "onTimeChanged minute: " + minute);

                // Both totals count milliseconds from midnight and ignore seconds; e.g. a captured
                // 14:30 gives 14*3600000 + 30*60000 = 52200000.
                int totalCurrentMillis = currentHour * 3600000 + currentMinute * 60000;
                final int totalPickedMillis = hourOfDay * 3600000 + minute * 60000;
                String time = "";
                // Pads each part below 10 with a leading zero, so 9 and 5 give "09:05" and 14 and
                // 7 give "14:07".
                if (hourOfDay < 10 && minute < 10) {
                    time = "0" + hourOfDay + ":0" + minute;
                } else if (hourOfDay < 10) {
                    time = "0" + hourOfDay + ":" + minute;
                } else if (minute < 10) {
                    time = hourOfDay + ":0" + minute;
                } else {
                    time = hourOfDay + ":" + minute;
                }

                // Negative when the picked time is earlier in the day than the captured one:
                // picking 09:05 against 14:30 gives 32700000 - 52200000 = -19500000, and no wrap
                // to the next day is applied.
                final int totalDelayMillis = totalPickedMillis - totalCurrentMillis ;

                Logger.debug(TAG, "totalPickedMillis" + totalPickedMillis + ", totalCurrentMillis" + totalCurrentMillis
                        + ", totalDelayMillis " + totalDelayMillis);
                if(timeListener != null) {
                    // The int delay widens to the listener's long parameter.
                    timeListener.onTimeSet(totalDelayMillis, time);
                }
            }
        });

        // Lollipop and later take the delegate-based path; older releases recolour the hour,
        // minute and AM/PM number pickers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setTimepickerColour();
        }
        else{
            setTimepickerLegacyColour();
        }

        container.addView(contentLayout, containerParams);
        this.addView(container);
    }

    /**
     * Paints the picker dark gray, then uses reflection to print every declared field of
     * TimePicker to standard output, and for the field named mDelegate also every declared field
     * of that field's declared type.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTimepickerColour() {

        Resources system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("radial_picker", "id", "android");
        timePicker.setBackgroundColor(Color.DKGRAY);
        Field [] outerClass = TimePicker.class.getDeclaredFields();
        System.out.printf("%d fields:%n", outerClass.length);
        for (Field field : outerClass) {
            System.out.printf("%s %s %s%n",
                    Modifier.toString(field.getModifiers()),
                    field.getType().getSimpleName(),
                    field.getName());
            if (field.getName().equals("mDelegate")) {
                for(Field delegate : field.getType().getDeclaredFields()){
                    System.out.printf("%s %s %s%n",
                            Modifier.toString(delegate.getModifiers()),
                            delegate.getType().getSimpleName(),
                            delegate.getName());
                }
            }
        }

    }

    /**
     * Looks up the platform ids for the hour, minute and AM/PM pickers and recolours them only
     * when all three resolve to NumberPicker views inside this picker; if any id is not found,
     * findViewById yields null, instanceof fails and nothing is recoloured.
     */
    private void setTimepickerLegacyColour() {

        Resources system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        int ampm_numberpicker_id = system.getIdentifier("amPm", "id", "android");
        if (timePicker.findViewById(hour_numberpicker_id) instanceof NumberPicker && timePicker
                .findViewById(minute_numberpicker_id) instanceof NumberPicker && timePicker
                .findViewById(ampm_numberpicker_id) instanceof NumberPicker) {
            NumberPicker hour_numberpicker = (NumberPicker) timePicker.findViewById(hour_numberpicker_id);
            NumberPicker minute_numberpicker = (NumberPicker) timePicker.findViewById(minute_numberpicker_id);
            NumberPicker ampm_numberpicker = (NumberPicker) timePicker.findViewById(ampm_numberpicker_id);

            setNumberpickerTextColour(hour_numberpicker);
            setNumberpickerTextColour(minute_numberpicker);
            setNumberpickerTextColour(ampm_numberpicker);
        }
    }

    /**
     * For each EditText child, sets both the private selector-wheel paint and the EditText text to
     * dark gray and invalidates so the wheel redraws; a null picker returns at once, and
     * reflection failures are logged per child without stopping the loop.
     */
    private void setNumberpickerTextColour(NumberPicker numberPicker) {
        if (numberPicker == null) {
            return;
        }

        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // the selector wheel paint is private, so it is changed through reflection
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(Color.DKGRAY);
                    ((EditText) child).setTextColor(Color.DKGRAY);
                    numberPicker.invalidate();
                } catch (NoSuchFieldException e) {
                    Logger.error(TAG, "setNumberPickerTextColor", e);
                } catch (IllegalAccessException e) {
                    Logger.error(TAG, "setNumberPickerTextColor", e);
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "setNumberPickerTextColor", e);
                }
            }
        }
    }

    /**
     * Receives the results of the two buttons; onTimeSet gets the signed offset in milliseconds
     * and the formatted time.
     */
    public interface TimeListener {

        void onTimeSet(long totalMillis, String time);

        void onCancel();

    }
}
