/*
 * Holds the two TextViews of one item_dongtai row, reused through the row view's tag.
 */
package com.almelix.adapter;

import android.widget.TextView;

class DongLayout {
	TextView mText_time,mText_text;
}
