/*
 * Shows a title-less dialog that lists categories in a vertical RecyclerView, one text row per
 * entry, and reports the id of a tapped row to a listener set by the caller. The constructor
 * inflates the layout and attaches the adapter. The adapter reads the list reference passed in
 * each time it binds a row or counts rows. The new-category button and item listeners can only be
 * attached after construction.
 */
package kr.co.galnozo.subView.browser.file;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.galnozo.R;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.data.dto.CategoryDTO;

public class CategoryListDialog extends Dialog {

	private Button btnNewCategory;
	private RecyclerView listView;
	/**
	 * Anonymous adapter that reads the listCategory and onItemClickListener fields of the
	 * enclosing dialog.
	 */
	private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View v = inflater.inflate(R.layout.simple_list_item, parent, false);
			// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
			// inflated row; child views are looked up at bind time instead of being held in the
			// holder.
			return new RecyclerView.ViewHolder(v){};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			View view = holder.itemView;

			final CategoryDTO item = listCategory.get(position);

			((TextView)view.findViewById(R.id.textView1)).setText(item.getName());
			// The row carries its CategoryDTO as a tag, so the click handler reads the item bound
			// to the clicked view instead of capturing a position.
			view.setTag(item);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CategoryDTO tag = (CategoryDTO)view.getTag();
					// setOnItemClickListener must have been called before any row is tapped,
					// because the listener is called without a check.
					onItemClickListener.onEvent(tag.getId());
				}
			});

		}

		@Override
		public int getItemCount() {
			return listCategory.size();
		}
	};

	private DefaultEventListener<Integer> onItemClickListener;
	private List<CategoryDTO> listCategory;
	
	public CategoryListDialog(Context context, List<CategoryDTO> listCategory) {
		super(context);
		this.listCategory = listCategory;
		
		LinearLayout view = (LinearLayout)View.inflate(context, R.layout.dialog_category_select, null);
		// A window feature must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		
		btnNewCategory = view.findViewById(R.id.btn_newCategory);
		listView = view.findViewById(R.id.list_category);
		listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		listView.setAdapter(adapter);
	}
	
	public void setOnNewButtonClickListener(View.OnClickListener l) {
		btnNewCategory.setOnClickListener(l);
	}
	
	public void setOnItemClickListener(DefaultEventListener<Integer> l) {

		onItemClickListener = l;
	}
}
