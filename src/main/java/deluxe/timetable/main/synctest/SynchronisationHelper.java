package deluxe.timetable.main.synctest;

import android.content.Context;
import android.util.Log;

import deluxe.core.Constants;
import deluxe.core.dbmanager.AuditTrailManager;
import deluxe.core.dbmanager.DatabaseManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.jsonparser.JSONOnlineParser;
import deluxe.core.sync.ExtendedChangeEntity;
import deluxe.timetable.database.AuditTrail;
import deluxe.timetable.database.AuditTrailDao;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.settings.DeluxeSettings;
import deluxe.timetable.rest.DeluxeRestAPI;
import deluxe.timetable.rest.RestClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-way timetable sync. It collects local audit-trail changes since the last push and pulls
 * server changes since the last pull. Conflicts are resolved by latest change time, then remote
 * changes are saved and the remaining local ones pushed.
 */
public class SynchronisationHelper
{
	private String							TAG	= "Synchonisation Helper";

	/**
	 * RestClient
	 */
	private RestClient						rest;
	/**
	 * TimetableManager
	 */
	TimetableManager						ttm;

	/**
	 * Application's context.
	 */
	private Context							context;
	/**
	 * DeluxeSettings which contains last synchronization timestamp
	 */
	private DeluxeSettings					settings;

	/**
	 * List of local changes since last synchronization.
	 */
	private Map<String, ExtendedChangeEntity> localChanges;
	/**
	 * List of remote changes since last synchronization.
	 */
	private Map<String, ExtendedChangeEntity> remoteChanges;
	/**
	 * When the local changes were collected. A successful push counts from here, so an edit made
	 * while the sync runs is pushed next time.
	 */
	private Calendar localChangesCollected;

	public SynchronisationHelper(Context context)
	{
		this.context = context;
		this.settings = new DeluxeSettings(context);
		this.rest = new RestClient(context);
		this.ttm = new TimetableManager(context);

	}

	/**
	 * The one and only sync you want to be doing. You are of course free of
	 * implementing individual features yourself
	 */
	public void doSynchronisation()
	{
		// Order matters. doDiff reads localChanges from inside the pull callback, so they are
		// collected synchronously before the request is sent.
		this.getLocalChanges();
		this.getRemoteChanges();

	}

