-- AMDB tables of the indexer: the timeline frames of the media files and the image index for
-- similar-image search. Run once a database folder on first use; every statement is repeatable.

-- Timeline frames. mediaId is the media file's docId; timelineType is "Auto" for frames taken
-- every N seconds, "User" for frames the user added in the player; thumbTime in seconds.
CREATE TABLE IF NOT EXISTS timeline (
	mediaId VARCHAR NOT NULL,
	timelineType VARCHAR DEFAULT 'Auto' NOT NULL,
	thumbTime BIGINT NOT NULL,
	mediaType VARCHAR DEFAULT '' NOT NULL,
	thumbImage BLOB,
	regDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
	PRIMARY KEY (mediaId, timelineType, thumbTime)
);
CREATE INDEX IF NOT EXISTS timeline_user ON timeline(timelineType, mediaType);

-- Image index: the descriptors of each library file's thumbnail (movie_file.thumb). imageCrc is
-- the CRC32 of the thumbnail the descriptors were taken from; cedd and fcth hold the quantised
-- bins, one byte a bin.
CREATE TABLE IF NOT EXISTS image_index (
	filePath VARCHAR NOT NULL PRIMARY KEY,
	docId VARCHAR DEFAULT '' NOT NULL,
	mediaType VARCHAR DEFAULT '' NOT NULL,
	imageCrc BIGINT DEFAULT 0 NOT NULL,
	cedd VARBINARY(144) NOT NULL,
	fcth VARBINARY(192) NOT NULL,
	indexDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);
CREATE INDEX IF NOT EXISTS image_index_doc ON image_index(docId);
CREATE INDEX IF NOT EXISTS image_index_type ON image_index(mediaType);
