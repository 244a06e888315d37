/*
 * Room data-access interface for ChapterTable rows, mapped to ChapterViewModel. A chapter is
 * addressed either by its chapterId or by the downloadID of its download, so download progress and
 * status are written back by that id. Existence checks return counts. Course links are resolved
 * through MappedDataTable, both to list a course's chapters and to find chapters with no mapping
 * at all.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelnerel.elearning.model.ChapterViewModel;

import java.util.List;

@Dao
public interface ChapterDao {
    /**
     * Returns one row, or null when no chapter carries this download id.
     */
    @Query("Select * from ChapterTable where downloadID=:downloadID")
    ChapterViewModel getChapterByDownloadId(long downloadID);

    /**
     * A non-zero count means this exact chapter version is already stored.
     */
    @Query("SELECT COUNT(*) from ChapterTable where chapterId = :lessonDocumentID AND version = :version")
    long countByChapterIdAndVersion(String lessonDocumentID, String version);

    @Query("SELECT COUNT(*) from ChapterTable where chapterId = :chapterId")
    long countByChapterId(String chapterId);


    /**
     * One group per chapter. COUNT of the mapping courseID ignores the NULLs the left join
     * produces, so a zero count marks a chapter with no mapping rows.
     */
    @Query("SELECT AA.* FROM (select ChapterTable.*, MappedDataTable.courseID AS courseID,COUNT(MappedDataTable.courseID)  'chapterCount' " +
            "FROM ChapterTable left JOIN MappedDataTable ON MappedDataTable.chapterID = ChapterTable.chapterId " +
            "GROUP BY ChapterTable.chapterId) AA WHERE AA.chapterCount  =0")
    List<ChapterViewModel> getUnmappedChapters();

    /**
     * REPLACE removes a row whose key clashes and writes the new one rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChapter(ChapterViewModel chapter);

    /**
     * Changes only name, version and document type, leaving the download fields untouched.
     */
    @Query("Update ChapterTable SET  chapterName=:name, version = :version ,docType=:docType where chapterId = :lessonID")
    void updateChapterInfo(String name, String version, String docType, String lessonID);

    @Query("Update ChapterTable SET chapterName=:name, downloadID = :downloadID , version = :version , downloadingStatus =:downloadStatus ," +
            "storageLink = :storageLink , downloadingPercentage = :progress , docType=:docType where chapterId = :lessonID")
    void updateChapter(String name, String version, long downloadID, String storageLink, int downloadStatus, String docType, int progress, String lessonID);

    @Query("Update ChapterTable SET downloadingPercentage =:download where downloadID = :downloadID")
    void updateDownloadPercentage(long downloadID, Integer download);

    /**
     * Boxed Integer, so it can be null when no row has this download id.
     */
    @Query("Select downloadingPercentage from ChapterTable where downloadID=:downloadID")
    Integer getDownloadPercentage(long downloadID);

    @Query("Update ChapterTable SET downloadingStatus =:downloadStatus where downloadID = :downloadID")
    void updateDownloadStatus(long downloadID, int downloadStatus);


    @Delete
    void deleteChapter(ChapterViewModel chapter);


    /**
     * The inner join drops chapters with no mapping to this course; with no GROUP BY, a chapter
     * mapped several times to it appears once per mapping row.
     */
    @Query("select ChapterTable.* FROM ChapterTable INNER JOIN MappedDataTable ON MappedDataTable.chapterID = ChapterTable.chapterId where MappedDataTable.courseID = :courseID")
    List<ChapterViewModel> getChaptersByCourseId(String courseID);
}
