/*
 * Feeds an expandable list from a list of JSON group objects, each with a "Ftypename" label and a
 * "Typename" array of child objects. The count and lookup methods read those keys directly, so
 * getChildrenCount and getChild index the same array. getChildView picks which child keys to show
 * by the exact runtime class of the context passed in. It loads each child's image through the
 * shared ImageLoader from a URL built on AllStaticMessage.URL_GBase.
 */
package com.almelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.oldpractioner.YaoShanActivity;
import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;
	private List<JSONObject> mJsonObjects = new ArrayList<JSONObject>();
	private Context mContext;
	DisplayImageOptions options;

	public ExpandAdapter(Context ctx, List<JSONObject> jsonObjects) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mJsonObjects = jsonObjects;
		// Built once here and reused for every child image load.
		options=MyTools.createOptions(R.drawable.load_1)	;
	}

	@Override
	public int getGroupCount() {
		return mJsonObjects.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray mJsonArray_Children = null;
		try {
			mJsonArray_Children = mJsonObjects.get(groupPosition)
					.getJSONArray("Typename");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonArray_Children.length();
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return mJsonObjects.get(groupPosition);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		JSONObject jsonObject = null;
		try {
			jsonObject = getGroup(groupPosition).getJSONArray("Typename")
					.getJSONObject(childPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are just positions, which is why hasStableIds reports false: an id follows its slot,
		// not its data.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_expand_text, null);
		}
		// A new holder is built on every call and never stored as a tag, so the lookup of
		// R.id.group_name runs on every bind, recycled view or not.
		GroupViewHolder holder = new GroupViewHolder();
		holder.mGroupName = (TextView) convertView
				.findViewById(R.id.group_name);

		try {
			holder.mGroupName.setText(getGroup(groupPosition).getString(
					"Ftypename").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shiliao_list, null);
		}
		ChildViewHolder holder = new ChildViewHolder();
		holder.mText_title = (TextView) convertView
				.findViewById(R.id.item_shiliao_cai_name);
		holder.mText_neirong = (TextView) convertView
				.findViewById(R.id.item_shiliao_neiron);
		holder.mImg = (ImageView) convertView
				.findViewById(R.id.item_shiliao_icon);
		try {
			// The check uses exact class equality, so a subclass of YaoShanActivity takes the else
			// branch. For YaoShanActivity the title comes from "drugname" and the body from
			// "xingweiguijing". Any other context uses "cijiufa" and "unbind".
			if(mContext.getClass()==YaoShanActivity.class){
				holder.mText_title.setText(getChild(groupPosition, childPosition).getString("drugname"));
				String text = MyTools.replace(getChild(groupPosition, childPosition).getString("xingweiguijing"));
				holder.mText_neirong.setText(text);
				// The "Img" value is appended directly to URL_GBase, with no separator added
				// between them.
				String urlImg = AllStaticMessage.URL_GBase+getChild(groupPosition, childPosition).getString("Img");
				ImageLoader.getInstance().displayImage(urlImg, holder.mImg,options);
			}else{
				holder.mText_title.setText(getChild(groupPosition, childPosition).getString("cijiufa"));
				String text = MyTools.replace(getChild(groupPosition,childPosition).getString("unbind"));
				holder.mText_neirong.setText(text);
				String urlImg = AllStaticMessage.URL_GBase+getChild(groupPosition, childPosition).getString("Img");
				ImageLoader.getInstance().displayImage(urlImg, holder.mImg, options);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		convertView.setBackgroundResource(R.drawable.onclick_bg);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Both holder classes are plain bundles of views, and neither is attached to a view.
	 */
	private class GroupViewHolder {
		TextView mGroupName;
	}

	private class ChildViewHolder {
		TextView mText_title, mText_neirong;
		ImageView mImg;
	}

}
