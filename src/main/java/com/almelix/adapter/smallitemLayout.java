/*
 * Holder that caches the item_kemu TextView for SmallClassAdapter rows.
 */
package com.almelix.adapter;

import android.widget.TextView;

class smallitemLayout {
	TextView mTextView;
}
