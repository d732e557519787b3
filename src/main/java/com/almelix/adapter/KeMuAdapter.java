/*
 * Lists department names from a string array and, on a tap, posts the tapped name to the Handler
 * given by the caller. The message code tells the receiver which screen built the adapter: 1 when
 * the context's exact class is Activity_My_BingLi, 2 for any other class.
 */
package com.almelix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.oldpractioner.Activity_My_BingLi;
import com.almelix.patient.R;

public class KeMuAdapter extends BaseAdapter {
	Context mContext;
	
	itemLayout appItem;
	String[] keshi;
	Handler handler;
	public KeMuAdapter(Context mContext,String[] kesh,Handler handler){
		this.mContext = mContext;
		this.keshi = kesh;
		this.handler = handler;
	}
	@Override
	public int getCount() {
		return keshi.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kemu,null);
			appItem = new itemLayout();
			appItem.mTextView = (TextView) convertView.findViewById(R.id.item_kemu_text);
			convertView.setTag(appItem);
		}else{
			appItem = (itemLayout) convertView.getTag();
		}
		appItem.mTextView.setText(keshi[position]);
		convertView.setBackgroundResource(R.drawable.onclick_bg);
		// Because position is final, each listener posts its own row's name; tapping row 2, for
		// example, sends keshi[2] as msg.obj.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg =new Message();
				 if(mContext.getClass()==Activity_My_BingLi.class){
					 msg.what=1;

					 
				 }else{
					 msg.what=2;
				 }
				 msg.obj=keshi[position];
				 // sendMessage queues the message on the Handler's looper, so the receiver handles
				 // it after this click returns, not inline.
				 handler.sendMessage(msg);
				
			}
		});
		return convertView;
	}

}
