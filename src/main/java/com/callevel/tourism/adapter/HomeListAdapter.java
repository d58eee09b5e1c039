/*
 * ListView adapter for the home page's event list, with a footer row type. clear and addItems edit
 * the held list, while setItems swaps in the caller's list itself; each call redraws. Type 0 rows
 * show the name, time range, address, view count, first poster and the first fee ticket's price
 * through a holder kept in the view's tag, and type 1 inflates the footer.
 */
package com.callevel.tourism.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callevel.tourism.R;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.util.DateUtil;
import com.callevel.tourism.util.ToastUtil;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter {

    private ArrayList<HomeLvBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public HomeListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<HomeLvBean> items) {
        // Keeps the caller's list object, so later clear and addItems calls modify that same list.
        // It must not be null, since getCount calls size on it.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<HomeLvBean> list) {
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
        // Two row types, so each HomeLvBean's getType must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is read before the switch, so footer rows also need a bean at their position.
        HomeLvBean currentLvBean = items.get(position);
        switch (getItemViewType(position)) {
            case 0:
                ListViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.af_lvitem, null);
                    holder = new ListViewHolder();
                    holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
                    holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
                    holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
                    holder.addressView = (TextView) convertView.findViewById(R.id.tvAddress);
                    holder.lookView = (TextView) convertView.findViewById(R.id.tvLook);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
                    convertView.setTag(holder);
                } else {
                    holder = (ListViewHolder) convertView.getTag();
                }
                holder.contentView.setText(currentLvBean.getName());
                // The time range is the formatted start time, a hyphen, then the formatted end
                // time.
                holder.timeView.setText(DateUtil.formatTime(currentLvBean.getStart_time()) + "-" + DateUtil.formatTime
                        (currentLvBean.getEnd_time()));
                holder.addressView.setText(currentLvBean.getGeo_address());
                // Appending an empty string makes the view count a string, so setText never takes
                // it as a resource id.
                holder.lookView.setText(currentLvBean.getView_count() + "");
                // An event without posters has no icon to load.
                String icon = currentLvBean.getEvent_posters().isEmpty() ? null
                        : currentLvBean.getEvent_posters().get(0).getAvatar().getUrl();
                // TextUtils.isEmpty covers both the null from an event without posters and an
                // empty URL. In either case the image is cleared so a recycled row loses its old
                // picture.
                if (!TextUtils.isEmpty(icon)) {
                    Glide.with(context).load(icon).dontAnimate().placeholder(R.mipmap.hdpic)
                            .into(holder.iconView);
                } else {
                    Glide.clear(holder.iconView);
                }

                // 价格以分为单位，显示为元
                if (currentLvBean.getFee_event_tickets().isEmpty()) {
                    // With no fee tickets, the price is blanked and this break leaves the switch
                    // early; blanking it also wipes a recycled row's old price.
                    holder.priceView.setText("");
                    break;
                }
                // Only the first fee ticket's price is shown.
                HomeLvBean.FeeEventTicketsBean ticket = currentLvBean.getFee_event_tickets().get
                        (0);
                // The exact amount, e.g. 1999 cents shows "¥ 19.99元" and 19900 cents "¥ 199元".
                holder.priceView.setText("¥ " + ToastUtil.formatPrice(ticket.getPrice_cents()) + "元");
                break;
            case 1:
                // Footer rows are inflated each time and do not reuse convertView.
                convertView = inflater.inflate(R.layout.af_foot, null);
                break;
        }
        return convertView;
    }

    class ListViewHolder {
        TextView contentView;
        TextView priceView;
        TextView timeView;
        TextView addressView;
        TextView lookView;
        ImageView iconView;
    }
}
