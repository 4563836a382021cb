package com.galbeto.sdk.events;

/**
 * Event with no fields; its type alone tells receivers what happened.
 */
public class BusEventUsersSearchType {
}
