/*
 * ListView adapter for a user's evaluations, each shown against the event it was written about,
 * plus a footer row type. The reviewer's name and avatar URL come from the constructor and are the
 * same on every row; everything else comes from the EvaluateBean at that position. Rows are filled
 * through clear and addItems, each followed by a redraw. getView switches on getType: type 0 binds
 * through a holder kept in the view's tag, and type 1 inflates the footer.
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
import com.callevel.tourism.entity.EvaluateBean;
import com.callevel.tourism.util.DateUtil;

import java.util.ArrayList;

public class EvaluateAdapter extends BaseAdapter {

    private ArrayList<EvaluateBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the last bean bound by getView and is replaced on every call.
     */
    private EvaluateBean currentEvaluate;
    /**
     * The avatar URL and the name are fixed at construction and drawn unchanged on every
     * evaluation row.
     */
    private String imageUrl;
    private String name;

    /**
     *
     * @param context
     * @param name 名称
     * @param imageUrl    路径
     */
    public EvaluateAdapter(Context context, String name, String imageUrl) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<EvaluateBean> list) {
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
        // Every bean's getType must be 0 or 1 to fit these two row types.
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
                EvaluateHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.evaluate_lvitem, null);
                    holder = new EvaluateHolder();
                    holder.iconView = (ImageView) convertView.findViewById(R.id.el_icon);
                    holder.eventIconView = (ImageView) convertView.findViewById(R.id.el_item_elicon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.el_item_name);
                    holder.dateView = (TextView) convertView.findViewById(R.id.el_item_date);
                    holder.contentView = (TextView) convertView.findViewById(R.id.el_item_content);
                    holder.titleView = (TextView) convertView.findViewById(R.id.el_item_Title);
                    holder.eventDateView = (TextView) convertView.findViewById(R.id.el_item_eldate);
                    holder.priceView = (TextView) convertView.findViewById(R.id.el_item_tvPrice);
                    convertView.setTag(holder);
                } else {
                    holder = (EvaluateHolder) convertView.getTag();
                }
                currentEvaluate = items.get(position);
                Glide.with(context)
                        .load(imageUrl)
                        .dontAnimate()
                        .placeholder(R.mipmap.t_pic).into(holder.iconView);
                holder.nameView.setText(name);

                // The event image is the first entry in the event's poster list. The hdpic
                // placeholder shows until it loads, and Glide replaces any earlier request on a
                // recycled view.
                Glide
                        .with(context)
                        .load(currentEvaluate.getEvent().getEvent_posters().get(0).getAvatar().getUrl())
                        .dontAnimate()
                        .placeholder(R.mipmap.hdpic)
                        .into(holder.eventIconView);

                holder.dateView.setText(DateUtil.formatDate(currentEvaluate.getCreated_at()));
                holder.contentView.setText(currentEvaluate.getBody());
                // Appending an empty string turns a null name into the text "null" instead of
                // passing null to setText.
                holder.titleView.setText(currentEvaluate.getEvent().getName() + "");
                // Province, then city, two spaces, then "start-end", as in the ticket adapters.
                holder.eventDateView.setText(currentEvaluate.getEvent().getProvince() + currentEvaluate.getEvent().getCity() + "  " +
                        DateUtil.formatTime(currentEvaluate.getEvent().getStart_time()) + "-" +
                        DateUtil.formatTime(currentEvaluate.getEvent().getEnd_time()));
                // The price is the first fee ticket's cent amount divided by 100 and placed after
                // the yuan sign; for example, 19900 cents gives "¥ 199".
                holder.priceView.setText("¥ " + currentEvaluate.getEvent().getFee_event_tickets().get(0).getPrice_cents() / 100);
                break;
            case 1:
                // A footer row is inflated anew on each call, without reusing convertView.
                convertView = inflater.inflate(R.layout.af_foot, null);
                break;
        }
        return convertView;
    }

    class EvaluateHolder {
        ImageView iconView;
        ImageView eventIconView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
        TextView titleView;
        TextView eventDateView;
        TextView priceView;
    }
}
