/*
 * A row of PiesTable keyed by the non-null dbId; primitive fields map to NOT NULL columns, and
 * boxed or string fields map to nullable ones.
 */
package app.alvatia.roomdatabse;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PiesTable {
    /**
     * A boxed Integer, so the column accepts null; it is not part of the key.
     */
    public Integer normalId;
    @NonNull
    @PrimaryKey
    public String dbId;
    public String id;
    public boolean bookmarked;
    public boolean liked;
    public boolean hasPoll;
    public String thumbnailImageUrl;
    public String fullImageUrl;
    public String title;
    public String content;
    public String shortContent;
    public int likeCount;
    public boolean titleStatus;
    public String readableTime;
    public String authorId;
    public String authorName;
    public String authorProfileImage;
    public String createDate;
}
