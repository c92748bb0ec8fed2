/*
 * Shows one page that lists either all categories or the audio of one category, with
 * currentCategoryItem null meaning the category list. Picking a category loads its audio after a
 * short delay, picking an audio makes it the recent play item and starts the player, and the
 * header row goes back to the categories. Checking rows slides up a bottom menu whose buttons
 * remove items from the list or delete files, and both paths move the player to a next item, keep
 * its current item or stop it. While attached, the page reloads whenever the player broadcasts
 * that it is prepared. The first content is loaded only after the menu has been measured once.
 */
package kr.co.galnozo.subView.browser.playList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.base.BaseActivity;
import kr.co.galnozo.base.BaseView;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.common.SimpleItemTouchHelperCallback;
import kr.co.galnozo.common.animation.DrawAnimation;
import kr.co.galnozo.common.animation.VisibleLayout;
import kr.co.galnozo.common.dialog.OnDialogBtnClickListener;
import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.dto.CategoryDTO;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.RepeatPlayerClient;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.utils.Utils;

public class PlayListView extends BaseView implements MainActivity.ViewPage {
	private BaseActivity activity;
	private RepeatPlayerClient player;
	/**
	 * Null means the category list is shown; otherwise its id selects the audio list, and it
	 * decides delete button visibility and which list refreshList and the receiver reload.
	 */
	private PlayItem currentCategoryItem;
	private RecyclerView listPlay;
	private PlayListAdapter adapter;
	private ItemTouchHelper mItemTouchHelper;
	private View txtNoFile;
	private TextView txtCurrDirPath;
	private CheckBox chkAll;
	private View layoutDirInfo;
	private DrawAnimation drawAnimation;
	private VisibleLayout layoutMenus;
	private static String EVENT_CATEGORY = "PLAY_LIST";

