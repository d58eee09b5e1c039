/*
 * Feeds a ListView with order entries for UnpaidFragment, choosing one of two row layouts by each
 * IndentBean's type. Type 0 is an order row filled from the bean's event ticket, and type 1 is a
 * footer row from af_foot. Rows arrive through addIndents and are dropped by clear, each notifying
 * the list. Tapping an order row passes its id back to the fragment's loadOrderDetails.
 */
package com.callevel.tourism.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callevel.tourism.R;
import com.callevel.tourism.entity.IndentBean;
import com.callevel.tourism.fragment.UnpaidFragment;
import com.callevel.tourism.util.DateUtil;
import com.callevel.tourism.util.ToastUtil;

import java.util.ArrayList;

public class IndentAdapter extends BaseAdapter {
	private ArrayList<IndentBean> indents = new ArrayList<IndentBean>();
	private UnpaidFragment fragment;
	private Context context;
	private LayoutInflater inflater;
	private IndentBean currentBean;

	/**
	 * Takes the context from the fragment's activity, so the fragment must be attached when the
	 * adapter is built.
	 */
	public IndentAdapter(UnpaidFragment fragment) {
		this.fragment = fragment;
		this.context = this.fragment.getActivity();
		inflater = LayoutInflater.from(context);
	}

	public void clear() {
		this.indents.clear();
		notifyDataSetChanged();
	}

	public void addIndents(ArrayList<IndentBean> orders) {
		this.indents.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.indents.size();
	}

	@Override
	public Object getItem(int position) {
		return this.indents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two row layouts; every IndentBean type must be 0 or 1, because getItemViewType returns it
	 * directly for view recycling.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return this.indents.get(position).getType();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {

		case 0:
			ViewHolder holder;
			// A new order row stores its ViewHolder as the tag; a recycled row reuses it and skips
			// the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.unpaid_lvitem, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.unpaid_item_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.unpaid_item_Title);
				holder.date = (TextView) convertView
						.findViewById(R.id.unpaid_item_date);
				holder.price = (TextView) convertView
						.findViewById(R.id.unpaid_item_tvPrice);
				holder.state = (TextView) convertView
						.findViewById(R.id.unpaid_item_state);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			currentBean = this.indents.get(position);

			// Loads the first poster's avatar URL and shows t_pic until the image arrives; the
			// event must have at least one poster.
			Glide.with(context).load(currentBean.getEvent_ticket().getEvent().getEvent_posters().get(0).getAvatar().getUrl())
					.placeholder(R.mipmap.t_pic)
					.into(holder.icon);

			holder.title.setText(currentBean.getEvent_ticket().getEvent().getName()
					+ "");
			// Province and city run together, then two spaces, then the start and end times joined
			// by "-", each formatted by DateUtil.formatTime.
			holder.date.setText(currentBean.getEvent_ticket().getEvent().getProvince()
					+ currentBean.getEvent_ticket().getEvent().getCity()
					+ "  "+ DateUtil.formatTime(currentBean.getEvent_ticket().getEvent().getStart_time())
					+ "-"+ DateUtil.formatTime(currentBean.getEvent_ticket().getEvent().getEnd_time()));
			// The price is kept in cents and converted for display by ToastUtil.formatPrice after
			// the "¥ " prefix.
			holder.price.setText("¥ "
					+ ToastUtil.formatPrice(currentBean.getEvent_ticket().getPrice_cents()));
			break;
		case 1:
			// The footer row is inflated anew each time and gets no click handler below.
			convertView = inflater.inflate(R.layout.af_foot, null);
			break;
		}
		if (getItemViewType(position) != 1) {
			// The order id is read from the list at click time, using the position captured when
			// the row was bound.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转
					fragment.loadOrderDetails(IndentAdapter.this.indents
							.get(position).getId());
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView date;
		TextView price;
		TextView state;
	}
}
