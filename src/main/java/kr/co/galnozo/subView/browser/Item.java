package kr.co.galnozo.subView.browser;

import android.media.MediaMetadataRetriever;

import java.io.File;

import kr.co.galnozo.common.DefaultEventListener;

/**
 * One entry of the browser, the player's list and the play lists: a real file and the path shown
 * for it, e.g. /STORAGE/Music/a.mp3.
 */
public class Item {
	private File file;
	private File fakeFile;
	private int playPosition = 0;
	private boolean isChecked = false;

	public void setFile(File file, File fakeFile) {
		this.file = file;
		this.fakeFile = fakeFile;
	}

	/**
	 * The real file; null for the virtual root.
	 */
	public File getFile() {
		return file;
	}

	public File getFakeFile() {
		return fakeFile;
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	/**
	 * A file row has a check box, a folder row has none.
	 */
	public boolean isCheckBoxNeeded() {
		return file != null && file.isFile();
	}

	/**
	 * Reads the duration in ms off the UI thread and hands it to the listener from there; 0 when
	 * it can't be read.
	 */
	public void getDuration(final DefaultEventListener<Integer> listener) {
		final String path = file.getAbsolutePath();
		new Thread() {
			@Override
			public void run() {
				int duration = 0;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(path);
					duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				} catch (Exception e) {
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
					}
				}
				listener.onEvent(duration);
			}
		}.start();
	}

	/**
	 * The same entry: equal real files, or, where a real file is null, equal fake files.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Item)) return false;

		Item item = (Item) obj;
		if (file != null || item.file != null) {
			return file != null && file.equals(item.file);
		}
		return fakeFile != null && fakeFile.equals(item.fakeFile);
	}

	@Override
	public int hashCode() {
		if (file != null) return file.hashCode();
		return fakeFile != null ? fakeFile.hashCode() : 0;
	}
}
