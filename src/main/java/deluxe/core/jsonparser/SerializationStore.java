/*
 * Pairs a SubjectDepended database object with the subject it held at construction, so Gson can
 * serialize both and they can later be written back. toStore wraps a collection element by
 * element, and saveToDatabase saves the subject before inserting the object.
 */
package deluxe.core.jsonparser;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import deluxe.core.dbmanager.DatabaseManager;
import deluxe.core.dbmanager.SubjectDepended;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.timetable.database.Subject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stores a database object with its corresponding subject.
 */
public class SerializationStore <T extends SubjectDepended> {

    @SerializedName("dbObj")
    T dbObj;

    @SerializedName("subject")
    Subject subject;

    Subject s;



    public  SerializationStore(T obj, Context context) {
        dbObj = obj;
        subject = obj.getSubject();

    }

    /**
     * Wraps each of the given database objects in a SerializationStore.
     */
    public static <T extends SubjectDepended> ArrayList<SerializationStore<T>> toStore(Collection<T> dbObjects, Context context) {
        // The list is pre-sized to the input, with one store per object in iteration order.
        ArrayList<SerializationStore<T>> store = new ArrayList<SerializationStore<T>>(dbObjects.size());

        for (T o : dbObjects) {
            store.add(new SerializationStore<T>(o, context));
        }
        return store;

    }

    public T getStoredObject() {
        return dbObj;
    }

    public Subject getCorrespondedSubject() {
        return subject;
    }

    /**
     * A subject with a negative id, such as the -1 parseSuper assigns when no id was read, is not
     * saved. Otherwise it is saved through SubjectManager and the returned id is written onto the
     * object's current subject. The object is then inserted or replaced, and that call's result is
     * returned.
     */
    public long saveToDatabase(Context context, DatabaseManager dbManager) {
        if (subject.getId() >= 0) {

            SubjectManager sManager = new SubjectManager(context);
            long sid = sManager.save(subject);
            dbObj.getSubject().setId(sid);
        }
        return dbManager.getSession().insertOrReplace(dbObj);
    }


}
