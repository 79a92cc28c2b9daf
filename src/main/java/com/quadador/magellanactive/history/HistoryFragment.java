/*
 * Shows a list of per-day activity records for one tab and extends it at either end as the user
 * scrolls. updateView loads the starting date range and builds the adapter. onScroll tracks the
 * scroll direction, and onScrollStateChanged calls loadMoreData when the list comes to rest at an
 * edge; loadMoreData then runs loadingRunnable on a new thread. The runnable fetches the next
 * block of days into dataList and titlesList and sends a message to handler, which merges them
 * into dayDataArray and titlesArray and rebuilds the adapter. bThreadAlreadyStart is shared
 * between the loading thread and handler so that one load runs at a time, and tapping a row opens
 * DashboardActivity for that day.
 */
package com.quadador.magellanactive.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.data.OneDayData;
import com.quadador.magellanactive.ui.DashboardActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class HistoryFragment extends Fragment implements AbsListView.OnScrollListener {

	private static final String TAG = "HistoryFragment";

	private ImageView colorBar;
	private ListView lv;
	
	private TextView bottomTvLoadMore;
	private ProgressBar bottomPbLoadProgress;
	private View bottomMoreView;
	private TextView upTvLoadMore;
	private ProgressBar upPbLoadProgress;
	private View upMoreView;
	private HistoryListAdapter historyAdapter;
	/**
	 * Message codes that loadingRunnable sends to handler: a batch is ready to merge, or the range
	 * is exhausted in the current direction.
	 */
	private static final int LOAD_DATA_FINISH = 1;
	private static final int NO_MORE_DATA = 2;
	
	/**
	 * Replaced by the loading thread and read by handler; titlesList holds the matching title at
	 * the same index.
	 */
	private List<OneDayData> dataList; //newly loaded data
	private List<String> titlesList;
	/**
	 * Kept index-aligned with dayDataArray; the handler skips a row in both lists or inserts it in
	 * both.
	 */
	private List<String> titlesArray;
	private List<OneDayData> dayDataArray; //which array will be displayed

	/**
	 * First visible row at the previous touch-scroll onScroll call, used to tell the scroll
	 * direction.
	 */
	private int lastVisibleItemPosition;
	
	/**
	 * Indexed by tab id, so updateView accepts ids 0 to 4 only.
	 */
	private int colors[] = {R.color.steps,R.color.calories,R.color.distance,R.color.sleep,R.color.activity};
	
	public final static String HISTORY_START_DATE      	= "com.quadador.magellanactive.history.DashboardFragment.startdate";
	public final static String HISTORY_END_DATE        	= "com.quadador.magellanactive.history.DashboardFragment.enddate";
	public final static String HISTORY_TAB_ID    		= "com.quadador.magellanactive.history.DashboardFragment.tabid";
	
	private Date startDate;
	private Date endDate;
	private int tabId    = 0;
	/**
	 * visibleLastIndex is recomputed on every onScroll; onScrollStateChanged compares it with the
	 * footer's position to detect the bottom edge.
	 */
	private int visibleLastIndex   = 0;
	private int visibleFirstIndex   = 0;
	private int visibleItemCount;
	/**
	 * Number of days added by one load, measured back from the day before the oldest row or
	 * forward from the day after the newest.
	 */
	private int requestSize=20;
	
	private boolean scrollFlag = false;
	/**
	 * True after a touch scroll moves the first visible row to a higher index (toward older rows,
	 * which load at the bottom); false after it moves to a lower index.
	 */
	private boolean bScrollUp = false;
	/**
	 * Set by loadMoreData before the thread starts and cleared on every exit of loadingRunnable
	 * except success, where handler clears it after merging.
	 */
	private boolean bThreadAlreadyStart = false;
	public final static String HISTORY_BG_COLOR   = "com.quadador.magellanactive.history.background";

	/**
	 * Dates travel as epoch milliseconds in the arguments Bundle, which onCreate reads back.
	 */
	public static HistoryFragment newInstance(Date start, Date end, int tabId) {
		Log.d(TAG, "newInstance");
		
		Bundle args = new Bundle();
		args.putLong(HISTORY_START_DATE, start.getTime());
		args.putLong(HISTORY_END_DATE, end.getTime());
		args.putInt(HISTORY_TAB_ID, tabId);
		
		HistoryFragment fragment = new HistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		startDate = new Date(getArguments().getLong(HISTORY_START_DATE));
		endDate = new Date(getArguments().getLong(HISTORY_END_DATE));
		tabId = getArguments().getInt(HISTORY_TAB_ID);
		
		// All four lists start empty here so that updateView can clear them safely on its first
		// call.
		dayDataArray = new ArrayList<OneDayData>();
		dataList = new ArrayList<OneDayData>();
		titlesArray = new ArrayList<String>();
		titlesList = new ArrayList<String>();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_history, parent, false);
		
		//add the listview footer load view
		bottomMoreView = inflater.inflate(R.layout.footer_more, null);
		bottomTvLoadMore = (TextView) bottomMoreView.findViewById(R.id.tv_load_more);
		bottomPbLoadProgress = (ProgressBar) bottomMoreView.findViewById(R.id.pb_load_progress);
		// The progress bar shows until updateView sets the footer's final text.
		bottomPbLoadProgress.setVisibility(View.VISIBLE);
		//the listview header load view
		upMoreView = inflater.inflate(R.layout.footer_more, null);
		upTvLoadMore = (TextView) upMoreView.findViewById(R.id.tv_load_more);
		upPbLoadProgress = (ProgressBar) upMoreView.findViewById(R.id.pb_load_progress);
		upPbLoadProgress.setVisibility(View.VISIBLE);
		
		colorBar = (ImageView)v.findViewById(R.id.colorBar);
		lv = (ListView)v.findViewById(R.id.history_list);
		// Only the bottom view is attached now; loadMoreData adds the top view as a header when
		// loading newer days.
		lv.addFooterView(bottomMoreView);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(mOnItemClickListener);
		
		// Must follow the findViewById calls above, because updateView writes to the list, the
		// colour bar and both load views.
		updateView(startDate, endDate, tabId);
		
		return v;
	}
	

	/**
	 * The no-argument constructor binds this Handler to the looper of the thread that creates the
	 * fragment, so messages from the loading thread are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			  case LOAD_DATA_FINISH:
				  {
					if(bScrollUp){
						if(dataList!=null){

							Date lastStart = null;
							// Older rows are appended only if their day is strictly before the day
							// of the current last row; with one row or fewer, the current time is
							// the cutoff instead.
							if(dayDataArray != null && dayDataArray.size()>1)
							{ 
								if(dayDataArray.get(dayDataArray.size()-1)!=null)
									lastStart = DateCalculation.getPureDate(dayDataArray.get(dayDataArray.size()-1).getDate());
								else	// null
									lastStart = new Date();
							}
							else
								lastStart = new Date();
							
							for(int i=0; i<dataList.size(); i++){
								// Null entries are always kept; a row on or after lastStart
								// already exists and is dropped from both lists.
								if(dataList.get(i)==null || DateCalculation.getPureDate(dataList.get(i).getDate()).before(lastStart)){
									dayDataArray.add(dataList.get(i));
									titlesArray.add(titlesList.get(i));
								}else {
									Log.e(TAG, "skip the repeat future data "+dataList.get(i).getDate().toString());
								}
							}
						}
					}else{
						if(dataList!=null){
							
							Date lastEnd = null;
							// Index 1 is used because index 0 is the placeholder row; with no real
							// rows, the tab's earliest date is the cutoff.
							if(dayDataArray.size()>1){
								lastEnd = DateCalculation.getPureDate(dayDataArray.get(1).getDate()); //0 is the placed data
							}else{
								lastEnd = DateCalculation.getEarliestDate(tabId);
							}
							
							for(int i=0; i<dataList.size(); i++){
								if(dataList.get(i)==null || DateCalculation.getPureDate(dataList.get(i).getDate()).after(lastEnd)){
									// Inserting at i keeps the new rows in dataList order at the
									// top, ahead of the existing rows.
									dayDataArray.add(i, dataList.get(i));
									titlesArray.add(i, titlesList.get(i));
								}else{
									Log.e(TAG, "skip the repeat old data "+dataList.get(i).getDate().toString());
								}
							}							
						}
					}

					if(dayDataArray!= null && dayDataArray.size()>0){
						historyAdapter = new HistoryListAdapter(getActivity(),
								R.layout.list_item_history,tabId, dayDataArray,titlesArray, getActivity());
						lv.setAdapter(historyAdapter);
						historyAdapter.notifyDataSetChanged();
					}
					
					if(bScrollUp){
						// visibleLastIndex minus visibleItemCount plus 2 equals the old first
						// visible row plus one; for example, rows 10 to 17 visible give 17 - 8 + 2
						// = 11.
						lv.setSelection(visibleLastIndex-visibleItemCount+2);
						bottomTvLoadMore.setText(R.string.load_more_data);
					    bottomPbLoadProgress.setVisibility(View.GONE);
					}else{
						// After prepending, this points near where the previous top rows now sit,
						// so the view does not jump to the newest day.
						lv.setSelection(dataList.size() - 1);
						upTvLoadMore.setText(R.string.load_more_data);
						upPbLoadProgress.setVisibility(View.GONE);
						// Removing the header reverses the addHeaderView call in loadMoreData.
						lv.removeHeaderView(upMoreView);
					}
					// Clearing the flag here, and not in the runnable, stops a new load from
					// starting before this batch is merged.
					bThreadAlreadyStart = false;
					break;
				  }
			  case NO_MORE_DATA:
				  {
					  if(bScrollUp){
						  bottomTvLoadMore.setText(R.string.no_more_data);
						  bottomPbLoadProgress.setVisibility(View.GONE);
					  }else{
						  upTvLoadMore.setText(R.string.no_more_data);
						  upPbLoadProgress.setVisibility(View.GONE);
						  // The header stays for one second so the user can read the no-more-data
						  // text before it is removed.
						  new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
									lv.removeHeaderView(upMoreView);
									historyAdapter.notifyDataSetChanged();
							}
						  }, 1000);
					  }
					  break;
				  }
			}
		}
	};
	
	/**
	 * Runs on a background thread; every path that sends NO_MORE_DATA or returns early clears the
	 * flag itself.
	 */
	private Runnable loadingRunnable = new Runnable()
	{
		@Override
		public void run(){
			Log.e(TAG, "loadingRunnable start+++");
			bThreadAlreadyStart = true;
			
			Date date = null;
			Date endDate = new Date();
			Date minDate = DateCalculation.getPureDate(DateCalculation.getEarliestDate(tabId));
			Date startDate;
			Date today = new Date();
			if(bScrollUp){
				if(dayDataArray.size()>1)
					date = DateCalculation.getPureDate(dayDataArray.get(dayDataArray.size()-1).getDate());
				else
					date = new Date();
				// For example, if the oldest row is on day D, the range ends on D minus 1 and
				// starts requestSize days earlier, but no earlier than the tab's earliest date.
				endDate = DateCalculation.getPreviousDay(date, 1);
				
				if(endDate.before(minDate)){
					Log.e("elz", "scroll up: no more data-1-");
					handler.sendEmptyMessage(NO_MORE_DATA);
					bThreadAlreadyStart = false;
					return;
				}
				
				startDate = DateCalculation.getPreviousDay(endDate, requestSize);
				if(startDate.before(minDate)){
					startDate = minDate;
					Log.e("elz", "scroll up: set start to earliest");
				}
					
				dataList.clear();
				dataList = DataLoadingManager.get(getActivity()).getDayDataArray(startDate, endDate);
				if(dataList.size()!=0){
					Log.e("elz", "scroll up: "+endDate.toString()+" Act Number: "+dataList.size());
					titlesList.clear();
					titlesList = DateCalculation.GetTitleStrings(getActivity(),startDate, endDate);

					// Called with the same end date that updateView uses, so new batches are
					// ordered the same way as the initial list.
					DateCalculation.reArrangementList(getActivity(),endDate,dataList,titlesList);
				}else{
					Log.e("elz", "scroll up: no more data-2-");
					handler.sendEmptyMessage(NO_MORE_DATA);
					bThreadAlreadyStart = false;
					return;
				}

				//the scroll direction changed while loading
				if(!bScrollUp){
					Log.e(TAG, "loadingRunnable user press scroll down return---");
					bThreadAlreadyStart = false;
					return;
				}
			}else{
				// The newest real day is at index 0, or at index 1 when index 0 holds the null
				// placeholder.
				if(dayDataArray.size()>1){
					if(dayDataArray.get(0)!=null)
						date = DateCalculation.getPureDate(dayDataArray.get(0).getDate());
					else
						date = DateCalculation.getPureDate(dayDataArray.get(1).getDate()); //0 is placed data
				}else{
					date = DateCalculation.getEarliestDate(tabId);
				}
				// The forward range starts the day after the newest row and ends requestSize days
				// later, clamped to now; a start after now means nothing is left to load.
				startDate = DateCalculation.getfutureDay(date, 1);
				if(startDate.after(today)){
					Log.e("elz", "scroll down: no more data-1-");
					handler.sendEmptyMessage(NO_MORE_DATA);
					bThreadAlreadyStart = false;
					return;
				}
				
				endDate = DateCalculation.getfutureDay(startDate, requestSize);
				if(endDate.after(today)){
					endDate = today;
					Log.e("elz", "scroll down: set end to today");
				}
					
				dataList.clear();
				dataList = DataLoadingManager.get(getActivity()).getDayDataArray(startDate, endDate);
				if(dataList.size()!=0){
					Log.e("elz", "scroll down: "+startDate.toString()+" Act Number: "+dataList.size());
					titlesList.clear();
					titlesList = DateCalculation.GetTitleStrings(getActivity(), startDate, endDate);

					DateCalculation.reArrangementList(getActivity(), endDate, dataList,titlesList);
				}else{
					Log.e("elz", "scroll down: no more data-2-");
					handler.sendEmptyMessage(NO_MORE_DATA);
					bThreadAlreadyStart = false;
					return;
				}
				
				if(bScrollUp){
					Log.e(TAG, "loadingRunnable user press scroll up return---");
					bThreadAlreadyStart = false;
					return;
				}
			}
			// Sent only when a non-empty batch was fetched and the direction did not change.
			handler.sendEmptyMessage(LOAD_DATA_FINISH);
			Log.e(TAG, "loadingRunnable start---");
		}
	};

	
	//when the date changed
	public void updateView(Date start, Date end, int id) {
		// Replaces the whole list with the range clamped by makeValidDate, then resets both load
		// views and the colour bar.
		Log.d(TAG, "updateView:  " + start + " - " + end);
		
		Date fix_start = DateCalculation.makeValidDate(start, id);
		Date fix_end = DateCalculation.makeValidDate(end, id);
		
		startDate = fix_start;
		endDate = fix_end;
		
		dayDataArray.clear();
		// Both lists are reassigned to the returned lists, so their earlier contents do not carry
		// over into the new range.
		dayDataArray = DataLoadingManager.get(getActivity()).getDayDataArray(fix_start, fix_end);
		titlesArray.clear();
		titlesArray = DateCalculation.GetTitleStrings(getActivity(),fix_start, fix_end);

		if(dayDataArray!= null && dayDataArray.size()>0){
			
			DateCalculation.reArrangementList(getActivity(), fix_end, dayDataArray,titlesArray);

			Log.e("elz", "dayDataArray size: "+dayDataArray.size()+" titlesArray size: "+titlesArray.size());
			// The footer says no more data when only one row exists or when the range already ends
			// on the tab's earliest date.
			if(dayDataArray.size()==1 || DateCalculation.isSameDay(fix_end, DateCalculation.getEarliestDate(id)))
				bottomTvLoadMore.setText(R.string.no_more_data);
			else
				bottomTvLoadMore.setText(R.string.load_more_data);
			
			bottomPbLoadProgress.setVisibility(View.GONE);
		}else{
			bottomTvLoadMore.setText(R.string.no_more_data);
			bottomPbLoadProgress.setVisibility(View.GONE);
		}
		
		// The top view is switched to load-more text only when the range ends before the current
		// time.
		if(fix_end.before(new Date())){
			upTvLoadMore.setText(R.string.load_more_data);
			upPbLoadProgress.setVisibility(View.GONE);
		}
		
		historyAdapter = new HistoryListAdapter(getActivity(),
				R.layout.list_item_history, id, dayDataArray, titlesArray, getActivity());
		lv.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		
		//each tab has its own color
		colorBar.setBackgroundColor(getActivity().getResources().getColor(colors[id]));
		colorBar.invalidate();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no header, list positions 0 to count-1 are rows and position count is the footer;
		// for example, with 30 rows, visibleLastIndex 30 means the footer is on screen.
		int itemsLastIndex = historyAdapter.getCount()-1;
		int lastIndex = itemsLastIndex + 1;
		
		if (scrollState==SCROLL_STATE_TOUCH_SCROLL){
			// Only drags by a finger update the direction; fling and idle states leave bScrollUp
			// as it was.
			scrollFlag=true;    // while touch scrolling, onScroll updates bScrollUp
		}else{
			scrollFlag=false;
		}
		
		// load more when the list stops at either end
		if (scrollState==SCROLL_STATE_IDLE && (visibleLastIndex==lastIndex || visibleFirstIndex == 0)) {
			Log.e(TAG, "load more");
			loadMoreData();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		this.visibleItemCount=visibleItemCount;
		//it can missing one index when pull up/down in screen with one press, seems one press have one more onscroll action
		visibleLastIndex=firstVisibleItem+visibleItemCount-1;
		visibleFirstIndex=firstVisibleItem;
		
		Log.d(TAG, "firstVisibleItem\ufffd\ufffd\ufffd\ufffd" + firstVisibleItem + ":" + "visibleItemCount:" + visibleItemCount + ":" + "totalItemCount:" + totalItemCount);
		
		if(scrollFlag){
			// Equal positions leave bScrollUp unchanged.
			if(firstVisibleItem>lastVisibleItemPosition){
				Log.d(TAG, "scroll up");
				bScrollUp=true;
			}
			if(firstVisibleItem<lastVisibleItemPosition){
				Log.d(TAG, "scroll down");
				bScrollUp=false;
			}
			lastVisibleItemPosition = firstVisibleItem;
		}
	}


	/**
	 * The load direction comes from bScrollUp, not from which edge was reached.
	 */
	private void loadMoreData() {
		//only when no loading thread is running
		if(!bThreadAlreadyStart){
			//let the progress show
			if(bScrollUp){
				bottomTvLoadMore.setText(R.string.loading_data);
				bottomPbLoadProgress.setVisibility(View.VISIBLE);
			}else{
				upTvLoadMore.setText(R.string.loading_data);
				upPbLoadProgress.setVisibility(View.VISIBLE);
				// Adding the header shifts every list position by one until handler removes it.
				lv.addHeaderView(upMoreView);
			}
			
			if(!bThreadAlreadyStart){
				Log.e(TAG, "start thread...");
				bThreadAlreadyStart = true;
				new Thread(loadingRunnable).start();
			}
			else{
				Log.e(TAG, "Thread still running...");
			}
		}
	}
    
    //open the dashboard activity
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    
			Log.e(TAG, "click passive position:"+position);
			// Click positions include header views, so they are shifted to dayDataArray indexes;
			// the bounds check also rejects the footer.
			position -= lv.getHeaderViewsCount();
			if (position >= 0 && position < dayDataArray.size()) {
				OneDayData currentData = dayDataArray.get(position);
				// Null placeholder rows are ignored.
				if(currentData!=null){
					Intent i = new Intent(getActivity(), DashboardActivity.class);
					i.putExtra("com.quadador.magellanactive.ui.DashboardActivity.date", currentData.getDate().getTime());
					i.putExtra("com.quadador.magellanactive.ui.DashboardActivity.page_index", tabId);
					
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_keep );
				}
			}
		}

	};    
}
