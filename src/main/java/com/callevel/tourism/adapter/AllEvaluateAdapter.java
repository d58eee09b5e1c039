/*
 * ListView adapter for a list of evaluations, with an extra footer row type. Callers fill it
 * through clear and addItems, and each call notifies the list to redraw. getView picks the row
 * layout from each bean's getType. Type 0 binds the avatar, nickname, formatted date and body
 * through a holder cached in the view's tag, and type 1 inflates the footer layout.
 */
package com.callevel.tourism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callevel.tourism.R;
import com.callevel.tourism.entity.SingleAllEvaluateBean;
import com.callevel.tourism.util.DateUtil;

import java.util.ArrayList;

public class AllEvaluateAdapter extends BaseAdapter {

    private ArrayList<SingleAllEvaluateBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the last bean bound by getView and is overwritten on every call, so it carries no
     * state from one row to the next.
     */
    private SingleAllEvaluateBean currentEvaluate;

    public AllEvaluateAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<SingleAllEvaluateBean> list) {
        // Appends rather than replaces, so pages can be loaded one after another; call clear first
        // to start over.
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
        // With two row types, every bean's getType must return 0 or 1, because ListView rejects a
        // type outside 0 to getViewTypeCount minus 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                AllEvaluateHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.allevaluate_lvitem, null);
                    holder = new AllEvaluateHolder();
                    holder.iconView = (ImageView) convertView.findViewById(R.id.ael_icon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.ael_item_name);
                    holder.dateView = (TextView) convertView.findViewById(R.id.ael_item_date);
                    holder.contentView = (TextView) convertView.findViewById(R.id.ael_item_content);
                    // The holder is stored in the tag so recycled rows skip the findViewById
                    // lookups; ListView only hands back a convertView of the same view type.
                    convertView.setTag(holder);
                } else {
                    holder = (AllEvaluateHolder) convertView.getTag();
                }
                currentEvaluate = items.get(position);
                // When there is no person, the row shows the placeholder image and an empty name,
                // which also overwrites whatever a recycled row showed before.
                if (currentEvaluate.getPerson() != null) {
                    Glide.with(context)
                            .load(currentEvaluate.getPerson().getAvatar().getUrl())
                            .dontAnimate()
                            .placeholder(R.mipmap.t_pic).into(holder.iconView);
                    holder.nameView.setText(currentEvaluate.getPerson().getNick_name());
                } else {
                    Glide.with(context)
                            .load(R.mipmap.t_pic)
                            .dontAnimate()
                            .placeholder(R.mipmap.t_pic).into(holder.iconView);
                    holder.nameView.setText("");
                }
                holder.dateView.setText(DateUtil.formatDate(currentEvaluate.getCreated_at()));
                holder.contentView.setText(currentEvaluate.getBody());
                break;
            case 1:
                // The footer is inflated fresh on each call and ignores convertView.
                convertView = inflater.inflate(R.layout.af_foot, null);
                break;
        }
        return convertView;
    }

    class AllEvaluateHolder {
        ImageView iconView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
    }
}
