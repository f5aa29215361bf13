package com.norvatia.bbxbase;

public interface BBXDataDelegate {
	public void BBXDataAddVideo(BBXVideo video);
	public void BBXDataRemoveVideo(BBXVideo video);
}
