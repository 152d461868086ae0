/*
 * Adapter that shows one WICListItemView row per string in the list, locating each row's radio
 * button, text and header by fixed ids and caching them in a ViewHolder stored as the row's tag so
 * recycled rows skip the lookups. Binding sets the text, on non-SMS rows shows a grey oval header
 * only up to KitKat, and attaches a click listener that reports position and string to the
 * WicOptionListener when one is set.
 */
package com.dalvevo.android.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import core.Logger;

import com.dalvevo.android.XMLAttributes;

import java.util.ArrayList;

public class WICAdapter extends BaseAdapter
{
	private static final String TAG = WICAdapter.class.getSimpleName();


    private Context context;
    private WicOptionListener wicOptionListener;
    private int selectedIndex = -1;
    private ArrayList<String> list;

	/**
	 * Passed to each new row and selects which header handling getView applies.
	 */
	private boolean isSmsItem = false;

    public WICAdapter(Context context, ArrayList<String> list, boolean isSmsSupport)
    {
        this.context = context;
        this.list = list;
        isSmsItem = isSmsSupport;
    }

    @Override
    public int getCount()
    {
		return list.size();
    }


    @Override
    public String getItem(int position)
    {
		return list.get(position);
	}

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Logger.debug(TAG, "position = " + position);

        ViewHolder holder = null;

        // Only a fresh row needs the id lookups and the one-time text colour and visibility; a
        // recycled row already carries both in its holder and views.
        if ( convertView == null) {
            convertView = new WICListItemView(context, isSmsItem);

            holder = new ViewHolder();

            // view ids assigned by WICListItemView
            holder.header = convertView.findViewById(2002);
            holder.radioButton = (RadioButton) convertView.findViewById(2000);

            holder.textView = (TextView) convertView.findViewById(2001);

            holder.textView.setTextColor(XMLAttributes.getInstance(context).getHoverColor());

            holder.textView.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null entries skip text binding and click wiring altogether.
        if (getItem(position) != null)
        {
			String str = getItem(position);

            holder.textView.setText(str);

            if(!isSmsItem)
            {
                // KitKat and earlier show the header as a filled oval; later releases hide it with
                // GONE so it takes no layout space.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                {
                    holder.header.setVisibility(View.VISIBLE);

                    int color = Color.parseColor("#d4d4d4");
                    this.roundBgShape(holder.header, color);
                }
                else {
                    holder.header.setVisibility(View.GONE);
                }
			}
			else
            {
				// SMS rows only log for position 3; no view is changed here.
				if (position == 3) {
                    Logger.debug(TAG, "showing edittext instead of header for item 3");
				}
			}

            convertView.setFocusable(true);
            convertView.setClickable(true);
            // Re-attached on every bind so a recycled row reports its current position; the
            // listener field is read at click time, so setting it after binding still takes
            // effect.
            convertView.setOnClickListener(new View.OnClickListener() {

				@Override
                public void onClick(View v) {
					if(wicOptionListener!=null)
                    {
						wicOptionListener.onOptionSelected(position, getItem(position));
					}
				}
			});
        }
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        Logger.debug(TAG, "Index " + selectedIndex);
        this.selectedIndex = selectedIndex;
    }

    final class ViewHolder
    {
        TextView textView;
        RadioButton radioButton;
		View header;
    }

    public void setWicOptionListener(WicOptionListener wicOptionListener)
    {
        this.wicOptionListener = wicOptionListener;
    }

    public interface WicOptionListener
    {
        void onOptionSelected(int position, String str);
    }

    /**
     * Swaps the backing list reference only and does not call notifyDataSetChanged itself.
     */
    public void setList(ArrayList<String> str)
    {
		this.list = str;
	}


	/**
	 * Gives the view an oval background filled with the given colour, set through
	 * setBackgroundDrawable.
	 */
	private void roundBgShape(View v, int color)
    {
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();

		gd.setShape(android.graphics.drawable.GradientDrawable.OVAL);

		gd.setColor(color);

		v.setBackgroundDrawable(gd);
	}

}
