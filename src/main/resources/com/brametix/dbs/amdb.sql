-- AMDB: the user's library (files, actors, categories, studios, nation groups, collections).
-- Run on every start; every statement must be repeatable. Columns are named after the entity
-- properties, so given SQL conditions such as "partNo like 'ABC%'" work on them.
-- Name lists (entName, category, myTag, myGroup, tag) are stored as JSON arrays, "[]" when empty.

CREATE TABLE IF NOT EXISTS movie_file (
	filePath VARCHAR NOT NULL PRIMARY KEY,
	dirPath VARCHAR DEFAULT '' NOT NULL,
	fileName VARCHAR DEFAULT '' NOT NULL,
	fileSize BIGINT DEFAULT 0 NOT NULL,
	fileUUID VARCHAR DEFAULT '' NOT NULL,
	docId VARCHAR DEFAULT '' NOT NULL,
	mediaType VARCHAR DEFAULT '' NOT NULL,
	partNo VARCHAR DEFAULT '' NOT NULL,
	title VARCHAR DEFAULT '' NOT NULL,
	entName VARCHAR DEFAULT '[]' NOT NULL,
	category VARCHAR DEFAULT '[]' NOT NULL,
	myTag VARCHAR DEFAULT '[]' NOT NULL,
	maker VARCHAR DEFAULT '' NOT NULL,
	label VARCHAR DEFAULT '' NOT NULL,
	mediaGroup VARCHAR DEFAULT '' NOT NULL,
	region VARCHAR DEFAULT '' NOT NULL,
	releasedDate VARCHAR DEFAULT '' NOT NULL,
	director VARCHAR DEFAULT '' NOT NULL,
	description VARCHAR DEFAULT '' NOT NULL,
	refUrl VARCHAR DEFAULT '' NOT NULL,
	coverUrl VARCHAR DEFAULT '' NOT NULL,
	cover BLOB,
	myRate INT DEFAULT 0 NOT NULL,
	netRate INT DEFAULT 0 NOT NULL,
	thumb BLOB,
	subTitle VARCHAR DEFAULT '' NOT NULL,
	partGubun VARCHAR DEFAULT '' NOT NULL,
	seasonNo INT DEFAULT 0 NOT NULL,
	videoLength INT DEFAULT 0 NOT NULL,
	videoLengthFile BIGINT DEFAULT 0 NOT NULL,
	viewCnt INT DEFAULT 0 NOT NULL,
	viewDate VARCHAR DEFAULT '' NOT NULL,
	regDate VARCHAR DEFAULT '' NOT NULL,
	fileDate VARCHAR DEFAULT '' NOT NULL,
	fileHash VARCHAR DEFAULT '' NOT NULL,
	folderPath VARCHAR DEFAULT '' NOT NULL,
	volumeSN VARCHAR DEFAULT '' NOT NULL,
	makerUrl VARCHAR DEFAULT '' NOT NULL,
	myGroup VARCHAR DEFAULT '[]' NOT NULL,
	metaTitle VARCHAR DEFAULT '' NOT NULL,
	metaComment VARCHAR DEFAULT '' NOT NULL,
	metaEncoder VARCHAR DEFAULT '' NOT NULL,
	metaAudioCodec VARCHAR DEFAULT '' NOT NULL,
	metaVideoCodec VARCHAR DEFAULT '' NOT NULL,
	metaScreenSize VARCHAR DEFAULT '' NOT NULL,
	metaCreationTime VARCHAR DEFAULT '' NOT NULL
);
CREATE INDEX IF NOT EXISTS movie_file_dir ON movie_file(dirPath);
CREATE INDEX IF NOT EXISTS movie_file_part ON movie_file(partNo);
CREATE INDEX IF NOT EXISTS movie_file_type ON movie_file(mediaType);

-- The index: what the library knew about files that left it (moved, renamed, deleted), so a
-- file that comes back gets its information again. Same columns as movie_file.
CREATE TABLE IF NOT EXISTS idx_movie_file AS SELECT * FROM movie_file WITH NO DATA;
CREATE INDEX IF NOT EXISTS idx_movie_file_path ON idx_movie_file(filePath);
CREATE INDEX IF NOT EXISTS idx_movie_file_uuid ON idx_movie_file(fileUUID);
CREATE INDEX IF NOT EXISTS idx_movie_file_part ON idx_movie_file(partNo);

