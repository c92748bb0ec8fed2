/*
 * Lets a RecyclerView's rows be reordered by vertical drag and reports each step to an
 * ItemTouchHelperAdapter. ItemTouchHelper calls onMove for each swap it makes during the drag, and
 * this passes the two adapter positions to onItemMove. When the row is let go, clearView first
 * lets the helper reset the row's view and then calls onMoveFinished, so the adapter can store the
 * final order once.
 */
package kr.co.galnozo.common;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical drag only, started from a row's handle through ItemTouchHelper.startDrag; no swipe.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	public interface ItemTouchHelperAdapter {
		boolean onItemMove(int fromPosition, int toPosition);

		void onMoveFinished();
	}

	private final ItemTouchHelperAdapter mAdapter;

	public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Drag flags UP and DOWN with swipe flags 0, so a row can't be moved sideways and onSwiped
		// has nothing to handle.
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Positions are read at the moment of the swap; the adapter's answer tells ItemTouchHelper
		// whether the move was taken.
		return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	/**
	 * Called when the dragged row is let go.
	 */
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		mAdapter.onMoveFinished();
	}
}
