package com.zalvalor.InnerModules.AddJobModule.model;

import java.io.Serializable;

/**
 * A supplier or customer contact from the contact search. Serializable, as it is kept in the
 * saved instance state.
 */
public class ContactModel implements Serializable {
    private String contactID = "", contactName = "";

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
}
