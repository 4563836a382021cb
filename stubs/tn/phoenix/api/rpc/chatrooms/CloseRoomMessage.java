// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

/** Pushed by the server when the member no longer is in a chat room (the room was left or closed). */
public class CloseRoomMessage {
}
