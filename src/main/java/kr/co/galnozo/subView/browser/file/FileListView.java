/*
 * Shows a file-browser page. The page lists one directory through FileListAdapter, opens folders
 * or plays a file on tap, and offers a bottom menu to add checked files to a category or delete
 * them; the menu is shown while anything is checked. Every reload goes through refreshList(Item),
 * which gets the resolved directory and its entries from Utils.getFileList. It then swaps the
 * entries into the adapter, restores any saved scroll position, records the directory as recent,
 * and resets select-all when the directory changed. Scroll states are saved under the current
 * directory's path when a subfolder is opened, so going back restores the position. A broadcast
 * receiver, registered while the view is attached, reloads the list when the player reports it has
 * prepared. Deletion results update the player before the list is reloaded.
 */
package kr.co.galnozo.subView.browser.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.base.BaseView;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.common.animation.DrawAnimation;
import kr.co.galnozo.common.animation.VisibleLayout;
import kr.co.galnozo.common.dialog.CategorySelectDialog;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.RepeatPlayerClient;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.utils.MediaRefresher;
import kr.co.galnozo.utils.Utils;

public class FileListView extends BaseView implements MainActivity.ViewPage {

	/**
	 * Category label passed to RepeatPlayerApplication.sendEvent for the file and folder selection
	 * events.
	 */
	private static String EVENT_CATEGORY = "FILE_LIST";

	private FileListAdapter adapter;
	private VisibleLayout layoutMenus;
	private DrawAnimation drawAnimation;

	private RepeatPlayerClient player;
	private View txtNoFile;
	private TextView txtCurrDirPath;
	private View layoutDirInfo;
	private CheckBox chkAll;
	private RecyclerView listFileList;
	/**
	 * Saved LinearLayoutManager states, keyed by the path of the directory on screen when a
	 * subfolder was opened; refreshList looks them up by the resolved directory's absolute path.
	 */
	private Map<String, Parcelable> scrollPositionMap = new HashMap<>();
	/**
	 * Directory shown by the last refresh; it is compared with the next result to decide whether
	 * select-all is reset.
	 */
	private Item currItem;
	
	public FileListView(Context context) {
		
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_file_list, this);
		
		// The progress bar stays hidden except while checked items are being added to a category.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);

		player = MainActivity.player;
		
		listFileList = findViewById(R.id.list);
		listFileList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

