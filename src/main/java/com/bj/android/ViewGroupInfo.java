/*
 * Holds one load status code and its bitmap, starting at NONE.
 */
package com.bj.android;

import android.graphics.Bitmap;

public class ViewGroupInfo {
	public static int 
		NONE=0
		,STARTED=1
		,COMPLETE=2
		,FAILED=3
		,RECYCLE=-1;
		
	public int status=NONE;//NONE
	public Bitmap bitmap=null;
}
