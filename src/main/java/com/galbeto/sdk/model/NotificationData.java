/*
 * Describes one notification item: its type, id, text, picture, sender, payload and timestamp. The
 * nested enum maps incoming action strings to types and maps types to string resource ids.
 * Equality uses only id and type, while both DateComparator and compareTo order items by time,
 * newest first. Most fields are filled through constructors or setters after creation; time
 * defaults to 0 and isUnread to false.
 */
package com.galbeto.sdk.model;

import android.graphics.Bitmap;

import com.galbeto.sdk.R;
import com.galbeto.sdk.util.Debug;

import java.util.Comparator;

/**
 *
 * Object defining one item of notification
 * 
 */
public class NotificationData implements Comparable<NotificationData>{

	private static final String TAG = "NotificationData";
	
	public enum NotificationType implements ResourceHolder{
		
		WINK,
		VISITOR,
		MAIL,
		CHAT,
		ASK_FOR_PHOTO,
		ASK_FOR_PHOTO_UPLOADED,
		
		SHOW_MAIL("mail"),
		SHOW_USER("view"),
		SHOW_WINK("wink"),
		SHOW_MATCHES("matches"),
		SHOW_ACTIVITIES("show_activities"),
		SHOW_SIGN_UP("show_sign_up"),
		SHOW_LOGIN("show_login");

		/**
		 * The six constants declared without an argument keep this default, so they all share the
		 * same action text.
		 */
		private String action = "undefined";
		
		private NotificationType(){}
		
		private NotificationType(String action){
			this.action = action;
		}

		public String getAction(){
			return action;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose action equals
		 * the argument. When nothing matches, including a null argument, it logs and returns null.
		 * The text "undefined" returns WINK, the first constant that kept the default action.
		 */
		public static NotificationType getTypeByAction(String action){
			NotificationType type = null;
			for (NotificationType notificationType : values()) {
				if( notificationType.getAction().equals(action) ){
					type = notificationType;
					break;
				}
			}
			
			if( type == null ){
				Debug.logD(TAG, "======> Received unknown notification action: "+action);
			}
			
			return type;
		}
		
		/**
		 * Returns 0 for any type without a case here, such as CHAT and every SHOW_ constant; both
		 * photo-request types share one string.
		 */
		@Override
		public int getResource() {
			int res = 0;
			switch (this) {
			case MAIL:
				res = R.string.notification_center_type_mail;
				break;
			case WINK:
				res = R.string.notification_center_type_wink;
				break;
			case ASK_FOR_PHOTO:
			case ASK_FOR_PHOTO_UPLOADED:
				res = R.string.notification_center_type_ask_for_photo;
				break;
			case VISITOR:
				res = R.string.notification_center_type_visitor;
				break;
			default:
				break;
			}
			return res;
		}
		
	}
	
	public static class DateComparator implements Comparator<NotificationData> {

		// newest first
		@Override
		public int compare(NotificationData n1, NotificationData n2) {
			// The larger time sorts first: with n1 at time 100 and n2 at 200 this returns 1,
			// placing n2 ahead of n1.
			if( n2.getTime() > n1.getTime() ){
				return 1;
			}else if( n1.getTime() > n2.getTime() ){
				return -1;
			}else{
				return 0;
			}
		}
		
	}
	
	public NotificationData(){}

	public NotificationData(NotificationType type){
		this.type = type;
	}

	public NotificationData(int id, NotificationType type){
		this(id, type, null, null, null, null, null);
	}

	public NotificationData(int id, NotificationType type, String title, String body){
		this(id, type, title, body, null, null, null);
	}

	public NotificationData(int id, NotificationType type, String title, String body, Bitmap picture){
		this(id, type, title, body, picture, null, null);
	}

	public NotificationData(int id, NotificationType type, String title, String body, Bitmap picture, User sender, Object data){
		this.id = id;
		this.type = type;
		this.title = title;
		this.body = body;
		this.picture = picture;
		this.sender = sender;
		this.data = data;
	}
	
	public NotificationType type;
	private String title;
	private String body;
	private Bitmap picture;
	private User sender;
	private int id;
	/**
	 * pendingObject is set only through its setter; no constructor takes it.
	 */
	private Object data, pendingObject;
	private long time;
	private boolean isUnread;
	private String pushId;

	public NotificationType getType(){
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Bitmap getPicture() {
		return picture;
	}

	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}

	public Object getPendingObject() {
		return pendingObject;
	}

	public void setPendingObject(Object pendingObject) {
		this.pendingObject = pendingObject;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setIsUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}
	
	public boolean isUnread(){
		return isUnread;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}



	@Override
	public boolean equals(Object obj) {
		// Items match when they have the same class, id and type; title, time and the other fields
		// are ignored, and getClass keeps subclasses from matching.
		boolean result = true;
		if (this == obj){
			result = true;
		}else if (obj == null){
			result = false;
		}else if (getClass() != obj.getClass()){
			result = false;
		}else{
			NotificationData other = (NotificationData) obj;
			if ((id != other.getId()) || (type != other.type)){
					result = false;
				}
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 3;
		// Throws NullPointerException while type is null, as after the no-argument constructor,
		// until the public type field is assigned.
		return id + (prime * type.hashCode());
	}

	@Override
	public String toString() {
		return "NotificationData [id=" + id + ", type=" + type + ", title="
				+ title + ", sender=" + sender + "]";
	}

	// newest first
	@Override
	public int compareTo(NotificationData another) {
		
		if( another == null ){
			throw new NullPointerException("Could not compare NotificationData to null");
		}
		
		// Orders like DateComparator, so two items with the same time compare as 0 even when
		// equals is false.
		if( time > another.getTime() ){
			return -1;
		}else if( time < another.getTime() ){
			return 1;
		}else{
			return 0;
		}
	}
}
