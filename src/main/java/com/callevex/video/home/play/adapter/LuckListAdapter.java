/*
 * Binds each element of the given day list to one row inflated from item_luck_list, showing the
 * day and description texts and an image only for taken days. The list is kept by reference, so
 * edits to it appear only after the adapter is notified.
 */
package com.callevex.video.home.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.LuckListEntry;
import com.liquid.box.R;

import java.util.List;

/**
 * Rows of the lucky-day dialog: the day, its reward text and a mark once it is taken.
 */
public class LuckListAdapter extends RecyclerView.Adapter<LuckListAdapter.LuckHolder> {

    private Context context;
    private List<LuckListEntry.DayListBean> days;

    public LuckListAdapter(Context context, List<LuckListEntry.DayListBean> days) {
        this.context = context;
        this.days = days;
    }

    @NonNull
    @Override
    public LuckHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LuckHolder(LayoutInflater.from(context).inflate(R.layout.item_luck_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LuckHolder holder, int position) {
        LuckListEntry.DayListBean day = days.get(position);
        holder.dayText.setText(day.getDay());
        holder.descText.setText(day.getDesc());
        // Only status 1 shows the mark; any other value, such as 0 or 2, sets GONE, which also
        // clears a mark left on a recycled row.
        holder.statusImage.setVisibility(day.getStatus() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // days must not be null; an empty list shows no rows.
        return days.size();
    }

    public static class LuckHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public TextView descText;
        public ImageView statusImage;

        public LuckHolder(View view) {
            super(view);
            // Looked up once per holder, so binding only sets text and visibility.
            dayText = view.findViewById(R.id.tv_day);
            descText = view.findViewById(R.id.tv_desc);
            statusImage = view.findViewById(R.id.img_status);
        }
    }
}
