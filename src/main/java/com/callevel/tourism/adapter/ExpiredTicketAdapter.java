/*
 * ListView adapter for orders whose tickets have expired, plus a footer row type. Each IndentBean
 * leads through its event ticket to the event, which supplies the poster, name, place and time
 * range; the ticket supplies the price. Data arrives through clear and addItems. getView binds
 * type 0 rows through a holder in the view's tag and inflates the footer for type 1, and every
 * order row gets the same fixed state label.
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
import com.callevel.tourism.util.DateUtil;

import java.util.ArrayList;

public class ExpiredTicketAdapter extends BaseAdapter {

    private ArrayList<IndentBean> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the last order bound by getView and is overwritten on each call.
     */
    private IndentBean currentIndent;

    public ExpiredTicketAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<IndentBean> list) {
        items.addAll(list);
        notifyDataSetChanged();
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

    @Override
    public int getViewTypeCount() {
        // Two row types, so each IndentBean's getType has to be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                ExpiredTicketHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.expired_lvitem, null);
                    holder = new ExpiredTicketHolder();
                    holder.iconView = (ImageView) convertView.findViewById(R.id.expired_item_icon);
                    holder.titleView = (TextView) convertView.findViewById(R.id.expired_item_Title);
                    holder.dateView = (TextView) convertView.findViewById(R.id.expired_item_date);
                    holder.priceView = (TextView) convertView.findViewById(R.id.expired_item_tvPrice);
                    holder.stateView = (TextView) convertView.findViewById(R.id.expired_item_state);
                    convertView.setTag(holder);
                } else {
                    holder = (ExpiredTicketHolder) convertView.getTag();
                }
                currentIndent = items.get(position);
                // The row image is the first poster of the event behind this order's ticket, with
                // hdpic shown while it loads.
                Glide.with(context)
                        .load(currentIndent.getEvent_ticket().getEvent().getEvent_posters().get(0).getAvatar().getUrl())
                        .placeholder(R.mipmap.hdpic)
                        .into(holder.iconView);
                // Appending an empty string makes a null event name display as "null" rather than
                // passing null to setText.
                holder.titleView.setText(currentIndent.getEvent_ticket().getEvent().getName()+"");
                // The place is province then city with no separator, followed by two spaces and
                // the formatted start and end times joined by a hyphen.
                holder.dateView.setText(currentIndent.getEvent_ticket().getEvent().getProvince() + currentIndent.getEvent_ticket().getEvent().getCity() + "  " +
                        DateUtil.formatTime(currentIndent.getEvent_ticket().getEvent().getStart_time()) + "-" +
                        DateUtil.formatTime(currentIndent.getEvent_ticket().getEvent().getEnd_time()));
                // Divides the ticket's cent price by 100 for display; 5000 cents shows "¥ 50".
                holder.priceView.setText("¥ " + (currentIndent.getEvent_ticket().getPrice_cents() / 100));
                // The state label is the same constant on every row, and no status is read from
                // the bean.
                holder.stateView.setText("已失效");
                break;
            case 1:
                convertView = inflater.inflate(R.layout.af_foot, null);
                break;
        }
        return convertView;
    }

    class ExpiredTicketHolder{
        TextView titleView;
        TextView dateView;
        TextView priceView;
        TextView stateView;
        ImageView iconView;
    }
}
