/*
 * Hosts the app's four pages in a swipeable pager tied to a tab bar and wires them to a shared
 * repeat player client. onCreate applies the saved theme and calls create, which connects the
 * client; the player, playlist, file and settings pages are built only in the connection callback,
 * so the page fields and adapter contents are empty until then. A broadcast receiver moves the
 * playing marker between tabs, the billing query decides the purchased state given to pages and
 * whether an exit ad dialog exists, and the back key returns to the player page before exiting.
 */
package kr.co.galnozo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.galnozo.base.BaseActivity;
import kr.co.galnozo.base.BaseView;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.common.PermissionRequester;
import kr.co.galnozo.common.dialog.NativeAdDialog;
import kr.co.galnozo.common.dialog.NoticeDialog;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.player.RepeatPlayerClient;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.subView.browser.file.FileListView;
import kr.co.galnozo.subView.browser.playList.PlayItem;
import kr.co.galnozo.subView.browser.playList.PlayListView;
import kr.co.galnozo.subView.player.RepeatPlayerView;
import kr.co.galnozo.subView.settings.SettingsView;
import kr.co.galnozo.utils.Utils;

public class MainActivity extends BaseActivity {
	/**
	 * Request code checked in onActivityResult; only a RESULT_OK answer for it restarts this
	 * activity.
	 */
	public static final int ACTIVITY_REQUEST_CD_SUPPORT = 99;
	/**
	 * Window in milliseconds within which a second back press exits; see onKeyUp.
	 */
	private static final int CLOSE_WAIT_TIME = 3000;
	/**
	 * Static so other classes can reach the player; create assigns it together with client.
	 */
	public static RepeatPlayerClient player;
	private AudioManager audioManager;
	public ViewPager viewPager;
	private Adapter adapter;
	public RepeatPlayerView repeatPlayerView;
	public PlayListView playListView;
	public FileListView fileListView;
	public SettingsView settingsView;
	public View tabPlayer;
	public View tabFileList;
	public View tabPlayList;
	public View tabSettings;
	public View imgPlayer;
	public View imgFileList;
	public View imgPlayList;
	public View imgSettings;
	/**
	 * Time of the last back press that showed the exit hint; zero at start, so the first press
	 * always shows it.
	 */
	private long prevBtnCancelPushTime;

