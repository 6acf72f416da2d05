/*
 * An AbsoluteLayout, created by PageControlsLoader in edit mode, that stores each intercepted
 * touch event in CDadosCarregados.lastMotionEvent before the default interception.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

class TouchInterceptLayout extends AbsoluteLayout {

	final PageControlsLoader owner;

	TouchInterceptLayout( PageControlsLoader pageObj, Context context ){
		super( context );
		owner = pageObj;
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent event ){
		CDadosCarregados.lastMotionEvent = event;
		return super.onInterceptTouchEvent( event );
	}
}
