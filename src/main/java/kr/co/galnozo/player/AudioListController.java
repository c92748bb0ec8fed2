package kr.co.galnozo.player;

import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.subView.browser.Item;

/**
 * 현재 플레이중인 오디오 리스트 를 관리 하는 클래스
 *
 */
public class AudioListController {

	public static int PLAY_MODE_REPEAT_ALL = 0;
	public static int PLAY_MODE_REPEAT_ONE = 1;
	public static int PLAY_MODE_NORM_ALL = 2;
	public static int PLAY_MODE_NORM_ONE = 3;
	public static int PLAY_MODE_RANDOM = 4;
	public static int PLAY_MODE_SHUFFLE = 5;
	
	
    /** 현재 재생 중인 리스트 */
    private List<Item> mAudioList = new ArrayList<Item>();

    /** 현재 오디오 리스트 중 플레이 포지션 */
    private int mPosition = -1;

	/** 플레이 모드 */
	private int mPlayModeIdx;

    /**
     * 플레이 리스트를 새로 고침 한다.
     * @param item
     */
    public void refresh(Item item) {
        // 플레이 포지션 초기화
        mPosition = -1;

        // 오디어 리스트 생성
        // TODO 플레이 모드에 따라 리스트를 생성 한다.

        mAudioList = DataManager.getRecentPlayList();
        // With no list the position stays -1, so getAudioItem returns null.
        if(mAudioList == null)
            return;

        // 플레이 아이템을 찾아 리스트 상의 같은 위치에 다시 넣고 그 위치를 포지션으로 설정 함
        for(int i=0;i<mAudioList.size();i++) {
            // Only the first equal entry is used. It is replaced at the same index by the passed
            // instance, so the list holds that object rather than its equal copy.
            if(mAudioList.get(i).equals(item)) {
                mAudioList.remove(i);
                mAudioList.add(i, item);
                // 포지션값 설정
                mPosition = i;
                break;
            }
        }
    }


    /**
     * 현재 플레이 아이템을 리턴 한다.
     *
     * @return
     */
	public Item getAudioItem() {
		if(mPosition==-1)
            return null;

		// Guards a position past the end. With size 3, position 3 returns null.
		if(mAudioList.size() <  mPosition + 1)
			return null;

		return mAudioList.get(mPosition);
	}

	public void setNextAudio() {
		if (mAudioList == null)
			return;
        // 전 아이템의 재생 위치를 0 으로 초기화
		if (mPosition >= 0 && mPosition < mAudioList.size()) {
			mAudioList.get(mPosition).setPlayPosition(0);
		}

		// Next wraps from the last index back to 0. An empty list resets the position to -1.
		if (mAudioList.size() == 0)
			mPosition = -1;

		else if (mPosition >= mAudioList.size() - 1)
			mPosition = 0;

		else
			mPosition++;
	}

    public void setPrevAudio() {
        if (mPosition >= 0 && mPosition < mAudioList.size()) {
            mAudioList.get(mPosition).setPlayPosition(0);
        }

        // Previous wraps from the first index to the last. On an empty list this gives -1.
        if (mPosition <= 0)
            mPosition = mAudioList.size() - 1;
        else
            mPosition--;
    }

	public int getAudioListSize() {
		return mAudioList.size();
	}

	public int getCurrentPosition() {
		return mPosition;
	}

}
