/*
 * Feeds a RecyclerView with PlayItem rows that are either audio entries or categories, drawing
 * each row's name, duration, a strike-through for missing files, a playing highlight and an
 * optional check box. replaceItems swaps in a new list, carries check marks over from equal items
 * of the old list, then flags the rows that match the player's current item. Row clicks, check
 * changes and drag starts go to the three listeners from setListener, which are called without
 * null checks, so it has to run before rows are bound or touched. Dragging swaps entries in the
 * backing list as rows pass each other, and the whole reordered list is handed to onDropped when
 * the move ends.
 */
package kr.co.galnozo.subView.browser.playList;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.common.SimpleItemTouchHelperCallback;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.utils.Utils;

public class PlayListAdapter extends RecyclerView.Adapter implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
	private List<PlayItem> listItem = new ArrayList<>();
	private DefaultEventListener<Item> onItemClickedListener;
	private DefaultEventListener<Void> onItemCheckedListener;
	private OnDragAndDropListener onDragAndDropListener;

	public void setListener(DefaultEventListener<Item> onItemClickedListener, DefaultEventListener<Void> onItemCheckedListener, OnDragAndDropListener onDragAndDropListener){
		this.onItemClickedListener = onItemClickedListener;
		this.onItemCheckedListener = onItemCheckedListener;
		this.onDragAndDropListener = onDragAndDropListener;
	}

	/**
	 * Apart from the category case against a plain Item, this only raises flags and never clears
	 * them, so it relies on the items being new with isPlaying still false; with no current item
	 * nothing is marked.
	 */
	private void setPlayingItems() {
		Item currentItem = MainActivity.player.getCurrentItem();

		if (currentItem == null) return;

		for (int i = 0; i < listItem.size(); i++) {
			PlayItem playItem = listItem.get(i);

			// A PlayItem as current item matches audio rows by PlayItem.equals (kind, category id
			// and id) and category rows by category id; any other Item is matched by file, and a
			// category row asks DataManager whether it holds that file.
			if ( currentItem instanceof PlayItem ) {
				if (playItem.isAudio()) {
					if( currentItem.equals(playItem) )
						playItem.setPlaying(true);
				} else if (((PlayItem) currentItem).getCategoryId() == playItem.getCategoryId()) {
					playItem.setPlaying(true);
				}
			} else {
				if (playItem.isAudio()) {
					if (currentItem.getFile().equals(playItem.getFile()))
						playItem.setPlaying(true);
				} else {
					playItem.setPlaying(DataManager.hasAudioFile(playItem.getCategoryId(), currentItem.getFile()));
				}
			}
		}
	}

	public void replaceItems(List<PlayItem> playList) {
		List<PlayItem> oldList = listItem;
		if ( oldList == null ) {
			listItem = playList;
		} else{
			// Check marks move by equality, not by object, so a row whose ids survive a reload
			// stays checked: old [A checked, B] and new [B2, A2] with the same ids leaves A2
			// checked; the nested loops cost old size times new size.
			listItem = playList;
			for (PlayItem item : listItem) {
				for (PlayItem oldItem : oldList) {
					if (item.equals(oldItem))
						item.setChecked(oldItem.isChecked());
				}
			}
		}

		// 재생 중인 아이템 설정
		setPlayingItems();
	}

	public List<PlayItem> getItems() {
		return listItem;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.audio_list_item, parent, false);
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used and child
		// views are looked up again on every bind.
		return new RecyclerView.ViewHolder(v) {};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final View v = holder.itemView;
		final ImageView imgIcon = v.findViewById(R.id.iconOfAudio);
		View btnOrder = v.findViewById(R.id.btn_order);
		final TextView txtName = v.findViewById(R.id.item_text);
		final TextView txtTime = v.findViewById(R.id.txt_time);
		CheckBox chkBox = v.findViewById(R.id.item_check);
		PlayItem item = listItem.get(position);

		txtName.setText(item.getName());
		// Strike-through is cleared first because a recycled view may still carry it from a row
		// whose file was missing.
		int paintFlags = txtName.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG);

		if( item.isAudio() ) {
			// The time text is emptied before the duration arrives, and the callback posts to the
			// view because it may not run on the main thread.
			txtTime.setText("");
			txtTime.setVisibility(View.VISIBLE);
			item.getDuration(new DefaultEventListener<Integer>() {
				@Override
				public void onEvent(final Integer ms) {
					txtTime.post(new Runnable() {
						@Override
						public void run() {
							txtTime.setText(Utils.toTimeString(Utils.toSeconds(ms)));
						}
					});
				}
			});
			imgIcon.setImageResource(R.drawable.ico_list_order);

			if(!item.getFile().exists()) {
				paintFlags = txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
			}

			// The holder is tagged onto the handle so the touch handler can pass it to startDrag;
			// returning false leaves the event for other handlers.
			btnOrder.setTag(holder);
			btnOrder.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						onDragAndDropListener.onDragStarted((RecyclerView.ViewHolder) view.getTag());
					}

					return false;
				}
			});
		} else {
			txtTime.setVisibility(View.GONE);
			// Category rows clear the touch listener so a recycled audio row can't start a drag.
			btnOrder.setOnTouchListener(null);
			imgIcon.setImageResource(R.drawable.ico_list_folder);
		}

		txtName.setPaintFlags(paintFlags);
		txtName.setActivated(item.isPlaying());
		txtTime.setPaintFlags(paintFlags);
		txtTime.setActivated(item.isPlaying());

		if (item.isCheckBoxNeeded())
			chkBox.setVisibility(View.VISIBLE);
		else
			chkBox.setVisibility(View.GONE);

		// The old listener is removed before setChecked so binding doesn't report a change against
		// the item previously bound to this view.
		chkBox.setOnCheckedChangeListener(null);
		chkBox.setChecked(item.isChecked());
		chkBox.setTag(item);
		chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				((Item)compoundButton.getTag()).setChecked(checked);
				onItemCheckedListener.onEvent(null);
			}
		});

		v.setTag(item);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayItem item = (PlayItem) v.getTag();
				onItemClickedListener.onEvent(item);
			}
		});
	}

	@Override
	public int getItemCount() {
		return listItem.size();
	}

	/**
	 * Builds a new list on each call, in display order.
	 */
	public List<Item> getListCheckedItem() {
		List<Item> checkedItems = new ArrayList<>();
		for( Item item : listItem ) if( item.isChecked() ) checkedItems.add(item);
		return checkedItems;
	}

	/**
	 * Only changes the items; callers call notifyDataSetChanged to redraw.
	 */
	public void checkAll(boolean checked) {
		for (Item item : listItem)
			item.setChecked(checked);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Swapping in place keeps getItems and onDropped in the order shown on screen.
		Collections.swap(listItem, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onMoveFinished() {
		// Passes the live backing list, not a copy.
		onDragAndDropListener.onDropped(listItem);
	}

	public interface OnDragAndDropListener {
		void onDragStarted(RecyclerView.ViewHolder holder);

		void onDropped(List<PlayItem> items);
	}
}
