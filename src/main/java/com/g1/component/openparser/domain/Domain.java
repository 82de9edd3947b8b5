package com.g1.component.openparser.domain;

import com.pb.spectrum.api.persistence.Id;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An open parser domain: an id, a description, a read-only flag and one grammar per culture.
 * User domains are stored under their id.
 */
public class Domain {
	@Id
	private String id;

	private String description;

	private boolean readOnly;

	private final Map<String, String> grammars = new LinkedHashMap<String, String>();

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

	/** The grammar text by culture, in the order they were added. */
	public Map<String, String> getGrammars() {
		return grammars;
	}
}