	/**
	 * Pull all remote changes executing a diff on the changes. Automatically
	 * executes saveRemoteChanges() to save remote changes locally and
	 * asynchronously push local changes to the server.
	 */
	private void getRemoteChanges()
	{
		// The setting holds milliseconds and the server takes seconds, e.g. 1500000000123 becomes
		// 1500000000.
		long since = settings.getLastSuccessfulPull() / Constants.ONE_SECOND_IN_MILLIS; // unix timestamp
		Log.d(TAG, "pulling schedule data since: " + since);
		JSONObject pullParams = new JSONObject();
		try
		{
			pullParams.put("since", since);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		rest.postJson(DeluxeRestAPI.PULL_DATASET, pullParams,
				new DeluxeRestResponseHandler()
				{

					@Override
					void onSuccess(int statusCode, String response)
					{
						// parsePull() of jop returns the remote changes
						JSONOnlineParser jop = new JSONOnlineParser(context,
								null);
						JSONObject json = null;
						try
						{
							json = new JSONObject(response);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// Replaces any previous remote map with the result of this pull.
						remoteChanges = jop.parsePull(json).getChanges();
						// Saving and pushing happen only through here. If the pull fails, nothing
						// is stored or sent and both timestamps stay unchanged.
						doDiff();
					}

					@Override
					void onFailure(int statusCode, String response)
					{
						Log.e(TAG, "Synchronisation failed");
					}
				});
	}

	/**
	 * Diff current remote and locals changes. Scrapping unchanged, local and
	 * stale remote changes.
	 */
	protected void doDiff()
	{
		// Run through the results once.

		Log.d(TAG, "There are " + this.remoteChanges.size()
				+ " changes on the server side");
		Log.d(TAG, "There are " + this.localChanges.size() + " local changes");
		Log.d(TAG,
				"Searching for objects which were changed on both, server and local side");
		// remove all not edited on server; on conflicts the newer change wins.
		Iterator<Map.Entry<String, ExtendedChangeEntity>> iterator = this.remoteChanges
				.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, ExtendedChangeEntity> e = iterator.next();
			ExtendedChangeEntity selected = e.getValue();
			String key = selected.getId();
			// Entries with an empty trail are dropped here, so later steps only see real remote
			// changes.
			if (selected.getTrail().size() == 0)
			{
				Log.d(TAG, selected.getEntity().getName()
						+ ": Object didn't change. Skipping.");
				// Removal goes through the iterator because the map is being iterated; Map.remove
				// here would throw ConcurrentModificationException.
				iterator.remove();
				continue;
			}
			else if (selected.isDeleted())
			{
				Log.d(TAG, key + " was deleted on server");
			}
			else
			{
				Log.d(TAG, selected.getType() + ":" + key + "/"
						+ selected.getEntity());
			}
			if (this.localChanges.containsKey(key))
			{
				Log.d(TAG, " - was also edited locally");
				ExtendedChangeEntity local = this.localChanges.get(key);
				// Local wins only when strictly newer. On equal change times the remote change is
				// kept and the local one dropped.
				if (local.getLatestChange().getChangeTime() > selected
						.getLatestChange().getChangeTime())
				{
					Log.d(TAG, " - local version is newer");
					Log.d(TAG, " - ignoring remote");

					// Remove remote
					iterator.remove();
				}
				else
				{
					Log.d(TAG, " - remote version is newer");
					// Remove local
					this.localChanges.remove(key);
				}
				Log.d(TAG, "--match");
			}
		}

		// Runs before the push, and also records the pull timestamp.
		this.saveRemoteChanges();
		this.pushLocalChanges();
	}

	/**
	 * Push local changes to the server, running them as diffed result against
	 * the server side.
	 */
	private void pushLocalChanges()
	{
		Log.d(TAG, "Pushing local changes");
		JSONObject changes = getChangesAsJson(this.localChanges);
		// A null result means the map was empty.
		if (changes != null)
		{
			Log.d(TAG, "push: " + changes.toString());
			rest.postJson(DeluxeRestAPI.PUSH_DATASET, changes,
					new DeluxeRestResponseHandler()
					{

						@Override
						void onSuccess(int statusCode, String response)
						{
							// Only 200 advances the push timestamp, to when the pushed changes were
							// collected. Any other status leaves it, so the same audit rows are
							// collected again next time.
							if (statusCode == 200)
							{
								Log.d(TAG, "push successful");
								// Push successful
								settings.setLastSuccessfulPush(localChangesCollected);
							}
							else
							{
								Log.d(TAG, "push was: " + statusCode);
							}
						}

						@Override
						void onFailure(int statusCode, String response)
						{
							Log.d(TAG, "faile to push to server");
						}
					});
		}
		else
		{
			Log.d(TAG, "nothing to push");
		}
	}

	/**
	 * Store the remote changes into local storage database.
	 */
	private void saveRemoteChanges()
	{
		Log.d(TAG, "Saving remote changes");
		long savedFrom = Calendar.getInstance().getTimeInMillis();
		for (Map.Entry<String, ExtendedChangeEntity> e : this.remoteChanges
				.entrySet())
		{
			ExtendedChangeEntity selected = e.getValue();
			String key = e.getKey();

			if (selected.getTrail().size() > 0)
			{
				// Anything but unchanged.
				if (selected.getLatestChange().getDeleted())
				{
					Log.d(TAG, " # isdeleted");
					this.ttm.delete(key);
				}
				else
				{
					Log.d(TAG, " # created or changed");
					// Matches on global id ignoring case and copies the local row id onto the
					// remote entity, so save updates rather than inserts. Every matching row is
					// overwritten.
					List<Timetable> all = this.ttm.fetchAll();
					boolean found = false;
					for (Timetable t : all)
					{
						if (t.getGlobalId().equalsIgnoreCase(key))
						{
							found = true;
							Timetable edit = (Timetable) selected.getEntity();
							edit.setId(t.getId());
							ttm.save(edit);
						}
					}
					// No local row carries this global id, so the remote entity is stored as new.
					if (!found)
					{
						ttm.save(selected.getEntity());
					}
				}
			}
			else
			{
				Log.d(TAG, selected.getEntity().getName()
						+ ": Object didn't change");
			}

		}

		// The manager audits each save and delete as if made here. Those rows are dropped, so a
		// pulled change is not pushed back as this device's own.
		ttm.getSession().getAuditTrailDao().queryBuilder()
				.where(AuditTrailDao.Properties.ChangeTime.ge(savedFrom)).buildDelete()
				.executeDeleteWithoutDetachingEntities();

		// In any case, we store the timestamp while we are already done and
		// successful.
		this.settings.setLastSuccessfulPull(Calendar.getInstance());
	}

	/**
	 * Extract the expanded audit trail changelog and map it to changed local
	 * entities.
	 */
	private void getLocalChanges()
	{
		// Rebuilt on every call, with one entry per global id.
		this.localChanges = new HashMap<String, ExtendedChangeEntity>();
		AuditTrailManager atm = new AuditTrailManager(this.context);
		this.localChangesCollected = Calendar.getInstance();
		ArrayList<AuditTrail> auditTrail = atm.getSince(this.settings
				.getLastSuccessfulPush());
		Log.d(TAG, auditTrail.size() + "actions were performed since last push");
		for (AuditTrail at : auditTrail)
		{
			String id = at.getGlobalId();
			if (!this.localChanges.containsKey(id))
			{
				// Doesn't exist yet... initialize the field.
				ExtendedChangeEntity newChangeAudit = new ExtendedChangeEntity(
						id);
				newChangeAudit.addAudit(at);
				this.localChanges.put(id, newChangeAudit);
			}
			else
			{
				// Later rows of the same id join its trail, so the latest change counts.
				this.localChanges.get(id).addAudit(at);
			}
			ExtendedChangeEntity changeLog = this.localChanges.get(id);
			// Delete rows skip the lookup because no local row is expected. While the entity is
			// still null, the lookup is repeated for each later row of the same id.
			if (changeLog.getEntity() == null
					&& !at.getName()
							.equalsIgnoreCase(
									DatabaseManager.audittrail.delete.name()))
			{
				Timetable entity = this.findEntityByGlobalId(id);
				if (entity == null)
				{
					Log.d(TAG, "! no corresponding entity found :-(");
				}
				else
				{
					Log.d(TAG, "+ corresponding entity found :-)");
					changeLog.setEntity(entity);
				}
			}
			else
			{
				Log.d(TAG, "- deleted: no corresponding entity needed :-)");
			}
			Log.d(TAG, "Entity is null?" + changeLog.getEntity());
			this.localChanges.put(id, changeLog);
		}
	}

	/**
	 * Changes from any object and generate a usable JSONObject.
	 * 
	 * @param changes
	 *            Change entities keyed by their global id.
	 * @return {@link JSONObject} JSONObject containing the change data, or
	 *         null if there are no changes.
	 */
	public JSONObject getChangesAsJson(
			Map<String, ExtendedChangeEntity> changes)
	{
		// Each change adds its latest audit entry to "changes". Only entries with a resolved
		// entity add to "timetables", so deletes send no timetable.
		JSONArray jChanges = new JSONArray();
		JSONArray jTimetables = new JSONArray();
		Iterator<Map.Entry<String, ExtendedChangeEntity>> it = changes.entrySet()
				.iterator();
		while (it.hasNext())
		{
			ExtendedChangeEntity change = it.next().getValue();
			// A JSONException skips the rest of that entry only; the loop continues with the next
			// one.
			try
			{
				jChanges.put(change.getLatestChange().getJSON());
				if (change.getEntity() != null)
				{
					Log.d(TAG, change.getEntity().getName());
					jTimetables.put(change.getEntity().toJson());
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		JSONObject object = null;
		// An empty map yields null instead of an empty object.
		if (changes.size() > 0)
		{
			object = new JSONObject();
			try
			{
				object.put("changes", jChanges);
				object.put("timetables", jTimetables);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * Resolve the timetable entity by it's global id
	 * 
	 * @param gid
	 * @return the matching timetable, or null if none matches
	 */
	private Timetable findEntityByGlobalId(String gid)
	{
		Log.d(TAG, "Entity with id " + gid + " is being searched for...");
		// Fetches all timetables on every lookup and scans them in order; the first
		// case-insensitive match wins.
		List<Timetable> timetables = this.ttm.fetchAll();
		for (Timetable t : timetables)
		{
			if (t.getGlobalId().equalsIgnoreCase(gid))
			{
				Log.d(TAG, "__Entity with id " + gid + " was found.");
				return t;
			}
			else
			{
				Log.d(TAG, "__id " + t.getGlobalId() + " didn't match.");
			}
		}
		return null;
	}

	/**
	 * Return local changes converted to JSON.
	 */
	public JSONObject getLocalChangesAsJson()
	{
		return this.getChangesAsJson(this.localChanges);
	}

	/**
	 * Return remote changes converted to JSON.
	 */
	public JSONObject getRemoteChangesAsJson()
	{
		return this.getChangesAsJson(this.remoteChanges);
	}
}
