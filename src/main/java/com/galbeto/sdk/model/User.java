package com.galbeto.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Photo;

/**
 * A user's identity is its id alone: equals and hashCode ignore every other field.
 */
public class User implements Parcelable, Comparable<User> {

	private String id;
	private boolean isCommunicationAllowed;
	private boolean isReported;

	private List<Photo> photoEntries = new ArrayList<Photo>();
	private VCard vCard;

	/** Used for keeping internal logic */
	private Object tag;
	private List<String> resources = new ArrayList<String>();

	public User() {

	}

	/**
	 * Reads in the order writeToParcel writes. tag is not parceled, so it is null after a round
	 * trip.
	 */
	protected User(Parcel source) {
		id = source.readString();
		isCommunicationAllowed = source.readInt() > 0;
		isReported = source.readInt() > 0;
		// The field initializer has already created resources, so the list passed in here is
		// non-null.
		source.readStringList(resources);
		photoEntries = source.createTypedArrayList(Photo.CREATOR);
		vCard = source.readParcelable(VCard.class.getClassLoader());
	}

	public User(User user) {
		cloneFromUser(user);
	}

	public User(String id) {
		setId(id);
	}
	
	/**
	 * Only the id is taken from the API user; all other fields keep their defaults.
	 */
	public User(tn.phoenix.api.data.User info) {
		this(info.getId());
	}
	
	/**
	 * Replace property keys and values with users values
	 * @param user User to get properties from
	 */
	public void cloneFromUser(User user) {
		// Copies references, not contents. photoEntries, resources and vCard become the same
		// objects as in the source user, so a later change through either user is seen by both.
		this.id = user.getId();
		this.vCard = user.getVCard();
		this.isCommunicationAllowed = user.isCommunicationAllowed();
		this.isReported = user.isReported;
		this.photoEntries = user.getPhotoEntries();
		this.resources = user.getResources();
		this.tag = user.getTag();
	}

	/**
	 * Get list of users resources
	 * 
	 * @return list of resource strings
	 */
	public List<String> getResources() {
		return resources;
	}

	/**
	 * Add new resource to user if it is not empty and not present yet
	 * 
	 * @param value
	 *            resources value
	 */
	public void addResource(String value) {
		// Null, empty and already-present values are ignored, so the list never holds duplicates
		// or blanks.
		if ((value != null) && (value.length() > 0) && (!resources.contains(value))) {
			resources.add(value);
		}
	}

	public void removeResource(String name) {
		resources.remove(name);
	}

	/**
	 * Checks if current user has requested resource
	 * 
	 * @param name
	 *            resources name
	 * @return true if resources is present
	 */
	public boolean hasResource(String name) {
		return resources.contains(name);
	}

	/**
	 * Get user id
	 * 
	 * @return current user id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set current user id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Return true if api user has reported this user
	 * 
	 * @return true if reported
	 */
	public boolean isReported() {
		return isReported;
	}

	/**
	 * Set reported flag for user
	 */
	public void setIsReported(boolean isReported) {
		this.isReported = isReported;
	}

	/**
	 * @return true if communication is allowed with this user
	 */
	public boolean isCommunicationAllowed() {
		return isCommunicationAllowed;
	}

	/**
	 * Set communication allowed flag for this user
	 * 
	 * @param communicationAllowed
	 *            communication allowed flag
	 */
	public void setCommunicationAllowed(boolean communicationAllowed) {
		this.isCommunicationAllowed = communicationAllowed;
	}

	/**
	 * Get user vCard containing all his data
	 * 
	 * @return get currently loaded vCard. If null there is no vCard
	 */
	public VCard getVCard() {
		return vCard;
	}

	public void setVCard(VCard vCard) {
		this.vCard = vCard;
	}

	/**
	 * Get tag assigned to this user
	 * 
	 * @return object defining this user
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * Set tag for this user to simplify work in logic files
	 * 
	 * @param tag
	 *            object for outter logic
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * List of all his photo entries
	 * 
	 * @return list of photo entries
	 */
	public List<Photo> getPhotoEntries() {
		return photoEntries;
	}

	/**
	 * Set / change user photo entries
	 * 
	 * @param photoEntries
	 *            list of photo entries
	 */
	public void setPhotoEntries(List<Photo> photoEntries) {
		this.photoEntries = photoEntries;

		// Reorders the given list in place. A null or empty list is left as is.
		sortUserPhotos();
	}

	public void addPhotoEntry(Photo photoEntry) {
		// Does not re-sort, so a primary photo added here is not moved to the front.
		photoEntries.add(photoEntry);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Uses instanceof, so a subclass instance with the same id is equal. Two users with null
		// ids are equal.
		boolean result = true;
		if (this == obj){
			result = true;
		}else if (obj == null){
			result = false;
		}else if (!(obj instanceof User)){
			result = false;
		}else{
			User other = (User) obj;
			if (id == null) {
				if (other.id != null){
					result = false;
				}
			} else if (!id.equals(other.id)){
				result = false;
			}
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "User: [id=" + id + "]";
	}

	@Override
	public int compareTo(User another) {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(isCommunicationAllowed ? 1 : 0);
		dest.writeInt(isReported ? 1 : 0);
		dest.writeStringList(resources);
		dest.writeTypedList(photoEntries);
		dest.writeParcelable(vCard, flags);
	}

	/** Moves the primary photo to the front of the list */
	public void sortUserPhotos() {
		if ((photoEntries == null) || (photoEntries.isEmpty())) {
			return;
		}

		Photo primaryPhoto = null;

		// Only the first primary photo moves; any others keep their places. For example, [A,
		// B(primary), C] becomes [B, A, C].
		for (Photo photoEntry : photoEntries) {
			if (photoEntry.isPrimary()) {
				primaryPhoto = photoEntry;
				break;
			}
		}

		if (primaryPhoto != null) {
			photoEntries.remove(primaryPhoto);
			photoEntries.add(0, primaryPhoto);
		}
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
