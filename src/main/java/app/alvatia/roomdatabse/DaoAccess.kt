/*
 * Declares the Room queries for the two pie tables: inserts, lookups by pie_id, updates,
 * single-row deletes and whole-table wipes, which Room implements and hands out through
 * PieDatabase.
 */
package app.alvatia.roomdatabse

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface DaoAccess{
 /**
  * Plain inserts use Room's default abort strategy, so a row whose primary key already exists
  * makes the call throw.
  */
 @Insert
 fun insertOnlySinglePie(pies: PiesTable)
    @Insert
    fun insertMultiplePie(piesList: Array<PiesTable>)
    @Insert
    fun insertPieContent(piesContent: PiesContentTable)

    @Query("select * from PiesTable ")
 fun fetchAll(): Array<PiesTable>
    @Query("select * from PiesTable where pie_id = :pieId")
    fun fetchOnePiebyPieId(pieId: String):PiesTable
    @Query("select * from PiesContentTable where pie_id = :pieId")
    fun fetchContentbyPieId(pieId: String):PiesContentTable
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updatePie(pies: PiesTable)
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updatePieContent(piesContent: PiesContentTable)
 /**
  * Room matches the row to delete by the entity's primary key; its other fields are ignored.
  */
 @Delete
 fun deletePie(pies: PiesTable)
    @Delete
    fun deletePieContent(piesContent: PiesContentTable)
 @Query( "DELETE FROM PiesTable")
 fun deleteAllPie()
    @Query( "DELETE FROM PiesContentTable")
    fun deleteAllContent()
}
