/*
 * Shows saved links as cards and searches them by name or description. Two lists work together:
 * items is what RecyclerView shows and what every bind and click handler reads, while
 * filteredItems is a full copy that the filter searches from, so narrowing items never loses
 * links. A search replaces the contents of items with its matches. Remove and add update both
 * lists per item, while insert and move rebuild the copy from items. The editable, compact and
 * showUrl flags are fixed at construction and decide which buttons, chips and URL text each card
 * shows.
 */
package app.links2;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.solteto.linkmanager.Activitys.LinkAct;
import com.solteto.linkmanager.R;

import app.links.ui.LinkListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.LinkViewHolder> implements Filterable {

	/**
	 * Shown list, held by reference and refilled in place by publishResults, so the caller's list
	 * changes with every search.
	 */
	public List<LinkItem> items;
	/**
	 * Despite its name, this holds every link rather than the search matches; performFiltering
	 * reads from it.
	 */
	public List<LinkItem> filteredItems;
	public Context context;
	/**
	 * Receives delete clicks; it stays null when the four-argument constructor is used.
	 */
	LinkListFragment listener;
	private boolean editable;
	private boolean compact;
	private boolean showUrl;
	
	public LinkAdapter(List<LinkItem> list, boolean editable, boolean compact, boolean showUrl) {
		this.items = list;
		// Starts as a separate copy, so clearing items during a search leaves it intact.
		this.filteredItems = new ArrayList<LinkItem>(list);
		this.editable = editable;
		this.compact = compact;
		this.showUrl = showUrl;
	}

	public LinkAdapter(List<LinkItem> list, boolean editable, boolean compact, boolean showUrl, LinkListFragment listener) {
		this.items = list;
		this.filteredItems = new ArrayList<LinkItem>(list);
		this.editable = editable;
		this.compact = compact;
		this.showUrl = showUrl;
		this.listener = listener;
	}
	
	@Override
    public Filter getFilter() {
        return filter;
    }
	private Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<LinkItem> filteredSearchList = new ArrayList<LinkItem>();

            // An empty query gives back the whole copy, undoing an earlier search.
            if(constraint.toString().isEmpty())
                filteredSearchList.addAll(filteredItems);
            else{

                // Lowercasing both sides makes the match case-insensitive. A query of only spaces
                // trims to "", which every name contains, so it also keeps all links.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(LinkItem item: filteredItems){
                    // A null description is skipped, so such links can match on their name alone.
                    if(item.getName().toLowerCase().contains(filterPattern) ||
                       (item.getDescription() != null && item.getDescription().toLowerCase().contains(filterPattern)))
                        filteredSearchList.add(item);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredSearchList;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            if(results.values!=null){

                // items is cleared and refilled rather than replaced, keeping the same list object
                // the caller holds.
                items.clear();
                items.addAll((ArrayList<LinkItem>) results.values);
                notifyDataSetChanged();
            }
		}
	};
	
	// Rebuilds the copy that filtering searches from the shown list
	private void refreshFilteredList() {
		filteredItems.clear();
		filteredItems = new ArrayList<LinkItem>(items);
	}

	@Override
	public LinkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		context = viewGroup.getContext();
		final LinkViewHolder holder = new LinkViewHolder(LayoutInflater.from(context).inflate(R.layout.card_main, viewGroup, false));

		holder.cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null URL makes the card click do nothing.
				String urlString = items.get(holder.getAdapterPosition()).getUrl();
				if (urlString != null) {
					Intent goWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
					try {
						context.startActivity(goWebsite);
					} catch (ActivityNotFoundException e) {
						// Retry through the system chooser, which opens even when no app can take
						// the link and says so
						goWebsite.setPackage(null);
						context.startActivity(Intent.createChooser(goWebsite, null));
					}
				}
			}
		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends every field to the link editor, with the creation time as the id that
				// identifies the link.
				LinkItem item = items.get(holder.getAdapterPosition());
				Intent i = new Intent(context, LinkAct.class);
				i.putExtra("link_name", item.getName());
				i.putExtra("link_description", item.getDescription());
				i.putExtra("link_url", item.getUrl());
				i.putExtra("link_category", item.getCategory());
				i.putExtra("link_sub_category", item.getSubCategory());
				i.putExtra("link_id", item.getCreatedAt());
				context.startActivity(i);
			}
		});

		holder.copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("LinkDataURL", items.get(holder.getAdapterPosition()).getUrl());
				clipboard.setPrimaryClip(clip);
				Snackbar.make(view, context.getString(R.string.copied), Snackbar.LENGTH_LONG).show();
			}
		});

		// Set once per card, because editable never changes after construction.
		if (editable) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only passes the current position on; the removal itself is left to the fragment.
				listener.removeLink(holder.getAdapterPosition());
			}
		});

		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LinkItem item = items.get(holder.getAdapterPosition());
				Intent mShare = new Intent();
				mShare.setAction(Intent.ACTION_SEND);
				// Shares the URL, name and description on separate lines; a missing description
				// leaves an empty last line.
				mShare.putExtra(Intent.EXTRA_TEXT, item.getUrl() + "\n" + item.getName() + "\n" + (item.getDescription() != null ? item.getDescription() : ""));
				mShare.setType("text/plain");
				context.startActivity(Intent.createChooser(mShare, null));
			}
		});

		Chip chip = holder.categoryChip;
		// Chip clicks open the filter screen only when editable; otherwise no listener is set on
		// the chip.
		if (editable) {
			chip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = holder.getAdapterPosition();
					Intent i = new Intent(context, com.solteto.linkmanager.Activitys.Filter.class);
					i.putExtra("link_category", items.get(position).getCategory());
					// Passes the shown list, which a search may already have narrowed, together
					// with the chip's category.
					i.putExtra("link_list", (Serializable) getItems());
					context.startActivity(i);
				}
			});
		} 

		Chip chip2 = holder.subCategoryChip;
		if (editable) {
			chip2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = holder.getAdapterPosition();
					Intent i = new Intent(context, com.solteto.linkmanager.Activitys.Filter.class);
					// The sub-category goes under the same "link_category" key, so the filter
					// screen receives it the same way as a category.
					i.putExtra("link_category", items.get(position).getSubCategory());
					i.putExtra("link_list", (Serializable) getItems());
					context.startActivity(i);
				}
			});
		}
		return holder;
	}

	/**
	 * A removal and its undo change the full copy as well as the shown list, so a search applied
	 * meanwhile loses no other link. fullPosition is the item's place in the full copy; while the
	 * full list is shown it is the place in items too.
	 */
	public void removeItem(int position) {
        // items.remove(int) returns the removed link, and removing that object from the copy keeps
        // both lists in step. LinkItem does not override equals, so the copy is matched by
        // identity. Example: removing shown position 1 during a search drops that exact link from
        // the copy, wherever it sits there.
        filteredItems.remove(items.remove(position));
        notifyItemRemoved(position);
	}
	
	public void addItem(LinkItem item, int position, int fullPosition) {
		// When both lists have the same size, no search is narrowing items, so the full position
		// is used for both. Example: with 5 of 5 shown, position 1 and fullPosition 3 insert at 3
		// in both lists; with 2 of 5 shown, the link goes to 1 on screen and to 3 in the copy.
		if (items.size() == filteredItems.size()) position = fullPosition;
        items.add(position, item);
        notifyItemInserted(position);
		filteredItems.add(fullPosition, item);
	}
	
	public void insertItem(LinkItem item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
		// The copy is rebuilt from items, so its order follows the shown list.
		refreshFilteredList();
	}
	
	/**
	 * Adjacent swaps move one item and shift the ones in between by one place; for example, moving
	 * from 3 to 0 swaps (3,2), (2,1), then (1,0). The copy is rebuilt afterwards, so a later empty
	 * search brings back the new order.
	 */
	public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
		refreshFilteredList();
    }
	
	public List<LinkItem> getItems() {
		return items;
	}

	// Redraws every card, e.g. after the layout manager changed
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(LinkViewHolder holder, int position) {
		LinkItem item = items.get(position);
		
		TextView name = holder.nameText;
		name.setText(item.getName());

		TextView description = holder.descriptionText;
		// Each visibility is set in both branches because cards are reused; a recycled card would
		// otherwise keep the previous link's hidden or shown views.
		if (item.getDescription() != null) {
			description.setVisibility(View.VISIBLE);
			description.setText(item.getDescription());
		} else {
			description.setVisibility(View.GONE);
		}

		Chip category = holder.categoryChip;
		if (item.getCategory() != null) {
			category.setVisibility(View.VISIBLE);
			category.setText(item.getCategory());
		} else {
			category.setVisibility(View.GONE);
		}

		Chip subCategory = holder.subCategoryChip;
		if (item.getSubCategory() != null) {
			subCategory.setVisibility(View.VISIBLE);
			subCategory.setText(item.getSubCategory());
		} else {
			subCategory.setVisibility(View.GONE);
		}

		// Compact mode hides both chips after the checks above, whatever the item holds.
		if (compact) {
			category.setVisibility(View.GONE);
			subCategory.setVisibility(View.GONE);
		}

		TextView url = holder.urlText;
		// With showUrl off, the URL view is left as the layout sets it; the flag is fixed, so
		// every card is treated the same way.
		if (showUrl) {
			url.setVisibility(View.VISIBLE);
			url.setText(item.getUrl());
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class LinkViewHolder extends RecyclerView.ViewHolder {
		Chip categoryChip;
		Chip subCategoryChip;
		RelativeLayout cardLayout;
		TextView nameText;
		TextView descriptionText;
		TextView urlText;
		ImageButton editButton;
		ImageButton deleteButton;
		ImageButton copyButton;
		ImageButton shareButton;

		LinkViewHolder(View v) {
			super(v);
			cardLayout = v.findViewById(R.id.card);
			nameText = v.findViewById(R.id.text_name);
			descriptionText = v.findViewById(R.id.text_description);
			urlText = v.findViewById(R.id.text_url);
			editButton = v.findViewById(R.id.button_edit);
			deleteButton = v.findViewById(R.id.button_delete);
			copyButton = v.findViewById(R.id.button_copy);
			shareButton = v.findViewById(R.id.button_share);
			categoryChip = v.findViewById(R.id.chip);
			subCategoryChip = v.findViewById(R.id.chip2);
		}
	}
}
