/*
 * A row of PiesContentTable: a non-null text key dbId and an optional content string.
 */
package app.alvatia.roomdatabse;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PiesContentTable {
    @NonNull
    @PrimaryKey
    public String dbId;
    public String content;
}
