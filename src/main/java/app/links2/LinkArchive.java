/*
 * Archived URL stamped with its creation time in epoch milliseconds, which ArchiveAdapter passes
 * on as the archive's id.
 */
package app.links2;

import java.io.Serializable;

public class LinkArchive implements Serializable {

	private long createdAt;
	private String url;

	public LinkArchive(String url) {
		this.createdAt = System.currentTimeMillis();
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public long getCreatedAt() {
		return createdAt;
	}

}
