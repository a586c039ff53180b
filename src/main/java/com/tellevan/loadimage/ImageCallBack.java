package com.tellevan.loadimage;

import android.graphics.drawable.Drawable;

/**
 * 异步加载
 * @ClassName: ImageCallBack 
 */
public interface ImageCallBack {

	/**
	 * 加载图片返回逻辑
	 * @Title: imageLoaded 
	 * @Description: 加载图片返回逻辑 
	 * @param drawable
	 * @param imageUrl
	 * @return void    返回类型 
	 */
	public void imageLoaded(Drawable drawable, String imageUrl);
	
}
