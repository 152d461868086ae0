/*
 * Shows a full-screen dimmed overlay offering four choices, either reminder delays or quick SMS
 * replies, depending on which constructor ran. The reminder constructor builds the dialog through
 * init(). There, picking a row checks its radio and stores a delay, message and stats event; the
 * confirm button later hands these to the callback and broadcasts the event. The fourth row opens
 * a TimePickerLayout in its own WindowManager window, and its result relabels that row and
 * replaces the delay. The SMS constructor builds through initSmsDialog(), where picking a row
 * sends at once and there is only a cancel button.
 */
package com.dalvevo.android.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import core.StringResources;
import core.ViewUtils;
import core.StatsEvent;
import core.Logger;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ui.Dialogs.DialogHandler;

import java.util.ArrayList;

public class DialogLayout extends FrameLayout {

	private static final String TAG = DialogLayout.class.getSimpleName();
	private WICAdapter adapter;
	/**
	 * Zero means no delay has been chosen, and the confirm button skips the reminder callback
	 * while it stays zero.
	 */
	private long reminderTimeMillis = 0l;

	/**
	 * Exactly one of the two callbacks is non-null, set by whichever constructor was used; the
	 * click handlers branch on which one it is.
	 */
	private final DialogHandler.ReminderCallback reminderCallback;
	private final DialogHandler.SMSCallback smsCallback;
	private final Context context;
	/**
	 * ARGB colour with alpha 0x88, which dims whatever lies behind the 20 dp padding around the
	 * dialog.
	 */
	private final int backgroundColor = Color.parseColor("#88000000");
	private WindowManager timepickerWm;
	private WindowManager.LayoutParams timepickerLp;
	private TimePickerLayout timepickerLayout;
	/**
	 * Null until a row is chosen, so confirm sends nothing before a selection. The custom row sets
	 * it to empty rather than null.
	 */
	private String smsMessage =null;
	private ArrayList<String> smsList;
	/**
	 * Empty means there is no event to broadcast. Each selection overwrites it and nothing clears
	 * it afterwards, so a later click reports the last choice.
	 */
	private String smsStats = "";

	public DialogLayout(Context context, DialogHandler.ReminderCallback reminderCallback) {
		super(context);
		this.context=context;
		this.reminderCallback = reminderCallback;
		this.smsCallback = null;
		init();
	}

	public DialogLayout(Context context, DialogHandler.SMSCallback smsCallback) {
		super(context);
		Logger.debug(TAG, "DialogLayout constructor");
		this.context=context;
		this.reminderCallback = null;
		this.smsCallback = smsCallback;
		// This path builds no confirm button, because choosing a row acts immediately.
		initSmsDialog();
	}

	private void initSmsDialog() {

		LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayoutParams.gravity = Gravity.CENTER;

		int padding = ViewUtils.dpToPx(20, context);

		this.setPadding(padding, padding, padding, padding);
		this.setLayoutParams(frameLayoutParams);

		this.setBackgroundColor(backgroundColor);

		LinearLayout innerLayout = new LinearLayout(context);

		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		parms.gravity = Gravity.CENTER;

        innerLayout.setOrientation(LinearLayout.VERTICAL);

		innerLayout.setBackgroundColor(XMLAttributes.getInstance(context).getInactiveColor());

		innerLayout.addView(DialogHandler.createTitleView(context, StringResources.getInstance().smsDialogTitle));


		smsList = new ArrayList<String>();

		smsList.add(StringResources.getInstance().smsQuickReplyFirst);
		smsList.add(StringResources.getInstance().smsQuickReplySecond);
		smsList.add(StringResources.getInstance().smsQuickReplyThird);
		smsList.add(StringResources.getInstance().smsCustomMessage);

		// The third argument is true here and false in init(); what it changes lies inside
		// WICAdapter.
		adapter = new WICAdapter(context, smsList, true);

		LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.
				MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		lv.setMargins(0, ViewUtils.dpToPx(5, context),0,0);



		ListView listView = new ListView(context);
		listView.setDivider(new ColorDrawable(0xff888888));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);	

		adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {

			@Override
			public void onOptionSelected(int position, String item) {
				Logger.debug(TAG, "setWicOptionListener    pos = "+position+",     item = "+item);


				Logger.debug(TAG,"send button pressed 1");

				smsMessage =item;

				// The fourth row passes a fixed string instead of its label text. Other rows send
				// their label when it is non-null, and this happens before the stats event is
				// recorded.
				if (position == 3) {
					Logger.debug(TAG, "User selected custom message    item = "+item);


					smsCallback.onSendSms("##$");
				}
				else if(item!=null){
					smsCallback.onSendSms(item);
				}

				// Records which reply was chosen, for the stats broadcast below. Positions outside
				// 0-3 leave the previous event value in place.
				switch (position) {
					case 0:



						reminderTimeMillis = 300000l;

						smsStats = StatsEvent.SMS_QUICK_REPLY_FIRST;

						break;
					case 1:

						reminderTimeMillis = 1800000l;




						smsStats = StatsEvent.SMS_QUICK_REPLY_SECOND;
						break;
					case 2:

						reminderTimeMillis = 60 * 60 * 1000l;

						smsStats = StatsEvent.SMS_QUICK_REPLY_THIRD;



						break;
					case 3:

						smsMessage ="";
						smsStats = StatsEvent.SMS_CUSTOM_MESSAGE;


						break;
					default:
						break;
				}

				if (!smsStats.isEmpty()) {
					ESDKStatsReceiver.broadcastWicClick(context, smsStats);
				}

			}
		});



		innerLayout.addView(listView, lv);

		LinearLayout buttonLayout = new LinearLayout(context);

		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ViewUtils.dpToPx(50,context)));

		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		buttonLayout.addView(DialogHandler.createCancelButton(context));

		innerLayout.addView(buttonLayout);

		// The cancel button is the only child added, so it sits at index 0.
		Button cancelbtn = (Button) buttonLayout.getChildAt(0);

		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With this constructor reminderCallback is null, so only the SMS branch runs.
				if (reminderCallback != null) {
					reminderCallback.onCancel();
					ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.REMINDER_CANCELLED);

				}
				if (smsCallback != null) {
					Logger.debug(TAG,"Cancel button pressed 11");
					smsCallback.onCancel();

					ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.SMS_CANCELLED);


				}


			}
		});


		this.addView(innerLayout, parms);

	}


	private void init() {

		LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayoutParams.gravity = Gravity.CENTER;

		int padding = ViewUtils.dpToPx(20, context);

		this.setPadding(padding, padding, padding, padding);
		this.setLayoutParams(frameLayoutParams);

		this.setBackgroundColor(backgroundColor);

		LinearLayout innerLayout = new LinearLayout(context);

		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		parms.gravity = Gravity.CENTER;

		innerLayout.setOrientation(LinearLayout.VERTICAL);

		innerLayout.setBackgroundColor(XMLAttributes.getInstance(context).getInactiveColor());

		// The title and row labels follow the callback type. With the reminder constructor
		// reminderCallback is non-null, so the reminder entries are used.
		innerLayout.addView(
				reminderCallback != null ? DialogHandler.createTitleView(context, StringResources.getInstance().reminderDialogTitle) :
						DialogHandler.createTitleView(context, StringResources.getInstance().smsDialogTitle));

		smsList = new ArrayList<String>();

		if (reminderCallback != null) {

			smsList.add(StringResources.getInstance().reminderFiveMinutes);
			smsList.add(StringResources.getInstance().reminderThirtyMinutes);
			smsList.add(StringResources.getInstance().reminderOneHour);
			smsList.add(StringResources.getInstance().reminderCustomTime);

		} else {

			smsList.add(StringResources.getInstance().smsQuickReplyFirst);
			smsList.add(StringResources.getInstance().smsQuickReplySecond);
			smsList.add(StringResources.getInstance().smsQuickReplyThird);
			smsList.add(StringResources.getInstance().smsCustomMessage);
		}




		adapter = new WICAdapter(context, smsList, false);


		LinearLayout.LayoutParams lv = new LinearLayout.
				LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);


		// Declared final so the row listener can walk its child rows.
		final ListView listView = new ListView(context);
		listView.setDivider(new ColorDrawable(0xff888888));
		listView.setDividerHeight(1);



		listView.setAdapter(adapter);

		listView.setItemsCanFocus(true);

		adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {

			@Override
			public void onOptionSelected(int position, String item) {
				Logger.debug(TAG, "setWicOptionListener    pos = "+position+",     item = "+item);


				// Walks the visible row views, finds each row's child with id 2000, and checks
				// only the one whose index equals the chosen position, giving single-choice
				// behaviour. Index and position line up while the first row is the first visible
				// child.
				for (int i = 0; i < listView.getChildCount(); i++) {
					RadioButton radio = (RadioButton) listView.getChildAt(i).findViewById(2000);
					if (position == i) {
						radio.setChecked(true);
					}
					else {
						radio.setChecked(false);
					}
				}
				switch (position) {
					case 0:
						// 300000 ms is 5 x 60 x 1000, five minutes. Below, 1800000 is thirty
						// minutes, and 60 x 60 x 1000 is one hour.
						reminderTimeMillis = 300000l;

						smsMessage =item;
						smsStats = reminderCallback == null ? StatsEvent.SMS_QUICK_REPLY_FIRST : StatsEvent.REMINDER_FIVE_MINUTES;
						break;
					case 1:
						reminderTimeMillis = 1800000l;

						smsMessage =item;
						smsStats = reminderCallback == null ? StatsEvent.SMS_QUICK_REPLY_SECOND : StatsEvent.REMINDER_THIRTY_MINUTES;
						break;
					case 2:
						reminderTimeMillis = 60 * 60 * 1000l;

						smsMessage =item;
						smsStats = reminderCallback == null ? StatsEvent.SMS_QUICK_REPLY_THIRD : StatsEvent.REMINDER_ONE_HOUR;
						break;
					case 3:

						// Custom row. In SMS mode it only records the event. In reminder mode it
						// leaves the earlier delay (zero if none) in place until the picker
						// reports a new one, and opens the picker.
						smsMessage ="";
						if (reminderCallback == null) {
							smsStats = StatsEvent.SMS_CUSTOM_MESSAGE;
							break;
						}
						smsStats = StatsEvent.REMINDER_CUSTOM_TIME;
						setTimePickerLayout();
						break;
					default:
						break;
				}


			}
		});


		innerLayout.addView(listView, lv);

		LinearLayout buttonLayout = DialogHandler.createButtonLayout(context);

		buttonLayout.addView(DialogHandler.createCancelButton(context));

		if (smsCallback != null) {
			buttonLayout.addView(DialogHandler.createButton(context, StringResources.getInstance().sendButtonText));
		} else {
			buttonLayout.addView(DialogHandler.createButton(context, StringResources.getInstance().setReminderButtonText));
		}

		innerLayout.addView(buttonLayout);

		// Index 0 is cancel and index 1 is confirm, matching the add order above. This relies on
		// the layout from createButtonLayout having no children of its own.
		Button cancelbtn = (Button) buttonLayout.getChildAt(0);
		Button okbtn = (Button) buttonLayout.getChildAt(1);

		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (reminderCallback != null) {
					reminderCallback.onCancel();
					ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.REMINDER_CANCELLED);

				}
				if (smsCallback != null) {
					Logger.debug(TAG, "Cancel button pressed 11");
					smsCallback.onCancel();

					ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.SMS_CANCELLED);

				}
			}
		});

		okbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each part fires independently. A reminder needs a non-zero delay, a message
				// needs a selection, and the stats event is broadcast whenever one was recorded,
				// even if no callback fired.
				if (reminderTimeMillis != 0 && reminderCallback != null) {
					reminderCallback.onReminderSet(reminderTimeMillis);
				}
				if (smsMessage != null && smsCallback != null) {
					Logger.debug(TAG,"send button pressed 12");
					smsCallback.onSendSms(smsMessage);
				}
				if (!smsStats.isEmpty()) {
					ESDKStatsReceiver.broadcastWicClick(context, smsStats);
				}
			}

		});

		this.addView(innerLayout, parms);

	}
	private void setTimePickerLayout() {
		timepickerWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A full-screen system-error-type window that takes no focus and does not block touches to
		// other windows. It can show above the lock screen and dismisses the keyguard.
		timepickerLp = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,PixelFormat.TRANSPARENT);
		timepickerLp.gravity=Gravity.CENTER;

		// The picker and its listener are built once and reused on later custom selections.
		if(timepickerLayout==null){
			timepickerLayout=new TimePickerLayout(context, new TimePickerLayout.TimeListener() {

				@Override
				public void onTimeSet(long milis, String prettyTime) {
					Logger.debug(TAG, "milis: "+milis+", prettyTime: "+prettyTime);
					// Remove then add keeps the relabelled custom row at index 3 only because the
					// list holds exactly four entries. The label is built from the row's own text, so
					// a later pick replaces the time instead of adding to it.
					String item = StringResources.getInstance().reminderCustomTime+" ("+prettyTime+")";
					smsList.remove(3);
					smsList.add(item);

					if(adapter!=null){
						adapter.setList(smsList);
						adapter.notifyDataSetChanged();
					}

					// Overrides any preset delay, so confirming afterwards passes this value to
					// onReminderSet.
					reminderTimeMillis = milis;

					removetimePickerView();

				}

				@Override
				public void onCancel() {
					removetimePickerView();

				}
			});
			// A click that lands on the picker's container closes it without setting a time.
			timepickerLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removetimePickerView();

				}
			});
		}
		try{
			// Detaches the picker first so a second custom pick does not add a view that is
			// already attached, since addView rejects an attached view.
			if(timepickerLayout.getParent()!=null){
				timepickerWm.removeView(timepickerLayout);
			}
		}catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.error(TAG,"Adding reminderLayout to reminderWm",e);
		}

		try{
			timepickerWm.addView(timepickerLayout, timepickerLp);
		}catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.error(TAG,"reminderLayout already added to reminderWm",e);
		}

	}
	/**
	 * Copes with calls when the picker is not attached: removeView then throws
	 * IllegalArgumentException, which is caught here.
	 */
	private void removetimePickerView() {
		try{
			if(timepickerWm!=null && timepickerLayout!=null){
				timepickerWm.removeView(timepickerLayout);
			}
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}


}
