/*
 * Holds the five TextViews and the rating ImageView of one item_yisheng_pingjia row.
 */
package com.almelix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PingLayout {
	TextView mText_leibie,mText_name,mText_time,mText_text,mText_wenti;
	ImageView mImage_pingjia;
}
