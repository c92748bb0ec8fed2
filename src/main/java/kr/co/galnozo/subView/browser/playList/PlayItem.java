package kr.co.galnozo.subView.browser.playList;

import java.io.File;

import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.dto.BaseDTO;
import kr.co.galnozo.subView.browser.Item;

public class PlayItem extends Item {
	private BaseDTO dto;
	private boolean isCheckBoxNeeded = false;
	private boolean isPlaying = false;

	public void setDTO(BaseDTO dto) {
		this.dto = dto;
		if(dto instanceof AudioDTO) {
			AudioDTO audioDTO = (AudioDTO) dto;
			// Only audio entries get a file; a category keeps whatever file Item already holds.
			setFile(new File(audioDTO.getPath()), new File(audioDTO.getPath()));
		}
	}

	public String getName() {
		return dto.getName();
	}

	public boolean isAudio() {
		return dto instanceof AudioDTO;
	}

	public BaseDTO getDTO() { return dto; }

	public int getId() {
		return dto.getId();
	}

	public int getCategoryId() {
		if(dto instanceof AudioDTO)
			return ((AudioDTO)dto).getCategoryId();

		// A category has no parent, so its own id serves as its category id.
		return getId();
	}

	public AudioDTO getAudio() {
		return (AudioDTO) dto;
	}

	@Override
	public boolean isCheckBoxNeeded() {
		return isCheckBoxNeeded;
	}

	public void setCheckBoxNeeded() {
		isCheckBoxNeeded = true;
	}

	@Override
	public boolean equals(Object obj) {
		if(!( obj instanceof PlayItem ))
			return false;

		PlayItem item = (PlayItem) obj;

		// Two items are equal when they are of one kind, audio or category, and both the category
		// id and the id match. For a category, both values are its own id, so check marks and
		// playing state follow these ids and not the object.
		return isAudio() == item.isAudio()
				&& getCategoryId() == item.getCategoryId()
				&& getId() == item.getId();
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}
}
