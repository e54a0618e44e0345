/*
 * Binds a list of menu entries to rows showing title, link and icon, and reports taps and long
 * presses to a Listener. The list is held by reference, so a caller that changes it must notify
 * the adapter. Click handlers read the holder's current position at tap time, not the position it
 * was bound at, so rows moved since binding still report the right entry.
 */
package app.messenger.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.ThemeUtils;

import java.util.ArrayList;

import app.messenger.core.models.MenuItem2;

/** The more page's link list: a tap opens the entry, a long press asks for its quick view. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Callbacks get the entry's url, which is null for action rows, its title and its current
     * position.
     */
    public interface Listener {
        void onMenuItemClick(String url, String title, int position);

        void onMenuItemQuickView(String url, String title, int position);
    }

    private final ArrayList<MenuItem2> items;
    private final Listener listener;

    public MenuAdapter(ArrayList<MenuItem2> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_main, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItem2 item = items.get(position);
        holder.title.setText(item.title);
        holder.link.setText(item.url);
        holder.icon.setImageDrawable(item.icon);
        if (ThemeUtils.isDarkTheme(holder.itemView.getContext())) {
            // Only the dark theme changes the title colour; in other themes the layout's colour
            // stands.
            holder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is NO_POSITION while the row is being removed or is not laid out yet,
            // and such taps are dropped.
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) listener.onMenuItemClick(items.get(p).url, items.get(p).title, p);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) listener.onMenuItemQuickView(items.get(p).url, items.get(p).title, p);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView link;
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            link = view.findViewById(R.id.link);
            icon = view.findViewById(R.id.icon);
        }
    }
}
