/*
 * Holds three view references and has no logic; the fields are package-private.
 */
package com.almelix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for SanJiAdapter, keeping the title, body and icon views in the row's tag.
 */
class SanJiLayout {
	
	TextView mText_title;
	TextView mText_neirong;
	ImageView mImg;
}
