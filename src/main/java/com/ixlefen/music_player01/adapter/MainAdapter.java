/*
 * Base for BaseAdapter lists that keep their own item list and reuse row views through a holder
 * object. getView inflates a row only when no recycled view is offered. It asks the subclass for a
 * holder via initHolder and stores that holder as the view's tag. Every bind then reads the holder
 * back and passes it with the item to initItem. initHolder must therefore return an H.
 */
package com.ixlefen.music_player01.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MainAdapter<T,H> extends BaseAdapter {

	protected List<T> mData;
	protected LayoutInflater mInflater;
	protected int mLayoutId;
	protected Context mCtx;

	public MainAdapter(Context ctx,int resource) {
		super();
		mCtx = ctx;
		mLayoutId = resource;
		// Starts empty; items arrive only through add and addAll.
		mData = new ArrayList<T>();
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns a copy, so changes made to it do not alter the adapter's list.
	 */
	public ArrayList<T> getData(){
		return new ArrayList<T>(mData);
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Null or empty input leaves the list unchanged and returns false. None of the mutators call
	 * notifyDataSetChanged, so callers must do so after changing data.
	 */
	public boolean addAll(List<T> data){
		boolean isAdded = false;
		if(data!=null && data.size()>0)
			isAdded = mData.addAll(data);
		return isAdded;
	}

	public boolean add(T data){
		boolean isAdded = false;
		if(data!=null)
			isAdded = mData.add(data);
		return isAdded;
	}

	/**
	 * Removes only the first element equal to the argument; null returns false without touching
	 * the list.
	 */
	public boolean remove(T data){
		boolean isRemove = false;
		if(data!=null)
			isRemove = mData.remove(data);
		return isRemove;
	}

	public void clear(){
		mData.clear();
	}


	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
			convertView.setTag(initHolder(convertView));
		}
		// The unchecked cast throws ClassCastException on the first bind if initHolder returned
		// something other than an H.
		H holder = (H) convertView.getTag();
		T item = getItem(position);
		initItem(item, holder);
		return convertView;
	}

	protected abstract Object initHolder(View v);

	protected abstract void initItem(T item, H holder);

}
