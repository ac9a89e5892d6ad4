/*
 * ORMLite table CADR that holds one binary payload per row with a long send date. The ID column is
 * generated by the database on insert, so a new object leaves id null until it is saved.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CADR")
public class Cadr {

    @DatabaseField(columnName = "ID", generatedId = true)
    public Long id;

    @DatabaseField(columnName = "SEND_DATE")
    public long sendDate;

    /**
     * Kept as a raw byte array column.
     */
    @DatabaseField(columnName = "DATA", dataType = DataType.BYTE_ARRAY)
    public byte[] data;

    public byte[] getData() {
        return data;
    }

    public Long getId() {
        return id;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }


}
