/*
 * ListView adapter for ticket price options, each row showing the price, name, validity dates,
 * quota and remaining count. It shows the list handed to its constructor directly and has no add
 * or clear methods, so a caller changes that list and then calls notifyDataSetChanged. Rows use
 * one layout, and its holder is cached in the view's tag.
 */
package com.callevel.tourism.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.entity.PayLvBean;
import com.callevel.tourism.util.DateUtil;
import com.callevel.tourism.util.ToastUtil;

import java.util.List;

public class PayAdapter extends BaseAdapter {

    private List<PayLvBean> items;
    private LayoutInflater inflater;
    private Context context;
    private PayLvBean currentPay;

    public PayAdapter(Context context, List<PayLvBean> items) {
        this.context = context;
        // The list is held by reference; a null list would make getCount throw.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pay_lvitem, null);
            holder = new PayHolder();
            holder.payTypeView = (TextView) convertView.findViewById(R.id.pli_paytv);
            holder.quotaView = (TextView) convertView.findViewById(R.id.pli_payquota);
            holder.unsoldView = (TextView) convertView.findViewById(R.id.pli_payunsold);
            holder.dateView = (TextView) convertView.findViewById(R.id.pli_paydate);
            holder.priceView = (TextView) convertView.findViewById(R.id.pli_payprice);
            holder.kindView = (TextView) convertView.findViewById(R.id.pli_paykind);
            convertView.setTag(holder);
        } else {
            holder = (PayHolder) convertView.getTag();
        }
        // Held in a field and overwritten for each row bound.
        currentPay = items.get(position);

        // The exact amount in yuan, e.g. 4990 cents shows "¥ 49.9" and 29900 shows "¥ 299".
        holder.priceView.setText("¥ " + ToastUtil.formatPrice(currentPay.getPrice_cents()));

        holder.kindView.setText(currentPay.getName());
        // Validity is shown as the start date, 至, then the end date, both formatted by
        // DateUtil.formatDate.
        holder.dateView.setText(DateUtil.formatDate(currentPay.getEffective_start_date()) +
                "至" + DateUtil.formatDate(currentPay.getEffective_end_date()));

        // The quota and remaining counts are appended as text after their labels, so setText
        // receives a string.
        holder.quotaView.setText("限额：" + currentPay.getTotal_votes());
        holder.unsoldView.setText("未售：" + currentPay.getRemaining_votes());

        return convertView;
    }

    class PayHolder {
        TextView payTypeView;
        TextView quotaView;
        TextView unsoldView;
        TextView dateView;
        TextView priceView;
        TextView kindView;
    }
}
