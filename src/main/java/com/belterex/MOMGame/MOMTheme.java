/*
 * Static helpers for dialog styling: they pick a dialog theme by platform level and build a
 * centered black title view.
 */
package com.belterex.MOMGame;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

class MOMTheme
{
	private MOMTheme() {}

	@SuppressWarnings("deprecation")
	static int getDialogTheme()
	{
		// Uses the Material light alert theme on API 21 and later, and the older Theme_Dialog
		// below that.
		int theme = android.R.style.Theme_Dialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			theme = android.R.style.Theme_Material_Light_Dialog_Alert;
		}
		return theme;
	}

	/**
	 * Padding is 16 pixels above the text and the text size is 20 scaled pixels; the String
	 * overload below builds the same view.
	 */
	static TextView createCenteredTitle(Context context, int resId)
	{
		TextView text = new TextView(context);
		text.setText(resId);
		text.setPadding(0, 16, 0, 0);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setTextColor(Color.BLACK);
		return text;
	}

	static TextView createCenteredTitle(Context context, String value)
	{
		TextView text = new TextView(context);
		text.setText(value);
		text.setPadding(0, 16, 0, 0);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setTextColor(Color.BLACK);
		return text;
	}
}
