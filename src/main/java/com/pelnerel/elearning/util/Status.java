/*
 * Pairs each chapter progress step with its lowercase text, so callers store getStatus() rather
 * than the constant's name or ordinal.
 */
package com.pelnerel.elearning.util;

/**
 * Chapter progress states. getStatus() is the text stored in StageTable.status and sent to the
 * server ("started", "completed"; a chapter never opened stays "new").
 */
public enum Status {
    START("started"),
    COMPLETE("completed");

    private final String status;

    Status(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
