package kr.co.galnozo.subView.browser.file;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.utils.Utils;

public class FileListAdapter extends RecyclerView.Adapter {

	public void setListener(final DefaultEventListener<Item> onItemClickedListener, final DefaultEventListener<Void> onItemCheckedListener) {

		this.onItemClickedListener = onItemClickedListener;
		this.onItemCheckedListener = onItemCheckedListener;
	}

	private DefaultEventListener<Item> onItemClickedListener;
	private DefaultEventListener<Void> onItemCheckedListener;
	private List<Item> listItem;

	/**
	 * Each new item takes the checked flag of any equal old item, in a nested scan of new × old,
	 * so the selection survives reloading the same directory. On the first call the old list is
	 * null, and the new list is simply stored.
	 */
	public void replaceItems(List<Item> items) {

		List<Item> oldList = listItem;

		if(oldList == null) {

			listItem = items;

		} else {

			listItem = items;

			for(Item newItem : listItem) {

				for(Item oldItem : oldList) {

					if(newItem.equals(oldItem)) {

						// Item equality decides the match; if several old items equal one new
						// item, the last one scanned sets the flag.
						newItem.setChecked(oldItem.isChecked());
					}
				}
			}
		}
	}

	public List<Item> getItems() {

		return listItem;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		View v = inflater.inflate(R.layout.audio_list_item, parent, false);

		return new RecyclerView.ViewHolder(v){};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		View v = holder.itemView;
		final TextView txtName = v.findViewById(R.id.item_text);
		final TextView txtTime = v.findViewById(R.id.txt_time);
		final ImageView listImage = v.findViewById(R.id.iconOfAudio);
		final CheckBox checkBox = v.findViewById(R.id.item_check);

		boolean isCurrItem = false;

		Item item = listItem.get(position);

		txtName.setText(item.getFakeFile().getName());

		// Files get a duration, a file icon and a strike-through when missing; folders hide the
		// time and run the current-folder test.
		if(item.getFile().isFile()) {

			txtTime.setText("");
			txtTime.setVisibility(View.VISIBLE);

			// The text is cleared first so a recycled row does not keep showing the previous
			// item's time. The callback's value is set through post so that setText runs on the UI
			// thread.
			item.getDuration(new DefaultEventListener<Integer>() {
				@Override
				public void onEvent(final Integer duration) {

					txtTime.post(new Runnable() {
						@Override
						public void run() {
							txtTime.setText(Utils.toTimeString(Utils.toSeconds(duration)));
						}
					});
				}
			});

			listImage.setImageResource(R.drawable.ico_list_file);

			isCurrItem = item.equals(MainActivity.player.getCurrentItem());

			// Recycled views keep their paint flags, so the strike-through is set for a missing
			// file and explicitly cleared otherwise.
			if(!item.getFile().exists()) {
				
				txtName.setPaintFlags(txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				txtTime.setPaintFlags(txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
			} else {
				
				txtName.setPaintFlags(txtName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				txtTime.setPaintFlags(txtName.getPaintFlags() &	~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
		} else {

			txtTime.setVisibility(View.GONE);

			listImage.setImageResource(R.drawable.ico_list_folder);

			// A folder is highlighted when the playing item lies under it; for example, folder
			// /a/b with current file /a/b/c.mp3 passes the plain prefix test. Under the fake audio
			// root, the root itself always counts. A subfolder there counts if its real path
			// equals the current path, or if the current path starts with it and its fake name
			// matches the name of the current file's parent folder.
			Item currItem = MainActivity.player.getCurrentItem();

			if(currItem != null) {

				String path = item.getFile().getAbsolutePath();
				String fakePath = item.getFakeFile().getAbsolutePath();
				String currPath = currItem.getFile().getAbsolutePath();

				if(fakePath.equals(Constants.AUDIO_FAKE_PATH)) {

					isCurrItem = true;

				} else if(fakePath.startsWith(Constants.AUDIO_FAKE_PATH)){

					if(path.equals(currPath)) {

						isCurrItem = true;

					} else if(currPath.startsWith(path)){

						if(item.getFakeFile().getName().equals(currItem.getFile().getParentFile().getName())) {
							isCurrItem = true;
						}
					}

				} else {

					if(currPath.startsWith(path)) {
						isCurrItem = true;
					}

				}

			} else {
				isCurrItem = false;
			}
		}

		txtName.setActivated(isCurrItem);
		txtTime.setActivated(isCurrItem);

		if(item.isCheckBoxNeeded()) {

			checkBox.setVisibility(View.VISIBLE);

		} else {

			checkBox.setVisibility(View.GONE);
		}

		// The old listener is removed before setChecked, so restoring a recycled row's state does
		// not fire a callback meant for the item it showed before.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(item.isChecked());
		// The listener reads the item from the tag, so it always changes the item currently bound
		// to this checkbox.
		checkBox.setTag(item);
		checkBox.setOnCheckedChangeListener((check, isChecked) -> {

			Item checkedItem = (Item)check.getTag();
			checkedItem.setChecked(isChecked);
			// Only a bare notification goes out; the owner asks hasCheckItem to decide what to
			// show.
			onItemCheckedListener.onEvent(null);
		});

		v.setTag(item);
		v.setOnClickListener(view -> {

			Item tag = (Item)view.getTag();
			onItemClickedListener.onEvent(tag);
		});

	}

	public boolean hasCheckItem() {

		for(Item i : listItem) {

			if(i.isChecked()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only entries that are files change; folders keep their flag. The caller must notify the
	 * adapter so the rows redraw.
	 */
	public void checkAll(boolean isChecked) {

		for(Item i : listItem) {

			if(i.getFile().isFile()) {
				i.setChecked(isChecked);
			}
		}
	}

	@Override
	public int getItemCount() {

		return listItem.size();
	}
}
