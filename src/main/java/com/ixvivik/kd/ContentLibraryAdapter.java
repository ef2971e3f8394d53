/*
 * Backs a grid of content descriptors for the library screen. Each row shows an item's title,
 * tags, subject background and a download, update or complete state. The full list mItems is kept
 * beside mFilteredItems, which is what getCount, getItem and getView read. The subject, grade,
 * type and text filters each replace mFilteredItems and then notify the view. getView records each
 * item's holder by descriptor id, so onDownloadEvent can switch that row to complete, or back to
 * the button, on the UI thread. Download clicks go back to the container activity with the
 * descriptor at the holder's current position.
 */
package com.ixvivik.kd;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.main.kdtesla.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentLibraryAdapter extends BaseAdapter implements ContentDownloadEventListener, Filterable {
	private ContentLibraryActivity mContainerActivity;
	private List<ContentDescriptor> mItems;
	/**
	 * This is the same list object as mItems when no filter is applied, so removals through remove
	 * also show in the grid.
	 */
	private List<ContentDescriptor> mFilteredItems; //displayed list
	/**
	 * Holds descriptors already present, looked up by id in getView: absent means not downloaded,
	 * equal means up to date, and different means an update exists.
	 */
	private ContentDescriptorList mOtherList;
	private LayoutInflater mInflater;
	/**
	 * Filled in getView and read in onDownloadEvent; append overwrites an entry for the same id,
	 * and entries are never removed here.
	 */
	private SparseArray<ViewHolder> mViewHolderCache;
	private View.OnClickListener mOnClickListener;
	
	public ContentLibraryAdapter(ContentLibraryActivity activity,
			List<ContentDescriptor> items, ContentDescriptorList otherList) {
		mContainerActivity = activity;
		mItems = items;
		mFilteredItems = items;
		mOtherList = otherList;
		// This must run after mItems is set because it reads it; with null it just points
		// mFilteredItems back at mItems.
		filterDataSetBySubject( null);

		mInflater = (LayoutInflater) mContainerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewHolderCache = new SparseArray<ViewHolder>();
		
		mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's tag is its row holder, set in getView, so h.mPosition is the
				// filtered index the row was last bound to.
				ViewHolder h = (ViewHolder)v.getTag();
				switch (v.getId()) {
				case R.id.button_download:
					mContainerActivity.onDownloadClick(v, h, mFilteredItems.get(h.mPosition));
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Removes from the full list only and does not notify; returns false for an index outside 0 to
	 * size-1, e.g. 5 on a list of 5.
	 */
	public boolean remove(int position) {
		if (position < 0 || position >= mItems.size()){
			return false;
		}
		
		mItems.remove(position);
		return true;
	}
	
	@Override
	public int getCount() {
		if (mFilteredItems != null) {
			return mFilteredItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mFilteredItems.get(position);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		final ContentDescriptor content = mFilteredItems.get(position);//local
		// New rows get the shared listener and the holder as the button tag once; recycled rows
		// keep both.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContainerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.content_library_item, parent, false);
			
			holder = new ViewHolder();
			holder.mBackground = (ImageView)v.findViewById(R.id.imageview_background);
			holder.mTextTitie = (TextView)v.findViewById(R.id.textview_content_title);
			holder.mTextTags = (TextView)v.findViewById(R.id.textview_content_tag);
			holder.mDownloadButton = (Button)v.findViewById(R.id.button_download);
			holder.mDownloadComplete = (ImageView)v.findViewById(R.id.imageView_download_complete);
			holder.mDownloading = (ProgressBar)v.findViewById(R.id.progressBar_downloading);
			holder.mDownloadButton.setText(R.string.download);

			Log.i("DEBUG", "convertView is null");
			holder.mDownloadButton.setOnClickListener(mOnClickListener);
			holder.mDownloadButton.setTag(holder);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		mViewHolderCache.append(content.getId(), holder);//if convertView is not same as original view, update viewholder cache
		
		holder.mTextTitie.setText(mFilteredItems.get(position).getTitle());
		holder.mTextTags.setText(mFilteredItems.get(position).getTags(mContainerActivity));
		// The first subject matched, checked in the order 2, 1, 3, 0, picks the drawable; with no
		// match, 0 clears the background.
		int backgroundResid = (mFilteredItems.get(position).isContainSubject(ContentDescriptor.SUBJECT_STR[2])) ? R.drawable.contents_list_biology:
			mFilteredItems.get(position).isContainSubject(ContentDescriptor.SUBJECT_STR[1]) ?  R.drawable.contents_list_chemistry :
			mFilteredItems.get(position).isContainSubject(ContentDescriptor.SUBJECT_STR[3]) ? R.drawable.contents_list_earthscience : 
			mFilteredItems.get(position).isContainSubject(ContentDescriptor.SUBJECT_STR[0]) ? R.drawable.contents_list_physics : 0;
		holder.mBackground.setBackgroundResource(backgroundResid);
		// Stored so the click listener can fetch this row's descriptor from mFilteredItems.
		holder.mPosition = position;
		
		//for current item downloading
		if (true == ContentDownloadingState.getInstance().exist(content)) {
			Log.i("DEBUG", "state confirm");
			holder.setProgressing();
			content.setDownloaded();
			return v;
		}
		
		
		// Compares against the stored copy: none gives Download, an equal copy gives the complete
		// icon, and a different copy relabels the button Update.
		ContentDescriptor previousContent = mOtherList != null ? mOtherList.get(content.getId()) : null;
		
		if (previousContent == null) {
			holder.setComplete(false);
			// The label is reset because a recycled row may still read Update.
			holder.mDownloadButton.setText(R.string.download);
			
		} else if (content.equals(previousContent)){
			holder.setComplete(true);
		} else {
			holder.setComplete(false);
			holder.mDownloadButton.setText(R.string.update);
		}

		return v;
	}
	
	static class ViewHolder {
		public ImageView mBackground;
		public TextView mTextTitie;
		public TextView mTextTags;
		public Button mDownloadButton;
		public ImageView mDownloadComplete;
		public ProgressBar mDownloading;
		public View mItemRoot;
		public int mPosition;
		
		public void setComplete(boolean isComplete) {
			if (isComplete) {
				mDownloadButton.setVisibility(View.GONE);
				mDownloadComplete.setVisibility(View.VISIBLE);
				mDownloading.setVisibility(View.GONE);
			} else {
				mDownloadButton.setVisibility(View.VISIBLE);				
				mDownloadComplete.setVisibility(View.GONE);
				mDownloading.setVisibility(View.GONE);
			}
		}
		
		public void setProgressing() {
			mDownloadButton.setVisibility(View.GONE);				
			mDownloadComplete.setVisibility(View.GONE);
			mDownloading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDownloadEvent(final int descriptorId, final boolean isCompleted) {
		// Holders are views, so the change is posted to the UI thread; if no holder is cached for
		// the id, only the notify runs.
		mContainerActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final ViewHolder holder = mViewHolderCache.get(descriptorId);
				if (holder != null) {
					holder.setComplete(isCompleted);
				} else {
					// do nothing
				}
				notifyDataSetChanged();	// the cached holder may be one the grid only measured with
			}
		});
	}
	
	/**
	 * A null subject restores the full list; otherwise every item whose subjects contain the value
	 * is kept, in order. The grade variant below works the same way on grades.
	 */
	public void filterDataSetBySubject(String subject) {
		List<ContentDescriptor> list = new ArrayList<ContentDescriptor>();
		
		if(subject != null) {
			for(int i = 0;  i < mItems.size(); i++) {
				ContentDescriptor descriptor = mItems.get(i);
				if (true == descriptor.isContainSubject(subject)) {
					list.add(descriptor);
				}
			}
			mFilteredItems = list;
		} else {
			mFilteredItems = mItems;
		}
		
		notifyDataSetChanged();
	}
	

	public void filterDataSetByGrade(String grade) {
		List<ContentDescriptor> list = new ArrayList<ContentDescriptor>();

		if(grade != null) {
			for(int i = 0;  i < mItems.size(); i++) {
				ContentDescriptor descriptor = mItems.get(i);
				if (true == descriptor.isContainGrade(grade)) {
					list.add(descriptor);
				}
			}
			mFilteredItems = list;
		} else {
			mFilteredItems = mItems;
		}

		notifyDataSetChanged();
	}
	
	public List<ContentDescriptor> getFilteredItems(){
		return mFilteredItems;
	}

	/**
	 * A non-null filterType ignores subject: FILTER_STR[0] gives all items sorted by
	 * ModifyDateDescCompare, FILTER_STR[1] gives those not downloaded, and any other value gives
	 * an empty list. A null filterType falls back to the subject filter.
	 */
	public void filterDataSet(String filterType, String subject) {
		List<ContentDescriptor> list = new ArrayList<ContentDescriptor>();
		
		if(filterType != null) {
			if(filterType.equals(ContentDescriptor.FILTER_STR[0])) {
				for (ContentDescriptor d : mItems) {
					list.add(d);
				}
				Collections.sort(list, new ContentDescriptor.ModifyDateDescCompare());
			} else if (filterType.equals(ContentDescriptor.FILTER_STR[1])) {
				for (int i = 0; i < mItems.size(); i++) {
					if(!mItems.get(i).getDownloaded()) {
						list.add(mItems.get(i));
					}
				}
			}
			mFilteredItems = list;
			notifyDataSetChanged();			
		} else {
			filterDataSetBySubject(subject);			
		}
	}
	
	Filter listFilter;
	
	@Override
	public Filter getFilter() {
		// Created lazily on first request and reused afterwards.
		if (listFilter == null)
			listFilter = new ListFilter();
		return listFilter;
	}

	
	private class ListFilter extends Filter
	{
	    @Override
	    protected FilterResults performFiltering(CharSequence constraint)
	    {
	        FilterResults filterResults = new FilterResults();

	        if (constraint == null || constraint.length() == 0) {
	            filterResults.values = mItems;
	            filterResults.count = mItems.size();
	        } else {
	            List<ContentDescriptor> list = new ArrayList<ContentDescriptor>();
	            for (ContentDescriptor item : mItems) {
	                if (item.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())
	                		|| item.getTags(mContainerActivity).toUpperCase().contains(constraint.toString().toUpperCase())) {
	                    list.add(item);
	                }
	            }
	            filterResults.values = list;
	            filterResults.count = list.size();
	        }
	        return filterResults;
	    }

	    @Override
	    protected void publishResults(CharSequence contraint, FilterResults results)
	    {
	        // Replaces the displayed list on the UI thread. An empty result invalidates the view
	        // instead of sending a plain change notice, and the activity then refreshes its own
	        // UI.
	        mFilteredItems = (List<ContentDescriptor>) results.values;
	        if (results.count > 0) {
	            notifyDataSetChanged();
	        } else {
	            notifyDataSetInvalidated();
	        }
	        mContainerActivity.updateUI();
	    }
	}
}