	public PlayListView(Context context) {
		super(context);
		activity = (BaseActivity) context;
		player = MainActivity.player;

		LayoutInflater.from(context).inflate(R.layout.view_play_list, this);
		listPlay = findViewById(R.id.list);
		listPlay.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		adapter = new PlayListAdapter();
		adapter.setListener(new DefaultEventListener<Item>() {
			@Override
			public void onEvent(final Item item) {
				PlayItem playItem = (PlayItem) item;
				if (!playItem.isAudio()) {
					RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SELECT_CATEGORY", playItem.getName());

					// 카테고리가 선택됐을 때 해당 카테고리에 있는 음원들을 보여준다.
					currentCategoryItem = playItem;
					// The Handler is made on the constructor's thread, so the switch runs there
					// 300 ms later, after the click handling has returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							fillWithAudioList(true);
						}
					}, 300);
				} else {
					// 음원을 선택했을 때 최근재생목록을 해당 음원으로 교체한다.
					RepeatPlayerApplication.sendEvent(EVENT_CATEGORY, "SELECT_AUDIO", item.getFile().getAbsolutePath());
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The chosen item is stored as recent play item before the player
							// refreshes its list, prepares and toggles play.
							DataManager.setRecentPlayItem(item);
							player.refreshAudioList();
							player.prepare();
							player.playOrPause();
						}
					}, 300);
				}
			}
		}, new DefaultEventListener<Void>() {
			@Override
			public void onEvent(Void aVoid) {
				showMenus();
			}
		}, new PlayListAdapter.OnDragAndDropListener() {
			@Override
			public void onDragStarted(RecyclerView.ViewHolder holder) {
				mItemTouchHelper.startDrag(holder);
			}

			@Override
			public void onDropped(List<PlayItem> items) {
				// After the new order is saved and the player's list refreshed, the list is
				// reloaded without clearing checks, so replaceItems carries the marks over.
				DataManager.modifyOrderSeqByList(items);
				player.refreshAudioList();

				// 최신리스트에서 현재정보를 찾아 새로고침
				fillWithAudioList(false);
			}
		});
		listPlay.setAdapter(adapter);
		SimpleItemTouchHelperCallback callback =
				new SimpleItemTouchHelperCallback(adapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		// The adapter's order handle triggers mItemTouchHelper.startDrag through onDragStarted.
		mItemTouchHelper.attachToRecyclerView(listPlay);

		txtNoFile = findViewById(R.id.txt_noFile);

		// 디렉토리 정보 표시되는 곳에 길이정보 숨기기
		((ImageView) findViewById(R.id.iconOfAudio)).setImageResource(R.drawable.ico_list_back);
		txtCurrDirPath = findViewById(R.id.item_text);
		txtCurrDirPath.setText("");
		findViewById(R.id.txt_time).setVisibility(View.GONE);

		chkAll = findViewById(R.id.item_check);
		// The fill methods' setChecked(false) also lands here when the box was checked, which
		// clears the row marks and redraws.
		chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				adapter.checkAll(checked);
				adapter.notifyDataSetChanged();
				showMenus();
			}
		});

		layoutDirInfo = findViewById(R.id.layout_dirInfo);
		layoutDirInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fillWithCategoryList(true);
					}
				}, 300);
			}
		});

		drawAnimation = new DrawAnimation(DrawAnimation.Position.BOTTOM);
		layoutMenus = findViewById(R.id.layout_menus);
		layoutMenus.setConfig(drawAnimation);
		// Once the menu is measured, the list gets bottom padding equal to its height, the
		// listener removes itself so this runs once, the menu is hidden and init loads the first
		// content.
		layoutMenus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				listPlay.setPadding(listPlay.getPaddingLeft(), listPlay.getPaddingTop(),
						listPlay.getPaddingRight(), layoutMenus.getMeasuredHeight());
				Utils.removeOnGlobalLayoutListener(layoutMenus, this);
				layoutMenus.hide();
				init();
			}
		});

		layoutMenus.setOnAnimationUpdated(new DefaultEventListener<Object>() {
			@Override
			public void onEvent(Object value) {
				// Padding follows the slide: with a 120 px menu, translationY 120 (hidden) gives 0
				// padding and 0 (shown) gives 120.
				float translationY = (float)value;
				int bottomBlankSize = (int)(layoutMenus.getMeasuredHeight() - translationY);
				listPlay.setPadding(listPlay.getPaddingLeft(), listPlay.getPaddingTop(),
						listPlay.getPaddingRight(), bottomBlankSize);
			}
		});

		findViewById(R.id.btn_removeOnTheList).setOnClickListener(onRemoveOnTheList);

		findViewById(R.id.btn_deleteFile).setOnClickListener(onDeleteFiles);
	}

	private void init(){
		// A PlayItem as recent item opens its category's audio; null or a plain Item opens the
		// category list.
		Item recentPlayedItem = DataManager.getRecentPlayItem();
		if (recentPlayedItem instanceof PlayItem) {
			this.currentCategoryItem = DataManager.getCategory(((PlayItem)recentPlayedItem).getCategoryId());
			fillWithAudioList(true);
		} else {
			fillWithCategoryList(true);
		}
	}

	private void showMenus(){
		// 음원을 선택하는 화면일 경우에만 파일 삭제 가능하도록 처리
		if ( currentCategoryItem == null ) {
			findViewById(R.id.btn_deleteFile).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_deleteFile).setVisibility(View.VISIBLE);
		}

		if (adapter.getListCheckedItem().size() > 0)
			layoutMenus.show();
		else if (adapter.getListCheckedItem().size() == 0)
			layoutMenus.hide();
	}

	private void fillWithCategoryList(boolean resetCheckInfo) {
		// Clearing currentCategoryItem first makes refreshList, showMenus and the receiver treat
		// the page as the category list.
		this.currentCategoryItem = null;
		layoutDirInfo.setVisibility(GONE);
		txtNoFile.setVisibility(GONE);
		List<PlayItem> allItem = new ArrayList<>();
		List<CategoryDTO> categories = DataManager.getCategoryList();
		for (int i = 0; i < categories.size(); i++) {
			PlayItem playItem = new PlayItem();
			CategoryDTO category = categories.get(i);
			playItem.setDTO(category);

			// The recent play category gets no visible check box.
			if (category.getId() != Constants.CATEGORY_ID_RECENT_PLAY)
				playItem.setCheckBoxNeeded();

			allItem.add(playItem);
		}
		adapter.replaceItems(allItem);

		// With false, marks carried by replaceItems stay; with true, the select-all box and all
		// rows are cleared.
		if (resetCheckInfo) {
			chkAll.setChecked(false);
			adapter.checkAll(false);
		}
		adapter.notifyDataSetChanged();
		showMenus();
	}

	public void refreshList() {
		if( currentCategoryItem != null )
			fillWithAudioList(false);
		else
			fillWithCategoryList(false);
	}

	/**
	 * Needs currentCategoryItem set; its getId is used as the category id for the audio query.
	 */
	private void fillWithAudioList(boolean resetCheckInfo) {
		layoutDirInfo.setVisibility(VISIBLE);
		txtCurrDirPath.setText(this.currentCategoryItem.getName());

		List<PlayItem> playList = new ArrayList<>();
		List<AudioDTO> audios = DataManager.getAudioList(this.currentCategoryItem.getId());

		if (audios.size() == 0)
			txtNoFile.setVisibility(VISIBLE);
		else
			txtNoFile.setVisibility(GONE);

		for (int i = 0; i < audios.size(); i++) {
			AudioDTO audio = audios.get(i);
			PlayItem item = new PlayItem();
			item.setDTO(audio);
			item.setCheckBoxNeeded();
			playList.add(item);
		}

		adapter.replaceItems(playList);
		if (resetCheckInfo) {
			chkAll.setChecked(false);
			adapter.checkAll(false);
		}
		adapter.notifyDataSetChanged();
		showMenus();
	}

	/**
	 * Reloads without clearing checks so the playing highlight follows the newly prepared track.
	 */
	private BroadcastReceiver mRepeatPlayerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int subAction = intent.getIntExtra("subAction", -1);

			if (action.equals(Constants.ACTION_REPEAT_PLAYER) && subAction == Constants.SUB_ACTION_PREPARED) {
				if( currentCategoryItem != null )
					fillWithAudioList(false);
				else
					fillWithCategoryList(false);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_REPEAT_PLAYER);
		// Registered on attach and unregistered on detach, so the receiver only runs while the
		// page is on screen.
		getContext().registerReceiver(mRepeatPlayerReceiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(mRepeatPlayerReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public void update(boolean requestUpdate) {

	}

	@Override
	public void selected() {
		RepeatPlayerApplication.sendScreenName("재생목록");
	}

	/**
	 * Does nothing without checked rows; after confirmation it removes every checked audio or
	 * category from storage.
	 */
	private View.OnClickListener onRemoveOnTheList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 선택된 항목이 없으면 멈춤
			if(adapter.getListCheckedItem().size() == 0) return;

			activity.dialogs.showConfirmDialog(R.string.msg_delete_on_the_list, new OnDialogBtnClickListener() {
				@Override
				public void onClick() {
					List<PlayItem> allListItem = adapter.getItems();
					boolean needReloadPlayer = false;
					Item nextItem = null;

					// Walks the list from the end; when the checked audio equals the player's
					// current item, nextItem comes from Utils.findNextItem at that index, e.g.
					// index 1 of [a, b, c] when b is playing.
					for (int i = allListItem.size() - 1; i >= 0; i--) {
						PlayItem item = allListItem.get(i);
						if (item.isChecked()) {
							if (item.isAudio()) {
								if (item.equals(player.getCurrentItem())) {
									nextItem = Utils.findNextItem(allListItem, i);
								}
								DataManager.deleteAudio(item);
							} else {
								// A removed category that holds the player's current PlayItem
								// makes the player stop once the loop ends.
								PlayItem currentItem = null;
								if( player.getCurrentItem() != null && player.getCurrentItem() instanceof PlayItem )
									currentItem = (PlayItem) player.getCurrentItem();

								if (currentItem != null && currentItem.getCategoryId() == item.getCategoryId())
									needReloadPlayer = true;
								DataManager.deleteCategory(item);
							}
						}
					}

					// In the audio list the player keeps its current item, or moves to nextItem
					// and, if it was playing, is prepared again and resumed.
					if (currentCategoryItem != null) {
						if (nextItem != null) {
							player.refreshAudioList(nextItem);
							if (player.isPlaying()) {
								if (player.prepare())
									player.playOrPause();
							}
						} else {
							player.refreshAudioList(player.getCurrentItem());
						}
						fillWithAudioList(true);
					} else {
						if (needReloadPlayer)
							player.stop();
						fillWithCategoryList(true);
					}
				}
			});
		}
	};

	private View.OnClickListener onDeleteFiles = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Utils.deleteFile is given every row; each deleted file also has its audio entry
			// removed from storage.
			Utils.deleteFile(getBaseActivity(), adapter.getItems(), new Utils.OnFileDeletedListener() {
				@Override
				public void onFileDeleted(Item deletedItem) {
					DataManager.deleteAudio((PlayItem) deletedItem);
				}

				@Override
				public void onFileDeleteCompleted(boolean isDeletedCurrItem, Item nextItem) {
					// If the playing file was deleted the player moves to nextItem, or with none
					// its list is cleared and it stops; otherwise it keeps its current item.
					if (isDeletedCurrItem) {
						if (nextItem != null) {
							player.refreshAudioList(nextItem);
							if (player.isPlaying()) {
								if (player.prepare())
									player.playOrPause();
							}
						} else {
							player.refreshAudioList(null);
							player.stop(false);
						}
					} else {
						player.refreshAudioList(player.getCurrentItem());
					}

					fillWithAudioList(true);
				}
			});
		}
	};
}
