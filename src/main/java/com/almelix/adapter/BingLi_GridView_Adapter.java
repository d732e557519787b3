/*
 * Shows one image per grid cell, built from a comma-separated path string. Each cell loads base
 * plus its path through the shared ImageLoader, with the icon as placeholder. The paths and the
 * base are fixed in the constructor, so a new adapter is needed for a new set.
 */
package com.almelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 病历图片:imgs为逗号分隔的图片路径,每张图片地址为 base+路径;base为""时是服务器根目录URL_GBase,
 * 本地图片传"file://"
 */
public class BingLi_GridView_Adapter extends BaseAdapter {
	Context context;
	String[] imgs;
	String base;
	DisplayImageOptions options;
	public BingLi_GridView_Adapter(Context context, String imgs, String base) {
		this.context = context;
		// An empty or null string gives zero cells. For example, "a.jpg,b.jpg" gives two cells;
		// split drops trailing empty parts, so "a.jpg," gives one.
		this.imgs = TextUtils.isEmpty(imgs) ? new String[0] : imgs.split(",");
		this.base = base.equals("") ? AllStaticMessage.URL_GBase : base;
		options = MyTools.createOptions(R.drawable.icon);
	}
	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bingli_iten_gridview_img, null);
		}
		// The image is requested on every bind, so a recycled cell is pointed at its new path.
		ImageLoader.getInstance().displayImage(base + imgs[position],
				(ImageView) convertView.findViewById(R.id.bingli_detail_img), options);
		return convertView;
	}
}
