/*
 * Binds a list of LocalCountry items to a RecyclerView, showing one name per row from
 * item_normal_region. Row taps go to an optional listener with the position and item. The list is
 * held as given rather than copied, so changes to it need the adapter's notify calls.
 */
package org.n.account.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.n.account.ui.R;
import org.n.account.ui.data.LocalCountry;

/**
 * The list of regions; a click on a row reports its region.
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, LocalCountry item);
    }

    public final Context mContext;
    /**
     * Held by reference and read on every bind and every click.
     */
    public final List<LocalCountry> mItems;
    /**
     * May be set or replaced at any time; taps with no listener do nothing.
     */
    public OnItemClickListener mListener;

    public RegionAdapter(Context context, List<LocalCountry> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_normal_region, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final LocalCountry item = mItems.get(position);
        holder.nameTv.setText(item.mName);
        // A new click listener is set on each bind, replacing the one from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time rather than captured at bind, so a row
                    // that has moved since binding reports its current item.
                    int pos = holder.getAdapterPosition();
                    mListener.onItemClick(pos, mItems.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.region_name_tv);
        }
    }
}
