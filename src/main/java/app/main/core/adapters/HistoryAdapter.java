/*
 * Shows the earlier search queries, one search_item row per string, and reports the text of a
 * tapped row to the Listener. The adapter keeps the caller's list itself, not a copy, and sends no
 * change notifications, so its rows reflect whatever the owner's list holds when they bind.
 */
package app.main.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import java.util.List;

/** The queries searched since the search opened first, newest first; a tap picks one again. */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {

    public interface Listener {
        void onItemSelected(String query);
    }

    private final List<String> queries;
    private final Listener listener;

    public HistoryAdapter(List<String> queries, Listener listener) {
        this.queries = queries;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String query = queries.get(position);
        holder.title.setText(query);
        // The lambda captures this row's query, and the click listener is replaced at every bind,
        // so a recycled row reports its new query.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(query));
    }

    @Override
    public int getItemCount() {
        return queries.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            // Uses the same search_item layout as the results; only the title is filled in.
            title = view.findViewById(R.id.search_title);
        }
    }
}
