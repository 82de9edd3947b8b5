/*
 * Plain mutable bean that carries a domain's id, description, read-only flag and culture names to
 * callers of the domain configuration listing.
 */
package com.g1.component.datasight.openparser.domain;

import java.util.Collection;

/**
 * What callers are told about a domain: its id, description, read-only flag and cultures.
 */
public class DomainDescriptor {
	private String id;

	private String description;

	/**
	 * This is a primitive, so a descriptor whose flag is never set reads as not read-only.
	 */
	private boolean readOnly;

	private Collection<String> cultures;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Collection<String> getCultures() {
		return cultures;
	}

	/**
	 * Keeps the given collection itself, not a copy.
	 */
	public void setCultures(Collection<String> cultures) {
		this.cultures = cultures;
	}
}
