/*
 * Binds each SearchItems entry to a search_item row that shows its title and description, and
 * passes the entry's link to the Listener on a tap. The adapter reads the caller's list on every
 * bind and count and sends no change notifications, so SearchController shows a new result set by
 * setting a new adapter.
 */
package app.main.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.SearchItems;

import java.util.List;

/** The results of a search: title and description; a tap opens the result's link. */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

    public interface Listener {
        void onItemOpened(String link);
    }

    private final List<SearchItems> items;
    private final Listener listener;

    public SearchAdapter(List<SearchItems> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SearchItems item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // getLink is called when the row is tapped, not when it is bound. Handling a null or empty
        // link is left to the listener; AppUtils.openItem(String, Activity) ignores such links.
        holder.itemView.setOnClickListener(v -> listener.onItemOpened(item.getLink()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.search_title);
            description = view.findViewById(R.id.search_description);
        }
    }
}
