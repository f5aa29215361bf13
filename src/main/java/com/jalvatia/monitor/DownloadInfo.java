/*
 * Holds one config-table row as filled by DownloadDatabase.query(): the URL, name, path, size,
 * status and last network type, each with a getter and a setter. Two setter names differ from
 * their getters: setFilename pairs with getFileName and setDownloadStatus pairs with getStatus.
 */
package com.jalvatia.monitor;

public class DownloadInfo {
	private String downloadUrl;
	private String fileName;
	private int fileSize;
	private String filePath;
	private int status;
	private int lastNetType;
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public int getFileSize() {
		return fileSize;
	}
	public int getLastNetType() {
		return lastNetType;
	}
	public int getStatus() {
		return status;
	}
	public void setDownloadStatus(int status) {
		this.status = status;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public void setFilename(String filename) {
		this.fileName = filename;
	}
	public void setLastNetType(int lastNetType) {
		this.lastNetType = lastNetType;
	}
	
}
