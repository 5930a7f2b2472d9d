package moo.locker.backend.model;

/**
 * Answer of the lockscreen_gig task request (AdBackend.getFeaturedTasks).
 */
public class LockscreenGigsResponse extends Response {
}
