package com.galbeto.sdk.events;

/**
 * Event with no fields; its type is the whole message.
 */
public class BusEventFacebookPhotoUploaded {
}
