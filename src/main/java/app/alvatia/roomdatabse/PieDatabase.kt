/*
 * Lazily builds one Room database over the two pie tables and caches it, so every getAppDatabase
 * caller shares it and reaches the tables through daoAccess.
 */
package app.alvatia.roomdatabse

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PiesTable::class, PiesContentTable::class], version = 8)
abstract class PieDatabase : RoomDatabase() {


    abstract fun daoAccess(): DaoAccess


    companion object {


        var DATABASE_NAME: String = "alvatia"

        var instance: PieDatabase? = null

        fun getAppDatabase(context: Context): PieDatabase {
            if (instance == null) {
                // Schema changes without a migration drop and rebuild the tables, losing their
                // data; main-thread queries are allowed.
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    PieDatabase::class.java,
                    DATABASE_NAME
                )
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build()
            }
            return instance!!
        }

    }
}
