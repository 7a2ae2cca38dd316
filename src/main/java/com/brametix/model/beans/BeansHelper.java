package com.brametix.model.beans;

import java.util.function.Consumer;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;

/**
 * Copies title and actor information between records: a found title onto a media file, an
 * indexed copy of a file onto a newly read file, and fetched actor details onto a stored actor.
 */
public class BeansHelper {

	private BeansHelper(){
	}

	/**
	 * Puts the information of a title (from the catalogue or a web search) on a media file.
	 * Only values the title has are copied. With {@code overwrite} they replace the file's values
	 * (the user picked this title by hand); without it they only fill the file's empty fields. The
	 * media type only ever fills an empty one.
	 */
	public static void setMovieInfo(MovieFileEntity file, MovieEntity movie, boolean overwrite){
		copy(movie.getPartNo(), file.getPartNo(), overwrite, file::setPartNo);
		copy(movie.getTitle(), file.getTitle(), overwrite, file::setTitle);
		copy(movie.getEntName(), file.getEntName(), overwrite, file::setEntName);
		copy(movie.getCategory(), file.getCategory(), overwrite, file::setCategory);
		copy(movie.getMaker(), file.getMaker(), overwrite, file::setMaker);
		copy(movie.getLabel(), file.getLabel(), overwrite, file::setLabel);
		copy(movie.getDirector(), file.getDirector(), overwrite, file::setDirector);
		copy(movie.getMediaType(), file.getMediaType(), false, file::setMediaType);
		copy(movie.getMediaGroup(), file.getMediaGroup(), overwrite, file::setMediaGroup);
		copy(movie.getRegion(), file.getRegion(), overwrite, file::setRegion);
		copy(movie.getReleasedDate(), file.getReleasedDate(), overwrite, file::setReleasedDate);
		copy(movie.getDesc(), file.getDesc(), overwrite, file::setDesc);
		copy(movie.getRefUrl(), file.getRefUrl(), overwrite, file::setRefUrl);
		copy(movie.getCoverUrl(), file.getCoverUrl(), overwrite, file::setCoverUrl);
		if(movie.getCover() != null && (overwrite || file.getCover() == null)){
			file.setCover(movie.getCover());
		}
	}

	/**
	 * Puts the title information of an indexed copy of a file ({@code src}) on a file just read
	 * from disk ({@code target}). The index holds what an earlier sync found, so its values
	 * replace the target's; the target's own file data (path, size, id) stay.
	 */
	public static void setMovieFileInfo(MovieFileEntity src, MovieFileEntity target){
		copy(src.getPartNo(), target.getPartNo(), true, target::setPartNo);
		copy(src.getPartGubun(), target.getPartGubun(), true, target::setPartGubun);
		copy(src.getTitle(), target.getTitle(), true, target::setTitle);
		copy(src.getEntName(), target.getEntName(), true, target::setEntName);
		copy(src.getCategory(), target.getCategory(), true, target::setCategory);
		copy(src.getMyTag(), target.getMyTag(), true, target::setMyTag);
		copy(src.getMaker(), target.getMaker(), true, target::setMaker);
		copy(src.getLabel(), target.getLabel(), true, target::setLabel);
		copy(src.getDirector(), target.getDirector(), true, target::setDirector);
		copy(src.getMediaGroup(), target.getMediaGroup(), true, target::setMediaGroup);
		copy(src.getRegion(), target.getRegion(), true, target::setRegion);
		copy(src.getReleasedDate(), target.getReleasedDate(), true, target::setReleasedDate);
		copy(src.getDesc(), target.getDesc(), true, target::setDesc);
		copy(src.getRefUrl(), target.getRefUrl(), true, target::setRefUrl);
		copy(src.getCoverUrl(), target.getCoverUrl(), true, target::setCoverUrl);
		copy(src.getMakerUrl(), target.getMakerUrl(), true, target::setMakerUrl);
		if(src.getCover() != null){
			target.setCover(src.getCover());
		}
	}

	/**
	 * Fills the empty details of a stored actor ({@code target}) from fetched or indexed ones
	 * ({@code src}); values the stored actor has are kept.
	 * @return true if the stored actor changed and needs saving
	 */
	public static boolean updateActorInfo(ActorEntity src, ActorEntity target){
		boolean changed = false;
		changed |= fill(src.getEntNameKor(), target.getEntNameKor(), target::setEntNameKor);
		changed |= fill(src.getEntNameJap(), target.getEntNameJap(), target::setEntNameJap);
		changed |= fill(src.getEntNation(), target.getEntNation(), target::setEntNation);
		changed |= fill(src.getEntGubun(), target.getEntGubun(), target::setEntGubun);
		changed |= fill(src.getBirthDate(), target.getBirthDate(), target::setBirthDate);
		changed |= fill(src.getDebut(), target.getDebut(), target::setDebut);
		changed |= fill(src.getHeight(), target.getHeight(), target::setHeight);
		changed |= fill(src.getBodySize(), target.getBodySize(), target::setBodySize);
		changed |= fill(src.getCupSize(), target.getCupSize(), target::setCupSize);
		changed |= fill(src.getRefUrl(), target.getRefUrl(), target::setRefUrl);
		changed |= fill(src.getEntImageUrl(), target.getEntImageUrl(), target::setEntImageUrl);
		changed |= fill(src.getDesc(), target.getDesc(), target::setDesc);
		if(target.getEntImage() == null && src.getEntImage() != null){
			target.setEntImage(src.getEntImage());
			changed = true;
		}
		return changed;
	}

	/** Sets a non-empty value when overwriting or when the current value is empty. */
	private static void copy(String value, String current, boolean overwrite, Consumer<String> setter){
		if(isEmpty(value)) return;
		if(overwrite || isEmpty(current)){
			setter.accept(value);
		}
	}

	/** Sets a non-empty value into an empty field; true if it did. */
	private static boolean fill(String value, String current, Consumer<String> setter){
		if(isEmpty(value) || !isEmpty(current)) return false;
		setter.accept(value);
		return true;
	}

	private static boolean isEmpty(String s){
		return s == null || s.trim().isEmpty();
	}
}
