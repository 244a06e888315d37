/*
 * Defines a Room entity for the header of a quiz or test: its kind, name, version and pass grade,
 * keyed by typeID. Questions and options refer back to it through their quizID column.
 */
package com.pelnerel.elearning.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A quiz or test in QuizTable. typeID is the quiz id, which is also the id of the chapter that
 * holds the quiz; type is "QUIZ" or "TEST".
 */
@Entity(tableName = "QuizTable")
public class QuizData {

    /**
     * As the primary key, typeID allows only one quiz row per chapter id. Inserting another row
     * with the same typeID conflicts unless the DAO replaces it.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "typeID")
    private String typeID;

    @ColumnInfo(name = "type")
    private String type;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "version")
    private String version;

    /**
     * The pass grade is kept as the server's string, so comparing it with a score needs a numeric
     * parse first.
     */
    @ColumnInfo(name = "passGrade")
    private String passGrade;

    @NonNull
    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(@NonNull String typeID) {
        this.typeID = typeID;
    }

    public void setQuizID(@NonNull String quizID) {
        setTypeID(quizID);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPassGrade() {
        return passGrade;
    }

    public void setPassGrade(String passGrade) {
        this.passGrade = passGrade;
    }
}
