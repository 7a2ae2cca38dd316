/*
 * Brings a MovieFileEntity in line with its file during loading: attaching or clearing a file
 * identifier, deriving the subtitle state and filling video metadata through JavaCV. Each static
 * method raises the entity's updatable flag only when it changed something, so the caller decides
 * whether to write the row back.
 */
package com.brametix.movie.helper.internal;

import com.brametix.entity.MovieFileEntity;
import com.brametix.thirdparty.core.VideoInfoEntity;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.logger.Log;
import com.brametix.model.persist.FileIDHelper;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.SubTitleType;
import com.brametix.movie.helper.SubTitleHelper;
import com.brametix.util.Utils;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieFileLoadRuler {
    private static final Logger logger = LoggerFactory.getLogger(MovieFileLoadRuler.class);


    /**
     * BRAMETIX 시스템 파일 체계 적용 작업
     * - 파일고유식별자 제공
     *    - 네트워크 환경에서는 미적용 (기존 식별자 제거)
     * @param myFile
     * @param file
     * @param isNetworkDrive
     */
    public static void checkNewFileSystem(MovieFileEntity myFile, File file, boolean isNetworkDrive) {
        //1. 네트워크 드라이브가 아닌경우 FileID가 없으면 새로 생성, 성공하면 DB 업데이트 유도 true
        if (isNetworkDrive) {
            // On a network drive a stored identifier is cleared; the flag is raised only then, so
            // entities that had no identifier stay untouched.
            if (!Utils.isEmpty(myFile.getFileUUID())) {
                myFile.setFileUUID("");
                myFile.setUpdatable(true);
            }
        } else {
            if (Utils.isEmpty(myFile.getFileUUID())) {
                // An identifier already on the file is reused; a new one is created only when none
                // can be read.
                String fileUUID = FileIDHelper.getId(file);
                if (Utils.isEmpty(fileUUID)) {
                    if (!file.canWrite())
                        file.setWritable(true);
                    fileUUID = FileIDHelper.setId(file);
                }
                // If both reading and creating fail, the entity stays unflagged with an empty
                // identifier, so the next load tries again.
                if (Utils.isNotEmpty(fileUUID)) {
                    myFile.setFileUUID(fileUUID);
                    myFile.setUpdatable(true);
                    logger.debug("BRAMETIX 파일 관리 체계 적용 : " + myFile.getFilePath());
                } else {
                    logger.error("BRAMETIX 파일 관리 체계 적용 불가 (NTFS 또는, POSIX등 최신 시스템이어야 함): " + myFile.getFilePath());
                }
            }
        }
    }

    /**
     * 자막여부 체크 및 자막 파일 검색
     * @param mediaType
     * @param fileSubtitleList
     * @param myFile
     */
    public static void verifySubTitle(MediaType mediaType, List<String> fileSubtitleList, MovieFileEntity myFile) {
        // Kept for comparison; a null previous value never equals the new one, so a first check
        // always flags the entity.
        String beforeSubTitle = myFile.getSubTitle();
        if (fileSubtitleList.contains(myFile.getFileName())) {
            myFile.setSubTitle(SubTitleType.Has.name());
        }else {

            //자막음성파일
            if (mediaType == MediaType.Adult) {
                // Only Adult media look up a subtitle source by part number, giving CanSync; every
                // other case without a listed name ends as None.
                if (SubTitleHelper.getInstance().hasSubFile(myFile.getPartNo())) {
                    myFile.setSubTitle(SubTitleType.CanSync.name());
                }else {
                    myFile.setSubTitle(SubTitleType.None.name());
                }
            }else {
                myFile.setSubTitle(SubTitleType.None.name());
            }
        }

        // For example, "None" becoming "Has" raises the flag, while "None" staying "None" does
        // not.
        if (!myFile.getSubTitle().equals(beforeSubTitle))
            myFile.setUpdatable(true);
    }

    /**
     * ffmpeg 사용하여 영상 메타데이터 업데이트
     * @param myFile
     */
    public static void updateVideoMetaInfo(MovieFileEntity myFile) {
        // Entities carrying this marker comment skip probing entirely; any other comment, an empty
        // screen size or a zero length sends the file to extraction.
        if ("7.7.40".equals(myFile.getMetaComment()))
            return;

        try {
            if (Utils.isEmpty(myFile.getMetaScreenSize()) ||
                    myFile.getVideoLengthFile() == 0           ||
                    !"7.7.40".equals(myFile.getMetaComment())) {

                VideoInfoEntity videoInfo = JavaCVService.getInstance().getVideoInfo(myFile.getFilePath());
                boolean result = JavaCVService.settingVideoInfo(myFile, videoInfo);
                // On false the entity stays unflagged, so a later load retries.
                if (result) {
                    Log.sendInfo("Metadata extraction : " + myFile.getFilePath());
                    myFile.setUpdatable(true);
                } else {
                    Log.sendError("Metadata extraction failed : " + myFile.getFilePath());
                }
            }
        }catch(Exception ex) {
            // Errors are only logged, so one unreadable file does not stop the caller.
            logger.error("Metadata extraction failed : " + myFile.getFilePath(), ex);
        }
    }
}
