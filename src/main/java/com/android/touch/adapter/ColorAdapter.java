/*
 * Grid adapter that draws each ItemInfo as a filled circle whose colour comes from the item's
 * label string, with an overlay image shown only for enabled items. It keeps the caller's list by
 * reference, so changes made to it show after notifyDataSetChanged. getView recycles rows through
 * a holder kept in the view tag and builds the circle with createCircleDrawable.
 */
package com.android.touch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.touch.model.ItemInfo;
import com.eosmobi.assistive.touch.R;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {
	
	class ColorViewHolder {
		ImageView circleImage;
		ImageView circleTop;
	}
    private Context context;
    private ArrayList<ItemInfo> items;

    public ColorAdapter(Context context, ArrayList<ItemInfo> items) {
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
    	ColorViewHolder holder = null;
        // A row is inflated only when there is no recycled view; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
        	holder = new ColorViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.touch_color,
                    null);
            holder.circleImage = (ImageView) convertView.findViewById(R.id.circle_img);
            holder.circleTop = (ImageView) convertView.findViewById(R.id.circle_top);
            convertView.setTag(holder);
        }else
        {
        	holder = (ColorViewHolder) convertView.getTag();
        }
        // label must be a colour string that Color.parseColor accepts, such as "#FF0000" or "red";
        // a value it cannot parse makes it throw IllegalArgumentException.
        ItemInfo info = (ItemInfo) getItem(position);
        holder.circleImage.setImageDrawable(createCircleDrawable(info.label));
        // Visibility is set in both directions because a recycled row may still show the overlay
        // from an enabled item.
        holder.circleTop.setVisibility(info.enabled ? View.VISIBLE : View.GONE);

        return convertView;
    }
    
    /**
     * Builds a new oval filled with the given colour on each bind; setUseLevel(false) keeps the
     * drawable's level from affecting how it is drawn.
     */
    private GradientDrawable createCircleDrawable(String color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(Color.parseColor(color));
		drawable.setUseLevel(false);
		return drawable;
	}
}
