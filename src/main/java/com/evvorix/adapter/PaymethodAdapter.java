/*
 * Shows a list of PayData entries as rows, each with the entry's pay name and an icon chosen from
 * its paychar code. The layout, view ids and drawables are all looked up by name through
 * AppConfig.resourceId, and row views are recycled through a holder kept in the view tag.
 */
package com.evvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvorix.config.AppConfig;
import com.evvorix.model.PayData;

import java.util.List;

public class PaymethodAdapter extends BaseAdapter {
	private Context context;
	private List<PayData> list;
	public PaymethodAdapter(Context context,List<PayData> list)
	{
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		// The row count follows the list passed to the constructor, so that list must not be null.
		return list.size();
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
	public View getView(int positionId, View contentview, ViewGroup parent) {
		Item item;
		// With no recycled view, a new row is inflated and its two child views are cached in an
		// Item stored with setTag; a recycled row reuses that Item and skips findViewById.
		if(contentview==null)
		{
			LayoutInflater inflater=LayoutInflater.from(context);
			contentview=inflater.inflate(AppConfig.resourceId(context, "syg_payitem","layout"), null);
			item=new Item();
			item.sygpayimge=(ImageView) contentview.findViewById(AppConfig.resourceId(context, "sygpayimage","id"));
			item.sygpayname=(TextView) contentview.findViewById(AppConfig.resourceId(context, "sygpayname","id"));
			contentview.setTag(item);
		}else{
			item=(Item)contentview.getTag();
		}
		PayData pay=list.get(positionId);
		item.sygpayname.setText(pay.getPayname());
		// Both alipaywap and alipayh5 map to syg_alipay, both wechat and wechath5 map to
		// syg_wechat, and any unmatched code gets syg_platform; a null paychar throws here.
		if(pay.getPaychar().equals("alipaywap")){
			item.sygpayimge.setBackgroundResource(AppConfig.resourceId(context, "syg_alipay","drawable"));
		}
		else 
			if(pay.getPaychar().equals("wechat"))
		{
			item.sygpayimge.setBackgroundResource(AppConfig.resourceId(context,"syg_wechat", "drawable"));
		}
		else 
			if(pay.getPaychar().equals("deposit"))
		{
			item.sygpayimge.setBackgroundResource(AppConfig.resourceId(context,"syg_deposit", "drawable"));
		}
		else 
			if(pay.getPaychar().equals("credit"))
		{
			item.sygpayimge.setBackgroundResource(AppConfig.resourceId(context,"syg_credit", "drawable"));
		}
			else 
				if(pay.getPaychar().equals("alipayh5"))
				{
					item.sygpayimge.setBackgroundResource(AppConfig.resourceId(context,"syg_alipay", "drawable"));
				}
				else 
					if(pay.getPaychar().equals("wechath5"))
					{
						item.sygpayimge.setBackgroundResource(AppConfig.resourceId(context,"syg_wechat", "drawable"));
					}else
		{
					item.sygpayimge.setBackgroundResource(AppConfig.resourceId(context,"syg_platform", "drawable"));	
		}
		return contentview;
	}
	
	
	/**
	 * Holder that lets a recycled row reach its image and name views without new lookups.
	 */
	class Item{
		private ImageView sygpayimge;
		private TextView sygpayname;
	}

}
