/*
 * Binds a list of address beans to rows that show contact, phone and address, reusing recycled row
 * views. A subclass can change the row layout through the layout field in its constructor, because
 * no row is inflated until getView runs.
 */
package com.almelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.bean.AddressListBean;
import com.almelix.patient.R;

import java.util.List;

/**
 * 收货地址列表(地址管理):联系人、电话、地址
 */
public class AddressListAdapter extends BaseAdapter {

	Context context;
	/**
	 * 调用者换掉列表后调用notifyDataSetChanged
	 */
	public List<AddressListBean> bean;
	/**
	 * Package-visible so a subclass constructor can replace it; only getView reads it, so the
	 * value set last before the first row is drawn wins.
	 */
	int layout = R.layout.item_address_shouhuo_list;
	public AddressListAdapter(Context context, List<AddressListBean> bean) {
		this.context = context;
		this.bean = bean;
	}
	@Override
	public int getCount() {
		return bean.size();
	}

	@Override
	public Object getItem(int position) {
		return bean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row and not the address when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled row keeps its old views, so all three
		// texts must be set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		((TextView) convertView.findViewById(R.id.tv_people)).setText(bean.get(position).getContact());//联系人
		((TextView) convertView.findViewById(R.id.tv_phone)).setText(bean.get(position).getPhone());//电话
		((TextView) convertView.findViewById(R.id.tv_address)).setText(bean.get(position).getAddress());//地址
		return convertView;
	}
}
