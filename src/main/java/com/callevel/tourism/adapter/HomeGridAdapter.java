/*
 * GridView adapter for home-page entries, each shown as a name and an avatar image. Data comes in
 * through clear and addItems, each followed by a redraw. getView uses a single cell layout and
 * reuses its holder through the view's tag.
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
import com.callevel.tourism.entity.HomeGvBean;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter {

    private ArrayList<HomeGvBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public HomeGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<HomeGvBean> list) {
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

    /**
     * There are no view-type overrides, so BaseAdapter's single type applies and every convertView
     * is a grid cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeGvBean currentGvBean = items.get(position);
        GridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.af_gvitem, null);
            holder = new GridViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        holder.nameView.setText(currentGvBean.getName());
        // The image loads only when the avatar URL is non-null. Otherwise Glide.clear empties the
        // image so a recycled cell does not keep the previous entry's picture. An empty string
        // still goes to load.
        if (currentGvBean.getAvatar().getUrl() != null) {
            Glide.with(context).load(currentGvBean.getAvatar().getUrl()).dontAnimate().into(holder.iconView);
        } else {
            Glide.clear(holder.iconView);
        }
        return convertView;
    }

    class GridViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