CREATE TABLE IF NOT EXISTS actor (
	entId VARCHAR NOT NULL PRIMARY KEY,
	entName VARCHAR DEFAULT '' NOT NULL,
	entNameKor VARCHAR DEFAULT '' NOT NULL,
	entNameJap VARCHAR DEFAULT '' NOT NULL,
	entType VARCHAR DEFAULT '' NOT NULL,
	entGubun VARCHAR DEFAULT '' NOT NULL,
	entNation VARCHAR DEFAULT '' NOT NULL,
	entImage BLOB,
	birthDate VARCHAR DEFAULT '' NOT NULL,
	debut VARCHAR DEFAULT '' NOT NULL,
	height VARCHAR DEFAULT '' NOT NULL,
	bodySize VARCHAR DEFAULT '' NOT NULL,
	cupSize VARCHAR DEFAULT '' NOT NULL,
	myRate INT DEFAULT 0 NOT NULL,
	tag VARCHAR DEFAULT '[]' NOT NULL,
	description VARCHAR DEFAULT '' NOT NULL,
	refUrl VARCHAR DEFAULT '' NOT NULL,
	entImageUrl VARCHAR DEFAULT '' NOT NULL,
	flag VARCHAR DEFAULT '' NOT NULL
);
CREATE INDEX IF NOT EXISTS actor_name ON actor(entName);

-- Actors removed from the library, kept for restoring them (same columns as actor).
CREATE TABLE IF NOT EXISTS idx_actor AS SELECT * FROM actor WITH NO DATA;
CREATE INDEX IF NOT EXISTS idx_actor_id ON idx_actor(entId);
CREATE INDEX IF NOT EXISTS idx_actor_name ON idx_actor(entName);

CREATE TABLE IF NOT EXISTS category (
	categoryType VARCHAR DEFAULT '' NOT NULL,
	categoryName VARCHAR DEFAULT '' NOT NULL,
	myTagType BOOLEAN DEFAULT FALSE NOT NULL,
	categoryNameKor VARCHAR DEFAULT '' NOT NULL,
	categoryNameJap VARCHAR DEFAULT '' NOT NULL,
	categoryGroup VARCHAR DEFAULT '' NOT NULL,
	catePic BLOB,
	description VARCHAR DEFAULT '' NOT NULL,
	myRate INT DEFAULT 0 NOT NULL,
	flag VARCHAR DEFAULT '' NOT NULL,
	sortNo INT DEFAULT 0 NOT NULL,
	PRIMARY KEY (categoryType, categoryName, myTagType)
);

-- Categories removed from the library, kept for restoring them (same columns as category).
CREATE TABLE IF NOT EXISTS idx_category AS SELECT * FROM category WITH NO DATA;
CREATE INDEX IF NOT EXISTS idx_category_name ON idx_category(categoryType, categoryName);

CREATE TABLE IF NOT EXISTS studio (
	studioName VARCHAR NOT NULL PRIMARY KEY,
	mediaType VARCHAR DEFAULT '' NOT NULL,
	mediaGroup VARCHAR DEFAULT '' NOT NULL,
	myRate INT DEFAULT 0 NOT NULL
);

CREATE TABLE IF NOT EXISTS nation_group (
	mediaType VARCHAR DEFAULT '' NOT NULL,
	nationName VARCHAR DEFAULT '' NOT NULL,
	nationGroup VARCHAR DEFAULT '' NOT NULL,
	sortNo INT DEFAULT 0 NOT NULL,
	icon VARCHAR DEFAULT '' NOT NULL,
	description VARCHAR DEFAULT '' NOT NULL,
	PRIMARY KEY (mediaType, nationName)
);

CREATE TABLE IF NOT EXISTS my_group (
	groupId INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
	groupName VARCHAR DEFAULT '' NOT NULL,
	mediaType VARCHAR DEFAULT '' NOT NULL
);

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
