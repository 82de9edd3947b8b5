/*
 * A plain mutable bean holding two integer cache sizes and a compressed-stream flag for sorting.
 * Its constructor takes no arguments, the sizes start at zero and the flag starts false until a
 * setter changes them. Setters store values as given.
 */
package com.g1.component.datasight.matcher.xml;

public class SortConfiguration {
	
	private int internalCacheSize = 0;
	private int externalCacheSize = 0;
	private boolean useCompressedStream = false;
	
	public SortConfiguration() {
		
	}
	
	/* internal cache size. */
	public int getInternalCacheSize() {
		return internalCacheSize;
	}

	public void setInternalCacheSize(int internalCacheSize) {
		this.internalCacheSize = internalCacheSize;
	}
	
	/* external cache size. */
	public int getExternalCacheSize() {
		return externalCacheSize;
	}

	public void setExternalCacheSize(int externalCacheSize) {
		this.externalCacheSize = externalCacheSize;
	}	
	
	/* compressed stream. */
	public boolean isUseCompressedStream() {
		return useCompressedStream;
	}

	public void setUseCompressedStream(boolean useCompressedStream) {
		this.useCompressedStream = useCompressedStream;
	}

}
