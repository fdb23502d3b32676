package com.google.android.gms.plus.model.people;

/** Stand-in for Google Play services: the signed-in person, named by the account. */
public final class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** This stand-in has no profile image. */
    public String getImage() {
        return null;
    }

    /** This stand-in has no profile page. */
    public String getUrl() {
        return null;
    }
}