	/**
	 * Pages in pager order: 0 player, 1 playlist, 2 file list, 3 settings; adapter count, tags and
	 * tab indices all follow this order.
	 */
	private List<BaseView> listView = new ArrayList<>();
	private NativeAdDialog nativeAdDialog;
	/**
	 * Starts true, so pages show the purchased state unless the billing query later finds no
	 * purchases.
	 */
	private boolean isPurchased = true;
	private BillingClient billingClient;
	private ProgressBar spinner;
	private PermissionRequester permissionRequester = new PermissionRequester(this);
	/** This activity's client; player is replaced when another MainActivity is created. */
	private RepeatPlayerClient client;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 다시 실행됬을 떄 호출
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in create, and disconnects this activity's own client
		// rather than the static player.
		unregisterReceiver(mRepeatPlayerReceiver);
		client.disconnect();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Create Component. 처음 생성할 때만 호출 된다.
	 */
	private void create() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		player = client = new RepeatPlayerClient();
		// Pages are built inside this callback, so they exist only once the client reports its
		// connection.
		player.connect(new DefaultEventListener<Void>() {
			@Override
			public void onEvent(Void event) {
				player.refreshAudioList();
				if (!player.isPrepared()) {
					player.prepare();
				}

				repeatPlayerView = new RepeatPlayerView(MainActivity.this);
				playListView = new PlayListView(MainActivity.this);
				fileListView = new FileListView(MainActivity.this);
				settingsView = new SettingsView(MainActivity.this);

				listView.add(repeatPlayerView);
				listView.add(playListView);
				listView.add(fileListView);
				listView.add(settingsView);

				// Keeps all four pages alive off screen so none is torn down and rebuilt while
				// swiping.
				viewPager.setOffscreenPageLimit(listView.size());
				viewPager.setAdapter(adapter);
				// select does nothing until instantiateItem has stored the container.
				adapter.select(0);
				setCurrentPlayingList();

				// A grant lists the file page again; a permanent denial shows its message.
				permissionRequester.getStoragePermission(granted -> {
					if (granted) fileListView.refreshList();
				});

				// Opening the app on an audio URI resolves it to a file path, records it as the
				// recent item and restarts playback from it; any failure is only printed.
				Uri url = getIntent().getData();
				if (url != null) {
					try {
						Map<String, String> info = Utils.getAudioInfo(MainActivity.this, url);
						File file = new File(info.get("path"));
						Log.i(RepeatPlayerApplication.packageName, "####################### url : " + file.getAbsolutePath());
						Item item = new Item();
						item.setFile(file, file);
						DataManager.setRecentPlayItem(item);
						player.refreshAudioList();
						player.stop();
						player.playOrPause();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		tabPlayer = findViewById(R.id.tab_player);
		tabFileList = findViewById(R.id.tab_fileList);
		tabPlayList = findViewById(R.id.tab_playList);
		tabSettings = findViewById(R.id.tab_settings);

		imgPlayer = findViewById(R.id.img_player);
		imgFileList = findViewById(R.id.img_fileList);
		imgPlayList = findViewById(R.id.img_playList);
		imgSettings = findViewById(R.id.img_settings);
		// Both playing markers start hidden; setCurrentPlayingList shows one once a current item
		// exists.
		findViewById(R.id.view_fileListPlaying).setVisibility(View.GONE);
		findViewById(R.id.view_playListPlaying).setVisibility(View.GONE);

		// The adapter is created here but attached to the pager only in the connect callback,
		// after listView is filled.
		adapter = new Adapter();
		viewPager = findViewById(R.id.viewPager);
		viewPager.setPageMargin(Utils.getPixelFromDp(this, 2));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position follows listView order, so 1 highlights the playlist tab and 2 the file
				// list tab.
				adapter.select(position);
				disableTabs();
				switch (position) {
					case 0:
						disableTabs();
						imgPlayer.setActivated(true);
						tabPlayer.setActivated(true);
						break;
					case 1:
						disableTabs();
						imgPlayList.setActivated(true);
						tabPlayList.setActivated(true);
						break;
					case 2:
						disableTabs();
						imgFileList.setActivated(true);
						tabFileList.setActivated(true);
						break;
					case 3:
						disableTabs();
						imgSettings.setActivated(true);
						tabSettings.setActivated(true);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tabPlayer.setOnClickListener(view -> viewPager.setCurrentItem(0));
		tabPlayList.setOnClickListener(view -> viewPager.setCurrentItem(1));
		tabFileList.setOnClickListener(view -> viewPager.setCurrentItem(2));
		tabSettings.setOnClickListener(view -> viewPager.setCurrentItem(3));

		disableTabs();
		imgPlayer.setActivated(true);
		tabPlayer.setActivated(true);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_REPEAT_PLAYER);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Unregistered in onDestroy.
		registerReceiver(mRepeatPlayerReceiver, intentFilter);

		NoticeDialog.check(this);

		spinner = findViewById(R.id.progressBar1);
		spinner.setVisibility(View.GONE);

		// Purchase updates are ignored; only the owned-item query below sets the ad state.
		billingClient = BillingClient.newBuilder(this)
				.setListener((billingResult, list) -> {
				})
				.enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP)
							.build();
					billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
							// The state change and page updates touch views, so they are posted to
							// the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// No in-app purchase switches pages to the unpurchased state
									// and creates the ad dialog used by the back key, whose click
									// finishes the activity. A failed setup never reaches here, so
									// isPurchased stays true.
									if (purchases.size() == 0) {
										isPurchased = false;
										nativeAdDialog = new NativeAdDialog(MainActivity.this);
										nativeAdDialog.setOnClickListener(mView -> finish());
									}
									// Pages not yet instantiated are skipped; they get the state
									// in instantiateItem.
									adapter.update();
								}
							});
						}
					});
				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(DataManager.getTheme());
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		create();
	}

	private BroadcastReceiver mRepeatPlayerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.ACTION_REPEAT_PLAYER)) {
				// sub action 1: the playing item changed
				if (intent.getIntExtra("subAction", -1) == Constants.SUB_ACTION_PREPARED) {
					setCurrentPlayingList();
				}
			}
		}
	};

	/**
	 * Clears the activated state of all four icons and tabs; callers then activate one pair.
	 */
	private void disableTabs() {
		imgPlayer.setActivated(false);
		imgFileList.setActivated(false);
		imgPlayList.setActivated(false);
		imgSettings.setActivated(false);

		tabPlayer.setActivated(false);
		tabFileList.setActivated(false);
		tabPlayList.setActivated(false);
		tabSettings.setActivated(false);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back on another page jumps to the player page. On the player page while playing,
			// default handling runs. While not playing and with no ad dialog, the first press
			// shows a hint and a second within 3000 ms stops the player and exits: presses at
			// 10000 and 12500 ms exit, at 10000 and 13500 ms show the hint again. With an ad
			// dialog, back toggles the dialog instead.
			case KeyEvent.KEYCODE_BACK:
				if (viewPager.getCurrentItem() != 0) {
					// The click listener sets pager item 0, which in turn updates the tab
					// highlight.
					tabPlayer.callOnClick();
					return false;
				} else if (!player.isPlaying()) {
					if (nativeAdDialog == null) {
						long currentTime = System.currentTimeMillis();
						if (currentTime - prevBtnCancelPushTime > CLOSE_WAIT_TIME) {
							prevBtnCancelPushTime = currentTime;
							Toast.makeText(this, R.string.msg_push_one_more_time, Toast.LENGTH_SHORT).show();
							return false;
						} else {
							player.stop(false);
							return super.onKeyUp(keyCode, event);
						}
					} else {
						if (nativeAdDialog.isShowing()) {
							nativeAdDialog.dismiss();
						} else {
							nativeAdDialog.show();
						}
						return true;
					}
				} else {
					return super.onKeyUp(keyCode, event);
				}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Puts the playing marker on the playlist tab for a PlayItem and on the file list tab
	 * otherwise; with no current item both markers keep their state.
	 */
	private void setCurrentPlayingList() {
		Item item = player.getCurrentItem();
		if (item != null) {
			if (item instanceof PlayItem) {
				findViewById(R.id.view_fileListPlaying).setVisibility(View.GONE);
				findViewById(R.id.view_playListPlaying).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.view_fileListPlaying).setVisibility(View.VISIBLE);
				findViewById(R.id.view_playListPlaying).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets the storage request made in create receive its grant or denial.
		permissionRequester.onResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Support screen returning OK relaunches a fresh MainActivity and closes this one; any
		// other result is ignored.
		if (requestCode == ACTIVITY_REQUEST_CD_SUPPORT) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each page in listView must implement this, since the adapter casts pages to it for purchase
	 * updates and selection.
	 */
	public interface ViewPage {
		void update(boolean isPurchased);

		void selected();
	}

	/**
	 * Serves listView entries as pages, tagging each with a name built from its index so select
	 * and update can find it again in the pager.
	 */
	class Adapter extends PagerAdapter {
		private ViewGroup container;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Remembered for the tag lookups; select and update return early until the first page
			// is instantiated.
			this.container = container;

			View v = listView.get(position);
			v.setTag(getTagName(position));
			container.addView(v);
			// A purchase answer that came before the page existed reaches it here.
			((ViewPage) v).update(isPurchased);

			return v;
		}

		private String getTagName(int position) {
			// The simple class name is Adapter, so the file list page at index 2 is tagged
			// Adapter$2.
			return getClass().getSimpleName() + "$" + position;
		}

		@Override
		public int getCount() {
			return listView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are their own keys, as instantiateItem returns the view itself.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public void select(int position) {
			if (container == null) {
				return;
			}
			// Finds the page by its index tag and tells it that it is now shown.
			ViewPage viewPage = container.findViewWithTag(getTagName(position));
			viewPage.selected();
		}

		public void update() {
			if (container == null) {
				return;
			}
			for (int i = 0; i < listView.size(); i++) {
				ViewPage viewPage = container.findViewWithTag(getTagName(i));
				if (viewPage != null) {
					viewPage.update(isPurchased);
				}
			}
		}
	}
}
