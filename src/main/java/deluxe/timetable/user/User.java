/*
 * Plain mutable holder for a user's credentials, account status and school. Status starts as
 * UserStatus.unknown and school as null until they are set.
 */
package deluxe.timetable.user;

import deluxe.core.entity.School;
import deluxe.timetable.user.profile.Credentials;
import deluxe.timetable.user.profile.UserStatus;

public class User {
	/**
	 * Result of checking the credentials
	 */
	public enum ProfileStatus {
		/**
		 * Valid is the only value for which UserManager.saveCredentials stores the credentials.
		 */
		Valid, BadPassword, BadEmail, NoAccount
	}

	private Credentials credentials;
	private UserStatus status = UserStatus.unknown;
	private School school = null;

	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(Credentials userCredentials) {
		this.credentials = userCredentials;
	}
}
