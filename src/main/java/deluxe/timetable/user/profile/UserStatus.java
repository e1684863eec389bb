/*
 * User roles, each with a fixed numeric id; fromId maps an id back and falls back to unknown.
 */
package deluxe.timetable.user.profile;

public enum UserStatus
{
    unknown ( 1 ), pupil( 2 ), student( 3 ), parent( 4 ), teacher( 5 );

    private final int id;

    private UserStatus( int id )
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public static UserStatus fromId( int id )
    {
        for ( UserStatus status : values() )
        {
            if ( status.getId() == id )
                return status;
        }
        // Any id without a match, for example 0 or 9, gives unknown, just as id 1 does.
        return unknown;
    }
}
