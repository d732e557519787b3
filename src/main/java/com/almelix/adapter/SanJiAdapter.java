/*
 * Binds each element of a JSONArray to a row of the item_shiliao_list layout. Each row shows the
 * element's "drugname" as the title, its "xingweiguijing" passed through MyTools.replace as the
 * body, and an image from AllStaticMessage.URL_GBase followed by the element's "Img" value. The
 * row count follows the array length.
 */
package com.almelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class SanJiAdapter extends BaseAdapter{

	/**
	 * Holder for the row being bound. It is reassigned on every getView call, so its value means
	 * something only inside that call.
	 */
	SanJiLayout appItem;
	Context mContext;
	JSONArray array;
	DisplayImageOptions options;
	public SanJiAdapter(Context context,JSONArray array)
	{
		this.mContext = context;
		this.array=array;
		// Built once and reused for every image request. load_1 is the drawable handed to
		// MyTools.createOptions.
		options = MyTools.createOptions(R.drawable.load_1);
	}
	@Override
	public int getCount() {
		
		// Reads the array on each call, so the array must be non-null.
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled. A view is inflated only when none is passed in, and its SanJiLayout
		// holder is kept in the view's tag.
		if(convertView==null)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_shiliao_list, null);
			appItem=new SanJiLayout();
			appItem.mText_title=(TextView) convertView.findViewById(R.id.item_shiliao_cai_name);
			appItem.mText_neirong=(TextView) convertView.findViewById(R.id.item_shiliao_neiron);
			appItem.mImg=(ImageView) convertView.findViewById(R.id.item_shiliao_icon);
			convertView.setTag(appItem);
		}else
		{
			appItem=(SanJiLayout)convertView.getTag();
		}
		// All three keys are read with throwing getters. If one is missing, the JSONException is
		// printed and the fields set before it keep their new values. For example, a missing "Img"
		// leaves the image view showing whatever the recycled row last held.
		try {
			appItem.mText_title.setText(array.getJSONObject(position).getString("drugname").toString());
			String neirong= MyTools.replace(array.getJSONObject(position).getString("xingweiguijing").toString());
			appItem.mText_neirong.setText(neirong);
			// The URL is plain concatenation of the base and the "Img" value, with no separator
			// added.
			String url=AllStaticMessage.URL_GBase+array.getJSONObject(position).getString("Img");
			ImageLoader.getInstance().displayImage(url, appItem.mImg,options);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	
}
