/*
 * Room entity and Gson model for one course group: an id that serves as the primary key and a
 * display name, both read from the server keys Id and Name.
 */
package com.pelnerel.elearning.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A course group of the company, as listed by GetAllCourseGroups.
 */
@Entity(tableName = "CourseGroup")
public class CourseGroup {

    /**
     * Primary key, so a group id is stored once; a new row with the same id clashes according to
     * the DAO's conflict strategy.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    @SerializedName("Id")
    private String id;

    @ColumnInfo(name = "name")
    @SerializedName("Name")
    private String name;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