		final SwipeRefreshLayout swipeContainer = findViewById(R.id.swipeContainer);
		swipeContainer.setColorSchemeResources(R.color.main_02);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
				swipeContainer.setRefreshing(false);
			}
		});
		// With the container disabled, a swipe gesture does not reach onRefresh.
		swipeContainer.setEnabled(false);
		
		txtNoFile = findViewById(R.id.txt_noFile);
		txtCurrDirPath = findViewById(R.id.item_text);
		txtCurrDirPath.setText("");
		
		chkAll = findViewById(R.id.item_check);
		// refreshList's chkAll.setChecked(false) also lands here when the box was checked, which
		// clears the file checks in the newly shown list.
		chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {

				adapter.checkAll(isChecked);

				adapter.notifyDataSetChanged();

				showMenus();
			}
		});
		
		layoutDirInfo = findViewById(R.id.layout_dirInfo);
		layoutDirInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				
				// The tag is the one-level-up Item built by refreshList, so tapping the path row
				// moves to the parent. It is null until a refresh has set it.
				final Item dirItem = (Item)clickedView.getTag();
				
				if(dirItem == null) return;
				
				// The reload is posted 300 ms later through a new Handler instead of running
				// inside the click.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshList(dirItem);
					}
				}, 300);
			}
		});

		drawAnimation = new DrawAnimation(DrawAnimation.Position.BOTTOM);
		layoutMenus = findViewById(R.id.layout_menus);
		layoutMenus.setConfig(drawAnimation);
		// Once the menu has been laid out, the list gets bottom padding equal to the menu's height
		// and the menu is hidden. The listener removes itself, so this runs a single time.
		layoutMenus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {

				listFileList.setPadding(listFileList.getPaddingLeft()
										, listFileList.getPaddingTop()
										, listFileList.getPaddingRight()
										, layoutMenus.getMeasuredHeight());

				Utils.removeOnGlobalLayoutListener(layoutMenus, this);

				layoutMenus.hide();
			}
		});
		
		layoutMenus.setOnAnimationUpdated(new DefaultEventListener<Object>() {

			@Override
			public void onEvent(Object value) {

				// Padding is the menu height minus the animated value; for example, a height of
				// 120 and a value of 30 give 90 px. The list's bottom edge therefore tracks the
				// menu while it moves.
				int marginBottom = (int)(layoutMenus.getMeasuredHeight() - ((Float)value));

				listFileList.setPadding(listFileList.getPaddingLeft()
						, listFileList.getPaddingTop()
						, listFileList.getPaddingRight()
						, marginBottom);
			}
		});
		
		findViewById(R.id.btn_addToPlayList).setOnClickListener(onAddToListClickListener);
		findViewById(R.id.btn_deleteFile).setOnClickListener(onDeleteFiles);

		adapter = new FileListAdapter();
		listFileList.setAdapter(adapter);
		adapter.setListener(new DefaultEventListener<Item>() {

					@Override
					public void onEvent(final Item item) {

						if (item.getFile().isFile()) {

							RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SELECT_FILE", item.getFile().getAbsolutePath());

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									// Only a different item is stored as recent, reloaded into the
									// player's list and prepared. Tapping the item already current
									// just toggles play and pause.
									if (!item.equals(player.getCurrentItem())) {

										DataManager.setRecentPlayItem(item);

										player.refreshAudioList();

										player.prepare();
									}

									player.playOrPause();
								}
							}, 300);

							new MediaRefresher(RepeatPlayerApplication.application, item.getFile()).refresh();

						} else {

							RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SELECT_FOLDER", item.getFile().getAbsolutePath());

							// The scroll state is saved under the clicked folder's parent path,
							// which is the directory now on screen, before the list is replaced.
							Parcelable state = ((LinearLayoutManager)listFileList.getLayoutManager()).onSaveInstanceState();
							String path = item.getFile().getParent();
							Log.i(RepeatPlayerApplication.packageName, "########## " + path + " : " + state.toString());
							scrollPositionMap.put(path, state);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									refreshList(item);
								}
							}, 300);
						}
					}
				},
				new DefaultEventListener<Void>() {

					@Override
					public void onEvent(Void aVoid) {

						showMenus();
					}
				});

		refreshList();
	}

	private void showMenus() {
		
		if(adapter.hasCheckItem()) {

			layoutMenus.show();
			
		} else if(!adapter.hasCheckItem()) {

			layoutMenus.hide();
		}
	}
	
	/**
	 * 목록에 추가버튼 클릭 리스너
	 */
	private View.OnClickListener onAddToListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// The category dialog opens only when at least one entry is checked.
			if(!adapter.hasCheckItem()) return;
			
			final CategorySelectDialog dialog = new CategorySelectDialog(getContext());
			dialog.setOnItemSelectListener(new DefaultEventListener<Integer>() {

				@Override
				public void onEvent(Integer categoryId) {

					findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

					dialog.dismiss();
					// The dialog closes before the background registration starts. Completion is
					// reported from the worker thread, so the UI updates are posted back to this
					// view.
					regCheckedAudioList(categoryId, new DefaultEventListener<Void>() {

						@Override
						public void onEvent(Void v) {

							post(new Runnable() {

								@Override
								public void run() {

									// After the add, a confirmation is shown, the play list page
									// is reloaded and the progress bar is hidden again.
									getBaseActivity().dialogs.showSimpleDialog(R.string.msg_added);
									((MainActivity)getContext()).playListView.refreshList();
									findViewById(R.id.progressBar1).setVisibility(View.GONE);
								}
							});
						}
					});
				}
			});

			dialog.show();
		}

	};

	/**
	 * Registers each checked item of the adapter's current list into the category on a new thread.
	 * The listener is then called from that thread, so callers must post any UI work.
	 */
	private void regCheckedAudioList(final int categoryId, final DefaultEventListener<Void> listener) {
		
		new Thread() {
			
			@Override
			public void run() {
				
				for(Item item : adapter.getItems()) {
					
					if(item.isChecked()) {
						
						DataManager.regAudio(categoryId, item);
					}
				}
				
				listener.onEvent(null);
			}
		}.start();
	}
	
	private Utils.OnFileDeletedListener deleteListener = new Utils.OnFileDeletedListener() {

		@Override
		public void onFileDeleted(Item item) {
		}

		@Override
		public void onFileDeleteCompleted(boolean isDeletedCurrItem, Item selItem) {

			// If the current item was deleted, the player moves to selItem and, only when it was
			// playing, prepares and resumes it. With no replacement, the player's list is cleared
			// and playback stops. Otherwise the player's list is rebuilt around the unchanged
			// current item.
			if(isDeletedCurrItem) {

				if(selItem != null) {

					player.refreshAudioList(selItem);

					if(player.isPlaying()) {

						if(player.prepare()) {

							player.playOrPause();
						}
					}

				} else {

					player.refreshAudioList(null);

					player.stop(false);
				}

			} else {

				player.refreshAudioList(player.getCurrentItem());
			}

			// The browser is reloaded and the menu re-evaluated, because the deleted entries may
			// have been the checked ones.
			refreshList();

			showMenus();
		}
	};
	
	/**
	 * 삭제버튼 클릭 리스너
	 */
	private View.OnClickListener onDeleteFiles = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// The whole current list is handed to Utils.deleteFile; player and list updates happen
			// in deleteListener once it completes.
			Utils.deleteFile(getBaseActivity(), adapter.getItems(), deleteListener);
		}
	};
	
	private BroadcastReceiver mRepeatPlayerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Only the prepared sub-action triggers a reload, which lets the adapter redraw the
			// current-item highlight. Mount and scanner broadcasts pass through this check without
			// effect.
			if(action.equals(Constants.ACTION_REPEAT_PLAYER)
					&& intent.getIntExtra("subAction", -1) == Constants.SUB_ACTION_PREPARED) {

				refreshList();
			}
		}
	};

	/**
	 * Reopens the directory last recorded through DataManager.regRecentDirectory.
	 */
	public void refreshList() {
		refreshList(DataManager.getRecentDirectory());
	}
	
	private void refreshList(final Item item) {

		// Index 0 is the resolved directory Item and index 1 is its entry list. A null list leaves
		// the view unchanged, including the path text and the tag.
		Object[] datas = Utils.getFileList(item);
		Item resultDir = (Item)datas[0];
		List<Item> listItem = (List<Item>)datas[1];
		
		if(listItem == null) {
			return;
		}
		
		//경로표시 셋팅
		String fakePath = resultDir.getFakeFile().getAbsolutePath();

		// dirInfo points one level up in both the real and the fake path and becomes the path
		// row's tag. When there is no real file, it keeps the same fake directory.
		Item dirInfo = new Item();
		
		if(resultDir.getFile() == null) {
			dirInfo.setFile(null, resultDir.getFakeFile());
		} else {
			dirInfo.setFile(resultDir.getFile().getParentFile(), resultDir.getFakeFile().getParentFile());
		}
		
		layoutDirInfo.setTag(dirInfo);
		
		txtCurrDirPath.setText(fakePath);

		// The entries are copied into a fresh list, so the adapter holds a list separate from the
		// one returned by getFileList.
		List<Item> listAdd = new ArrayList<Item>();
		
		for(int i = 0; i < listItem.size(); i++) {
			listAdd.add(listItem.get(i));
		}

		adapter.replaceItems(listAdd);
		adapter.notifyDataSetChanged();

		// The scroll state is restored after the adapter has the new data, so the saved position
		// applies to the new rows.
		if(resultDir.getFile() != null) {
			Parcelable state = scrollPositionMap.get(resultDir.getFile().getAbsolutePath());

			if (state != null) {

				Log.i(RepeatPlayerApplication.packageName, "########## " + resultDir.getFile().getAbsolutePath() + " : " + state.toString());
				((LinearLayoutManager)(listFileList.getLayoutManager())).onRestoreInstanceState(state);
			}
		}

		if(listAdd.size() > 0) {

			txtNoFile.setVisibility(View.GONE);

		} else {

			txtNoFile.setVisibility(View.VISIBLE);
		}
		
		// Recording the directory makes the next refreshList() call reopen it.
		DataManager.regRecentDirectory(resultDir);
		
		// On the first refresh, currItem is null, so this always unchecks select-all.
		if(!resultDir.equals(currItem)) {

			chkAll.setChecked(false);
		}
		
		currItem = resultDir;
	}
	
	@Override
	protected void onAttachedToWindow() {
		
		super.onAttachedToWindow();
		
		// Registration here is paired with unregistration in onDetachedFromWindow. Unregistering a
		// receiver that was never registered throws IllegalArgumentException, so the two calls
		// must stay balanced.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_REPEAT_PLAYER);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		getContext().registerReceiver(mRepeatPlayerReceiver, filter);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		getContext().unregisterReceiver(mRepeatPlayerReceiver);
		
		super.onDetachedFromWindow();
	}

	@Override
	public void selected() {
		
		RepeatPlayerApplication.sendScreenName("파일목록");
	}

	@Override
	public void update(boolean isUpdate) {
	}
}
