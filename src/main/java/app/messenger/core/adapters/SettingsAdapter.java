/*
 * Shows a fixed array of action entries as coloured cards with a title and an icon. A tap is
 * reported by its adapter position only, so the listener must map positions to actions in the
 * array's order. Each card's background is the entry's resolved colour.
 */
package app.messenger.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import app.messenger.core.models.MenuItem2;

/** The more page's row of coloured action cards; a tap reports the card's position. */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    public interface Listener {
        void onSettingClick(int position);
    }

    private final MenuItem2[] items;
    private final Listener listener;

    public SettingsAdapter(MenuItem2[] items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItem2 item = items[position];
        holder.title.setText(item.title);
        holder.icon.setImageDrawable(item.icon);
        ((CardView) holder.itemView).setCardBackgroundColor(item.color);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, and taps at NO_POSITION are ignored.
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) listener.onSettingClick(p);
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
        }
    }
}
