package com.yf.gattlib.text;

import java.nio.charset.Charset;

/**
 * Text工具包，用于字符操作等
 * 
 */
public final class YFText {

	/** 常用字符集名称 */
	public static final String charsetName = "utf-8";
	/** 常用字符集 */
	public static final Charset charset = Charset.forName(charsetName);

}
