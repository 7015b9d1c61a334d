/*
 * Contract shared by the form fields: name, label, required and readonly flags, a value, and a
 * reset.
 */
package com.mitatro.onemap.commonkit.ui.form;

public interface IFormComponent
{
    public String getName();

    public void setName(String name);

    public void setLabel(String label);

    public String getDisplayName();

    public boolean isRequired();

    public void setRequired(boolean required);

    public void setPlaceHolder(String placeHolder);

    public boolean isNullValue();

    public Object getValue();

    public boolean isReadonly();

    public void setReadonly(boolean readonly);

    public void clear();

    /**
     * Argument-free change callback; the listener reads the new value from the component.
     */
    public interface OnValueChanged
    {
        public void onChanged();
    }

}
