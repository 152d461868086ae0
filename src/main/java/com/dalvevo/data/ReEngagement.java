/*
 * Holds one re-engagement entry (a kind, id, name, message, optional image bytes, a path prefix, a
 * start/end date pair, and list, image and icon numbers) and builds it from a JSON object.
 * fromJson starts from the no-argument constructor's defaults and overwrites a field only when its
 * key reads cleanly, so a partial object still yields a usable instance. The date pair lives in a
 * two-slot array that getStartDate and getEndDate read directly. equals and hashCode cover every
 * field, and arrays are compared by content.
 */
package com.dalvevo.data;

import android.util.Base64;

import core.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReEngagement implements Serializable {

	/**
	 * Enumerates the valid ReEngagement types
	 */
	public static enum EngagementType {
		STATIC_TEXT, STATIC_BANNER, DYNAMIC_TEXT, DYNAMIC_BANNER
	}

	/**
	 * Explicit serial version UID
	 */
	private static final long serialVersionUID = -2461977859044109630L;

	/**
	 * Class tag
	 */
	private static final String TAG = ReEngagement.class.getSimpleName();

	private String prefixPath;
	/**
	 * Slot 0 holds the start and slot 1 the end. The getters index these slots directly, so any
	 * array given to setDates needs at least two elements.
	 */
	private Date[] dates;
	private String listId;
	/**
	 * Only setImageId and fromJson write this, and no getter returns it. It still takes part in
	 * equals, hashCode and toString.
	 */
	private int imageId;
	private int iconNumber;

	private EngagementType type;
	private String id;
	private String name;
	private byte[] bitmapBytes;
	private String message;

	public ReEngagement(String id, String name, EngagementType type,
			byte[] bitmapAsByteArray, String prefixPath, String message,
			Date startDate, Date endDate, String list_id, int icon_number) {
		super();
		this.type = type;
		this.id = id;
		this.name = name;
		this.bitmapBytes = bitmapAsByteArray;
		this.message = message;
		this.prefixPath = prefixPath;
		dates = new Date[2];
		// Both dates must be non-null. The pair is ordered so slot 0 gets the earlier time and
		// slot 1 the later, whichever way they were passed. For example, start 500 ms and end 200
		// ms gives [200, 500], and equal times land in both slots. Copying into new Date objects
		// keeps later changes to the caller's objects out of this instance.
		dates[0] = new Date(startDate.before(endDate) ? startDate.getTime()
				: endDate.getTime());
		dates[1] = new Date(startDate.after(endDate) ? startDate.getTime()
				: endDate.getTime());
		this.listId = list_id;
		this.iconNumber = icon_number;
	}

	public ReEngagement() {
		super();
		type = EngagementType.STATIC_TEXT;
		id = "";
		name = "";
		bitmapBytes = null;
		message = "";
		prefixPath = "";
		dates = new Date[2];
		// The widest span a Date can hold. iconNumber and imageId stay at Java's default of 0.
		dates[0] = new Date(Long.MIN_VALUE);
		dates[1] = new Date(Long.MAX_VALUE);
		listId = "";
	}

	public String getName() {
		return name;
	}

	public EngagementType getType() {
		return type;
	}

	public byte[] getBitmapBytes() {
		return bitmapBytes;
	}

	/**
	 * False for both a null array and a zero-length one, so an empty decoded banner counts as
	 * having no image.
	 */
	public boolean hasBitmap() {
		return (bitmapBytes != null && bitmapBytes.length > 0);
	}

	public String getId() {
		return id;
	}

	public String getPrefixPath() {
		return prefixPath;
	}

	public String getMessage() {
		return message;
	}

	public Date getStartDate() {
		return dates[0];
	}

	public Date getEndDate() {
		return dates[1];
	}

	public String getListId() {
		return listId;
	}

	public void setType(EngagementType type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBitmapBytes(byte[] bitmapBytes) {
		this.bitmapBytes = bitmapBytes;
	}

	public void setPrefixPath(String prefixPath) {
		this.prefixPath = prefixPath;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Stores the caller's array as given, without the reordering the full constructor applies.
	 */
	public void setDates(Date[] dates) {
		this.dates = dates;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getIconNumber() {
		return iconNumber;
	}

	public void setIconNumber(int iconNumber) {
		this.iconNumber = iconNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ReEngagement that = (ReEngagement) o;
		if (imageId != that.imageId)
			return false;
		if (iconNumber != that.iconNumber)
			return false;
		if (type != that.type)
			return false;
		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		// Compares the arrays by content, byte by byte.
		if (!Arrays.equals(bitmapBytes, that.bitmapBytes))
			return false;
		if (prefixPath != null ? !prefixPath.equals(that.prefixPath)
				: that.prefixPath != null)
			return false;
		if (message != null ? !message.equals(that.message)
				: that.message != null)
			return false;
		// Date elements match when their millisecond values are equal.
		if (!Arrays.equals(dates, that.dates))
			return false;
		return listId != null ? listId.equals(that.listId)
				: that.listId == null;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal objects produce equal hashes.
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + Arrays.hashCode(bitmapBytes);
		result = 31 * result + (prefixPath != null ? prefixPath.hashCode() : 0);
		result = 31 * result + (message != null ? message.hashCode() : 0);
		result = 31 * result + Arrays.hashCode(dates);
		result = 31 * result + (listId != null ? listId.hashCode() : 0);
		result = 31 * result + imageId;
		result = 31 * result + iconNumber;
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ReEngagement{");
		sb.append("type=").append(type);
		sb.append(", id='").append(id).append('\'');
		sb.append(", name='").append(name).append('\'');
		// Prints a fixed label instead of the byte contents.
		sb.append(", bitmapAsByteArray=").append(
				(bitmapBytes != null && bitmapBytes.length > 0) ? "PNG"
						: "null");
		sb.append(", prefixPath='").append(prefixPath).append('\'');
		sb.append(", message='").append(message).append('\'');
		sb.append(", reEngagementInterval=").append(Arrays.toString(dates));
		sb.append(", list_id='").append(listId).append('\'');
		sb.append(", image_id=").append(imageId);
		sb.append(", icon_number=").append(iconNumber);
		sb.append('}');
		return sb.toString();
	}

	public static ReEngagement fromJson(JSONObject elementsetting_data,
			String list_id) {
		Logger.d(TAG, "ReEngagement JSON: " + elementsetting_data);
		// A key that is absent keeps the default, e.g. type STATIC_TEXT, empty strings and the
		// full date range.
		ReEngagement reengagement = new ReEngagement();
		reengagement.setListId(list_id);
		try {
			reengagement.setName(elementsetting_data.getString("name"));
		} catch (JSONException e) {
			// do nothing
		}
		try {
			String type = elementsetting_data.getString("type");
			// Matching ignores case. A value outside the four known strings leaves the type at
			// STATIC_TEXT.
			if (type.equalsIgnoreCase("static-text"))
				reengagement.setType(EngagementType.STATIC_TEXT);
			else if (type.equalsIgnoreCase("static-banner"))
				reengagement.setType(EngagementType.STATIC_BANNER);
			else if (type.equalsIgnoreCase("dynamic-text"))
				reengagement.setType(EngagementType.DYNAMIC_TEXT);
			else if (type.equalsIgnoreCase("dynamic-banner"))
				reengagement.setType(EngagementType.DYNAMIC_BANNER);
		} catch (JSONException e) {
			// do nothing
		}
		try {
			reengagement.setId(elementsetting_data.getString("id"));
		} catch (JSONException e) {
			// do nothing
		}
		try {
			reengagement.setMessage(elementsetting_data.getString("text"));
		} catch (JSONException e) {
			// do nothing
		}
		try {
			reengagement.setPrefixPath(elementsetting_data.getString("url"));
		} catch (JSONException e) {
			// do nothing
		}

		try {
			reengagement.setImageId(elementsetting_data.getInt("image-id"));
		} catch (JSONException e) {
			Logger.d(TAG,
					"Exception in trying to set image id");
		}
		
		try {
			reengagement.setIconNumber(elementsetting_data.getInt("icon-number"));
		} catch (JSONException e) {
			Logger.d(TAG,
					"Exception in trying to set icon-number");
		}

		try {
			// Both values are parsed with the default-locale date format, so the text must match
			// that pattern. They are stored in the order given, not sorted.
			reengagement.setDates(new Date[] {
					DateFormat.getDateInstance().parse(
							elementsetting_data.getString("start")),
					DateFormat.getDateInstance().parse(
							elementsetting_data.getString("end")) });
		} catch (JSONException | ParseException e) {
			// If either key is missing or either value fails to parse, both slots reset to the
			// full range, so a single good date is not kept on its own.
			reengagement.setDates(new Date[] { new Date(Long.MIN_VALUE),
					new Date(Long.MAX_VALUE) });
		}
		try {
			// The value is Base64-decoded with default flags. A missing key leaves the bitmap
			// null, so hasBitmap reports false.
			reengagement.setBitmapBytes(Base64.decode(
					elementsetting_data.getString("banner"), Base64.DEFAULT));
		} catch (JSONException e) {
			// do nothing
		}
		return reengagement;
	}
}
