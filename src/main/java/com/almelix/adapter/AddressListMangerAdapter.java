/*
 * Reuses the base address rows with another layout and shows a check mark only on the row whose
 * address Id equals the shared AllStaticMessage.position.
 */
package com.almelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.almelix.bean.AddressListBean;
import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;

import java.util.List;

/**
 * 选择收货地址:当前选中的地址(AllStaticMessage.position)打勾
 */
public class AddressListMangerAdapter extends AddressListAdapter {

	public AddressListMangerAdapter(Context context, List<AddressListBean> bean) {
		super(context, bean);
		// This runs after super() and before any getView, so every row inflates this layout
		// instead.
		layout = R.layout.item_address_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// Visibility is set both ways on every call, because a recycled row may still show the
		// mark from another address.
		convertView.findViewById(R.id.iv_address_list_selete).setVisibility(
				bean.get(position).getId() == AllStaticMessage.position ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
