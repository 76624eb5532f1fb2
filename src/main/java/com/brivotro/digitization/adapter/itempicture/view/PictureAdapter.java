/*
 * Binds a list of PictureList entries to grid cells: each cell loads its path with Glide and shows
 * the select mark only when the entry's flag is set. The adapter keeps the caller's list rather
 * than a copy, so changes the caller makes to entries show after a notify call. Clicks go to a
 * listener set from outside.
 */
package com.brivotro.digitization.adapter.itempicture.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivotro.digitization.R;
import com.brivotro.digitization.bean.PictureList;
import com.brivotro.digitization.ui.selectpicture.view.OnItemClickLitener;

import java.util.List;

/**
 * The grid of pictures; a selected one carries a mark.
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.Holder> {
    private final Context context;
    /**
     * The caller's own list; it is read again on every bind and for the item count.
     */
    private final List<PictureList> pictures;
    /**
     * May stay null, and clicks are then ignored.
     */
    private OnItemClickLitener onItemClickLitener;

    public PictureAdapter(Context context, List<PictureList> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Glide.with(context).load(pictures.get(position).getPath()).into(holder.iv_picture);
        // Bind runs on recycled holders, so visibility must be set both ways; otherwise a reused
        // cell would keep an earlier picture's mark.
        holder.iv_select.setVisibility(pictures.get(position).isSelect() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickLitener != null) {
                // The position is read at click time, not captured at bind, so it follows items
                // that moved since binding.
                onItemClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView iv_picture;
        final View iv_select;

        Holder(View itemView) {
            super(itemView);
            iv_picture = itemView.findViewById(R.id.iv_picture);
            iv_select = itemView.findViewById(R.id.iv_select);
        }
    }
}
