package com.brametix.indexer.entity;

import com.brametix.entity.IndexEntity;
import com.brametix.indexer.type.AMLireExtractor;

/**
 * A hit of the image index (LireService): an indexed file's thumbnail with its similarity to the
 * searched image, and the descriptor that measured it. The parts resolve the library file by its
 * path.
 */
public class LireEntity extends IndexEntity {

	private static final long serialVersionUID = 1L;

	private AMLireExtractor extractor;

	public LireEntity(String filePath, String docId, String mediaType) {
		setFilePath(filePath);
		setDocId(docId);
		setMediaType(mediaType);
	}

	/** The descriptor the score was measured with; null for a plain index entry. */
	public AMLireExtractor getExtractor() {
		return extractor;
	}

	public void setExtractor(AMLireExtractor extractor) {
		this.extractor = extractor;
	}
}
