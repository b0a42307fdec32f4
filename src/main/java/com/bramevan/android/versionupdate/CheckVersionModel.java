package com.bramevan.android.versionupdate;

/**
 * The update server's answer: code ("100" when an update exists; null until an answer fills it),
 * description, download url, size and version.
 */
public class CheckVersionModel {
	/**
	 * Every field is text as the server sent it, and stays null until set.
	 */
	private String code;
	private String desc;
	private String downloadUrl;
	private String size;
	private String sizeStr;
	private String version;

	/**
	 * Compare as "100".equals(getCode()), since code may be null.
	 */
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getSizeStr() { return sizeStr; }
	public void setSizeStr(String sizeStr) { this.sizeStr = sizeStr; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
}
