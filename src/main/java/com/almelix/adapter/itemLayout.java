/*
 * Row holder that caches a single TextView.
 */
package com.almelix.adapter;

import android.widget.TextView;

class itemLayout {
	TextView mTextView;
	
}
