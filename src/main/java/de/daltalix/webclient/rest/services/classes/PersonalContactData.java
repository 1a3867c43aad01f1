/*
 * Pairs a person's name and contact string, both set once by the constructor; nothing checks
 * either for null.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * Name and contact data of a team's responsible teacher or coach.
 */
public class PersonalContactData {
    private String name;
    private String contact;

    public PersonalContactData(String name, String contact) {
        this.name = name;
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }
}
