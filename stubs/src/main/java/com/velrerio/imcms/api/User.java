/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

/** A row of the users table with its roles. */
public class User {

    /** The user that a request without a login gets. */
    public static final int DEFAULT_USER_ID = 2;

    private final int id;
    private final String loginName;
    private final String firstName;
    private final String lastName;
    private final String emailAddress;
    private final boolean active;
    private final Role[] roles;

    User(int id, String loginName, String firstName, String lastName, String emailAddress, boolean active, Role[] roles) {
        this.id = id;
        this.loginName = loginName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.active = active;
        this.roles = roles;
    }

    public int getId() {
        return id;
    }

    public boolean isDefaultUser() {
        return DEFAULT_USER_ID == id;
    }

    public boolean isSuperAdmin() {
        for (Role role : roles) {
            if (Role.SUPERADMIN_ID == role.getId()) {
                return true;
            }
        }
        return false;
    }

    public Role[] getRoles() {
        return roles;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean isActive() {
        return active;
    }
}
