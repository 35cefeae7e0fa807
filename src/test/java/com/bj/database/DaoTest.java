/*
 * Checks the DAOUtils round trip on an in-memory SQLite database whose table is created here. save
 * fills in generated ids, the find methods rebuild objects from rows, and update, delete and
 * deleteAll report the rows they touched. Note maps each field to a column through its
 * annotations, with fieldType choosing how the value is stored.
 */
package com.bj.database;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Saving, finding, updating and deleting an annotated class through DAOUtils. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * Column names match the CREATE TABLE below; title has no fieldType and holds a String.
     */
    @DatabaseTable(name = "note")
    public static class Note {
        @DatabaseField(name = "id", fieldType = 2, primaryKey = true)
        public long id;
        @DatabaseField(name = "stars", fieldType = 1)
        public int stars;
        @DatabaseField(name = "visits", fieldType = 2)
        public long visits;
        @DatabaseField(name = "title")
        public String title;
        @DatabaseField(name = "created", fieldType = 21)
        public Date created;
    }

    @Test
    public void saveFindUpdateAndDeleteAnAnnotatedClass() {
        // A null path opens a database that exists only in memory until closed.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY AUTOINCREMENT, stars INTEGER, visits INTEGER, title TEXT, created INTEGER)");
        // 3000000000 is above the int maximum, so reading it back proves visits is stored and read
        // as a long.
        Note first = note(5, 3000000000L, "Lotus Square", new Date(1500000000000L));
        Note second = note(2, 7L, null, null);
        DAOUtils.save(database, first);
        DAOUtils.save(database, second);
        // save writes the AUTOINCREMENT key back into each object, 1 and 2 in insert order.
        assertEquals(1L, first.id);
        assertEquals(2L, second.id);
        assertEquals(2L, DAOUtils.findCount(database, Note.class));

        Note found = DAOUtils.findById(database, Note.class, 1L);
        assertEquals(5, found.stars);
        assertEquals(3000000000L, found.visits);
        assertEquals("Lotus Square", found.title);
        assertEquals(new Date(1500000000000L), found.created);
        // A null title and a null date come back as null, not as empty or zero values.
        Note empty = DAOUtils.findById(database, Note.class, 2L);
        assertNull(empty.title);
        assertNull(empty.created);

        first.title = "Old Market";
        first.stars = 4;
        // One row is affected; after the change only the first note has more than 3 stars.
        assertEquals(1L, DAOUtils.update(database, first));
        List<Note> starred = DAOUtils.findListByWhere(database, Note.class, "stars > 3");
        assertEquals(1, starred.size());
        assertEquals("Old Market", starred.get(0).title);
        assertEquals(7L, DAOUtils.findByWhere(database, Note.class, "title IS NULL").visits);

        assertEquals(1L, DAOUtils.delete(database, Note.class, 1L));
        assertNull(DAOUtils.findById(database, Note.class, 1L));
        assertEquals(1, DAOUtils.findList(database, Note.class).size());
        // Reports 1 because only the second note was left.
        assertEquals(1L, DAOUtils.deleteAll(database, Note.class));
        assertEquals(0L, DAOUtils.findCount(database, Note.class));
        database.close();
    }

    private static Note note(int stars, long visits, String title, Date created) {
        Note note = new Note();
        note.stars = stars;
        note.visits = visits;
        note.title = title;
        note.created = created;
        return note;
    }
}
