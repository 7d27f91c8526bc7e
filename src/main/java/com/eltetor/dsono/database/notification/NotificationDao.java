/*
 * Declares the Room operations on the notification table. Insert replaces a row with the same key.
 * Two updates mark rows read by label title or by card index and return the changed row count.
 * Reads return unread rows newest first, or one row by seq.
 */
package com.eltetor.dsono.database.notification;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NotificationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNotification(NotificationEntity item);

    @Query("UPDATE notification SET read_yn = 'Y' WHERE label_title = :labelTitle")
    int updateNotificationRead(String labelTitle);

    @Query("UPDATE notification SET read_yn = 'Y' WHERE card_idx = :cardIdx")
    int updatePointCardRead(String cardIdx);

    @Query("SELECT * FROM notification WHERE read_yn = 'N' ORDER BY seq DESC")
    List<NotificationEntity> getAllNotifications();

    @Query("SELECT * FROM notification WHERE seq = :seq")
    NotificationEntity getNotification(int seq);


}
