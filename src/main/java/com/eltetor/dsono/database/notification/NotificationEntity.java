/*
 * One stored notification row in the notification table, keyed by an auto-assigned seq. A new
 * instance starts unread, with readYn "N", so it appears in the unread query until an update sets
 * the flag to 'Y'. Serializable.
 */
package com.eltetor.dsono.database.notification;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "notification")
public class NotificationEntity implements Serializable {

    /**
     * Stays 0 until the row is inserted; 0 makes the insert assign a new key.
     */
    @PrimaryKey(autoGenerate = true)
    public int seq;

    /**
     * Excluded from the table, so it starts false on every instance the DAO reads back.
     */
    @Ignore
    Boolean isCheck = false;

    @ColumnInfo(name = "card_idx")
    public String cardIdx;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "message")
    public String message;

    @ColumnInfo(name = "label_code")
    public String labelCode;

    @ColumnInfo(name = "label_title")
    public String labelTitle;

    @ColumnInfo(name = "user_id")
    public String userId;

    @ColumnInfo(name = "read_yn")
    public String readYn;

    @ColumnInfo(name = "pushDate")
    public String pushDate;

    /**
     * Leaves seq at 0 and forces readYn to "N", so inserting a fresh instance always adds a new
     * unread row.
     */
    public NotificationEntity(String cardIdx, String title, String message, String labelCode, String labelTitle, String userId, String pushDate) {
        this.cardIdx = cardIdx;
        this.title = title;
        this.message = message;
        this.labelCode = labelCode;
        this.labelTitle = labelTitle;
        this.userId = userId;
        this.readYn = "N";
        this.pushDate = pushDate;
    }
}
