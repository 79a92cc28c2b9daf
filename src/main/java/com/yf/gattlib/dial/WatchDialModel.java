/*
 * Serializable description of one watch dial. It holds an id, a preview drawable, a resource path,
 * a data path and a type code that decides how getDialStream opens the data. The drawable and
 * context are transient, so they are lost on serialization and must be set again afterwards.
 */
package com.yf.gattlib.dial;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 表盘数据模型
 */

public  class WatchDialModel implements Serializable
{
	
	public static final long serialVersionUID = 6118617891393075854L;
	
	public static final int TYPE_DEFAULT = 0x0000;
	public static final int TYPE_LOCAL_FILE = 0x0001;
	public static final int TYPE_REMOTE_FILE = 0x0002;
	public static final int TYPE_LOCAL_ASSETS = 0x0003;
	
	public String id;
	public String resSrc;
	public transient Drawable resDrawable;
	public int type = TYPE_DEFAULT;
	
	public String firmwareSrc;

	 public transient Context mContext;

	public WatchDialModel(String id, Drawable resDrawable){
		this.id = id;
		this.resDrawable = resDrawable;
	}
	
	public WatchDialModel(String id, Drawable surface, String resPath, String dataPath, int type, Context context){
		this.id = id;
		this.resDrawable = surface;
		this.resSrc = resPath;
		this.firmwareSrc = dataPath;
		this.type = type;
		this.mContext = context;
	}

	/**
	 * Returns a new stream that the caller must close. It returns null for the default and remote
	 * types and for a missing local file. The assets type needs a context from the six-argument
	 * constructor.
	 */
	public InputStream getDialStream() throws IOException
	{
		InputStream is = null;
		switch(type){
			case TYPE_LOCAL_FILE:
			{
				File file = new File(firmwareSrc);
				if(file.exists()){
					is = new FileInputStream(file);
				}
			}
			break;
			case TYPE_REMOTE_FILE:

			break;
			case TYPE_LOCAL_ASSETS:
				is = mContext.getAssets().open(firmwareSrc);
			break;
		}
		return is;
	}
}
