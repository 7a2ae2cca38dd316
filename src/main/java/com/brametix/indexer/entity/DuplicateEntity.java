package com.brametix.indexer.entity;

import java.util.ArrayList;
import java.util.List;

import com.brametix.entity.MovieFileEntity;

/**
 * One group of files suspected to be duplicates of each other, as the duplicate searches post it
 * (TOPIC_BRAMETIX/CHANGED_DUPLICATED_FILE). Groups are numbered by seq from 1 and sort by it.
 */
public class DuplicateEntity implements Comparable<DuplicateEntity> {

	private int seq;
	/** What the group shares, e.g. "ABC-123 A" for a part number; may stay empty. */
	private String gubun = "";
	private final List<MovieFileEntity> duplicatedList = new ArrayList<>();

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getGubun() {
		return gubun;
	}

	public void setGubun(String gubun) {
		this.gubun = gubun == null ? "" : gubun;
	}

	/** The files of the group, in the order they were added. */
	public List<MovieFileEntity> getDuplicatedList() {
		return duplicatedList;
	}

	public void add(MovieFileEntity entity) {
		duplicatedList.add(entity);
	}

	public void addAll(List<MovieFileEntity> list) {
		duplicatedList.addAll(list);
	}

	@Override
	public int compareTo(DuplicateEntity o) {
		return Integer.compare(seq, o.seq);
	}

	@Override
	public String toString() {
		return "DuplicateEntity[" + seq + " " + gubun + ": " + duplicatedList.size() + " files]";
	}
}
