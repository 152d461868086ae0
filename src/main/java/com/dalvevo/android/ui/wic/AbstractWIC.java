/*
 * Base class for a call-overlay view that holds caller name, description, data-source and
 * contact-image views, and picks a per-line character limit from the screen density when it is
 * built. Subclasses create the views in setupLayout and implement the caller setters. The shared
 * methods here then toggle visibility, animate the name, wrap text to that limit and crop contact
 * images to a circle. backgroundColor is shared state: setBackgroundColor stores it and
 * setContactImage paints its crop mask with it.
 */
package com.dalvevo.android.ui.wic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.Logger;

public abstract class AbstractWIC extends RelativeLayout {

	protected static final String TAG = AbstractWIC.class.getSimpleName();

	/**
	 * Character budget per text line. The constructor overwrites it, and splitStringEvery caps any
	 * text at twice this value.
	 */
	protected int maxNumbersOfCharsOnLine = 18;

	protected int backgroundColor = Color.WHITE;

	protected TextView foundInTextView;

	protected TextView callerNameTextEdit;
	protected TextView callerDescriptionTextEdit;
	protected TextView appNameTextView;
	protected TextView dataSourceTextView;

	protected ImageView contactImageView;
	protected ImageView topRightImageView;
	protected LinearLayout callerTextLayout;

	protected RelativeLayout.LayoutParams callerTextRelativeLayoutParams;

	protected String callerName = "";
	protected String callerDescription = "";
	protected String dataSource = "";

	public AbstractWIC(Context context) {
		super(context);

		// Only exact density buckets change the limit. High and every denser bucket listed get 23,
		// while low and any other value keep 18, including medium (160) or in-between densities
		// such as 420.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int deviceDPI = metrics.densityDpi;

		switch (deviceDPI) {
			case DisplayMetrics.DENSITY_LOW:
				maxNumbersOfCharsOnLine = 18;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				maxNumbersOfCharsOnLine = 23;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				maxNumbersOfCharsOnLine = 23;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				maxNumbersOfCharsOnLine = 23;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				maxNumbersOfCharsOnLine = 23;
				break;
			default:
				maxNumbersOfCharsOnLine = 18;
				break;
		}

		Logger.debug(TAG, "deviceDPI:" + deviceDPI);
		Logger.debug(TAG, "maxNumbersOfCharsOnLine:" + maxNumbersOfCharsOnLine);
	}

	/**
	 * Subclasses assign the view fields here. The methods below dereference those fields, so they
	 * must be set before any of those calls.
	 */
	protected abstract void setupLayout(Context context);

	public void showFoundInDatasource(boolean showFoundInDatasource) {
		foundInTextView.setVisibility(showFoundInDatasource ? View.VISIBLE : View.INVISIBLE);
		dataSourceTextView.setVisibility(showFoundInDatasource ? View.VISIBLE : View.INVISIBLE);

	}

	/**
	 * Unlike showFoundInDatasource, the two views move in opposite directions: true shows the data
	 * source and hides the label, and false does the reverse. INVISIBLE still reserves layout
	 * space.
	 */
	public void showDatasourceHideFoundIn(boolean showFoundInDatasource) {
		foundInTextView.setVisibility(showFoundInDatasource ? View.INVISIBLE : View.VISIBLE);
		dataSourceTextView.setVisibility(showFoundInDatasource ? View.VISIBLE : View.INVISIBLE);

	}

	public abstract void setCallerName(String name);
	
	public abstract void setCallerDescription(String description);

	public abstract void setDataSource(String dataSource, String dataSourceVersion);

	public void setFadeAnimationOnCallerName(boolean isAnimated) {

		if (isAnimated) {
			// Alpha goes from 0 to 1 over 1000 ms, reversed and repeated forever, so the name
			// fades in and out until this is called with false.
			AlphaAnimation animation = new AlphaAnimation(0, 1);
			callerNameTextEdit.startAnimation(animation);
			animation.setDuration(1000);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setFillAfter(false);
		} else {

			// Clears only when an animation is attached, then invalidates so the view redraws at
			// full opacity.
			if (callerNameTextEdit.getAnimation() != null) {
				callerNameTextEdit.clearAnimation();
				callerNameTextEdit.invalidate();
			}
		}
	}

	/**
	 * The argument is a dp value, not a density. At density 1.5, 10 dp gives 15 px; ceil rounds
	 * fractions up, so 3 dp at 1.33 gives 3.99 and returns 4.
	 */
	protected int convertDPtoPixels(int density) {

		Resources r = getResources();

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density, r.getDisplayMetrics());

		return (int) Math.ceil(px);
	}

	/**
	 * Example with limit 18 and interval 18: a 40-character single line is cut to 33 characters
	 * plus "..." (36 in all). nrOfEndChars is then 2, so the loop emits characters 0-17 and a
	 * newline, and the tail adds 18-35. Newlines count toward the 36-character cap. With several
	 * input lines, each chunked line, including the last, gets a trailing newline. An empty string
	 * returns empty.
	 */
	protected String splitStringEvery(String s, int interval) {
		Logger.verbose(TAG, "s:" + s);

		String result="";
		
		// Keep at most two lines' worth of text, ending in an ellipsis
		if (s.length() > (maxNumbersOfCharsOnLine * 2)) {
			s = s.substring(0, (maxNumbersOfCharsOnLine * 2) - 3) + "...";

		}

		Logger.verbose(TAG, "Trimmed tmp:" + s);

		String tmpStrArray[] = s.split("\n");

		for (String str : tmpStrArray) {

			Logger.debug(TAG, "str:" + str);
			int nrOfEndChars = (int) Math.ceil((double) str.length() / interval);

			Logger.debug(TAG, "nrOfEndChars:" + nrOfEndChars);

			// Break the line into chunks of interval characters
			int dividingPoint = 0;
			int prevDividingPoint = 0;
			for (int i = 0; i < (nrOfEndChars - 1); i++) {
				prevDividingPoint = dividingPoint;
				dividingPoint = dividingPoint + interval;
				result = result + str.substring(prevDividingPoint, dividingPoint) + "\n";
				Logger.debug(TAG, "pass " + i + ":" + result);
			}

			result = result + str.substring(dividingPoint);

			if (tmpStrArray.length > 1) {
				Logger.debug(TAG, "Adding extra new line char");
				result += "\n";
			}

			Logger.debug(TAG, "result: " + result);
		}
		return result;
	}

	public void setContactImage(Bitmap newContactImage) {

		// The output matches the source size. For example, 100x80 gives a circle of radius 40
		// centred at (50, 40), leaving the corners transparent.
		Bitmap circleBitmap = Bitmap.createBitmap(newContactImage.getWidth(), newContactImage.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(circleBitmap);

		Paint paint = new Paint();

		Rect border = new Rect(0, 0, newContactImage.getWidth(), newContactImage.getHeight());
		float radius = Math.min(border.height() / 2f, border.width() / 2f);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		c.drawARGB(0, 0, 0, 0); // transparent color
		paint.setColor(backgroundColor);
		c.drawCircle(newContactImage.getWidth() / 2, newContactImage.getHeight() / 2, radius, paint);
		// SRC_IN keeps source pixels only where the circle was drawn and scales them by its alpha,
		// so a translucent backgroundColor also makes the photo translucent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(newContactImage, border, border, paint);

		contactImageView.setImageBitmap(circleBitmap);

	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// Stored so that setContactImage paints its mask in the current colour.
		backgroundColor = color;
	}

	public String getCallerName() {
		return callerName;
	}

	public String getCallerDescription() {
		return callerDescription;
	}

	public String getDataSource() {
		return dataSource;
	}

}
