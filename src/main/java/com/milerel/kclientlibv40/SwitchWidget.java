package com.milerel.kclientlibv40;

import android.content.Context;
import android.widget.Switch;

/**
 * Switch style of a ToggleWidget; it sits inside a SwitchContainer, which carries the background
 * and the border. The texts shown on the thumb are set by ToggleWidget.
 */
public class SwitchWidget extends Switch
{
	public SwitchWidget( Context context )
	{
		super( context );
		// The container fills the control's bounds, and the switch fills the container.
		setLayoutParams( new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT ) );
	}
}
