/*
 * ORMLite entity that ties a contest id to start and end times kept as plain strings; nothing here
 * parses or checks them.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CheckIn {

    /**
     * Filled by the database on insert and has no accessor; it is reached through the public
     * field.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    @DatabaseField
    private Long contestId;

    @DatabaseField
    private String startTime;

    @DatabaseField
    private String endTime;

    public Long getContestId() {
        return contestId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setContestId(Long contestId) {
        this.contestId = contestId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
