/*
 * Builds the request parameters for posting a blog entry whose body comes from the caller and
 * whose title, visable and password values are fixed. The constructor stores only the content.
 * getParams checks the content and then returns a Bundle holding the method name and all four
 * fields, while writeToParcel saves just the content inside a nested Bundle.
 */
package com.meltavex.api.connect.android.log;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.api.connect.android.common.RequestParam;
import com.meltavex.api.connect.android.exception.RenrenException;

/**
 * BlogAddBlogRequestParam
 *  
 *  发送一条空间日志到一个人人的个人主页
 * 
 *
 */
public class BlogAddBlogRequestParam extends RequestParam implements Parcelable {
    
    private static final String METHOD = "blog.addBlog";

    /**
     * Title, visable and password are fixed here; only content comes from the caller.
     */
    private String title = "电影达人秀";
    private String content;
    
    private String visable = "0";
    private String password = "";
    
    /**
     * 
     *  发送一条空间日志到一个人人的个人主页
     * @param content 日志内容
    * */
	public BlogAddBlogRequestParam(String content) 
	{
		this.content = content;
	}

	@Override
    public int describeContents() {
	// No file descriptors are written into the parcel, so the flags are zero.
	return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) 
	{
		// The content is wrapped in a Bundle, so a reader must use readBundle to get it back; a
		// null content leaves that Bundle empty.
		Bundle bundle = new Bundle();
		if (content != null) 
		{
			bundle.putString("content", this.content);
		}
		// Only content is written to the parcel. Title, visable and password are not.
		dest.writeBundle(bundle);
    }
	
	@Override
	public Bundle getParams() throws  RenrenException
	{
		// Null or empty content throws code -1 before any parameter is built.
		if ( content == null || content.length() == 0)
		{
			String errorMsg = "Required parameter could not be null.";
		    throw new RenrenException(-1, errorMsg, errorMsg);
		}
	
		Bundle params = new Bundle();
		params.putString("method", METHOD);
		params.putString("title", this.title);
		params.putString("visable", this.visable);
		params.putString("password", this.password);
		
		if (content != null)
		{
			params.putString("content", this.content);
		}
		return params;
	}

}
