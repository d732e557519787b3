/*
 * Shows the products of one order, one ProductsBean per item_order_detials_list row, with name,
 * price, quantity, image and a computed discount. Each bind also writes the row's order code and
 * total amount into static fields of AllStaticMessage. Those fields therefore hold the values of
 * whichever row was bound last.
 */
package com.almelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.bean.ProductsBean;
import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetialsListAdapter extends BaseAdapter {

	Context context;
	public List<ProductsBean> bean;
	public OrderDetialsListAdapter(Context context,List<ProductsBean> productBean) {
		this.context=context;
		this.bean=productBean;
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
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_order_detials_list, null);
			viewHolder.iv_myorder_detials_img=(ImageView) convertView.findViewById(R.id.iv_myorder_detials_img);//图片
			viewHolder.tv_myorder_detials_name=(TextView) convertView.findViewById(R.id.tv_myorder_detials_name);//名称
			viewHolder.tv_myorder_detials_oneprice=(TextView) convertView.findViewById(R.id.tv_myorder_detials_oneprice);//单价
			viewHolder.tv_myorder_detials_number=(TextView) convertView.findViewById(R.id.tv_myorder_detials_number);//数量
			viewHolder.tv_myorder_detials_zhe=(TextView) convertView.findViewById(R.id.tv_myorder_detials_zhe);//折扣
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		//******名称******
		viewHolder.tv_myorder_detials_name.setText(bean.get(position).getName());
		//*****单价************
		viewHolder.tv_myorder_detials_oneprice.setText("￥"+bean.get(position).getSalesPrice());
		//*****数量**********
		viewHolder.tv_myorder_detials_number.setText("x"+bean.get(position).getQuantity()+"个");
		//******相片**********
		ImageLoader.getInstance().displayImage(bean.get(position).getImage(),viewHolder.iv_myorder_detials_img);
		
		//订单编号
		AllStaticMessage.order_number=bean.get(position).getOrderCode();
		//订单总计金额
		AllStaticMessage.order_money=bean.get(position).getAmount();
		
		//求出折扣
        DecimalFormat df=new DecimalFormat("######0.0");
      double  zhelv =Double.valueOf(bean.get(position).getSalesPrice());
      double yuanjia=Double.valueOf(bean.get(position).getUnitPrice());
      // The discount is sale price over unit price times ten. A sale price of 80 on a unit price
      // of 100 gives 0.8 × 10 = 8.0, shown as "8.0折".
      double  jb=zhelv/yuanjia*10;
      viewHolder.tv_myorder_detials_zhe.setText(df.format(jb)+"折");
		
		
		return convertView;
	}
	/**
	 * Cached in the row's tag so recycled rows reuse these lookups.
	 */
	class ViewHolder{
		private ImageView iv_myorder_detials_img;//图片
		private TextView tv_myorder_detials_name;//名称
		private TextView tv_myorder_detials_oneprice;//单价
		private TextView tv_myorder_detials_number;//数量
		private TextView tv_myorder_detials_zhe;//折扣

	
			
		
	}
	
}
