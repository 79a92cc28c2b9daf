/*
 * A process-wide singleton that wraps the default filter chain and records which notification
 * source currently owns handling. The overloads build a FilterData from a source, flag and desired
 * id and pass it to the chain. Owners claim handling through setOwner and give it back through
 * resetOwner.
 */
package com.yf.gattlib.notification;

public final class FilterProxy implements NotificationFilter{
	
	private static final String DEFAULT_OWNER = "default";
	
	
	/**
	 * The holder class creates the instance lazily on first use.
	 */
	private static final class Singleton{
		static final FilterProxy sFilterProxy = new FilterProxy();
	}
	
	public static FilterProxy instance(){
		return Singleton.sFilterProxy;
	}
	
	private String mOwner;
	private NotificationFilter mFilter;
	
	private FilterProxy(){
		mOwner = DEFAULT_OWNER;
		FilterChain chain = new FilterChain();
		chain.addFiler(new IdFilter());  // 这个filter位于前用于id匹配，后面的filter则用于实现过滤功能，位于后面的filter可以忽略id
    	chain.addFiler(new OppoMusicFilter());
    	chain.addFiler(new PackageFilter());   	
    	chain.addFiler(new ContentExtratFilter());
    	chain.addFiler(new TimeFilter());
    	chain.addFiler(new TitleFilter());
		chain.addFiler(new MsgFilter());
		// Placed last, so the quiet-period check runs only on data that got through every earlier
		// filter.
		chain.addFiler(new AntiDisturbFilter());
    	setFilter(chain);
	}
	
	/**
	 * 设置通知的受理者，当第一次设置时返回true，后续使用相同受理者则返回true；否则返回false
	 */
	public boolean setOwner(String owner){
		// Starting from "default", setOwner("A") returns true and stores A; setOwner("A") returns
		// true again; setOwner("B") returns false until resetOwner runs.
		boolean result = true;
		
		if(DEFAULT_OWNER.equals(mOwner)){
			mOwner = owner;
		}else if(!mOwner.equals(owner)){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 重置通知的受理者
	 */
	public void resetOwner(){
		mOwner = DEFAULT_OWNER;
	}
	
	
	public void setFilter(NotificationFilter filter){
		mFilter = filter;
	}
	
	/**
	 * An empty flag and a desired id of 0 mean no flag and no id matching.
	 */
	public FilterData filter(NotificationSource source){
		return filter(source, "");
	}
	
	public FilterData filter(NotificationSource source, int desiredId){
		return filter(source, "", desiredId);
	}
	
	public FilterData filter(NotificationSource source, String flag){
		return filter(source, flag, 0);
	}
	
	
	public FilterData filter(NotificationSource source, String flag, int desiredId){
		FilterData data = new FilterData();
		data.mActionFlag = flag;
		data.mSource = source;
		data.mDesiredId = desiredId;
		return filter(data);
	}
	
	@Override
	public FilterData filter(FilterData data) {
		// With no filter set, the data is returned untouched, even though it has no content yet.
		if(mFilter != null){
			return mFilter.filter(data);
		}else{
			return data;
		}
	}

}
