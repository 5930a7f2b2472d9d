package moo.locker.backend.model;

/**
 * Answer of the lockscreen_gig task request (AdBackend.getFeaturedTasks): the gig the lock screen
 * shows, and how it opens ("video", "page" or else the gigs page at url).
 */
public class LockscreenGigsResponse extends Response {
    public String title;
    public int coin;
    public String open;
    public String url;
}
