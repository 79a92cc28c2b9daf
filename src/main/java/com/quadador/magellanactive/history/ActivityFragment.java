/*
 * Shows a scrolling history of Active records grouped by day, where a null entry in the record
 * list stands for a day header and the parallel title list holds that header's text. updateView
 * fills the list with up to requestSize records ending at a given date. onScroll tracks the
 * visible range and the scroll direction, and onScrollStateChanged calls loadMoreData once
 * scrolling stops at either edge. That starts loadingRunnable on a worker thread, which fills
 * dataList and titlesList and messages handler, which merges the batch into activeDataArray and
 * titlesArray on the UI thread and rebuilds the adapter.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.ui.ActiveInfoActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class ActivityFragment extends Fragment implements AbsListView.OnScrollListener {
	public final static String ACTIVITY_END_DATE = "com.quadador.magellanactive.history.ActivityFragment.enddate";
	public final static String ACTIVITY_LASTID = "com.quadador.magellanactive.history.ActivityFragment.lastid";
	private final static String TAG = ActivityFragment.class.getName();   
	private Date endDate;
	private ListView lv;
	private int visibleLastIndex = 0;   //最后的可视项索引   
    private int visibleFirstIndex = 0;  //第一个可视项的索引
	private int lastVisibleItemPosition;// 标记上次滑动位置
	private View bottomMoreView;
	private View upMoreView;
	private TextView bottomTvLoadMore;
	private ProgressBar bottomPbLoadProgress;
	private TextView upTvLoadMore;
	private ProgressBar upPbLoadProgress;
	private int requestSize = 10;
	private ActivityListAdapter activityListAdapter;
	private int visibleItemCount; // 屏幕中可见的item数量
	private boolean scrollFlag = false;// 标记是否正在触摸滑动，用于判断listview的滑动方向
	private boolean bScrollUp = false;
	private volatile boolean bThreadAlreadyStart = false;
	private boolean bLoadUp = false;
	
	private List<Active> activeDataArray;
	private List<Active> dataList;
	private List<String> titlesList;
	private List<String> titlesArray;
	
	private static final int LOAD_DATA_FINISH = 0x01; 
	private static final int NO_MORE_DATA = 0x02; 			
	
	/**
	 * Only the end date goes into the arguments; onCreate reads it back, so the fragment expects
	 * to be built through this method.
	 */
	public static ActivityFragment newInstance(Date endDate, int startActiveId) {
		Log.d(TAG, "newInstance");
		Bundle args = new Bundle();
		args.putLong(ACTIVITY_END_DATE, endDate.getTime());
		ActivityFragment fragment = new ActivityFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		endDate = new Date(getArguments().getLong(ACTIVITY_END_DATE));

		// These lists must exist before onCreateView, because updateView clears them before
		// loading.
		activeDataArray = new ArrayList<Active>();
		dataList = new ArrayList<Active>();
		titlesArray = new ArrayList<String>();
		titlesList = new ArrayList<String>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		View v = inflater.inflate(R.layout.fragment_activity, container, false);
		
		// The same layout is inflated twice: one copy is the permanent footer, the other is added
		// as a header only while records are loading at the top.
		bottomMoreView = inflater.inflate(R.layout.footer_more, null);
		bottomTvLoadMore = (TextView) bottomMoreView.findViewById(R.id.tv_load_more);
		bottomPbLoadProgress = (ProgressBar) bottomMoreView.findViewById(R.id.pb_load_progress);
		bottomPbLoadProgress.setVisibility(View.VISIBLE);
		
		upMoreView = inflater.inflate(R.layout.footer_more, null);
		upTvLoadMore = (TextView) upMoreView.findViewById(R.id.tv_load_more);
		upPbLoadProgress = (ProgressBar) upMoreView.findViewById(R.id.pb_load_progress);
		upPbLoadProgress.setVisibility(View.VISIBLE);
		
		lv = (ListView) v.findViewById(R.id.activity_list);
		// ListView places the footer after the last adapter row, at position getCount() while no
		// header is shown, which is the position onScrollStateChanged compares against.
		lv.addFooterView(bottomMoreView);
		lv.setOnItemClickListener(mOnItemClickListener);
		lv.setOnScrollListener(this);
		updateView(endDate);

		return v;
	}
	
	public void updateView(Date endDate) {
		Log.d(TAG, "updateView:  " + endDate); 
		this.endDate = endDate;
		activeDataArray.clear();
		// From here on the adapter shares these list objects, so handler's later in-place inserts
		// are what it draws.
		activeDataArray = DataLoadingManager.get(getActivity()).getActiveArrayByEndDate(endDate, DateCalculation.getPureDate(DateCalculation.getEarliestDate(4)), requestSize);
		titlesArray.clear();
		titlesArray =   DateCalculation.GetActiveTitleStrings(getActivity(), activeDataArray);
		Log.e("elz", "ActiveDataArray size: " + activeDataArray.size() + " titlesArray size: " + titlesArray.size());
		if(activeDataArray == null || activeDataArray.size() <= 0) {
			bottomTvLoadMore.setText(R.string.no_more_data);
			bottomPbLoadProgress.setVisibility(View.GONE);
		} else {
			// Both lists go in together and must stay index-aligned, since the adapter reads the
			// title at the same index as a null entry.
			DateCalculation.reArrangementActiveList(activeDataArray, titlesArray);
			Log.e("elz", "activeDataArray size: " + activeDataArray.size() + " titlesArray size: " + titlesArray.size());
			// The footer reads no-more-data when a single entry came back or when endDate falls on
			// the earliest loadable day, and load-more otherwise.
			if(activeDataArray.size() == 1 || DateCalculation.isSameDay(endDate, DateCalculation.getEarliestDate(4))) { // no more data
				bottomTvLoadMore.setText(R.string.no_more_data);
			} else {
				bottomTvLoadMore.setText(R.string.load_more_data);
			}
			bottomPbLoadProgress.setVisibility(View.GONE);
		}
		if(endDate.before(new Date())){
			upTvLoadMore.setText(R.string.load_more_data);
			upPbLoadProgress.setVisibility(View.GONE);
		}
		activityListAdapter = new ActivityListAdapter(getActivity(), R.layout.list_item_active_history, 
				activeDataArray, titlesArray);
		lv.setAdapter(activityListAdapter);
		activityListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 rows, lastIndex is 10, the footer's position, and visibleLastIndex reaches 10
		// once the footer is on screen.
		int itemsLastIndex = activityListAdapter.getCount() - 1;    //数据集最后一项的索引   
		int lastIndex = itemsLastIndex + 1;   
		// onScroll records direction only while this flag is set, so flings and setSelection jumps
		// leave bScrollUp unchanged.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			 scrollFlag = true;
			 Log.d(TAG, "scrollFlag == ture");
		} else {
			scrollFlag = false;
			Log.d(TAG, "scrollFlag == false");
		}
		
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			Log.d(TAG, "scrollstate == idle");
			// Either edge starts a load, but bScrollUp, not the matched condition, picks which
			// side is loaded.
			if(visibleLastIndex == lastIndex || visibleFirstIndex == 0){
				//新开线程加载更多数据   
				Log.e(TAG, "load more");
                loadMoreData();
            }   
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// These are ListView positions, so header and footer rows count; first 5 with 6 visible
		// gives a last index of 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		visibleFirstIndex = firstVisibleItem;
		Log.d(TAG, "firstVisibleItem\ufffd\ufffd\ufffd\ufffd" + firstVisibleItem + ":visibleItemCount:"
				+ visibleItemCount + ":totalItemCount:" + totalItemCount);

		if (scrollFlag) {
			// bScrollUp turns true when the first visible position grows, i.e. moving toward the
			// end of the list, false when it shrinks, and stays as it was when equal.
			if (firstVisibleItem > lastVisibleItemPosition) {
				Log.d(TAG, "scroll up");
				bScrollUp = true;
			}
			if (firstVisibleItem < lastVisibleItemPosition) {
				Log.d(TAG, "scroll down");
				bScrollUp = false;
			}
			lastVisibleItemPosition = firstVisibleItem;
		}
	}
	
	private void loadMoreData() {
		if(bThreadAlreadyStart == false) {
			// bLoadUp fixes the load side for the whole run, so scrolling during the load cannot
			// change where handler merges. Loading the start side adds upMoreView as a header,
			// shifting every ListView position by one until handler removes it.
			bLoadUp = bScrollUp;
			if(bScrollUp == true) {
				bottomTvLoadMore.setText(R.string.loading_data);
				bottomPbLoadProgress.setVisibility(View.VISIBLE);
			} else {
				upTvLoadMore.setText(R.string.loading_data);
				upPbLoadProgress.setVisibility(View.VISIBLE);
				lv.addHeaderView(upMoreView);
			}
			if(bThreadAlreadyStart == false) {
				Log.e(TAG, "start thread...");
				bThreadAlreadyStart = true;
				new Thread(loadingRunnable).start();
			} else
				Log.e(TAG, "Thread still running...");
		}
	}
	
	/**
	 * Returns the zero-based index of the record among its day's records by walking back to the
	 * nearest null header: with [null, A, B, C] and position 3, the loop stops at i = 0 and
	 * returns 3 - 0 - 1 = 2. Position 0, or no header before it, gives 0.
	 */
	private int getActivityIndex(int position) {
		int index = 0;
		if(position > 0) {
			for(int i = position-1; i >= 0; i--) {
				if(activeDataArray.get(i) == null) {
					index = position - i -1;
					break;
				}
			}			
		}
		return index;
	}
	
	/**
	 * As a field it binds to the looper of the thread that constructs the fragment, so merging and
	 * all view changes happen there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
	     @Override  
	     public void handleMessage(Message msg) {   
	          switch (msg.what) {   
	          case LOAD_DATA_FINISH:  
	        	  // Older records: a batch entry is appended only if it is a header or starts on a
	        	  // day before the last shown record's day, or before today when at most one entry
	        	  // is shown, so overlapping days are not added twice.
	        	  if(bLoadUp == true) { // scroll up
	        		  if(dataList != null) {
	        			  Date lastStart;
	        			  if(activeDataArray.size() > 1)
	     	        		 lastStart = DateCalculation.getPureDate(activeDataArray.get(activeDataArray.size()-1).getStartTime());
		   	        	  else
		   	        		lastStart = new Date();
	        			  for(int i=0; i<dataList.size(); i++) {
	    	    	        	  if(dataList.get(i) == null || DateCalculation.getPureDate(dataList.get(i).getStartTime()).before(lastStart)) {
	    	    	        		 activeDataArray.add(dataList.get(i));
	    	    	        		 titlesArray.add(titlesList.get(i));
	    	    	              }
	    	    	        	  else
	    	    	        		  Log.e(TAG, "skip the repeat future data " + dataList.get(i).getStartTime().toString());
	    	    	          }
	        		  }
	        	  } else { // scroll down
	        		  // Newer records: entries dated after the day of the record at index 1, or
	        		  // after the earliest date when at most one entry is shown, are inserted
	        		  // ahead of the existing rows at their own batch index.
	        		  if(dataList != null) {
	        			  Date lastEnd;
	        			  if(activeDataArray.size() > 1)
	        				 lastEnd = DateCalculation.getPureDate(activeDataArray.get(1).getStartTime()); 
		        		  else
		        			lastEnd = DateCalculation.getEarliestDate(4);
	        			  for(int i=0; i<dataList.size(); i++) {
	        				  if(dataList.get(i) == null || DateCalculation.getPureDate(dataList.get(i).getStartTime()).after(lastEnd)) {
		        				  activeDataArray.add(i, dataList.get(i));
		 	        	    	  titlesArray.add(i, titlesList.get(i));
	    	    	        	  }
	    	    	        	  else
	    	    	        		  Log.e(TAG, "skip the repeat old data " + dataList.get(i).getStartTime().toString());
	        			  }
	 	        	  }
	        	  }
	        	  
	        	  // Setting a new adapter resets the scroll position; the setSelection calls below
	        	  // restore it.
	        	  if(activeDataArray != null && activeDataArray.size() > 0) {
	        		  activityListAdapter = new ActivityListAdapter(getActivity(), R.layout.list_item_active_history, 
							activeDataArray, titlesArray);
					  lv.setAdapter(activityListAdapter);
					  activityListAdapter.notifyDataSetChanged();
	        	  }
	        	  if(bLoadUp == true) {
	        		  // visibleLastIndex - visibleItemCount + 2 is the old first visible position
	        		  // plus one: first 5 with 6 visible gives last 10 and selection 6.
	        		  lv.setSelection(visibleLastIndex -visibleItemCount +2);  // 数据更新后，定位到之前的位置
	        		  bottomTvLoadMore.setText(R.string.load_more_data);
					  bottomPbLoadProgress.setVisibility(View.GONE);
	        	  } else {
	        		  // Selects position dataList.size() - 1, the last inserted row when no entry
	        		  // was skipped, before the temporary header is removed.
	        		  lv.setSelection(dataList.size()-1);  // 数据更新后，定位到之前的位置
	        		  upTvLoadMore.setText(R.string.load_more_data);
					  upPbLoadProgress.setVisibility(View.GONE);
					  lv.removeHeaderView(upMoreView);
	        	  }
	        	  // Cleared only after the merge, so no new worker replaces dataList while it is
	        	  // being read above.
	        	  bThreadAlreadyStart = false;
	        	  break;
	          case NO_MORE_DATA:
	        	  if(bLoadUp == true) {
	        		  bottomTvLoadMore.setText(R.string.no_more_data);
					  bottomPbLoadProgress.setVisibility(View.GONE);
	        	  }else {
	        		  upTvLoadMore.setText(R.string.no_more_data);
					  upPbLoadProgress.setVisibility(View.GONE);
					  // The header goes away after one second so the no-more-data text stays
					  // briefly visible; in this case the worker has already cleared
					  // bThreadAlreadyStart.
					  Handler handler = new Handler();    
					  handler.postDelayed(new Runnable() {    
					      public void run() {    
					    	  lv.removeHeaderView(upMoreView);
					    	  activityListAdapter.notifyDataSetChanged();    
					      }    
					  }, 1000);
	        	  }
	        	  break;
	          } 
	    } 
	};
	
	/**
	 * Runs off the UI thread. It fills dataList and titlesList and touches views only by messages
	 * to handler. bThreadAlreadyStart stays set until the handler has merged the batch, or the
	 * worker finds no data, so loadMoreData will not start a second run meanwhile.
	 */
	private Runnable loadingRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "loadingRunnable start+++");
			bThreadAlreadyStart = true;
			Date date = new Date();
			// The older query ends the day before the last shown record's day, or the day before
			// today, and uses the same lower bound as updateView.
			if(bLoadUp) {
				if(activeDataArray.size() > 1)
					date = DateCalculation.getPureDate(activeDataArray.get(activeDataArray.size()-1).getStartTime());
				else
					date = new Date();
				Date end = DateCalculation.getPreviousDay(date, 1);
				dataList.clear();
				dataList = DataLoadingManager.get(getActivity()).getActiveArrayByEndDate(end, 
						DateCalculation.getPureDate(DateCalculation.getEarliestDate(4)), requestSize);
				if(dataList.size() == 0) {
					handler.sendEmptyMessage(NO_MORE_DATA);
					bThreadAlreadyStart = false;
					return;
				}
				Log.e("elz", "scroll up: " + end.toString() + " Act Number: " + dataList.size());
				titlesList.clear();
				titlesList =   DateCalculation.GetActiveTitleStrings(getActivity(), dataList);	 
				DateCalculation.reArrangementActiveList(dataList, titlesList);
			} else {
				// The newer query starts the day after the record at index 1, or the day after the
				// earliest date when at most one entry is shown.
				if(activeDataArray.size() > 1)
					date = DateCalculation.getPureDate(activeDataArray.get(1).getStartTime());
				else
					date =  DateCalculation.getEarliestDate(4);
				Date start = DateCalculation.getfutureDay(date, 1);
				dataList.clear();
				dataList = DataLoadingManager.get(getActivity()).getActiveArrayByStartDate(start, requestSize);
				if(dataList.size() == 0) {
					handler.sendEmptyMessage(NO_MORE_DATA);
					bThreadAlreadyStart = false;
					return;
				}
				Log.e("elz", "scroll down: " + start.toString() + " Act Number: " + dataList.size());
				titlesList.clear();
				titlesList =   DateCalculation.GetActiveTitleStrings(getActivity(), dataList);
				DateCalculation.reArrangementActiveList(dataList, titlesList);
			}
			handler.sendEmptyMessage(LOAD_DATA_FINISH);	
			Log.e(TAG, "loadingRunnable start---");
		}
	};
	
	// listview中项单击事件定义   
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.e(TAG, "click activity position:" + position);
			// Removing the temporary header's offset makes the position an index into
			// activeDataArray; null header entries open nothing.
			position -= lv.getHeaderViewsCount();
			if(position >= 0 && position < activeDataArray.size()) {
				Active active = activeDataArray.get(position);
				if(active != null) {
					Intent i = new Intent(getActivity(), ActiveInfoActivity.class);// 创建Intent对象
					i.putExtra("com.quadador.magellanactive.ui.ActiveInfoActivity.date", active.getStartTime().getTime());
					
					int index = getActivityIndex(position);
					i.putExtra("com.quadador.magellanactive.ui.ActiveInfoActivity.id", index);
					getActivity().startActivity(i);// 启动新的活动
				}
			}
		}
	}; 
}
