/*
 * Grid adapter that shows each ItemInfo as an image taken from a drawable resource, with an
 * overlay marking enabled items. It keeps the caller's list by reference and recycles rows through
 * a holder stored in the view tag.
 */
package com.android.touch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.touch.model.ItemInfo;
import com.eosmobi.assistive.touch.R;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter {
	
	class IconViewHolder {
		ImageView circleImage;
		ImageView circleTop;
	}
    private Context context;
    private ArrayList<ItemInfo> items;

    public IconAdapter(Context context, ArrayList<ItemInfo> items) {
        this.context = context;
        this.items = items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	IconViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
        	holder = new IconViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.icons_item,
                    null);
            holder.circleImage = (ImageView) convertView.findViewById(R.id.circle_img);
            holder.circleTop = (ImageView) convertView.findViewById(R.id.circle_top);
            convertView.setTag(holder);
        }else
        {
        	holder = (IconViewHolder) convertView.getTag();
        }
        ItemInfo info = (ItemInfo) getItem(position);
        // index is used here as a drawable resource id for setImageResource, not as a list
        // position.
        holder.circleImage.setImageResource(info.index);
        // Visibility is set both ways because a recycled row may still show the overlay from an
        // enabled item.
        holder.circleTop.setVisibility(info.enabled ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
