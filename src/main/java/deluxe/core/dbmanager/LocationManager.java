/*
 * Stores, loads and deletes Location rows through the LocationDao of the session that
 * DatabaseManager provides, and gives each saved location a global id if it lacks one.
 * getQueryForSimilar always returns null, so no query for similar locations is ever produced.
 */
package deluxe.core.dbmanager;

import android.content.Context;

import deluxe.timetable.database.Location;
import deluxe.timetable.database.LocationDao;

import java.util.List;

public class LocationManager extends DatabaseManager {

    public LocationManager(Context context) {
        super(context);
    }


    public LocationDao getDao(){
        return super.getSession().getLocationDao();
    }

    @Override
    public Location fetch(long id) {
        return getDao().load(id);
    }

    @Override
    public long save(IScheduleEntity entity) {
        Location location = (Location) entity;
        // A location without a global id gets one before the write. insertOrReplace either
        // replaces the row with the same key or inserts a new one, and returns that row's key.
        if(location.getGlobalId() == null){
            location.setGlobalId(super.getCreateGlobalId());
        }
        return getDao().insertOrReplace(location);
    }

    @Override
    public void delete(long id) {
        getDao().deleteByKey(id);
    }

    /**
     * BE CAREFUL, not using cursors => might be slow
     */
    @Override
    public List<Location> fetchAll() {
        return getDao().loadAll();
    }

    @Override
    public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
        return null;
    }
}
