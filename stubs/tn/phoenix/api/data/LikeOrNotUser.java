// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

/** A member offered in the like-or-not gallery. */
public class LikeOrNotUser extends User {
}
