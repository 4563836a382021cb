/*
 * Holds the data for one editable row: a title, its current value, an edit type from
 * EditableProfileItem, and up to two callbacks, all kept in public mutable fields.
 */
package com.galbeto.sdk.model;

import android.view.View;

import com.galbeto.sdk.ui.widget.EditableProfileItem;

public class EditableItem {
    
    public String title;
    public String value;
    public EditableProfileItem.EditType editType;
    public EditableProfileItem.OnEditFinishedListener editFinishListener;
    public View.OnClickListener externalEditClickListener;
    
    /**
     * The shorter constructors all delegate to the five-argument one and pass null for whichever
     * listener they omit, so either callback field may be null.
     */
    public EditableItem(String title, String value, EditableProfileItem.EditType editType) {
        this(title, value, editType, null, null);
    }
    
    public EditableItem(String title, String value, EditableProfileItem.EditType editType, EditableProfileItem.OnEditFinishedListener editFinishListener) {
        this(title, value, editType, editFinishListener, null);
    }
    
    public EditableItem(String title, String value, EditableProfileItem.EditType editType, View.OnClickListener externalEditClickListener) {
        this(title, value, editType, null, externalEditClickListener);
    }
    
    public EditableItem(String title, String value, EditableProfileItem.EditType editType, EditableProfileItem.OnEditFinishedListener editFinishListener, View.OnClickListener externalEditClickListener) {
        this.title = title;
        this.value = value;
        this.editType = editType;
        this.editFinishListener = editFinishListener;
        // Stores the arguments as given; nothing is checked, so a null title, value or type is
        // kept.
        this.externalEditClickListener = externalEditClickListener;
    }
    
    
    
}
