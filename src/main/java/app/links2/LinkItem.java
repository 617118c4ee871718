/*
 * Saved link with a name and a URL. Its description, category and sub-category start null and are
 * filled in through setters; LinkAdapter hides the matching views while they stay null. The
 * creation time, in epoch milliseconds, is fixed at construction and has no setter, so the
 * adapters can pass it on as the link's id. Being Serializable lets lists of links travel as
 * intent extras.
 */
package app.links2;

import java.io.Serializable;

public class LinkItem implements Serializable {

	private String name;
	private String description;
	private String url;
	private long createdAt;
	private String category;
	private String subCategory;
	
	public LinkItem(String name, String url) {
		this.name = name;
		this.url = url;
		description = null;
		category = null;
		subCategory = null;
		createdAt = System.currentTimeMillis();
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getName() {
		return name;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public String getUrl() {
		return url;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
