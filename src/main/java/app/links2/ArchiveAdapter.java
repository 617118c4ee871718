/*
 * Shows archived links as cards in a RecyclerView, one card per LinkArchive in the list passed in,
 * each card showing only the URL. onCreateViewHolder inflates a card and wires its buttons once.
 * Each click reads the holder's current adapter position, so a listener keeps pointing at the
 * right link after the card is rebound or items move. The insert, remove and move methods change
 * the shared list first and then send the matching notify call, which keeps RecyclerView's picture
 * of the data in step with the list.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solteto.linkmanager.Activitys.LinkAct;
import com.solteto.linkmanager.R;

import java.util.Collections;
import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ArchiveViewHolder> {

	/**
	 * The list is held, not copied, so changes made here are seen by whoever passed it in and by
	 * getItems.
	 */
	public List<LinkArchive> items;
	/**
	 * Taken from the parent in onCreateViewHolder and used by every click handler; it stays null
	 * until the first card is created.
	 */
	public Context context;

	public ArchiveAdapter(List<LinkArchive> list) {
		items = list;
	}

	@Override
	public ArchiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		context = viewGroup.getContext();
		final ArchiveViewHolder holder = new ArchiveViewHolder(LayoutInflater.from(context).inflate(R.layout.card_link, viewGroup, false));
		
		holder.cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent goWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(holder.getAdapterPosition()).getUrl()));
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
				// Activity; the chooser retry below adds it again for the same reason.
				goWebsite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(goWebsite);
				} catch (ActivityNotFoundException e) {
					// Retry through the system chooser, which opens even when no app can take the
					// link and says so
					goWebsite.setPackage(null);
					context.startActivity(Intent.createChooser(goWebsite, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		});

		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the archived URL to the link editor, with the archive's creation time as
				// its id.
				LinkArchive archive = items.get(holder.getAdapterPosition());
				Intent i = new Intent(context, LinkAct.class);
				i.putExtra("link_url", archive.getUrl());
				i.putExtra("link_archive_id", archive.getCreatedAt());
				context.startActivity(i);
			}
		});

		holder.copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("LinkArchiveURL", items.get(holder.getAdapterPosition()).getUrl());
				clipboard.setPrimaryClip(clip);
				Snackbar.make(view, context.getString(R.string.copied), Snackbar.LENGTH_LONG).show();
			}
		});

		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = holder.getAdapterPosition();
				Intent mShare = new Intent();
				mShare.setAction(Intent.ACTION_SEND);
				mShare.putExtra(Intent.EXTRA_TEXT, items.get(position).getUrl());
				mShare.setType("text/plain");
				// The chooser lets the user pick which app receives the plain-text URL.
				context.startActivity(Intent.createChooser(mShare, null));
			}
		});
		return holder;
	}

	/**
	 * Same steps as addItem: the list changes before the notify, so RecyclerView reads the new
	 * size.
	 */
	public void insertItem(LinkArchive item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
	}
	
	public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
	}
	
	public void addItem(LinkArchive item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
	}
	
	/**
	 * Moves one item by adjacent swaps, which shifts the items in between by one place and keeps
	 * their order. Example: from 1 to 3 swaps (1,2) then (2,3), so the item at 1 lands at 3 and
	 * those at 2 and 3 move to 1 and 2. When both positions are equal no swap happens.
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
    }
	
	public List<LinkArchive> getItems() {
		return items;
	}

	@Override
	public void onBindViewHolder(ArchiveViewHolder holder, int position) {
		LinkArchive item = items.get(position);
		TextView url = holder.urlText;
		url.setText(item.getUrl());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class ArchiveViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout cardLayout;
		TextView urlText;
		ImageButton addButton;
		ImageButton copyButton;
		ImageButton shareButton;

		ArchiveViewHolder(View v) {
			super(v);
			cardLayout = v.findViewById(R.id.card);
			urlText = v.findViewById(R.id.text_url);
			addButton = v.findViewById(R.id.button_add);
			copyButton = v.findViewById(R.id.button_copy);
			shareButton = v.findViewById(R.id.button_share);
		}
	}
}
