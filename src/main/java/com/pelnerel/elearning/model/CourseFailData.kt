/*
 * Plain holder pairing course, lesson and content ids with their versions; every field starts
 * null.
 */
package com.pelnerel.elearning.model

class CourseFailData {
    var mCourseId: String? = null
    var mCourseVersion: String? = null
    var mLessonId: String? = null
    var mLessonVersion: String? = null
    var mContentId: String? = null
    var mContentVersion: String? = null
}
